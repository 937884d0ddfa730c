/*
 * Declares a lookup from an item position to its header's position.
 */
package com.valtalix.anyscrn.utils;

public interface IndexInterface {
    int getHeaderPositionForItem(int itemPosition);
}
