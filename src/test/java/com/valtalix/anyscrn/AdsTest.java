/*
 * Each screen is built through its full lifecycle, queued main-looper work is run, and then the ad
 * helper's log and the placeholder views are checked. Both screens are checked in turn in one
 * test, with the log cleared between them.
 */
package com.valtalix.anyscrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.valtalix.anyscrn.ui.ActivityReceiveScreen;
import com.valtalix.anyscrn.ui.ActivityShareScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The share and receive screens load a native ad into their placeholder; the ad service
 * stand-in never fills, so the placeholder keeps its "ad" text and holds no ad view.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private void assertPlaceholderKept(Class<? extends Activity> screen) {
        // Cleared first so that a "No fill" line logged by the previous screen cannot satisfy this
        // screen's check.
        ShadowLog.clear();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        // Ad results are posted back to the main looper, and idling runs those callbacks before
        // anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.get();
        assertTrue(ShadowLog.getLogsForTag("AdsHelper").stream()
                .anyMatch(log -> log.msg.contains("No fill")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_navads).getVisibility());
        // Zero children means no ad view was added into the frame.
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.fl_adplaceholder)).getChildCount());
        // The screen is destroyed before the next one is built.
        controller.destroy();
    }

    @Test
    public void nativeAdPlaceholdersKeepTheirTextWithoutFill() {
        assertPlaceholderKept(ActivityShareScreen.class);
        assertPlaceholderKept(ActivityReceiveScreen.class);
    }
}
