/*
 * Builds a row of input fields that together hold one key of editTextCount blocks of max_input
 * characters each, with spacer views between them. Only one field is enabled at a time. When the
 * CustomLengthFilter on a field reports overflow through onChanged, the surplus moves into the
 * next field, which takes focus; emptying a field moves focus back. A TextWatcher sets the
 * completed state when the last field becomes full, clears it when any field holds fewer
 * characters, and tells the CompletionCallback at each flip.
 */
package com.valtalix.anyscrn.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.utils.CustomLengthFilter;

import java.util.ArrayList;

public class SessionKeyView extends LinearLayout implements CustomLengthFilter.ChangeInterface {

    /**
     * These defaults apply when the view is built without attributes; the XML path sets its own
     * defaults in init.
     */
    private int editTextCount = 3;
    private int max_input = 4;
    private int inputType = InputType.TYPE_CLASS_NUMBER;
    private int bgColor;
    private int color = Color.BLACK;
    private float textSize = 20;
    ArrayList<EditText> editTexts = new ArrayList<>();
    CompletionCallback callback;
    /**
     * Changes only on a transition, so the callback is told once per flip rather than on every
     * keystroke.
     */
    boolean isCompleted = false;

    public SessionKeyView(Context context) {
        super(context);

        init(context, null);
    }

    public SessionKeyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public void setCallback(CompletionCallback callback) {
        this.callback = callback;
    }

