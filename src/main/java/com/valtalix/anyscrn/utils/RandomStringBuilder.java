package com.valtalix.anyscrn.utils;

import java.util.Random;

public class RandomStringBuilder {
    public static String randomString(int length) {
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < length; i++) {
            temp.append(generateChar());
        }
        return temp.toString();
    }

    private static char generateChar() {
        // Redraws until the value is the code of a letter or a digit: 102 becomes 'f'.
        int temp = new Random().nextInt(123);
        if ((temp > 64 && temp < 91) || (temp > 96 && temp < 123) || (temp > 47 && temp < 58)) {
            return (char) temp;
        } else {
            return generateChar();
        }
    }
}
