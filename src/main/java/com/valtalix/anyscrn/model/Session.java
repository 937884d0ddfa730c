/*
 * Gson model of the session check reply: RESPONSE maps to the active flag and CODE to a numeric
 * code.
 */
package com.valtalix.anyscrn.model;

import com.google.gson.annotations.SerializedName;

public class Session {
    @SerializedName("RESPONSE")
    private boolean isSessionActive;
    @SerializedName("CODE")
    private int code;


    public boolean isSessionActive() {
        return isSessionActive;
    }

    public int getCode() {
        return code;
    }
}
