/*
 * Robolectric tests that click through SettingActivity and check what it stores in
 * App.sharedPreferences and which intents it starts. The first test clears the preferences, then
 * works the audio switch and its row, the size seek bar and the colour dialog. It reads back what
 * the CustomPointersView preview draws through a recording Canvas. The second test checks the
 * folder, privacy, rate and share rows by the next started intent. Each test builds and destroys
 * its own activity.
 */
package com.valtalix.anyscrn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.valtalix.anyscrn.App;
import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.utils.Constant;
import com.valtalix.anyscrn.views.CustomPointersView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen stores the microphone default, pointer size and colour (and its
 * preview draws them), and opens the recordings folder, the store page and the share chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** What the preview draws: {radius, colour} of its circle. */
    private static float[] drawnCircle(CustomPointersView view) {
        // Slot 0 takes the radius and slot 1 the paint colour as a float; a later drawCircle call
        // overwrites an earlier one. An int colour survives the float round trip only while its
        // magnitude is below 2^24, which Color.GREEN's is.
        float[] circle = new float[2];
        // The anonymous Canvas records the call instead of drawing.
        view.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circle[0] = radius;
                circle[1] = paint.getColor();
            }
        });
        return circle;
    }

    private static void idle() {
        // Runs posted main-thread work, such as showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choicesAreStoredAndPreviewed() {
        // Cleared so the audio value starts unset and the first click turns it on.
        App.sharedPreferences.edit().clear().commit();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        float density = activity.getResources().getDisplayMetrics().density;

        // The switch and its row toggle the same stored value: on after the first click, off after
        // the second.
        activity.findViewById(R.id.audio_switch).performClick();
        assertTrue(App.sharedPreferences.getBoolean(Constant.AUDIO, false));
        activity.findViewById(R.id.audio).performClick();
        assertFalse(App.sharedPreferences.getBoolean(Constant.AUDIO, true));

        CustomPointersView sizeView = activity.findViewById(R.id.size_view);
        ((SeekBar) activity.findViewById(R.id.seekbar)).setProgress(20);
        assertEquals(20f, App.sharedPreferences.getFloat(Constant.SIZE, 0f), 0f);
        assertEquals(20 * density, drawnCircle(sizeView)[0], 0.01f);

        activity.findViewById(R.id.color).performClick();
        // The colour list is shown as a dialog only after idling.
        idle();
        AlertDialog colors = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Green", colors.getListView().getAdapter().getItem(2).toString());
        colors.getListView().performItemClick(null, 2, 2);
        idle();
        // Picking Green stores Color.GREEN, and the preview then draws with it.
        assertEquals(Color.GREEN, App.sharedPreferences.getInt(Constant.COLOR, 0));
        assertEquals(Color.GREEN, (int) drawnCircle(sizeView)[1]);
        controller.destroy();
    }

    @Test
    public void rowsOpenFolderStoreAndShare() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.folder).performClick();
        assertEquals(RecordingsActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.privacy).performClick();
        Intent privacy = shadow.getNextStartedActivity();
        assertEquals(activity.getString(R.string.privacy_url), privacy.getDataString());
        // Nothing in the test package manager resolves the privacy link, yet the click still
        // records the start.
        assertNull(activity.getPackageManager().resolveActivity(privacy, 0));

        activity.findViewById(R.id.rate_us).performClick();
        idle();
        // Rate opens a dialog; its rate button closes it and opens the store page for the app's
        // package.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.rate).performClick();
        idle();
        assertFalse(rate.isShowing());
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=com.valtalix.anyscrn"));

        // Share wraps an ACTION_SEND in a chooser whose text contains the app's id.
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.valtalix.anyscrn"));
        controller.destroy();
    }
}
