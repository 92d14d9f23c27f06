/*
 * Holds one process-wide player for alarm-type ringtones. getSoundList reads the system alarm list
 * into a cached list of title and id pairs, and the lookup methods rebuild that cache only when it
 * is null or empty. playOnlyOnce turns a sound id into a list position, asks its own
 * RingtoneManager cursor for the URI at that position, and plays it once at the requested volume,
 * optionally stopping after a delay. Only one MediaPlayer is kept, so each new play first stops
 * the previous one.
 */
package com.lansatec.android.tdthermo.utility;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;

import com.lansatec.android.tdthermo.App;

import java.util.ArrayList;

public class WarningSoundPlayer {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static WarningSoundPlayer instance;
    private MediaPlayer player;
    private ArrayList<WarningSound> soundList;
    private RingtoneManager manager;

    private WarningSoundPlayer() {}

    public static WarningSoundPlayer getInstance() {
        if(instance == null) {
            synchronized (WarningSoundPlayer.class) {
                if(instance == null) {
                    instance = new WarningSoundPlayer();
                }
            }
        }
        return instance;
    }

    public ArrayList<WarningSound> getSoundList() {
        // Each call replaces the cached list, so a ringtone added or removed since the last read
        // shows up here.
        soundList = new ArrayList<>();
        RingtoneManager manager = new RingtoneManager(App.getContext());
        manager.setType(RingtoneManager.TYPE_ALARM);
        Cursor cursor = manager.getCursor();
        while (cursor.moveToNext()) {
            String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            int id = cursor.getInt(RingtoneManager.ID_COLUMN_INDEX);
            WarningSound sound = new WarningSound(title, id);
            soundList.add(sound);
            LogUtil.d(String.format("title=%s, id=%d", title, id));
        }
        return soundList;
    }

    public static class WarningSound {
        public String title;
        public int id;

        WarningSound(String title, int id) {
            this.title = title;
            this.id = id;
        }

        public String getTitle() {
            return title;
        }
        public int getId() {
            return id;
        }
    }

    public WarningSound getSoundByID(int sound_id) {
        if(soundList == null || soundList.size() == 0) {
            getSoundList();
        }
        WarningSound result = null;
        for (WarningSound sound : soundList) {
            if (sound_id == sound.getId()) {
                result = sound;
                break;
            }
        }
        return result;
    }

    public int getSoundListPosition(int sound_id) {
        if(soundList == null || soundList.size() == 0) {
            getSoundList();
        }

        // An id not in the list yields 0, the first alarm, rather than an error;
        // getSoundListIndexByID keeps the same rule for a caller's own list.
        int result = 0;
        for(int i = 0, size = soundList.size(); i < size; i++) {
            if (sound_id == soundList.get(i).getId()) {
                return i;
            }
        }
        return result;
    }

    public static int getSoundListIndexByID(ArrayList<WarningSound> soundList, int sound_id) {
        int result = 0;
        for(int i = 0, size = soundList.size(); i < size; i++) {
            if (sound_id == soundList.get(i).getId()) {
                return i;
            }
        }
        return result;
    }

    public void playOnlyOnce(int sound_id, int volume_percentage, int stop_ms) {
        // The manager is created once and its cursor opened so getRingtoneUri can look up
        // positions; those positions come from soundList, which is read with the same alarm type.
        if(manager == null) {
            manager = new RingtoneManager(App.getContext());
            manager.setType(RingtoneManager.TYPE_ALARM);
            manager.getCursor();
        }
        // Stopping first means two quick calls never leave two players sounding at once.
        stop();

        Uri uri = manager.getRingtoneUri(getSoundListPosition(sound_id));
        if (uri == null) {
            LogUtil.w(String.format("サウンドが見つかりません。SoundID = %d",sound_id ));
            return;
        }

        // For example 50 gives 0.5f, applied to both channels; 100 is full volume.
        float volPercent = (float)volume_percentage / 100;

        player = new MediaPlayer();
        try {
            player.setDataSource(App.getContext(), uri);
            player.setVolume(volPercent, volPercent);
            player.setLooping(false);
            player.prepare();
            player.start();
        }catch (Exception e) {
            LogUtil.w(e.toString());
        }
        if (stop_ms > 0){
            // new Handler() binds to the calling thread's Looper, so this method must be called
            // from a thread that has one. The delayed task calls stop() on whatever player is
            // current at that moment.
            final Handler stopHandler = new Handler();
            stopHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            }, stop_ms);
        }
    }

    public void stop() {
        // Only a playing player is stopped and released; the reference is cleared in every case so
        // the next play builds a fresh one.
        if ((player != null) && player.isPlaying()) {
            player.stop();
            player.reset();
            player.release();
        }
        player = null;
    }
}
