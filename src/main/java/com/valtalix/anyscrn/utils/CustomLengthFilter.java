/*
 * Limits a field's text to max characters. Input that finds no room left is rejected and passed,
 * with this filter's index, to the listener. When only part of the input fits, it is trimmed so a
 * surrogate pair is never split.
 */
package com.valtalix.anyscrn.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

public class CustomLengthFilter implements InputFilter {

    private int max;
    private int index;

    ChangeInterface listener;

    public CustomLengthFilter(int maxLen,int index, ChangeInterface listener) {
        max = maxLen;
        this.index=index;
        this.listener=listener;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Log.e("source", dest.toString()+source);
        // Room left after removing the replaced range. For example, with max 1, dest "5" and "7"
        // typed at the end (dstart = dend = 1), keep = 1 - (1 - 0) = 0.
        int keep = max - (dest.length() - (dend - dstart));
        if (keep <= 0) {
            Log.e("here", "2");
            // The listener receives the whole rejected source text.
            listener.onChanged(index,source.toString());
            return "";
        } else if (keep >= end - start) {
            Log.e("here", "1");
            // Null tells the framework to accept the source unchanged.
            return null;
        } else {
            Log.e("here", "3");
            // Turns keep into an end offset in source. With max 4, a 2-character dest and "abcd"
            // pasted, keep is 2 and "ab" is kept. A high surrogate at the cut is dropped, and if
            // nothing remains the input is rejected without notifying the listener.
            keep += start;
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    Log.e("here", "4");
                    return "";
                }
            }
            return source.subSequence(start, keep);
        }
    }

    public interface ChangeInterface{
        void onChanged(int fromIndex,String value);
    }
}
