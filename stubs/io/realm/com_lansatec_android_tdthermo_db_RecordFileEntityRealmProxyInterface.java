// Stand-in for io.realm (Realm database), in-memory: the accessor interface Realm's annotation
// processor generates for db.RecordFileEntity; the entity keeps its data in its own fields.
package io.realm;

import com.lansatec.android.tdthermo.db.WssRecordEntity;
import java.util.Date;

/**
 * The interface Realm generates pairs a realmGet$ and a realmSet$ for each persisted field, but
 * here cmdHeader and wssRecord have only getters and lastDataID has only a setter. Code that calls
 * a missing accessor through this interface does not compile against this stub.
 */
public interface com_lansatec_android_tdthermo_db_RecordFileEntityRealmProxyInterface {
    public Integer realmGet$ch1LowerLimit();
    public String realmGet$ch1Name();
    public int realmGet$ch1Rawdata();
    public int realmGet$ch1Type();
    public Integer realmGet$ch1UpperLimit();
    public Integer realmGet$ch2LowerLimit();
    public String realmGet$ch2Name();
    public int realmGet$ch2Rawdata();
    public int realmGet$ch2Type();
    public Integer realmGet$ch2UpperLimit();
    public byte[] realmGet$cmdHeader();
    public byte[] realmGet$cmdRecord();
    public int realmGet$dataCount();
    public int realmGet$dstBiasSec();
    public long realmGet$firstDataUnixtime();
    public String realmGet$groupName();
    public int realmGet$id();
    public boolean realmGet$isCelsius();
    public boolean realmGet$isDst();
    public long realmGet$lastDataUnixtime();
    public String realmGet$loggerName();
    public int realmGet$method();
    public Integer realmGet$recIntervalSec();
    public Date realmGet$saveDate();
    public long realmGet$serial();
    public int realmGet$timeDiffSec();
    public String realmGet$trzPath();
    public RealmList<WssRecordEntity> realmGet$wssRecord();
    public void realmSet$ch1LowerLimit(Integer ch1LowerLimit);
    public void realmSet$ch1Name(String ch1Name);
    public void realmSet$ch1Rawdata(int ch1Rawdata);
    public void realmSet$ch1Type(int ch1Type);
    public void realmSet$ch1UpperLimit(Integer ch1UpperLimit);
    public void realmSet$ch2LowerLimit(Integer ch2LowerLimit);
    public void realmSet$ch2Name(String ch2Name);
    public void realmSet$ch2Rawdata(int ch2Rawdata);
    public void realmSet$ch2Type(int ch2Type);
    public void realmSet$ch2UpperLimit(Integer ch2UpperLimit);
    public void realmSet$cmdRecord(byte[] cmdRecord);
    public void realmSet$dataCount(int dataCount);
    public void realmSet$dstBiasSec(int dstBiasSec);
    public void realmSet$firstDataUnixtime(long firstDataUnixtime);
    public void realmSet$groupName(String groupName);
    public void realmSet$id(int id);
    public void realmSet$isCelsius(boolean isCelsius);
    public void realmSet$lastDataID(Integer lastDataID);
    public void realmSet$lastDataUnixtime(long lastDataUnixtime);
    public void realmSet$loggerName(String loggerName);
    public void realmSet$method(int method);
    public void realmSet$recIntervalSec(Integer recIntervalSec);
    public void realmSet$saveDate(Date saveDate);
    public void realmSet$serial(long serial);
    public void realmSet$timeDiffSec(int timeDiffSec);
    public void realmSet$trzPath(String trzPath);
}
