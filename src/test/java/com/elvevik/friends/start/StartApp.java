/*
 * Resolves the launcher activity from the manifest instead of naming it, builds it, and then
 * builds the splash's next started intent by hand, because Robolectric only records started
 * intents and never launches them. The main looper is idled in polling loops with short sleeps
 * between passes, so work running off the main looper has time to finish. show gives the decor
 * view the display's size before it prints and draws it, and printTexts walks that tree
 * depth-first.
 */
package com.elvevik.friends.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of ./start.sh: starts the app from its launcher activity against the stand-in
 * server that start.sh runs (friends.api, standin.server), follows the splash into the main screen,
 * and prints each screen's visible texts and writes it to target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Sets the storage state that Environment reports to the app, before any activity is
        // created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Finds the activity that the manifest marks MAIN and LAUNCHER within this package; if
        // there is none, info is null and the next line throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // The explicit class makes getIntent in the activity match a real launcher start.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity splash = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        show("splash", splash);

        // Advances the main looper's clock by three seconds so that delayed posts from the splash
        // run; getNextStartedActivity then returns the intent it started, or null if it started
        // none.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ListView list = null;
        // Polls at most 500 times, about ten seconds of sleeps, until the list exists, is visible
        // and holds more than three items; when the limit runs out the loop just ends and the
        // capture proceeds.
        for (int i = 0; i < 500 && (list == null || list.getVisibility() != View.VISIBLE || list.getCount() <= 3); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = (ListView) main.findViewById(com.elvevik.friends.R.id.listview);
            Thread.sleep(20);
        }
        // A further 50 passes of 20 ms let work posted after the list filled run before the
        // capture.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        show("main", main);
    }

    /**
     * Takes the size from the display metrics, so the configured w360dp-h760dp qualifier sets the
     * picture's size.
     */
    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out by hand with EXACTLY specs gives the decor view the full screen
        // even if no frame pass has run yet.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Uses the basedir property when it is set, else the working directory.
        File dir = new File(System.getProperty("basedir", "."), "target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        // For PNG, which is lossless, the quality argument is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * isShown is false when this view or any ancestor is not visible or not attached, so hidden
     * subtrees print nothing; buttons and edit fields are TextViews, so their texts print as well.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
