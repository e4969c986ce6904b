/*
 * Runs the app from its launcher entry to the first list screen and records what that screen
 * shows. The launcher activity is found through the package manager and run until it finishes. The
 * activity it started is then built from the very intent it sent. The titles of the laid-out rows
 * are printed, and the whole window is drawn into a PNG; native graphics mode is what makes that
 * drawing produce real pixels.
 */
package application.master.bollywoodsongringtones.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.CatalogueServer;
import stubs.StandIns;

/**
 * Starts the app as the launcher would, under Robolectric: `mvn -B test -Dtest=Start`. Prints the
 * ringtone titles on screen and writes a picture of it to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The catalogue server is up before anything launches, since the splash fetches from it.
        CatalogueServer catalogue = new CatalogueServer();
        StandIns.install();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Resolving the launcher intent finds whichever activity the manifest marks as the entry
        // point, rather than naming it here.
        ActivityInfo launcher = context.getPackageManager().resolveActivity(launch, 0).activityInfo;
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), launch)
                .setup().get();
        Robo.waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Built from the intent the splash sent, so the list screen receives whatever extras it
        // was given.
        Activity list = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().visible().get();
        // One looper step lets the list bind its rows before they are read.
        Robo.waitFor(() -> true);
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        System.out.println(list.getClass().getSimpleName() + " shows:");
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Only rows currently laid out are printed, so a long list shows just its first
            // screenful.
            TextView title = recycler.getChildAt(i).findViewById(R.id.header_title);
            System.out.println("  " + title.getText());
        }
        View screen = list.getWindow().getDecorView();
        // The decor view has a size because the activity was made visible; its drawing is captured
        // into an ARGB bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screens/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        catalogue.stop();
    }
}
