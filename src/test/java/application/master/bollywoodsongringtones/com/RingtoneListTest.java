/*
 * Checks the default ringtone list under Robolectric, starting from a song table rebuilt before
 * each test. One test follows the single expandable action row as it moves between songs, and the
 * static DefaultRingtoneActivity.mediaPlayer through play, stop and pause. Another follows one
 * tone through the ringtone, notification and alarm actions, a contact and sharing. It checks that
 * the copy in AppStorage.appDir is registered in the media store once and then reused. The last
 * makes saving fail, first through a plain file standing where the folder should be and then
 * through DownloadRingtoneTask, and checks the error toast.
 */
package application.master.bollywoodsongringtones.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import app.ringtone.AppStorage;
import app.ringtone.DownloadRingtoneTask;
import app.songs.SongRepository;
import application.master.bollywoodsongringtones.com.activity.DefaultRingtoneActivity;
import config.AppConfig;
import stubs.CatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class RingtoneListTest {
    ActivityController<DefaultRingtoneActivity> controller;
    DefaultRingtoneActivity activity;
    RecyclerView list;

    @Before
    public void openList() {
        Robo.install();
        // The controller is built but not yet set up, so the activity object already exists as a
        // context for the repository while its create step has not run.
        controller = Robolectric.buildActivity(DefaultRingtoneActivity.class);
        SongRepository songs = new SongRepository(controller.get());
        // Clearing and then repopulating gives every test the same song table before the screen
        // reads it.
        songs.deleteAll();
        songs.populate();
        activity = controller.setup().visible().get();
        // The list is looked up inside the wait, so the field is set only once the view exists and
        // has children.
        Robo.waitFor(() -> (list = activity.findViewById(R.id.recyclerView)) != null && list.getChildCount() > 0);
    }

    private View row(int position) {
        // The list is longer than the screen, so a row must be scrolled into view and laid out
        // before its holder can be found.
        list.scrollToPosition(position);
        Robo.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int position, int id) {
        row(position).findViewById(id).performClick();
        // Waits until the layout pass set off by the click has finished, so the next lookup sees
        // the changed rows.
        Robo.waitFor(() -> !list.isComputingLayout());
    }

    @Test
    public void listOpensOneActionRowAndPlaysStopsAndPausesTones() {
        // The 75 rows are the songs written by populate.
        assertEquals(75, list.getAdapter().getItemCount());

        // Expanding row 0 inserts an action row of view type 1 at position 1, so the count goes
        // from 75 to 76.
        tap(0, R.id.relativeFull);
        assertEquals(76, list.getAdapter().getItemCount());
        assertEquals(1, list.getAdapter().getItemViewType(1));
        // Position 3 is now the third song. Expanding it removes the old action row, which moves
        // that song to 2, and inserts the new one at 3, so the count stays 76 and position 1 is a
        // song again.
        tap(3, R.id.relativeFull);
        assertEquals(76, list.getAdapter().getItemCount());
        assertEquals(0, list.getAdapter().getItemViewType(1));
        assertEquals(1, list.getAdapter().getItemViewType(3));

        // Position 1 is now the second song, which plays from its raw resource; only its row shows
        // the equalizer.
        tap(1, R.id.btn_play);
        assertTrue(DefaultRingtoneActivity.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.equalizer_view).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.equalizer_view).getVisibility());
        assertEquals(R.raw.aashiqui2, shadowOf(DefaultRingtoneActivity.mediaPlayer).getSourceResId());

        // A second tap on the playing row stops it.
        tap(1, R.id.btn_play);
        assertFalse(DefaultRingtoneActivity.mediaPlayer.isPlaying());
        assertEquals(View.GONE, row(1).findViewById(R.id.equalizer_view).getVisibility());

        // Started again, the player is paused when the activity pauses instead of running on.
        tap(1, R.id.btn_play);
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(DefaultRingtoneActivity.mediaPlayer).getState());
    }

    private String[] mediaRow(Uri uri) {
        // Reads path and artist of the media row at the URI, and fails unless exactly one row
        // matches.
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{"_data", "artist"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        String[] row = {cursor.getString(0), cursor.getString(1)};
        assertFalse(cursor.moveToNext());
        return row;
    }

    @Test
    public void actionsCopyTheToneRegisterItOnceAndSetIt() throws Exception {
        // The action row at position 1 belongs to the first song, whose copy is expected at the
        // file below.
        tap(0, R.id.relativeFull);
        File copy = new File(AppStorage.appDir, "aankhhaibhari.mp3");
        int[] actions = {R.id.relativeViewRingtone, R.id.relativeViewNotification, R.id.relativeViewAlaram};
        String[] settings = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
        String[] toasts = {" is set as ringtone", " is set as notification sound", " is set as alarm tone"};
        for (int i = 0; i < 3; i++) {
            String setting = settings[i];
            tap(1, actions[i]);
            // The setting may be written after the click returns, so each action is awaited until
            // its setting appears before its toast is checked.
            Robo.waitFor(() -> Settings.System.getString(activity.getContentResolver(), setting) != null);
            assertEquals("Aankh hai Bhari" + toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // All three settings hold the same URI, so the copy was registered once and that entry was
        // reused.
        String tone = Settings.System.getString(activity.getContentResolver(), settings[0]);
        for (String setting : settings) {
            assertEquals(tone, Settings.System.getString(activity.getContentResolver(), setting));
        }
        // The copy must hold the whole raw tone, byte count for byte count.
        assertEquals(activity.getResources().openRawResourceFd(R.raw.aankhhaibhari).getLength(), copy.length());
        String[] row = mediaRow(Uri.parse(tone));
        assertEquals(copy.getAbsolutePath(), row[0]);
        assertEquals("Bollywood Song Ringtone", row[1]);

        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, "Asha");
        Uri asha = activity.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
        // The contact action asks for a contact through ACTION_PICK; on the answer, the contact's
        // custom ringtone becomes the same media URI the settings hold.
        tap(1, R.id.relativeViewContact);
        Robo.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(asha));
        Cursor cursor = activity.getContentResolver().query(asha, new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(tone, cursor.getString(0));

        // Sharing sends the file URI of the copy, wrapped in a chooser.
        tap(1, R.id.relativeViewShare);
        Robo.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(copy), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void failedCopyShowsTheErrorToast() throws Exception {
        // A plain file takes the app folder's place, so the copy fails and no setting may be
        // written.
        File folder = new File(AppStorage.appDir);
        folder.delete();
        assertTrue(folder.createNewFile());
        tap(0, R.id.relativeFull);
        tap(1, R.id.relativeViewRingtone);
        Robo.waitFor(() -> "The tone could not be saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));

        // The folder is restored so that the next failures come from the download and not from
        // storage.
        folder.delete();
        folder.mkdirs();
        // The server answers 404 with an empty body; the toast count, which includes the earlier
        // error, reaching 2 marks the download as finished, and no file may be left behind.
        CatalogueServer notFound = new CatalogueServer(404, "");
        new DownloadRingtoneTask("jaiho.mp3", "Jai Ho", AppConfig.baseUrl, 1, activity).execute(new String[]{});
        Robo.waitFor(() -> ShadowToast.shownToastCount() == 2);
        notFound.stop();
        assertFalse(new File(folder, "jaiho.mp3").exists());
        // A null base URL must also end in the error toast, the third in this test.
        new DownloadRingtoneTask("missing.mp3", "Missing", null, 1, activity).execute(new String[]{});
        Robo.waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("The tone could not be saved", ShadowToast.getTextOfLatestToast());
    }
}
