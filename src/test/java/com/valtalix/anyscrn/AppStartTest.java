/*
 * launch resolves the launcher activity from the manifest the way the home screen does, asserts
 * that it is MainActivity, and builds it through setup. The first-run test removes the help flag
 * and expects MainActivity to start HelpActivity and finish itself. The later-run test sets the
 * flag, zeroes MainActivity's static size fields, clicks each of the four buttons and checks the
 * screen that opens, then checks the sizes MainActivity stored. Each test writes the preference
 * with commit before launching, so the value is in place when the activity starts.
 */
package com.valtalix.anyscrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import com.valtalix.anyscrn.ui.ActivityReceiveScreen;
import com.valtalix.anyscrn.ui.ActivityShareScreen;
import com.valtalix.anyscrn.ui.HelpActivity;
import com.valtalix.anyscrn.ui.MainActivity;
import com.valtalix.anyscrn.ui.SettingActivity;
import com.valtalix.anyscrn.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The README's start command: launches the manifest's launcher activity as the home
 * screen would and prints the screen it reaches. A first run goes to the help pages; later runs
 * show the main screen, whose four entries open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app, so a launcher activity from another package
        // cannot be picked.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no launcher activity in the manifest", info);
        // This fails if the manifest's launcher entry moves off MainActivity, even though the
        // build below would otherwise launch whatever is declared there.
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        // The class is loaded from the resolved name, so the path matches a real launch. setup
        // then drives create, start, resume and visibility.
        return Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup();
    }

    @Test
    public void firstRunOpensHelpWithDone() throws Exception {
        // commit writes synchronously, so the flag is already absent when MainActivity starts.
        // With no flag stored, the launch counts as a first run.
        App.sharedPreferences.edit().remove(Constant.HELP).commit();
        ActivityController<? extends Activity> controller = launch();
        Activity main = controller.get();
        // Only the first intent started is inspected.
        Intent next = shadowOf(main).getNextStartedActivity();
        String reached = next.getComponent().getClassName();
        // Prints the simple class name, the part after the last dot; for example,
        // com.valtalix.anyscrn.ui.HelpActivity becomes HelpActivity.
        System.out.println("Reached: " + reached.substring(reached.lastIndexOf('.') + 1) + " (first run)");
        assertEquals(HelpActivity.class.getName(), reached);
        assertTrue(next.getBooleanExtra("showDone", false));
        assertTrue(main.isFinishing());
        controller.destroy();
    }

    @Test
    public void laterRunShowsMainScreenWithItsEntries() throws Exception {
        App.sharedPreferences.edit().putBoolean(Constant.HELP, true).commit();
        // These are zeroed so the asserts at the end show that MainActivity measured and stored
        // the portrait size during this launch, not values left by another test.
        MainActivity.PORTRAIT_WIDTH = MainActivity.PORTRAIT_HEIGHT = 0;
        MainActivity.videoWidth = MainActivity.videoHeight = 0;
        ActivityController<? extends Activity> controller = launch();
        Activity main = controller.get();
        ShadowActivity shadow = shadowOf(main);
        assertFalse(main.isFinishing());
        int[] ids = {R.id.share, R.id.receive, R.id.settings, R.id.help};
        StringBuilder shown = new StringBuilder();
        // Collects the four button labels in order, separated by commas, for the printed line. A
        // missing view or a view that is not a Button throws here.
        for (int id : ids) {
            shown.append(shown.length() == 0 ? "" : ", ").append(((Button) main.findViewById(id)).getText());
        }
        System.out.println("Reached: MainActivity [" + shown + "]");

        // Each entry is shown and opens its screen; help opens without "done".
        Class<?>[] screens = {ActivityShareScreen.class, ActivityReceiveScreen.class,
                SettingActivity.class, HelpActivity.class};
        for (int i = 0; i < ids.length; i++) {
            // isShown requires the view and every ancestor to be visible. Each click must start
            // exactly the screen at the same index in screens.
            assertTrue(main.findViewById(ids[i]).isShown());
            main.findViewById(ids[i]).performClick();
            Intent started = shadow.getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertFalse(started.getBooleanExtra("showDone", false));
        }
        // After four clicks and four reads the queue must be empty, so no click started a second
        // activity.
        assertNull(shadow.getNextStartedActivity());
        assertTrue(MainActivity.PORTRAIT_WIDTH > 0);
        // The portrait size is stored with width no larger than height, and the video size starts
        // out equal to it.
        assertTrue(MainActivity.PORTRAIT_WIDTH <= MainActivity.PORTRAIT_HEIGHT);
        assertEquals(MainActivity.PORTRAIT_WIDTH, MainActivity.videoWidth);
        assertEquals(MainActivity.PORTRAIT_HEIGHT, MainActivity.videoHeight);
        controller.destroy();
    }
}
