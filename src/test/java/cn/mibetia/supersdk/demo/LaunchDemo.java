/*
 * Finds the launcher activity through the package manager's launch intent and takes it through
 * full start-up. It then walks the visible view tree, printing each text view, and draws the decor
 * view into a PNG. The landscape qualifier sets the screen shape, and native graphics mode makes
 * the drawn bitmap hold real pixels.
 */
package cn.mibetia.supersdk.demo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the demo app in its host (Robolectric) as a user opening it would: the manifest's launcher
 * activity. Prints what its screen shows and leaves a screenshot in target/demo-launch-screen.png.
 * Not one of the tests: README gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class LaunchDemo {

    @Test
    public void openTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName needs the launcher's name to resolve on the test classpath. asSubclass
        // throws ClassCastException straight away if the component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the views are measured
        // and laid out before they are printed and drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("=== " + app.getString(app.getApplicationInfo().labelRes) + ": "
                + launcher.getSimpleName() + " ===");
        View decor = activity.getWindow().getDecorView();
        print(decor);

        // Ends any running state-change drawable animations, so the screenshot shows settled
        // states.
        decor.jumpDrawablesToCurrentState();
        // The bitmap takes the decor view's laid-out size. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/demo-launch-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/demo-launch-screen.png");
    }

    /**
     * Walks the tree depth-first and skips an invisible view together with everything under it. An
     * empty text view prints its hint in parentheses. A compound button also shows whether it is
     * checked, and any other disabled text view is marked locked.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String line = view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")");
            if (view instanceof CompoundButton) {
                line += ((CompoundButton) view).isChecked() ? " [checked]" : " [ ]";
            } else if (!view.isEnabled()) {
                line += " [locked]";
            }
            System.out.println(line);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
