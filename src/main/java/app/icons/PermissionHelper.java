/*
 * Checks and requests Android runtime permissions and routes each result to the callback that
 * asked for it. checkPermission answers from the current grant state and, when asked, starts a
 * request through RadioSvc.currentActivity, storing the callback under a small request code. A
 * result reaches its callback only when the activity passes its onRequestPermissionsResult
 * arguments to the method of the same name here. That method removes the callback and reports each
 * result as a boolean. The pending map and the code counter are shared and guarded by lock.
 */
package app.icons;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.wxyz.radio.mgr.RadioSvc;

import java.util.HashMap;

public class PermissionHelper
{
    static private final String TAG = "PermissionHelper";

    public interface Callback
    {
        void onResult(String [] permissions, boolean [] results);
    }

    public PermissionHelper()
    {
    }

    /**
     * Codes with no registered callback, including 0, are ignored; the callback runs outside the
     * lock.
     */
    public void onRequestPermissionsResult(int requestCode, String [] permissions, int [] results)
    {
        Callback callback;
        synchronized (lock)
        {
            callback = pendingCallbacks.remove(requestCode);
        }
        if (callback == null)
        {
            return;
        }

        boolean [] boolResults = new boolean[results.length];
        for (int i = 0; i < results.length; ++i)
        {
            boolResults[i] = (results[i] == PackageManager.PERMISSION_GRANTED);
        }
        callback.onResult(permissions, boolResults);
    }

    public boolean requestWriteStorage(boolean launchRequest, Callback callback)
    {
        return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                launchRequest, callback);
    }

    private boolean checkPermission(String permission, boolean launchRequest, Callback callback)
    {
        boolean granted = true;
        // Before Android 6.0 permissions are granted at install time, so true is returned without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            granted =
                    (RadioSvc.getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            // The return value still reflects the state before the request; the answer arrives
            // later through the callback.
            if (!granted && launchRequest)
            {
                requestPermissions(new String[] { permission }, callback);
            }
        }
        return granted;
    }

    private boolean requestPermissions(String [] permissions, Callback callback)
    {
        boolean success = false;
        Activity activity = RadioSvc.currentActivity;
        // Without a current activity no request is made and the callback is not registered.
        if (activity != null)
        {
            activity.requestPermissions(permissions, allocateRequestCode(callback));
            success = true;
        }
        return success;
    }

    /**
     * Picks a free request code in 1..254 and registers the callback under it; 0 if none is free.
     */
    private int allocateRequestCode(Callback callback)
    {
        // A null callback gets code 0 and nothing is stored, so its result is dropped.
        if (callback == null)
        {
            return 0;
        }
        int requestCode;
        synchronized (lock)
        {
            int wraps = 0;
            // Walks codes upward from curRequestCode, skipping those still pending. Going past 254
            // resets to 1 and counts a wrap; by the second wrap every code has been tried, so 0 is
            // returned.
            do
            {
                if (wraps >= 2)
                {
                    return 0;
                }
                requestCode = curRequestCode;
                ++curRequestCode;
                if (curRequestCode >= 255)
                {
                    curRequestCode = 1;
                    ++wraps;
                }
            }
            while (pendingCallbacks.containsKey(requestCode));
            pendingCallbacks.put(requestCode, callback);
        }
        return requestCode;
    }

    private Object lock = new Object();
    private int curRequestCode = 1;
    private HashMap<Integer, Callback> pendingCallbacks = new HashMap<>();
}
