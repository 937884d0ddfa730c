/*
 * Holds one Boolean MutableLiveData behind a lazily created singleton, so separate components can
 * post and observe the same value.
 */
package com.valtalix.anyscrn.utils;

import androidx.lifecycle.MutableLiveData;

public class LiveDataUtil {
    private static LiveDataUtil INSTANCE;
    private MutableLiveData<Boolean> mutableLiveData = new MutableLiveData<>();
    public static LiveDataUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LiveDataUtil();
        }
        return INSTANCE;
    }
    public MutableLiveData<Boolean> getMutableLiveData() {
        return mutableLiveData;
    }
}
