/*
 * Answers once whether MediaPlayer can play an MP3 from a byte offset into a file descriptor, and
 * stores the answer in the given preferences so later calls only read it. The test writes a
 * temporary file of identical frames, then prepares and starts playback of its second half.
 */
package application.master.bollywoodsongringtones.com.widgets.soundfile;

import android.content.SharedPreferences;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Whether MediaPlayer plays an MP3 from a byte offset into its file: tried once on a file of
 * silent frames, then kept in the preferences.
 */
public class SeekSupportChecker {
    private static final String KEY = "seek_from_byte_offset";
    private static final int FRAME_LENGTH = 417;
    private static final int FRAMES = 20;

    public static boolean check(SharedPreferences preferences) {
        // The presence of the key is checked, not its value, so a stored false also skips the
        // test.
        if (preferences.contains(KEY)) {
            return preferences.getBoolean(KEY, false);
        }
        boolean supported = playsFromOffset();
        preferences.edit().putBoolean(KEY, supported).apply();
        return supported;
    }

    private static boolean playsFromOffset() {
        File file = null;
        MediaPlayer player = null;
        try {
            // MPEG 1 Layer III, 128 kbit/s, 44.1 kHz, mono; all-zero side information and data
            // are silence.
            byte[] frame = new byte[FRAME_LENGTH];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0xC0;
            file = File.createTempFile("seektest", ".mp3");
            FileOutputStream out = new FileOutputStream(file);
            for (int i = 0; i < FRAMES; i++) {
                out.write(frame);
            }
            out.close();
            FileInputStream in = new FileInputStream(file);
            player = new MediaPlayer();
            // The offset and the length are each 417 * 20 / 2 = 4170 bytes, exactly ten frames in,
            // so playback starts on a frame boundary.
            player.setDataSource(in.getFD(), FRAME_LENGTH * FRAMES / 2, FRAME_LENGTH * FRAMES / 2);
            player.prepare();
            player.start();
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (player != null) {
                player.release();
            }
            if (file != null) {
                file.delete();
            }
        }
    }
}
