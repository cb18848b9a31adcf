/*
 * Downloads one file on a background thread and resumes a partial file with an HTTP Range request.
 * startDownload starts the thread, download walks the urls and renames the finished part file, and
 * fetch streams bytes while reporting through NewDownloadListen at most every 200 ms. close sets a
 * volatile flag that both loops check. getTotalLenght separately asks the urls with HEAD for the
 * full size.
 */
package newDownload;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.Util;

/**
 * Downloads one file from the first of its urls that serves it into the cache folder as
 * fileName + ".file", going on from that file's length, then renames it to fileName.
 */
public class NewDownloadManager {
    private static final long PROGRESS_INTERVAL_MS = 200;
    private final Context context;
    private final JSONArray urls;
    private final String key;
    private final NewDownloadListen listen;
    /**
     * Volatile so that a close() on another thread is seen by the download thread between buffers.
     */
    private volatile boolean closed;
    private Thread thread;

    public NewDownloadManager(Context context, JSONArray urls, String key, NewDownloadListen listen) {
        this.context = context;
        this.urls = urls;
        this.key = key;
        this.listen = listen;
    }

    /** Starts the download unless it is already running. */
    public synchronized void startDownload(String fileName) {
        if (thread != null && thread.isAlive()) {
            return;
        }
        // Reset here so that a manager closed earlier can start again and resume from its part
        // file.
        closed = false;
        thread = new Thread(() -> download(fileName));
        thread.start();
    }

    /** Stops the download; what was written stays for the next start to go on from. */
    public void close() {
        closed = true;
    }

    private void download(String fileName) {
        Exception failure = null;
        // Only an exception moves on to the next url; a finished or stopped fetch returns below,
        // and close stops any further tries.
        for (int i = 0; i < urls.length() && !closed; i++) {
            try {
                File dir = Util.getCacheDirectory(context);
                File part = new File(dir, fileName + ".file");
                if (fetch(urls.getString(i), part)) {
                    File done = new File(dir, fileName);
                    if (!part.renameTo(done)) {
                        throw new IOException("Cannot rename " + part);
                    }
                    listen.complete(key, done.getPath());
                }
                // Reached both when fetch finished and when it was stopped; a stopped download
                // reports neither complete nor error.
                return;
            } catch (Exception e) {
                failure = e;
            }
        }
        // failure is null when urls is empty or close came before the first try, and then nothing
        // is reported.
        if (failure != null) {
            listen.error(failure, key);
        }
    }

    /** Appends the rest of the file to part; false when close() stopped it first. */
    private boolean fetch(String url, File part) throws IOException {
        // Bytes already on disk; File.length gives 0 when the part file does not exist yet.
        long done = part.length();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Range", "bytes=" + done + "-");
        int code = connection.getResponseCode();
        // 206 means the server honoured the Range and the new bytes are appended; 200 means the
        // whole file is coming, so done goes back to 0 and the part file is overwritten.
        boolean resumed = code == HttpURLConnection.HTTP_PARTIAL;
        if (!resumed && code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code + " from " + url);
        }
        if (!resumed) {
            done = 0;
        }
        // The content length covers this response only, so the bytes already kept are added: 300
        // kept plus a 700-byte partial body gives 1000. Without a Content-Length it is -1, and
        // total is one less than done.
        long total = done + connection.getContentLengthLong();
        // Starting at 0 makes the first buffer always reported.
        long reported = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part, resumed)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Checked per buffer before writing, so the bytes already written stay for the
                // next resume.
                if (closed) {
                    return false;
                }
                out.write(buffer, 0, count);
                done += count;
                if (System.currentTimeMillis() - reported >= PROGRESS_INTERVAL_MS) {
                    reported = System.currentTimeMillis();
                    listen.progress(key, done, total);
                }
            }
        }
        // A last report, so the listener gets the final count even when the last buffer fell
        // inside the interval.
        listen.progress(key, done, total);
        return true;
    }

    /** The full length of the file that the first answering url serves. */
    public static long getTotalLenght(JSONArray urls, String fileName) throws JSONException, IOException {
        // Thrown when no url answers 200 and none throws; otherwise the last IOException is
        // thrown.
        IOException failure = new IOException("No url serves " + fileName);
        for (int i = 0; i < urls.length(); i++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urls.getString(i)).openConnection();
                connection.setRequestMethod("HEAD");
                // A non-200 answer such as 404 moves on to the next url without replacing failure.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // -1 when the server sends no Content-Length.
                    return connection.getContentLengthLong();
                }
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }
}
