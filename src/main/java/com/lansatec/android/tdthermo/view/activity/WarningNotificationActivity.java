/*
 * Warning notification settings screen: on creation it copies the stored sound, volume, sound ID
 * and vibration settings plus the available sound list into arguments for the view. Each resume
 * refreshes the view, and each pause writes the view's values back to the app settings only if the
 * view reports a change.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.utility.WarningSoundPlayer;

public class WarningNotificationActivity extends ActivityBase implements WarningNotificationView.Callback{

    private WarningNotificationView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.view = new WarningNotificationView(this, createArgument());
    }

    @Override
    public ActivityViewDelegateInterface viewDelegate() {
        return this.view;
    }

    /**
     * Takes a snapshot of the stored values; edits in the view do not touch the stored settings
     * until onPause.
     */
    private WarningNotificationView.Arguments createArgument() {
        WarningNotificationView.Arguments args = new WarningNotificationView.Arguments();
        AppSettingsEntity settings = AppSettingsEntity.get();
        args.soundEnable = settings.realmGet$warningSoundEnable();
        args.soundVolume = settings.realmGet$warningSoundVolume();
        args.soundID     = settings.realmGet$warningSoundID();
        args.viblate     = settings.realmGet$warningViblation();
        args.soundList   = WarningSoundPlayer.getInstance().getSoundList();
        return args;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 画面を最新に更新する
        this.view.update(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 変更されたのなら、AppSetting へ保存する
        if( this.view.isModifyValues() ) {
            final WarningNotificationView.Arguments args = this.view.getCurrentValues();
            App.doc(() -> {
                // Settings are fetched again inside the block rather than reusing the instance
                // read in createArgument.
                AppSettingsEntity settings = AppSettingsEntity.get();
                settings.realmSet$warningSoundEnable(args.soundEnable);
                settings.realmSet$warningSoundVolume(args.soundVolume);
                settings.realmSet$warningSoundID(args.soundID);
                settings.realmSet$warningViblation(args.viblate);
            });
        }
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public void onBackButtonClicked() {
        this.finish();
    }

}
