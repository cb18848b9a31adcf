package util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the system for permissions and hands the answer to the listener kept for its request code.
 */
public class PermissionController {
    private static final Map<Integer, RequestPermissionListener> listeners = new HashMap<>();

    public interface RequestPermissionListener {
        void onGranted(List<String> permissions);

        void onDenied(List<String> permissions);
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions, RequestPermissionListener listener) {
        listeners.put(requestCode, listener);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Calls onGranted with all the permissions when each was granted, else onDenied with those that
     * were not; a code that nothing asked for is ignored.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        RequestPermissionListener listener = listeners.remove(requestCode);
        if (listener == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        if (denied.isEmpty()) {
            listener.onGranted(granted);
        } else {
            listener.onDenied(denied);
        }
    }
}
