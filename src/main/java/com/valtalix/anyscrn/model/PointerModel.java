package com.valtalix.anyscrn.model;

/**
 * A remote pointer position in the sender's screen pixels.
 */
public class PointerModel {
    private final float x;
    private final float y;

    public PointerModel(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
