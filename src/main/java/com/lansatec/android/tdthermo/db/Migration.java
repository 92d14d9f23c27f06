/*
 * Upgrades the Realm schema in steps. Each if-block handles one old version and then increments
 * oldVersion so the next block runs in the same call. A database at version 1 therefore gets all
 * three steps in order, while one at version 3 gets only the last. newVersion is not read.
 */
package com.lansatec.android.tdthermo.db;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

//バージョンが変わった時のデータベースの移行
public class Migration implements RealmMigration {
    @Override
    public void migrate(final DynamicRealm realm, long oldVersion, long newVersion) {

        RealmSchema s = realm.getSchema();

        if(oldVersion == 1){
            s.get("RecordFileEntity")
                    .addField("lastDataID", Integer.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject o) {
                            // Existing RecordFileEntity rows get lastDataID 0 rather than the null
                            // that an Integer field would otherwise hold.
                            o.setInt("lastDataID", 0);
                        }
                    });
            // This increment chains the upgrade into the version 2 block within the same call.
            oldVersion++;
        }

        if(oldVersion == 2){
            // Adds the BLE serial list and the chart flag that AppSettingsEntity declares.
            s.get("AppSettingsEntity")
                    .addRealmListField("bleRegisteredSerials", Long.class)
                    .addField("showChartDescr", boolean.class);
            oldVersion++;
        }


        // This last block does not increment oldVersion, so any later step must add that increment
        // before its own check.
        if(oldVersion == 3){
            s.get("AppSettingsEntity")
                    .addField("deviceToken", String.class)
                    .addField("isSendEmptyJpn", boolean.class)
                    .addField("isSendEmptyAbr", boolean.class)
                    .addField("deviceTokenSendDate", long.class);

            // Creates ReportInfoEntity keyed by serial, giving one row per device with two
            // per-channel enable flags.
            s.create("ReportInfoEntity")
                    .addField("serial", long.class, FieldAttribute.PRIMARY_KEY)
                    .addField("title", String.class)
                    .addField("isCh1Enable", boolean.class)
                    .addField("isCh2Enable", boolean.class);
        }
    }
}
