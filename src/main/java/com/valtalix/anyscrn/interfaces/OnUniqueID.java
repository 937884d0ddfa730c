/*
 * Callback delivering a unique id string once it has been obtained.
 */
package com.valtalix.anyscrn.interfaces;

public interface OnUniqueID {
    void uniqueId(String uniqueID);
}
