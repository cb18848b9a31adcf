/*
 * Uploads one byte range of a file as a multipart/form-data request on a background thread and
 * passes the server's reply to a React Native callback. run asks setCustomHeader for the boundary
 * and then builds the part headers from the body array. It sizes the request exactly from the
 * header bytes, the range length and the closing delimiter, streams the range, and hands the
 * response to dealResponse. A static map keyed by task id holds each task's progress settings;
 * emitUploadProgress reads it and the entry is removed whenever run finishes.
 */
package com.GarveVo;

import android.net.Uri;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class XQJFetchBlobReq implements Runnable {

    private String taskId;
    private String method;
    private String url;
    private String boundary;
    private Callback callback;
    private ReadableMap headers;
    private ReadableArray rawRequestBodyArray;
    /**
     * Total body bytes declared for the request; set in run before connecting and used as the
     * denominator of every progress fraction.
     */
    private long contentLength;

    /**
     * Shared by all requests and keyed by task id; a task with no entry here emits no progress
     * events, and its entry is removed in releaseTaskResource.
     */
    static HashMap<String, GarveVoProgressConfig> uploadProgressReport = new HashMap<>();

    XQJFetchBlobReq(
            String taskId,
            String method,
            String url,
            ReadableMap headers,
            ReadableArray body,
            Callback callback) {
        // HttpURLConnection.setRequestMethod rejects lowercase names, so a method such as "post"
        // from JavaScript is uppercased first.
        this.method = method.toUpperCase();
        this.taskId = taskId;
        this.url = url;
        this.headers = headers;
        this.callback = callback;
        this.rawRequestBodyArray = body;
    }


    @Override
    public void run() {
        HttpURLConnection connection = null;
        InputStream stream = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(60*1000);
            setDefaultHeader(connection);
            // setCustomHeader assigns boundary, so it has to run before the part headers below are
            // formatted with it.
            setCustomHeader(connection);

            /// multipart/form-data

            StringBuilder headerBuilder = new StringBuilder();
            String lastPath = "";
            String line;
            long lastStart = -1;
            long lastEnd = -1;
            long fileSize = -1;
            // A text part carries its value inline, while a file part adds only its header here;
            // its bytes are streamed later. Path, start, end and size are overwritten by each file
            // entry, so only the last file entry's range is streamed.
            for(int i = 0; i< rawRequestBodyArray.size(); i++){
                ReadableMap fileMap = rawRequestBodyArray.getMap(i);
                boolean isFile = fileMap.getBoolean("isFile");
                if(isFile){
                    line = String.format("\r\n--%s\r\nContent-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\nContent-Type: %s\r\n\r\n",
                            boundary, fileMap.getString("name"), fileMap.getString("filename"), fileMap.getString("mime"));
                    lastPath = fileMap.getString("value");
                    lastStart = fileMap.getInt("start");
                    lastEnd = fileMap.getInt("end");
                    fileSize = fileMap.getInt("size");
                }else{
                    line = String.format("\r\n--%s\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s",
                            boundary, fileMap.getString("name"), fileMap.getString("value"));

                }

                // The first part drops its leading CRLF so the body opens directly with
                // "--boundary"; later parts keep it as the line break before their delimiter.
                if(headerBuilder.length() == 0)
                    headerBuilder.append(line.substring(2));
                else
                    headerBuilder.append(line);
            }

            byte[] headerBytes = headerBuilder.toString().getBytes("UTF-8");
            byte[] footerBytes = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");

            // The end is clipped to the file size: start 0, end 30000, size 25000 gives 25000
            // bytes. With no file entry all three values stay -1, so the length works out to 0.
            long chunkSize = Math.min(fileSize, lastEnd) - lastStart;
            contentLength = chunkSize
                    + headerBytes.length
                    + footerBytes.length;

            connection.setRequestProperty("ContentLength", String.valueOf(contentLength));
            // Fixed-length mode streams without buffering the whole body, and HttpURLConnection
            // raises an error if the bytes written do not match contentLength.
            connection.setFixedLengthStreamingMode(contentLength);
            connection.connect();

            stream = getStream(lastPath);
            OutputStream out = connection.getOutputStream();
            int b;
            int totalWritten = 0;
            long remain = chunkSize;
            int bufferSize = 1024 * 10;
            // The buffer is never larger than the range, so a 3000-byte range is read with a
            // 3000-byte buffer.
            bufferSize = Math.min((int) remain, bufferSize);
            byte[] buffer = new byte[bufferSize];
            out.write(headerBytes, 0, headerBytes.length);
            // Skipping places the stream at the range start; the loop then counts down remain so
            // reading stops at the range end, not at the end of the file.
            if(stream.skip(lastStart) < 0){
                callback.invoke("XQJFetchBlob stream skip error ");
                return;
            }else{
                while ((b = stream.read(buffer, 0, bufferSize)) != -1) {
                    out.write(buffer, 0, b);

                    // Counts down by the bytes read: a 25000-byte slice reads 10240, 10240, then a
                    // final 4520 after the buffer shrinks, and remain going to 0 ends the loop.
                    remain -= b;
                    bufferSize = Math.min((int) remain, 1024 * 10);
                    if (remain <= 0) {
                        // The last event adds the final read, because totalWritten is not updated
                        // on this path.
                        emitUploadProgress(totalWritten + b);
                        break;
                    }

                    // A smaller buffer is allocated only when the next read must be shorter than
                    // 10240 bytes, so the last read cannot run past the range.
                    if (bufferSize < 1024 * 10 && bufferSize > 0) {
                        buffer = new byte[bufferSize];
                    }
                    totalWritten += b;
                    emitUploadProgress(totalWritten);
                }
            }

            // The closing delimiter goes after the range bytes, matching the footer length already
            // counted in contentLength.
            out.write(footerBytes, 0, footerBytes.length);
            out.flush();
            out.close();
            dealResponse(connection);

        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder errorDesc = new StringBuilder();
            // The error string joins the message, the cause and every stack frame, one per line,
            // and is passed as the callback's only argument.
            for(int i = 0;i < e.getStackTrace().length; i ++){
                errorDesc.append(e.getStackTrace()[i]);
                errorDesc.append("\n");
            }
            callback.invoke("XQJFetchBlob request error: " + e.getMessage() + e.getCause() + errorDesc.toString());
        } finally {
            // However run ends, the stream is closed, the connection dropped and the progress
            // config removed.
            try {
                if (stream != null) stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) connection.disconnect();
            releaseTaskResource();
        }
    }

    // set default header
    private void setDefaultHeader(HttpURLConnection connection){
        // These defaults are set before the custom headers, and setRequestProperty replaces an
        // existing key, so caller headers with the same names win.
        connection.setRequestProperty("Timeout", "" + 60 * 1000);
        connection.setRequestProperty("KeepAlive", "true");
        connection.setRequestProperty("Accept",
                "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        connection.setRequestProperty("UserAgent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/31.0.1650.57 Safari/537.36");
    }

    // set custom header
    private void setCustomHeader(HttpURLConnection connection){
        ReadableMapKeySetIterator iter = this.headers.keySetIterator();
        while(iter.hasNextKey()){
            String key = iter.nextKey();
            connection.setRequestProperty(key,this.headers.getString(key));
        }
        // set content type
        boundary = "----" + System.currentTimeMillis();
        connection.setRequestProperty(
                "Content-Type",
                String.format("multipart/form-data; boundary=%s",boundary));
    }

    private InputStream getStream(String path) throws IOException {
        // Normalization the path
        String normalizedPath = GarveVoFS.normalizePath(path);
        if(normalizedPath != null)
            path = normalizedPath;

        InputStream stream;
        if(normalizedPath != null && path.startsWith("bundle-assets://")) {
            String assetName = path.replace("bundle-assets://", "");
            stream = GarveVo.RCTContext.getAssets().open(assetName);
        } else if (normalizedPath == null) {
            stream = GarveVo.RCTContext.getContentResolver().openInputStream(Uri.parse(path));
        }else {
            stream = new FileInputStream(new File(path));
        }
        return stream;
    }

    private static GarveVoProgressConfig getReportUploadProgress(String taskId) {
        if (!uploadProgressReport.containsKey(taskId))
            return null;
        return uploadProgressReport.get(taskId);
    }

    // emit progress event
    private void emitUploadProgress(long totalWritten) {
        GarveVoProgressConfig reportConfig = getReportUploadProgress(taskId);
        // The zero check prevents division by zero; shouldReport gets the fraction sent, e.g. 5120
        // of 25600 gives 0.2.
        if (reportConfig != null && contentLength != 0) {
            if (reportConfig.shouldReport((float) totalWritten / contentLength)) {
                WritableMap args = new WritableNativeMap();
                args.putString("taskId", taskId);
                args.putInt("written", (int)totalWritten);
                args.putInt("total", (int) contentLength);
                GarveVo.RCTContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("GarveVoProgress-upload", args);
            }
        }
    }

    // remove task progress config
    private void releaseTaskResource(){
        uploadProgressReport.remove(taskId);
    }

    // deal with the remote service server response
    private void dealResponse(HttpURLConnection connection) throws IOException {
        // Only status 200 counts as success, so other 2xx codes also take the error branch. The
        // reply is read line by line and joined without line breaks.
        if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
            // success
            InputStream in = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null){
                result.append(line);
            }
            reader.close();
            // The success callback receives a null error, the encoding name "utf8" and the
            // response text.
            callback.invoke(null, "utf8", result.toString());
        }else{
            callback.invoke(
                    "Error Response " + connection.getResponseCode(),
                    null
            );
        }
    }

}
