/*
 * Checks the launcher and the catalogue loader against a local CatalogueServer. The first test
 * runs SplashActivity until it finishes and checks what it left behind: both app folders, the
 * populated song category, the cached catalogue and the start of DefaultRingtoneActivity. The
 * others call SplashLoader.fetchSplash directly through the Answer context and wait for its
 * callback. They check the parsed apps, the links copied into AppConfig, the cache, and a null
 * answer for a bad element or a server error. Every test must assign server, since the shared
 * teardown stops it.
 */
package application.master.bollywoodsongringtones.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ringtone.AppStorage;
import app.songs.SongRepository;
import application.master.bollywoodsongringtones.com.activity.DefaultRingtoneActivity;
import application.master.bollywoodsongringtones.com.activity.SplashActivity;
import config.AppConfig;
import model.AppInfo;
import splash.SplashLoader;
import stubs.CatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    CatalogueServer server;

    @Before
    public void installStandIns() {
        Robo.install();
    }

    @After
    public void stopServer() {
        // Runs after every test, so a test that never assigns server fails here.
        server.stop();
    }

    @Test
    public void launcherPreparesFoldersSongsAndCatalogueThenOpensRingtones() throws Exception {
        server = new CatalogueServer();
        new SongRepository(RuntimeEnvironment.getApplication()).populate();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The launcher finishes itself once its work is done, which is what the wait watches for.
        Robo.waitFor(splash::isFinishing);

        assertTrue(new File(AppStorage.appDir).isDirectory());
        assertTrue(new File(AppStorage.tempDir).isDirectory());
        // All 75 songs are expected under category 1.
        assertEquals(75, new SongRepository(splash).findByCategory("1").size());
        // The launcher path leaves the raw catalogue cached under splash_json.
        String cached = PreferenceManager.getDefaultSharedPreferences(splash).getString("splash_json", "{}");
        assertEquals("Stand-in Ringtone Maker", new JSONObject(cached).getJSONArray("data").getJSONObject(0).getString("application_name"));
        assertEquals(DefaultRingtoneActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** A context that the loader calls back, as the launcher is. */
    static class Answer extends ContextWrapper implements SplashLoader.SplashCallback {
        /**
         * Set by the callback; answered tells a null result apart from no call yet.
         */
        ArrayList<AppInfo> apps;
        boolean answered;

        Answer() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onSplashResult(ArrayList<AppInfo> obj, boolean isExit) {
            apps = obj;
            answered = true;
        }
    }

    private Answer fetch(boolean isExit) {
        Answer answer = new Answer();
        // The loader answers through the callback, and the wait runs the main looper until it has.
        new SplashLoader().fetchSplash(answer, "pkg", isExit);
        Robo.waitFor(() -> answer.answered);
        return answer;
    }

    @Test
    public void catalogueIsParsedCachedAndItsLinksSet() throws Exception {
        server = new CatalogueServer();
        // With isExit true the catalogue is cached under exit_json instead, as checked below.
        Answer answer = fetch(true);
        assertEquals(2, answer.apps.size());
        assertEquals("Stand-in Status Videos", answer.apps.get(1).getName());
        assertEquals("http://127.0.0.1/apps/status-videos", answer.apps.get(1).getLink());
        assertEquals("http://127.0.0.1/icons/status-videos.png", answer.apps.get(1).getIcon());
        assertEquals("http://127.0.0.1/privacy.html", AppConfig.privacyLink);
        assertEquals("http://127.0.0.1/apps.html", AppConfig.acLink);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(answer).contains("exit_json"));
    }

    @Test
    public void badElementOrServerErrorAnswersNull() throws Exception {
        // The only element lacks link and icon, and that alone makes the whole answer null while
        // the callback still runs.
        server = new CatalogueServer(200, "{\"privacy_link\":\"p\",\"ac_link\":\"a\",\"data\":[{\"application_name\":\"x\"}]}");
        Answer answer = fetch(false);
        assertTrue(answer.answered);
        assertNull(answer.apps);
        // Stopped here because the field is about to be reassigned; the teardown stops only the
        // second server.
        server.stop();

        // A 500 status also answers null.
        server = new CatalogueServer(500, "{}");
        answer = fetch(false);
        assertNull(answer.apps);
    }
}
