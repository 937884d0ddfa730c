package com.valtalix.anyscrn.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules of Constant the screens rest on: which text is a session key, how a video size is
 * fitted into a view, and the time and size text of the recordings list.
 */
public class ConstantTest {

    @Test
    public void onlyNineDigitsAreASessionKey() {
        assertTrue(Constant.isCodeSatisfied("123456789"));
        assertFalse(Constant.isCodeSatisfied("12345678"));
        assertFalse(Constant.isCodeSatisfied("1234567890"));
        assertFalse(Constant.isCodeSatisfied("12345678a"));
        assertFalse(Constant.isCodeSatisfied("123 45678"));
        assertFalse(Constant.isCodeSatisfied(""));
        assertFalse(Constant.isCodeSatisfied(null));
    }

    @Test
    public void resizeFitsInsideKeepingTheRatioAndTextsFormat() {
        // Portrait video into a landscape box: the height limits.
        assertArrayEquals(new int[]{540, 960}, Constant.resizeWithAspectRatio(1080, 1920, 1920, 960));
        // Landscape video into a portrait box: the width limits.
        assertArrayEquals(new int[]{1080, 608}, Constant.resizeWithAspectRatio(1920, 1080, 1080, 1920));
        // A small video is scaled up to the box.
        assertArrayEquals(new int[]{720, 1280}, Constant.resizeWithAspectRatio(360, 640, 720, 1600));

        // Time and size text of the recordings list.
        assertEquals("00:05", Constant.getStringTime(5999));
        assertEquals("02:05", Constant.getStringTime(125000));
        assertEquals("1:02:03", Constant.getStringTime(3723000));
        assertEquals("512 B", Constant.getFileSize(512));
        assertEquals("1.5 KB", Constant.getFileSize(1536));
        assertEquals("2 MB", Constant.getFileSize(2 * 1024 * 1024));
    }
}
