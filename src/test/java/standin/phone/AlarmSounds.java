/*
 * Stand-in for the phone's sounds: the media store's audio table (content://media/<volume>/audio/media,
 * which RingtoneManager reads for the alarm sound list) and the sound files behind its rows, as
 * Robolectric's MediaPlayer plays them. It keeps a small table of system sounds (internal volume),
 * answers queries with the asked columns, filtered by the "(is_alarm=1 or ...)" clause RingtoneManager
 * builds (rows in title order), and records every MediaPlayer the app creates.
 */
package standin.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AlarmSounds extends ContentProvider {

    /** _id, title, is_alarm, is_notification, is_ringtone. */
    private static final Object[][] SOUNDS = {
            {1L, "Beacon", 1, 0, 0},
            {2L, "Chime", 0, 1, 0},
            {3L, "Helium", 1, 0, 0},
            {4L, "Oxygen", 1, 0, 0},
            {5L, "Ring", 0, 0, 1},
    };
    private static final List<String> FLAGS = Arrays.asList("is_alarm", "is_notification", "is_ringtone");

    /** Every MediaPlayer the app created since install(), oldest first. */
    public static final List<MediaPlayer> players = new ArrayList<>();

    /** Puts the media store on this phone and makes the alarm sounds' files playable (3 s long). */
    public static void install() {
        Robolectric.buildContentProvider(AlarmSounds.class).create(MediaStore.AUTHORITY);
        // Cleared before the listener is set, so players from an earlier install() are dropped.
        // The listener replaces any create listener set before.
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        for (Object[] s : SOUNDS) {
            // Keyed by the same uri a row's _id gives, so a player set to that uri finds a 3000 ms
            // sound with no preparation delay. Other sources get no media info from here.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri((Long) s[0])),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
    }

    /** The title of the sound whose file the player was given, or null. */
    public static String titleOf(MediaPlayer player) {
        for (Object[] s : SOUNDS) {
            // A player given no source or another uri matches nothing and gives null.
            if (DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri((Long) s[0]))
                    .equals(Shadows.shadowOf(player).getDataSource())) {
                return (String) s[1];
            }
        }
        return null;
    }

    public static Uri uri(long id) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, id);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor c = new MatrixCursor(projection);
        if (!uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
            return c; // nothing on the external volume
        }
        List<String> wanted = new ArrayList<>();
        if (selection != null) {
            // Only a lowercase " or " separates terms. For example, "(is_alarm=1 or
            // is_notification=1)" becomes is_alarm and is_notification. A null selection matches
            // every row.
            for (String term : selection.replaceAll("[()]", "").split(" or ")) {
                wanted.add(term.replace("=1", "").trim());
            }
        }
        for (Object[] s : SOUNDS) {
            boolean match = wanted.isEmpty();
            for (String w : wanted) {
                // The flag sits at 2 plus its place in FLAGS, so is_notification reads s[3]. A
                // column not in FLAGS never matches.
                match |= FLAGS.contains(w) && (Integer) s[2 + FLAGS.indexOf(w)] == 1;
            }
            if (!match) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case "_id": row[i] = s[0]; break;
                    case "title": row[i] = s[1]; break;
                    // title_key is the lowercased title.
                    case "title_key": row[i] = ((String) s[1]).toLowerCase(Locale.ROOT); break;
                    // Any other asked column is null.
                    default: row[i] = null;
                }
            }
            c.addRow(row);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return "audio/ogg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("read-only");
    }
}
