/*
 * Callback that receives a pair of float coordinates through sendData.
 */
package com.valtalix.anyscrn.views;

public interface TouchCallback {
    void sendData(float x,float y);
}
