/*
 * Holds app-wide static state and small storage helpers. The constants build the app folder path
 * under external storage, with a temp folder and two temp file paths inside it. The Glide request
 * options and the current name, URL, type and path fields are shared by any caller.
 * createAppDirectories creates the folders only when external storage reports as mounted, and
 * shows a toast otherwise.
 */
package app.ringtone;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import application.master.bollywoodsongringtones.com.R;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class AppStorage {

    // Formats a duration given in milliseconds as mm:ss, or hh:mm:ss from one hour on
    public static String formatDuration(String s) {
        // Long.valueOf throws NumberFormatException for null or non-numeric text, and any part of
        // a second is truncated.
        long time = Long.valueOf(s);

        long seconds = time / 1000;
        long minute = seconds / 60;
        long hour = minute / 60;
        // 125000 gives "02:05", and 3725000 (62 min 5 s) gives "01:02:05".
        if (hour > 0)
            return String.format("%02d:%02d:%02d", hour, minute % 60, seconds % 60);
        return String.format("%02d:%02d", minute % 60, seconds % 60);

    }
    public static void createAppDirectories(Context ct) {
        // appDir is created before tempDir because tempDir sits inside it and mkdir creates only
        // the last path level.
        if (new AppStorage().isStorageMounted()) {
            File f = new File(appDir);
            if (!f.exists())
                f.mkdir();
            File f2 = new File(tempDir);
            if (!f2.exists())
                f2.mkdir();
        } else {
            Toast.makeText(ct, "ad_no SD Card", Toast.LENGTH_LONG).show();
        }

    }
    public boolean isStorageMounted() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only gives false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
    public static RequestOptions requestOptions;
    static {
        // Built once when the class loads and shared by every caller; the placeholder shows while
        // an image loads.
        requestOptions = new RequestOptions()
                .placeholder(R.drawable.empty_place)
                .override(Integer.MIN_VALUE)
        ;
    }


    public static String currentName;
    public static String currentUrl;


    public static String dataFolderName = "data";
    public static int currentType;
    public static String currentPath;
    /**
     * Ends with a separator so the later paths can append names directly; it is read once, when
     * the class loads.
     */
    public static final String appDir =  Environment.getExternalStorageDirectory() + File.separator + "Bollywood Song Ringtone"+ File.separator;
    public static final String tempDir =  appDir + "temp" + File.separator;
    public static final String tempFile =  tempDir + "temp.mp3";
    public static final String tempVideoFile =  tempDir + "tempvideo";

}
