/*
 * Robolectric tests that drive RecordingsActivity through its real views. Before each test, setUp
 * writes three recordings and one "_temp" file into the recordings folder, each with a fixed size
 * and modification time, and fakes a duration for all but one. It then starts the activity. The
 * helpers idle the main looper before reading the RecyclerView so posted adapter work lands first.
 * Other helpers confirm dialogs, fake a long press, pick popup items by title and check each row's
 * multi-select markers.
 */
package com.valtalix.anyscrn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.utils.AppUtil;
import com.valtalix.anyscrn.utils.Constant;
import com.valtalix.anyscrn.utils.RecordVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The recordings list (newest first, temp files left out), opening a recording through
 * the FileProvider, deleting one from its row menu, and VideoAdapter's multi-select rules with
 * the multi-select delete.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsActivityTest {
    /**
     * Named 3000, 2999 and 2998; the index is also the expected list position, newest first.
     */
    private final File[] files = new File[3];
    private File temp;
    private ActivityController<RecordingsActivity> controller;
    private RecordingsActivity activity;

    @Before
    public void setUp() throws IOException {
        // Runs before the recordings folder is resolved, so the shadowed environment already has
        // an external directory.
        ShadowEnvironment.addExternalDir("ext");
        File folder = AppUtil.getPackageStorageDir(RuntimeEnvironment.getApplication(), RecordVideo.FOLDER_NAME);
        // files[0] is the newest; files[2] has no duration entry.
        for (int i = 0; i < files.length; i++) {
            // i=0 gives 3000.mp4 with 5 bytes at the base time; i=1 gives 2999.mp4 with 6 bytes
            // one minute older; i=2 gives 2998.mp4 with 7 bytes, two minutes older and no
            // duration. A duration of "65000" ms shows as 01:05.
            files[i] = write(new File(folder, (3000 - i) + ".mp4"), 5 + i, 1_700_000_000_000L - i * 60_000L,
                    i == 2 ? null : "65000");
        }
        // Newer and higher-numbered than every recording, so it would sort first if temp files
        // were listed; the count of 3 shows it is not.
        temp = write(new File(folder, "4000_temp.mp4"), 1, 1_700_000_100_000L, "65000");
        // setup() takes the activity through create, start and resume, so the list is built from
        // the files above.
        controller = Robolectric.buildActivity(RecordingsActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * The timestamp is set only after the stream closes, because writing would otherwise move it.
     * The duration is registered with the shadowed retriever under the file's path, and a null
     * duration leaves that key unset.
     */
    private static File write(File file, int bytes, long modified, String duration) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        file.setLastModified(modified);
        if (duration != null)
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        return file;
    }

    private RecyclerView list() {
        // Idling first runs posted work such as adapter loads and dialog shows, so the returned
        // view is current.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.recycler_view);
    }

    private View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private void confirm() {
        // Idling before lets the confirmation dialog appear; idling after lets the delete and the
        // list refresh finish.
        list();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        list();
    }

    /** A finger held on the row past the long-press timeout, then lifted. */
    private void longPress(View view) {
        // Both events share this down time, so they form one gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the main clock to twice the timeout fires the pending long-press callback
        // while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() * 2L, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private void assertMultiSelect(boolean on, boolean... selected) {
        for (int i = 0; i < selected.length; i++) {
            assertEquals(on ? View.GONE : View.VISIBLE, row(i).findViewById(R.id.more).getVisibility());
            assertEquals("row " + i, selected[i] ? View.VISIBLE : View.GONE,
                    row(i).findViewById(R.id.selected).getVisibility());
        }
        assertEquals(on ? View.VISIBLE : View.GONE, activity.findViewById(R.id.delete).getVisibility());
    }

    /** Clicks the item titled title in the open popup menu's list. */
    private void popupItem(String title) {
        // A popup menu lives in its own window, not the activity's tree, so every root registered
        // with WindowManagerGlobal is searched.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            ListView menu = findListView(WindowManagerGlobal.getInstance().getRootView(name));
            for (int i = 0; menu != null && i < menu.getCount(); i++) {
                if (title.equals(menu.getItemAtPosition(i).toString())) {
                    menu.performItemClick(null, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /**
     * Depth-first search that returns the first ListView under view, or null.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findListView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listsOpensAndDeletesRecordings() {
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        // Each details line is duration, size and date joined by this divider; for example, row 0
        // reads 01:05, then the 5-byte size as Constant.getFileSize formats it, then its date.
        String divider = "   |   ";
        for (int i = 0; i < files.length; i++) {
            // Names drop the .mp4 extension.
            assertEquals(String.valueOf(3000 - i), ((TextView) row(i).findViewById(R.id.name)).getText().toString());
            assertEquals((i == 2 ? "00:00" : "01:05") + divider + Constant.getFileSize(files[i].length()) + divider
                            + new SimpleDateFormat("dd-MM-yyyy h:mm a").format(new Date(files[i].lastModified())),
                    ((TextView) row(i).findViewById(R.id.details)).getText().toString());
        }

        // Tapping a row outside multi-select opens 2999.mp4 with a view intent.
        row(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file is handed over as a FileProvider content URI, not a file path.
        assertEquals("content://com.valtalix.anyscrn.provider/recordings/AnyScreen/2999.mp4",
                open.getDataString());
        // The read grant lets the receiving app open that URI.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        row(1).findViewById(R.id.more).performClick();
        // Lets the popup show before popupItem searches for it.
        list();
        popupItem("Delete");
        confirm();
        // Only the chosen file is removed; the others and the temp file stay.
        assertFalse(files[1].exists());
        assertTrue(files[0].exists() && files[2].exists() && temp.exists());
        assertEquals(2, list().getAdapter().getItemCount());
    }

    @Test
    public void multiSelectRulesAndDelete() {
        // A long press starts multi-select and selects the pressed row.
        longPress(row(0));
        assertMultiSelect(true, true, false, false);
        // In multi-select a tap toggles selection instead of opening.
        row(2).performClick();
        assertMultiSelect(true, true, false, true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        row(2).performClick();
        assertMultiSelect(true, true, false, false);
        // Deselecting the last selected file leaves the mode.
        row(0).performClick();
        assertMultiSelect(false, false, false, false);
        // Back leaves the mode before it closes the screen.
        longPress(row(1));
        activity.onBackPressed();
        assertMultiSelect(false, false, false, false);
        // Back was consumed by leaving the mode, so the activity keeps running.
        assertFalse(activity.isFinishing());

        // Selects rows 0 and 2, then deletes both through the screen's delete control.
        longPress(row(0));
        row(2).performClick();
        activity.findViewById(R.id.delete).performClick();
        confirm();
        assertFalse(files[0].exists() || files[2].exists());
        assertTrue(files[1].exists());
        assertEquals(1, list().getAdapter().getItemCount());
        // Only 2999 remains, and deleting also ends multi-select.
        assertMultiSelect(false, false);
    }
}
