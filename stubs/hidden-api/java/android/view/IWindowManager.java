// Compile-time stand-in for the hidden android.view.IWindowManager as older SDKs declared it
// (with getRotation()); the build deletes its classes after compiling, so the device's own runs.
package android.view;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWindowManager extends IInterface {
    int getRotation() throws RemoteException;

    void removeRotationWatcher(IRotationWatcher watcher) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IWindowManager {
        public static IWindowManager asInterface(IBinder binder) {
            throw new UnsupportedOperationException("compile-time stand-in");
        }
    }
}
