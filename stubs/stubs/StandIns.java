package stubs;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/**
 * Installs what the app finds on a phone and Robolectric lacks: a mounted external storage (one
 * folder, target/sdcard, emptied at each install, so that AppStorage's paths, fixed when its class
 * loads, hold for every run), the media and contacts providers, and media info for every
 * MediaPlayer source (three seconds long).
 */
public class StandIns {
    public static final File SDCARD = new File("target/sdcard").getAbsoluteFile();

    public static PhoneProviders install() {
        delete(SDCARD);
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        return PhoneProviders.register();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
