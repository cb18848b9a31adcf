package service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import util.Util;

/**
 * Started with the extra "apkPath": hands that APK to the system installer and stops.
 */
public class InstallAPPService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Util.openApk(intent.getStringExtra("apkPath"));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
