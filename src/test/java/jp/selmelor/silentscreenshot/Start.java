/*
 * Can run as a Robolectric test or from main, which runs the class through JUnitCore and turns its
 * result into the exit code. The test resolves the launcher activity from the package manager,
 * builds it, prints every preference header's title and the state of the first BaseSwitch in the
 * window, then draws the decor view into a bitmap and writes it as a PNG file. NATIVE graphics
 * mode lets the drawing produce real pixels.
 */
package jp.selmelor.silentscreenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import jp.selmelor.base.widget.BaseSwitch;

/**
 * The host's part of a start: Robolectric plays the device. It boots the application of the
 * manifest, opens the activity of the launcher intent, prints what the screen shows and writes a
 * picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // Exit code 0 when every test passed and 1 otherwise, so a calling script can check the
        // start.
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by name from the launch intent; asSubclass throws ClassCastException
        // when it is not an Activity.
        final Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();

        // Assumes the launcher activity is a PreferenceActivity; any other kind fails this cast.
        final ListAdapter headers = ((PreferenceActivity) activity).getListAdapter();
        for (int i = 0; i < headers.getCount(); i++) {
            System.out.println("header: " + ((PreferenceActivity.Header) headers.getItem(i)).getTitle(activity.getResources()));
        }
        final BaseSwitch serviceSwitch = find(activity.getWindow().getDecorView(), BaseSwitch.class);
        // find returns null when the window holds no BaseSwitch, which prints "not shown".
        System.out.println("switch: " + (serviceSwitch == null ? "not shown" : serviceSwitch.isChecked() ? "on" : "off"));

        final View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup; Bitmap.createBitmap throws for a
        // width or height of zero.
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }

    /**
     * Depth-first search that checks a view before its children and returns the first match, or
     * null when nothing in the tree matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
