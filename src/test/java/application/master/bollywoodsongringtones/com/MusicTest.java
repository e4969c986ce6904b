/*
 * Drives the phone-music and my-ringtones screens under Robolectric, using media-store rows and
 * files that each test writes itself. The phone-music test inserts audio rows and opens
 * MyMusicActivity. It checks which rows are listed and how they are labelled, and follows the
 * shared static MusicAdapter.player through play, pause and release around opening the cutter. The
 * ringtone test writes two tones into AppStorage.appDir, opens MyRingtoneActivity, and walks one
 * row through playback, the three system tone settings, a contact, sharing and deletion. A last
 * test checks AppStorage.formatDuration alone; the screen tests lean on Robo.waitFor to let the
 * main looper catch up after each step.
 */
package application.master.bollywoodsongringtones.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.ringtone.AppStorage;
import app.ringtone.list.MusicAdapter;
import app.songs.SongDetails;
import application.master.bollywoodsongringtones.com.activity.Mp3CutterActivity;
import application.master.bollywoodsongringtones.com.activity.MyMusicActivity;
import application.master.bollywoodsongringtones.com.activity.MyRingtoneActivity;
import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * Set by open and read by text and click, so open must run before either helper is used.
     */
    ActivityController<? extends Activity> controller;
    Activity activity;
    RecyclerView list;

    @Before
    public void installStandIns() {
        // Runs before each test, so every activity is built after Robo.install has paused frame
        // callbacks; animated views then draw only as the looper clock advances.
        Robo.install();
    }

    private void open(Class<? extends Activity> screen) {
        // setup runs create, start and resume, and visible attaches the window so the RecyclerView
        // can lay out children.
        controller = Robolectric.buildActivity(screen).setup().visible();
        activity = controller.get();
        list = activity.findViewById(R.id.recyclerView);
        // The wait ends once at least one row is laid out; a screen that lists nothing fails here
        // with a timeout instead of at a later assertion.
        Robo.waitFor(() -> list.getChildCount() > 0);
    }

    private String text(int position, int id) {
        // Uses the layout child index as the row position, which matches only while the list is
        // shown from its first row, as these short lists are.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private void click(int position, int id) {
        list.getChildAt(position).findViewById(id).performClick();
        // A condition that is already true still runs the main looper for one 20 ms step, so work
        // posted by the click runs before the next assertion.
        Robo.waitFor(() -> true);
    }

    @Test
    public void phoneMusicShowsPlaysPausesAndOpensTheCutter() throws Exception {
        // The raw tone is copied to a real path so that the media row inserted below points at a
        // playable file.
        File song = Robo.tone(StandIns.SDCARD + "/Music/jaiho.mp3", R.raw.jaiho);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, "Jai Ho");
        // 3725000 ms is 1 h 2 min 5 s, which the list shows as Time : 01:02:05.
        values.put(MediaStore.Audio.Media.DURATION, 3725000);
        values.put(MediaStore.Audio.Media.DATA, song.getAbsolutePath());
        values.put(MediaStore.Audio.Media.ALBUM_ID, 7);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The same ContentValues is reused, so this row keeps the first row's path, duration and
        // album; only title and IS_MUSIC change, and IS_MUSIC 0 keeps it out of the list.
        values.put(MediaStore.Audio.Media.TITLE, "Voice note");
        values.put(MediaStore.Audio.Media.IS_MUSIC, 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // This row counts as music but points at a file that is never written, so it is listed yet
        // cannot be played.
        values.put(MediaStore.Audio.Media.TITLE, "Lost song");
        values.put(MediaStore.Audio.Media.DATA, StandIns.SDCARD + "/Music/lost.mp3");
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        open(MyMusicActivity.class);
        // Two of the three inserted rows: the one with IS_MUSIC 0 is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Jai Ho", text(0, R.id.tv_videoName));
        assertEquals("Time : 01:02:05", text(0, R.id.fileduration));
        assertEquals("Size : 0.01 MB", text(0, R.id.filesize));

        // Tapping play on the row whose file is missing leaves no player in place.
        click(1, R.id.llmusicview);
        assertNull(MusicAdapter.player);
        // Even without a playable file, the use action hands the row's path to the next screen
        // under the music extra.
        click(1, R.id.llusemusic);
        Intent lost = shadowOf(activity).getNextStartedActivity();
        assertEquals(StandIns.SDCARD + "/Music/lost.mp3", ((SongDetails) lost.getSerializableExtra("music")).getPath());

        // The first tap starts playback; the second pauses the same player instead of releasing
        // it.
        click(0, R.id.llmusicview);
        assertTrue(MusicAdapter.player.isPlaying());
        click(0, R.id.llmusicview);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(MusicAdapter.player).getState());

        // The tone is started again and the activity paused and resumed; opening the cutter then
        // leaves the player paused, not playing under the next screen.
        click(0, R.id.llmusicview);
        controller.pause().resume();
        click(0, R.id.llusemusic);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(MusicAdapter.player).getState());
        Intent cutter = shadowOf(activity).getNextStartedActivity();
        assertEquals(Mp3CutterActivity.class.getName(), cutter.getComponent().getClassName());
        assertEquals(song.getAbsolutePath(), ((SongDetails) cutter.getSerializableExtra("music")).getPath());

        // Tearing the screen down clears the static player, so no later test starts with one left
        // over.
        activity.onBackPressed();
        controller.pause().stop().destroy();
        assertNull(MusicAdapter.player);
    }

    private String setting(String name) {
        return Settings.System.getString(activity.getContentResolver(), name);
    }

    @Test
    public void myRingtonesListSetShareDeleteAndGiveToAContact() throws Exception {
        // Both tones go into the app's own folder, which is the folder this screen lists.
        File first = Robo.tone(AppStorage.appDir + "aashiqui2.mp3", R.raw.aashiqui2);
        File second = Robo.tone(AppStorage.appDir + "baaghi.mp3", R.raw.baaghi);
        new File(AppStorage.tempDir).mkdirs();
        // Only the first file gets a duration, 185000 ms, which is 3 min 5 s and shows as 03:05;
        // the key is built from the plain path, which is what the screen reads.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(first.getPath())), MediaMetadataRetriever.METADATA_KEY_DURATION, "185000");
        open(MyRingtoneActivity.class);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row order is not asserted, so the row holding the first file is found by its name.
        int row = text(0, R.id.tv_videoName).equals("aashiqui2.mp3") ? 0 : 1;
        assertEquals("03:05", text(row, R.id.fileduration));
        assertEquals("0.01 MB", text(row, R.id.filesize));

        click(row, R.id.llmusicview);
        assertTrue(MusicAdapter.player.isPlaying());
        click(row, R.id.llmusicview);
        assertFalse(MusicAdapter.player.isPlaying());

        // Each action button is paired with the system setting it must change; that setting holds
        // a media URI whose DATA column must be the tone's file path.
        int[] actions = {R.id.relativeViewRingtone, R.id.relativeViewNotification, R.id.relativeViewAlaram};
        String[] settings = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
        for (int i = 0; i < 3; i++) {
            click(row, actions[i]);
            Cursor cursor = activity.getContentResolver().query(Uri.parse(setting(settings[i])),
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            assertTrue(cursor.moveToFirst());
            assertEquals(first.getAbsolutePath(), cursor.getString(0));
        }

        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, "Kishore");
        // A contact row is created so the pick result has something real to point at.
        Uri kishore = activity.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
        click(row, R.id.relativeViewContact);
        // The contact action starts a pick for a result; answering it with the contact's URI must
        // store the file path as that contact's custom ringtone.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(kishore));
        Cursor cursor = activity.getContentResolver().query(kishore, new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(first.getAbsolutePath(), cursor.getString(0));

        click(row, R.id.iv_share);
        // Sharing starts a chooser; the share intent wrapped inside it carries the file URI as its
        // stream.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(first), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Deleting removes both the file and its row, leaving only the second tone, now at
        // position 0.
        click(row, R.id.iv_delete);
        assertFalse(first.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(second.getName(), text(0, R.id.tv_videoName));
        // The remaining row's action panel starts hidden and opens only when its background is
        // tapped.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.llsetringtone).getVisibility());
        click(0, R.id.ll_background);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.llsetringtone).getVisibility());
    }

    @Test
    public void formatDurationShowsHoursFromOneHourOn() {
        // Parts of a second are dropped: 999 ms gives 00:00, 125000 ms gives 02:05 and 3599999 ms
        // still gives 59:59; from 3600000 ms on hours appear, as in 01:02:05 for 3725000 ms.
        assertEquals("00:00", AppStorage.formatDuration("999"));
        assertEquals("02:05", AppStorage.formatDuration("125000"));
        assertEquals("59:59", AppStorage.formatDuration("3599999"));
        assertEquals("01:00:00", AppStorage.formatDuration("3600000"));
        assertEquals("01:02:05", AppStorage.formatDuration("3725000"));
    }
}
