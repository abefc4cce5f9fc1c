/*
 * Launches the activity named by the package's launch intent, lets the main looper run what it
 * posted, then prints every shown TextView with text as an indented tree under the class name and
 * window size. When the shot property is set, the same decor view is drawn into a bitmap and saved
 * as PNG; native graphics mode is what makes that drawing produce real pixels.
 */
package ncnu.csie.viplab.sunmoonlake;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: not part of the normal suite (name does not match Surefire's includes).
 * Run:  mvn -q test -Dtest=RunApp            prints the launcher activity's visible texts
 *       mvn -q test -Dtest=RunApp -Dshot=/tmp/x.png   also saves a PNG of its window
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // With no launcher activity in the manifest this is null, and the next line throws.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, launch).setup().get();
        shadowOf(getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        System.out.println("== " + cls.getName() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        dump(root, 0);
        String shot = System.getProperty("shot");
        if (shot != null && !shot.isEmpty()) {
            // createBitmap throws if the window has zero width or height, so it must have been
            // laid out.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream(shot)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot " + shot);
        }
    }

    /**
     * A view that is not shown returns before its children, so hidden subtrees are skipped whole;
     * each level indents two spaces, so a TextView three levels under the decor view prints after
     * six spaces, and buttons print too since they are TextViews.
     */
    private static void dump(View v, int depth) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
