/*
 * Drives Mp3CutterActivity under Robolectric on MP3 files the tests write. Each test opens the
 * cutter with a SongDetails under the music extra and waits for the waveform, player and
 * visualizer. It then works on the activity's fields directly: dragging the end marker and saving,
 * playing a selection and seeking with rewind and fast forward, or loading a file that is not MP3.
 * The saved file is compared byte for byte with the start of the source and looked up in the media
 * store. Teardown is checked to release the player and stop the update callbacks.
 */
package application.master.bollywoodsongringtones.com.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.ringtone.AppStorage;
import app.songs.SongDetails;
import application.master.bollywoodsongringtones.com.R;
import application.master.bollywoodsongringtones.com.Robo;
import application.master.bollywoodsongringtones.com.widgets.soundfile.SoundFile;
import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class CutterTest {
    ActivityController<Mp3CutterActivity> controller;

    @Before
    public void installStandIns() {
        Robo.install();
        new File(AppStorage.tempDir).mkdirs();
    }

    private Mp3CutterActivity open(File song) {
        // The song reaches the cutter as a serialized SongDetails under the music key, the same
        // key the music screens send.
        Intent intent = new Intent().putExtra("music", new SongDetails("Jai Ho", song.getAbsolutePath(), "00:03", song.getName(), 0, false, 0L));
        controller = Robolectric.buildActivity(Mp3CutterActivity.class, intent).setup().visible();
        return controller.get();
    }

    private static void drag(android.view.View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        // A down, one move and an up, all at y 10, so the view sees a horizontal drag of to minus
        // from pixels.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, 10, 0));
    }

    @Test
    public void cutterLoadsMovesTheEndAndSavesTheSelectedFrames() throws Exception {
        File song = Robo.tone(StandIns.SDCARD + "/Music/jaiho.mp3", R.raw.jaiho);
        Mp3CutterActivity cutter = open(song);
        // All three must be ready before the test reads positions or plays.
        Robo.waitFor(() -> cutter.waveformView.hasSoundFile() && cutter.player != null && cutter.visualizer != null);
        SoundFile sound = cutter.soundFile;
        // On load the selection ends at the last frame, covering the whole song.
        assertEquals(sound.getNumFrames(), cutter.endPos);
        assertEquals("Jai Ho", ((TextView) cutter.findViewById(R.id.actionbar_title)).getText().toString());

        // Dragging 40 pixels to the left moves the end back by 40, from the frame count to 40
        // less.
        drag(cutter.endMarker, 300, 260);
        assertEquals(sound.getNumFrames() - 40, cutter.endPos);
        cutter.findViewById(R.id.savesong).performClick();
        Robo.waitFor(() -> shadowOf(cutter).peekNextStartedActivity() != null);
        assertEquals(MyRingtoneActivity.class.getName(), shadowOf(cutter).getNextStartedActivity().getComponent().getClassName());

        File[] saved = new File(AppStorage.appDir).listFiles(File::isFile);
        assertEquals(1, saved.length);
        // The name joins the title, a fixed Mp3 Cutter_ part and a varying remainder, so only its
        // two ends are checked.
        assertTrue(saved[0].getName().startsWith("Jai HoMp3 Cutter_") && saved[0].getName().endsWith(".mp3"));
        byte[] original = Files.readAllBytes(song.toPath());
        // With the start at 0, the saved file must equal the source's bytes up to the offset that
        // the new end maps to through timeToFrame.
        assertArrayEquals(Arrays.copyOfRange(original, 0, sound.timeToFrame(sound.getNumFrames() - 40)),
                Files.readAllBytes(saved[0].toPath()));
        // The saved file must be registered in the media store exactly once, found by its path.
        Cursor cursor = cutter.getContentResolver().query(MediaStore.Audio.Media.getContentUriForPath(saved[0].getPath()),
                null, MediaStore.MediaColumns.DATA + "=?", new String[]{saved[0].getPath()}, null);
        assertEquals(1, cursor.getCount());

        controller.pause().stop().destroy();
        // Destroying the activity releases the player, which ends in END, and removes the pending
        // update runnable.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(cutter.player).getState());
        assertFalse(cutter.handler.hasCallbacks(cutter.updateRunnable));
    }

    @Test
    public void rewWhileASelectionPlaysGoesBackInTheSongButNotBeforeTheSelection() throws Exception {
        // 460 silent frames of MPEG 1 Layer III, 128 kbit/s, 44.1 kHz, mono: 12 s.
        File song = new File(StandIns.SDCARD, "long.mp3");
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC0;
        try (FileOutputStream out = new FileOutputStream(song)) {
            for (int i = 0; i < 460; i++) {
                out.write(frame);
            }
        }
        // The player reports 12000 ms for any source, matching the file's length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        Mp3CutterActivity cutter = open(song);
        Robo.waitFor(() -> cutter.waveformView.hasSoundFile() && cutter.player != null && cutter.visualizer != null);
        // Positions are set in waveform pixels, so the 2510 ms start comes back as 2508 ms once
        // turned into a seek.
        cutter.startPos = cutter.waveformView.millisToPixel(2510);
        cutter.endPos = cutter.waveformView.millisToPixel(9000);
        cutter.playButton.performClick();
        // seekAdjust holds the song time where the selection starts; the player's positions are
        // counted from it.
        assertEquals(2508, cutter.seekAdjust);

        // One second of playback puts the song near 3508 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Fast forward adds 5000 ms, from 3508 to 8508. Rewind takes 5000 off, back to 3508, and
        // then stops at 2508 because 3508 minus 5000 would fall before the selection start. Each
        // result may drift by 40 ms.
        assertEquals(8508, songTimeAfter(cutter, cutter.ffwdButton), 40);
        assertEquals(3508, songTimeAfter(cutter, cutter.rewButton), 40);
        assertEquals(2508, songTimeAfter(cutter, cutter.rewButton), 40);

        // Pausing the activity stops playback and sets the button back to its play description;
        // resuming posts the update runnable again.
        controller.pause();
        assertFalse(cutter.playing);
        assertEquals(cutter.getText(R.string.play), cutter.playButton.getContentDescription());
        controller.resume();
        assertTrue(cutter.handler.hasCallbacks(cutter.updateRunnable));
    }

    /** The time in the song once the player has done the seek that the button asked for. */
    private static int songTimeAfter(Mp3CutterActivity cutter, android.view.View button) {
        button.performClick();
        // A pending seek below zero means the player has carried out the seek.
        Robo.waitFor(() -> shadowOf(cutter.player).getPendingSeek() < 0);
        // The player's position plus seekAdjust gives the time within the whole song.
        return cutter.player.getCurrentPosition() + cutter.seekAdjust;
    }

    @Test
    public void fileThatIsNotMp3EndsInTheErrorMessage() throws Exception {
        // A file with an .mp3 name but text content.
        File text = new File(StandIns.SDCARD, "notes.mp3");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a song".getBytes());
        }
        open(text);
        // Reading fails, and the cutter reports it in an alert dialog.
        Robo.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The file could not be read.", shadowOf(dialog).getMessage().toString());
        assertNotNull(dialog);
    }
}
