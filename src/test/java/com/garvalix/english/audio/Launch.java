/*
 * Runs the app's main screen headlessly and prints what it shows. The launcher activity is
 * resolved through the package manager and taken through its full lifecycle. Then each toolbar
 * menu title is printed, followed by each list row as number, English name, Arabic name and verse
 * count, all on standard output.
 */
package com.garvalix.english.audio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start, not a test: Robolectric is the phone. It launches the app from the manifest's launcher
// intent and prints what the main screen shows.
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is found by name from the launcher intent, so this runs whichever activity the
        // manifest marks as the launcher.
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        // This runs any work the activity posted during setup before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("[menu] " + menu.getItem(i).getTitle());
        }
        ListView list = (ListView) activity.findViewById(R.id.surahs_list);
        for (int i = 0; i < list.getCount(); i++) {
            // Each position gets a fresh row with no recycled view, so every row is filled from
            // scratch.
            View row = list.getAdapter().getView(i, null, list);
            // Counting from 1 makes the printed number the surah number, since row i holds surah i
            // + 1.
            System.out.println((i + 1) + ". " + ((TextView) row.findViewById(R.id.surah_name_eng)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.surah_name_arb)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.surah_versus)).getText() + " verses");
        }
    }
}
