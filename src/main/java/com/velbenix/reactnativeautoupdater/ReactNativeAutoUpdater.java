package com.velbenix.reactnativeautoupdater;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the JavaScript bundle up to date: reads the update metadata on the server, downloads a
 * newer bundle of an allowed update type into the JSCode folder with MultiTaskDownload, and tells
 * the parent activity once it is stored, so that the next React instance loads it.
 */
public class ReactNativeAutoUpdater {
    private static final String TAG = "ReactNativeAutoUpdater";
    /**
     * The stored bundle's file name in the JSCode folder; MainActivity sets it to the name that
     * MultiTaskDownload gives a downloaded bundle.
     */
    public static String RNAU_STORED_JS_FILENAME = "index.android.bundle";

    public enum ReactNativeAutoUpdaterFrequency {
        EACH_TIME
    }

    /** From the largest change to the smallest: an allowed type admits itself and the smaller ones. */
    public enum ReactNativeAutoUpdaterUpdateType {
        MAJOR, MINOR, PATCH
    }

    public interface Interface {
        void updateFinished();
    }

    private static ReactNativeAutoUpdater ourInstance;
    private final Context context;
    private final UpdateManifestDao dao;
    private String updateMetadataUrl;
    private String metadataAssetName;
    private ReactNativeAutoUpdaterFrequency updateFrequency;
    private ReactNativeAutoUpdaterUpdateType updateType;
    private String hostname;
    private boolean showProgress;
    private Activity parentActivity;
    private String downloadingVersion;

    private ReactNativeAutoUpdater(Context context) {
        this.context = context.getApplicationContext();
        this.dao = new UpdateManifestDao(this.context);
    }

    public static synchronized ReactNativeAutoUpdater getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new ReactNativeAutoUpdater(context);
        }
        return ourInstance;
    }

    public ReactNativeAutoUpdater setUpdateMetadataUrl(String url) {
        this.updateMetadataUrl = url;
        return this;
    }

    public ReactNativeAutoUpdater setMetadataAssetName(String metadataAssetName) {
        this.metadataAssetName = metadataAssetName;
        return this;
    }

    public ReactNativeAutoUpdater setUpdateFrequency(ReactNativeAutoUpdaterFrequency frequency) {
        this.updateFrequency = frequency;
        return this;
    }

    public ReactNativeAutoUpdater setUpdateTypesToDownload(ReactNativeAutoUpdaterUpdateType updateType) {
        this.updateType = updateType;
        return this;
    }

    public ReactNativeAutoUpdater setHostnameForRelativeDownloadURLs(String hostname) {
        this.hostname = hostname;
        return this;
    }

    public ReactNativeAutoUpdater showProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    public ReactNativeAutoUpdater setParentActivity(Activity activity) {
        this.parentActivity = activity;
        return this;
    }

    private static File storedBundle(Context context) {
        return new File(context.getDir(MultiTaskDownload.RNAU_STORED_JS_FOLDER, Context.MODE_PRIVATE), RNAU_STORED_JS_FILENAME);
    }

    /** The stored bundle's path when it exists and is newer than the shipped one, else null. */
    public String getLatestJSCodeLocation() {
        File stored = storedBundle(context);
        if (stored.exists() && compareVersions(dao.getVersion(), getShippedVersion()) > 0) {
            return stored.getPath();
        }
        return null;
    }

    public static void deleteJsBundle(Context context) {
        storedBundle(context).delete();
        new UpdateManifestDao(context).clearAll();
    }

    /** Checks the server off the main thread when the frequency allows: EACH_TIME, on every launch. */
    public void checkForUpdates() {
        if (updateFrequency == ReactNativeAutoUpdaterFrequency.EACH_TIME) {
            new Thread(this::checkForUpdate).start();
        }
    }

    private void checkForUpdate() {
        try {
            JSONObject metadata = new JSONObject(read(new URL(updateMetadataUrl).openStream()));
            String version = metadata.getString("version");
            JSONArray urls = metadata.getJSONArray("urls");
            String current = getLatestJSCodeLocation() != null ? dao.getVersion() : getShippedVersion();
            int change = compareVersions(version, current);
            if (change <= 0 || change > 3 - updateType.ordinal()) {
                Log.i(TAG, "No update to download: " + version + " over " + current);
                return;
            }
            List<String> downloadUrls = new ArrayList<>();
            for (int i = 0; i < urls.length(); i++) {
                String url = urls.getString(i);
                downloadUrls.add(url.startsWith("/") ? hostname + url : url);
            }
            downloadingVersion = version;
            dao.setUpdateState(version, UpdateManifestDao.update_state_default);
            if (showProgress && parentActivity != null) {
                parentActivity.runOnUiThread(() -> Toast.makeText(context, "正在下载更新", Toast.LENGTH_SHORT).show());
            }
            ReactContext reactContext = ((ReactApplication) context).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
            MultiTaskDownload.getInstance(reactContext).download(downloadUrls);
        } catch (IOException | JSONException | RuntimeException e) {
            Log.w(TAG, "Update check failed", e);
        }
    }

    /** Called once MultiTaskDownload has stored every file of a download, the update's or another. */
    void downloadFinished() {
        if (downloadingVersion == null) {
            return;
        }
        dao.setUpdateState(downloadingVersion, UpdateManifestDao.update_state_manifest_success);
        downloadingVersion = null;
        if (parentActivity instanceof Interface) {
            ((Interface) parentActivity).updateFinished();
        }
    }

    private String getShippedVersion() {
        try {
            return new JSONObject(read(context.getAssets().open(metadataAssetName))).getString("version");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Unreadable asset " + metadataAssetName, e);
        }
    }

    /**
     * Positive when version a is newer than b, negative when older, 0 when equal; the size is the
     * part that differs first: 3 major, 2 minor, 1 patch.
     */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < 3; i++) {
            int diff = Integer.compare(part(x, i), part(y, i));
            if (diff != 0) {
                return diff * (3 - i);
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        return i < parts.length ? Integer.parseInt(parts[i]) : 0;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
