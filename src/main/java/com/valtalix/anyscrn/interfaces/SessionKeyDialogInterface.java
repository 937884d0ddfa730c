/*
 * Callback delivering the session key string entered in a dialog.
 */
package com.valtalix.anyscrn.interfaces;

public interface SessionKeyDialogInterface {
    void onKeyEntered(String s);
}