    public SessionKeyView(Context context, @Nullable AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SessionKeyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr
            , int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SessionKeyView, 0, 0);
            // Absent attributes fall back to three fields of three characters, number input and 20
            // px text.
            editTextCount = typedArray.getInteger(2, 3);
            max_input = typedArray.getInteger(3, 3);
            inputType = typedArray.getInteger(0, InputType.TYPE_CLASS_NUMBER);
            bgColor = typedArray.getColor(1, Color.WHITE);
            color = typedArray.getColor(4, Color.BLACK);
            textSize = typedArray.getDimensionPixelSize(5, 20);
            typedArray.recycle();
            Log.e("size", "" + textSize);
        }

        // The weight total is one per field plus 0.1 per spacer; with 3 fields the sum is 3.2, so
        // each field takes 1/3.2 of the width.
        setWeightSum(calculateWeight());

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);


        for (int i = 0; i < editTextCount; i++) {
            EditText editText = new EditText(context);

            // The tag stores the field's index, which the listeners read back to find its
            // neighbours in editTexts.
            editText.setTag(i);
            editText.setInputType(inputType);
            editText.setTextColor(color);
            editText.setBackground(getResources().getDrawable(R.drawable.ed_bg));
            editText.setGravity(Gravity.CENTER);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            editText.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen._13sdp), getResources().getDisplayMetrics()),
                    0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen._13sdp), getResources().getDisplayMetrics()));
            editText.setTypeface(editText.getTypeface(), Typeface.BOLD);
            // The filter knows its own index and reports overflow to onChanged, which carries the
            // extra text into the next field.
            editText.setFilters(new InputFilter[]{new CustomLengthFilter(max_input, i, this)});
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An emptied field gives focus and the enabled state back to the previous
                    // field, and the key stops being complete.
                    if (s.length() == 0) {
                        int index = (int) editText.getTag();
                        if (index > 0) {
                            editTexts.get(index - 1).setEnabled(true);
                            editTexts.get(index - 1).requestFocus();
                            editTexts.get(index).setEnabled(false);
                        }
                        if (isCompleted) {
                            isCompleted = false;
                            if (callback != null) callback.onCompletionEventChanged(isCompleted);
                            Log.e("value", "not completed");
                        }
                    } else {
                        // A full field completes the key only when it is the last one, for example
                        // tag 2 of 3 fields; a partly filled field in any position clears
                        // completion.
                        if (s.length() == max_input) {
                            if ((int) editText.getTag() >= editTextCount - 1 && !isCompleted) {
                                isCompleted = true;
                                if (callback != null) callback.onCompletionEventChanged(isCompleted);
                                Log.e("value", "completed");
                            }
                        } else {
                            if (isCompleted) {
                                isCompleted = false;
                                if (callback != null) callback.onCompletionEventChanged(isCompleted);
                                Log.e("value", "not completed");
                            }
                        }
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Focus is sent back to the previous field while that field is not yet full, so the
            // blocks are filled in order.
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    int index = (int) editText.getTag();
                    if (index != 0) {
                        if (editTexts.get(index - 1).getText().length() != max_input) {
                            editTexts.get(index - 1).requestFocus();
                        }

                    }
                }
            });

            // copy & paste not allowed in edit text

            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                // Returning false keeps the selection action mode from starting, so no copy or
                // paste menu appears.
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            });

            // A zero width with weight 1 lets the weight sum share out the row; spacers get weight
            // 0.1.
            LinearLayout.LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);

            editText.setLayoutParams(params);

            addView(editText);
            editTexts.add(editText);
            if (i != editTextCount - 1) {
                View view = new View(context);
                view.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.1f));
                addView(view);
            }
            // Only the first field starts enabled; later fields are enabled as input moves
            // forward.
            editText.setEnabled(i == 0);
        }

        invalidate();
    }

    /**
     * Splits the joined text back over the fields in max_input chunks and puts the cursor of field
     * idx at pos. For example, with max_input 4 and 10 characters, fields 0 and 1 are filled and
     * field 2 gets the last two.
     */
    private void setTextInEditText(int idx, int pos) {
        String text = getText();
        int length = text.length();

        for (int i = 0; i < editTextCount; i++) {
            int start = i > 0 ? i * max_input : 0;
            int end = start + max_input;
            if (start >= length) break;
            if (end >= length) {
                editTexts.get(i).setText(text.substring(start));
            } else {
                editTexts.get(i).setText(text.substring(start, end));
            }
        }
        editTexts.get(idx).setSelection(pos);
    }

    /**
     * Joins the fields in order; empty fields add nothing, so the result can be shorter than a
     * full key.
     */
    public String getText() {
        String text = "";
        for (int i = 0; i < editTextCount; i++) {
            text += editTexts.get(i).getText();
        }
        return text;
    }

    public void setText(String text, boolean forceCheck) {
        // With forceCheck, only a text of exactly editTextCount times max_input characters is
        // taken; without it, any length is spread over the fields.
        if (text.length() != max_input * editTextCount && forceCheck) return;

        // Clears every field first, so no field keeps characters of an earlier, longer text.
        for (EditText editText : editTexts) editText.setText("");
        int length = text.length();

        for (int i = 0; i < editTextCount; i++) {
            int start = i > 0 ? i * max_input : 0;
            int end = start + max_input;
            // Fields past the text are disabled, the field holding the final chunk is enabled and
            // focused, and earlier full fields are disabled. For example, with 3 fields of 4 and 6
            // characters, field 0 gets 4 and is locked, field 1 gets 2 and takes focus, and field
            // 2 stays off.
            if (start >= length) {
                editTexts.get(i).setEnabled(false);
            } else if (end >= length) {
                editTexts.get(i).setEnabled(true);
                editTexts.get(i).setText(text.substring(start));
                editTexts.get(i).setSelection(editTexts.get(i).length());
                editTexts.get(i).requestFocus();
            } else {
                editTexts.get(i).setText(text.substring(start, end));
                editTexts.get(i).setSelection(editTexts.get(i).length());
                editTexts.get(i).setEnabled(false);
            }

        }


    }

    private float calculateWeight() {
        return editTextCount + ((editTextCount - 1) * 0.1f);
    }

    @Override
    public void onChanged(int position, String value) {
        // Overflow from the last field is dropped. Otherwise the value seeds the next field, its
        // cursor goes to offset 1, focus moves there and the current field is locked.
        if (position != editTextCount - 1) {
            editTexts.get(position + 1).setEnabled(true);
            editTexts.get(position + 1).setText(value);
            editTexts.get(position + 1).setSelection(1);
            editTexts.get(position + 1).requestFocus();
            editTexts.get(position).setEnabled(false);
        }
    }

    /**
     * Receives true when the key becomes complete and false when it stops being complete.
     */
    public interface CompletionCallback {
        void onCompletionEventChanged(boolean isCompleted);
    }
}
