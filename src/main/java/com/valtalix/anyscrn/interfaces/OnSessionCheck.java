/*
 * Callback delivering whether a checked session is currently active.
 */
package com.valtalix.anyscrn.interfaces;

public interface OnSessionCheck {
    void OnSessionCheck(boolean isActive);
}
