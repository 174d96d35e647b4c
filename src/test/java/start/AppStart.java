/*
 * For each launcher activity in the manifest, start builds it, lets settle run its posted work,
 * has save render its window and any showing dialog, then follows the first in-app activity that
 * screen started, up to six screens. inBuild ends a chain at a class the classpath lacks, and the
 * latest-dialog record is cleared between launchers.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.server.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -B test -Dtest=AppStart): the host's part of a phone. It runs the local
 * stand-in server, creates the app as the manifest says, launches each launcher activity, follows
 * the screens it opens, prints each screen reached and writes a PNG of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before any activity exists, so requests sent while a screen is being created
        // have a server to reach.
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        File dir = new File("target/screens");
        dir.mkdirs();
        for (ResolveInfo info : found) {
            // Same action and category as the launcher query, but with the component named.
            Intent intent = new Intent(launcher).setClassName(app, info.activityInfo.name);
            String first = info.activityInfo.name;
            System.out.println("launcher: " + first);
            for (int step = 0; step < 6 && intent != null; step++) {
                String name = intent.getComponent().getClassName();
                // Stops here, because Class.forName in the build step would throw for an activity
                // that the manifest lists but the classpath lacks.
                if (!inBuild(name)) {
                    System.out.println("  " + name + " is not in the build");
                    break;
                }
                // setup() drives create, start, postCreate, resume and visible, so the window
                // exists before settling.
                Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
                settle();
                // For example, launcher a.b.Main at step 1 on a.b.Detail gives Main-1-Detail.
                String file = first.substring(first.lastIndexOf('.') + 1) + "-" + step + "-" + name.substring(name.lastIndexOf('.') + 1);
                save(activity.getWindow().getDecorView(), new File(dir, file + ".png"));
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    save(dialog.getWindow().getDecorView(), new File(dir, file + "-dialog.png"));
                }
                System.out.println("  reached " + name + (dialog != null && dialog.isShowing() ? " (with a dialog)" : "")
                        + " -> " + file + ".png");
                // Takes the oldest activity start recorded on the application, so only that one is
                // followed from each screen.
                Intent next = shadowOf(app).getNextStartedActivity();
                ComponentName cn = next == null ? null : next.getComponent();
                // The chain goes on only to an explicit intent for another class in this package;
                // an implicit intent, another app or the same screen starting itself ends it.
                intent = cn != null && cn.getPackageName().equals(app.getPackageName()) && !cn.getClassName().equals(name) ? next : null;
            }
            ShadowDialog.reset();
        }
    }

    private static boolean inBuild(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Lets the screen's timers and network answers arrive. */
    private static void settle() throws InterruptedException {
        // Twenty rounds move the looper clock on by 5 s in all and give background threads 1 s of
        // real time to post back.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static void save(View root, File file) throws Exception {
        // Zero width means the view was never laid out; 1080 x 1920 px matches the configured 360
        // x 640 dp at xxhdpi (3x).
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
