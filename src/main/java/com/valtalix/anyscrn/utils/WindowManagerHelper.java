/*
 * Reads the current display rotation and registers a rotation watcher through system service
 * interfaces. It picks the call by SDK level and by which method signature the window manager
 * class declares. watchRotation caches the reflected method and its argument form in static
 * fields, so later calls skip the lookup.
 */
package com.valtalix.anyscrn.utils;

import android.hardware.display.IDisplayManager;
import android.os.Build;
import android.os.RemoteException;
import android.view.DisplayInfo;
import android.view.IRotationWatcher;
import android.view.IWindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WindowManagerHelper {

    static Method watchRotationMethod;
    static boolean watchRotationNeedInt;

    public static int getRotation(IWindowManager windowManager, IDisplayManager displayManager) throws RemoteException, NoSuchFieldException, IllegalAccessException {
        // display rotation
        int rotationInt = 0;
        // From JELLY_BEAN_MR2 on, the window manager is asked first. If that throws an Error, the
        // rotation field of display 0's DisplayInfo is read by reflection instead, as on
        // JELLY_BEAN_MR1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                rotationInt = windowManager.getRotation();
            } catch (Error e) {
                Field field = DisplayInfo.class.getDeclaredField("rotation");
                rotationInt = (int) field.get(displayManager.getDisplayInfo(0));
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Field field = DisplayInfo.class.getDeclaredField("rotation");
            rotationInt = (int) field.get(displayManager.getDisplayInfo(0));
        } else {
            rotationInt = windowManager.getRotation();
        }
        return rotationInt;
    }

    public static void watchRotation(IWindowManager windowManager, IRotationWatcher rotationWatcher) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        try {
            // The first lookup tries the one-argument signature; only when that is not declared is
            // the two-argument one resolved and the flag set.
            if (watchRotationMethod == null) {
                watchRotationMethod = windowManager.getClass().getDeclaredMethod("watchRotation", IRotationWatcher.class);
            }
        } catch (NoSuchMethodException e) {
            // Fall back to the variant that takes an extra int argument.
            watchRotationMethod = windowManager.getClass().getDeclaredMethod("watchRotation", IRotationWatcher.class, int.class);
            watchRotationNeedInt = true;
        }

        if (watchRotationNeedInt) {
            // The extra int argument is always passed as 0.
            watchRotationMethod.invoke(windowManager, rotationWatcher, 0);
        } else {
            watchRotationMethod.invoke(windowManager, rotationWatcher);
        }
    }
}
