/*
 * The backend is started before MainActivity is built so that its first requests find a server.
 * The run then waits for MainActivity to launch another screen and builds that screen from the
 * same intent. It draws that screen's window, plus any showing dialog, into one bitmap.
 */
package cn.raltalix.partner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/**
 * The start command, not a test: runs the app in Robolectric with the backend stand-in up, follows
 * the screen MainActivity opens, saves it as target/screen.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pumps the main looper for up to ten seconds and fails with "timed out" if MainActivity
        // starts nothing.
        TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // peek only looks; get takes the intent off the queue, and that intent is the one rebuilt
        // below.
        Intent next = shadowOf(main).getNextStartedActivity();
        // The class comes from the intent's component name, so any Activity subclass can be shown.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        View window = screen.getWindow().getDecorView();
        // NATIVE graphics mode makes the draw below produce real pixels at the decor view's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(window);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View content = dialog.getWindow().getDecorView();
            // Centers the dialog: a 1080x1920 window and an 800x600 dialog give an offset of (140,
            // 660).
            canvas.translate((window.getWidth() - content.getWidth()) / 2f, (window.getHeight() - content.getHeight()) / 2f);
            content.draw(canvas);
            System.out.println("Dialog:");
            print(content);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static void print(View view) {
        // Only shown TextViews with text are printed, buttons included since Button extends
        // TextView, depth-first in child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
