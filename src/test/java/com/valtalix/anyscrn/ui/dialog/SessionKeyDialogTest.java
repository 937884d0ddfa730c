package com.valtalix.anyscrn.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.InputType;
import android.text.SpannedString;
import android.widget.EditText;

import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.utils.CustomLengthFilter;
import com.valtalix.anyscrn.views.SessionKeyView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The session key dialog (three fields of three digits). Typing runs on from a full field
 * into the next, Connect is enabled only while the key is complete and hands the key to the
 * callback; CustomLengthFilter's rules underneath.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionKeyDialogTest {
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final List<String> keys = new ArrayList<>();
    private Dialog dialog;

    @After
    public void tearDown() {
        controller.destroy();
    }

    private SessionKeyDialog show(String cat) {
        SessionKeyDialog keyDialog = new SessionKeyDialog(controller.get(), cat, keys::add);
        keyDialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        return keyDialog;
    }

    private EditText field(int i) {
        return dialog.findViewById(R.id.session_key).findViewWithTag(i);
    }

    private boolean connectEnabled() {
        return dialog.findViewById(R.id.connect).isEnabled();
    }

    /** Types into the focused field at its cursor, as a keyboard does; "<" deletes. */
    private void type(String keys) {
        for (char c : keys.toCharArray()) {
            EditText focused = (EditText) dialog.getCurrentFocus();
            int at = focused.getSelectionStart();
            focused.getText().replace(c == '<' ? at - 1 : at, at, c == '<' ? "" : String.valueOf(c));
        }
    }

    private void assertFields(String... texts) {
        for (int i = 0; i < 3; i++) {
            assertEquals(texts[i], field(i).getText().toString());
        }
    }

    @Test
    public void typedKeyFillsTheFieldsAndConnectGivesIt() {
        SessionKeyDialog keyDialog = show(null);
        field(0).requestFocus();
        assertFalse(connectEnabled());
        assertFalse(field(1).isEnabled());

        type("123");
        assertFalse(connectEnabled());
        // The next digit does not fit, so it runs on into the second field, which takes focus.
        type("4");
        assertFields("123", "4", "");
        assertTrue(field(1).isFocused());
        assertFalse(field(0).isEnabled());

        type("56789");
        assertFields("123", "456", "789");
        assertTrue(connectEnabled());
        // A tenth digit has nowhere to go.
        type("0");
        assertFields("123", "456", "789");

        // Deleting clears completion and, once the field is empty, walks back to the previous one.
        type("<");
        assertFalse(connectEnabled());
        type("<<");
        assertTrue(field(1).isFocused());
        assertFalse(field(2).isEnabled());
        type("789");
        assertTrue(connectEnabled());

        dialog.findViewById(R.id.connect).performClick();
        assertFalse(keyDialog.isShowing());
        assertEquals(List.of("123456789"), keys);
    }

    @Test
    public void prefilledKeyIsUsedOnlyWithNineDigits() {
        show("12345").dismiss();
        assertFields("", "", "");
        assertFalse(connectEnabled());

        show("987654321");
        assertFields("987", "654", "321");
        assertTrue(field(2).isFocused());
        dialog.findViewById(R.id.connect).performClick();
        assertEquals(List.of("987654321"), keys);
    }

    @Test
    public void keyViewMadeInCodeShowsDigitsAndShorterTextReplacesAllFields() {
        SessionKeyView view = new SessionKeyView(controller.get());
        EditText first = view.findViewWithTag(0);
        assertTrue(first.getCurrentTextColor() != 0 && first.getTextSize() > 0);
        assertEquals(InputType.TYPE_CLASS_NUMBER, first.getInputType() & InputType.TYPE_MASK_CLASS);

        // Made in code: three fields of four.
        view.setText("123456789012", false);
        view.setText("12345", false);
        assertEquals("12345", view.getText());
        assertTrue(view.findViewWithTag(1).isEnabled());
        assertFalse(view.findViewWithTag(2).isEnabled());
    }

    @Test
    public void lengthFilterCapsAndPassesOnOnlyFromAFullField() {
        List<String> passed = new ArrayList<>();
        CustomLengthFilter filter = new CustomLengthFilter(3, 1, (index, value) -> passed.add(index + ":" + value));
        // Room left: accepted as is, or cut to what fits (the rest is dropped, not passed on).
        assertNull(filter.filter("12", 0, 2, new SpannedString("1"), 1, 1));
        assertEquals("12", filter.filter("1234", 0, 4, new SpannedString("5"), 1, 1).toString());
        // Replacing a selected digit of a full field fits; a surrogate pair is never cut in half.
        assertNull(filter.filter("9", 0, 1, new SpannedString("123"), 0, 1));
        assertEquals("", filter.filter("\uD83D\uDE00", 0, 2, new SpannedString("12"), 2, 2).toString());
        assertTrue(passed.isEmpty());
        // A full field rejects the input and passes it on with its index.
        assertEquals("", filter.filter("45", 0, 2, new SpannedString("123"), 3, 3).toString());
        assertEquals(List.of("1:45"), passed);
    }
}
