/*
 * Checks HelpActivity's paging and its two exits by clicking the real views and idling the main
 * looper after each click, so that posted work runs. Both tests read Constant.HELP from the
 * Constant.MySharedPref preferences to tell whether help was recorded as seen.
 */
package com.valtalix.anyscrn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The four help pages. With showDone, "next" walks the pages (progress 25 to 100) and on
 * the last page records that help was seen and opens the main screen; without it, done only
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    /**
     * Opened with the name and mode the assertions rely on, so a value written under that name
     * shows up here.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(Constant.MySharedPref, Context.MODE_PRIVATE);

    @Test
    public void nextWalksThePagesThenRecordsHelpAndOpensMain() {
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class,
                new Intent().putExtra("showDone", true)).setup();
        HelpActivity help = controller.get();
        ViewPager pager = help.findViewById(R.id.viewPager);
        CircularProgressIndicator progress = help.findViewById(R.id.progress);
        View next = help.findViewById(R.id.next);
        assertEquals(4, pager.getAdapter().getCount());
        // Page 0 already shows 25, so progress is (page + 1) * 25: 50, 75 and 100 on pages 1 to 3.
        assertEquals(25, progress.getProgress());

        // Three clicks move from page 0 to page 3 without finishing or writing the preference;
        // only a fourth click, on the last page, does both.
        for (int page = 1; page <= 3; page++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
            assertEquals((page + 1) * 25, progress.getProgress());
            assertFalse(help.isFinishing());
        }
        // Before the final click the key is absent, not merely false.
        assertFalse(prefs.contains(Constant.HELP));

        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean(Constant.HELP, false));
        Intent started = shadowOf(help).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(help.isFinishing());
        controller.destroy();
    }

    @Test
    public void doneWithoutShowDoneOnlyCloses() {
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).setup();
        HelpActivity help = controller.get();
        // The layout wires it with android:onClick="done".
        help.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(help.isFinishing());
        // Without showDone nothing is started and the preference stays untouched.
        assertNull(shadowOf(help).getNextStartedActivity());
        assertFalse(prefs.contains(Constant.HELP));
        controller.destroy();
    }
}
