/*
 * Looks up a song's title and artist in MediaStore by its exact file path, all in the constructor;
 * artist stays null when no row matches.
 */
package application.master.bollywoodsongringtones.com.widgets.soundfile;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

/**
 * A song file's title and artist as MediaStore knows them; the title falls back to the file
 * name without its extension.
 */
public class SongInfoReader {
    public String title;
    public String artist;

    public SongInfoReader(Activity activity, String path) {
        // getContentUriForPath picks the internal or external audio table from the path.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.getContentUriForPath(path),
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                title = cursor.getString(0);
                artist = cursor.getString(1);
            }
            cursor.close();
        }
        if (title == null || title.length() == 0) {
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            // Only the last dot counts, and a leading dot is kept: "a.b.mp3" gives "a.b", while
            // ".tone" stays ".tone".
            title = dot > 0 ? name.substring(0, dot) : name;
        }
    }
}
