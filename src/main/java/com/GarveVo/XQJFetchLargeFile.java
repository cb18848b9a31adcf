package com.GarveVo;

import android.net.Uri;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class XQJFetchLargeFile {

    /**
     * android large file slice get the slice md5
     *
     * @param url file resource address
     * @param startOffset slice start offset
     * @param endOffset slice end offset
     * @param promise promise callback function
     */
    static void getFileMD5(String url,int startOffset, int endOffset, Promise promise){
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int b;
        // The end is exclusive: start 100 and end 300 hash 200 bytes. A length of zero or less
        // rejects with "EXIST" before any stream is opened.
        int chunkSize = endOffset - startOffset;
        // Normalization the path
        String normalizedPath = GarveVoFS.normalizePath(url);

        if(chunkSize <= 0){
            promise.reject("EXIST", "start " + startOffset + ",end " + endOffset + "offset error");
            return;
        }

        if(normalizedPath != null)
            url = normalizedPath;
        InputStream is;
        try {
            if (normalizedPath != null && url.startsWith("bundle-assets://")) {
                String assetName = url.replace("bundle-assets://", "");
                is = GarveVo.RCTContext.getAssets().open(assetName);
            } else if (normalizedPath == null) {
                is = GarveVo.RCTContext.getContentResolver().openInputStream(Uri.parse(url));
            } else {
                is = new FileInputStream(new File(url));
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            is.skip(startOffset);
            while ((b = is.read(buffer, 0, bufferSize)) != -1) {

                // Whole reads are hashed until the remaining count fits in the current read; then
                // only that prefix is taken and the loop stops. With 2500 bytes and 1024-byte
                // reads it hashes 1024, 1024 and then 452.
                if( chunkSize > b ) {
                    md5.update(buffer,0, b);
                    chunkSize -= b;
                }else{
                    md5.update(buffer,0, chunkSize);
                    break;
                }
            }
            is.close();
            promise.resolve(bytes2Hex(md5.digest()));
        }catch (Exception e) {
            // Any failure, such as a missing file, rejects with the same "ENOENT" code and fixed
            // message.
            promise.reject("ENOENT", "Unkown error");
        }
    }

    public static void getChunksMD5(String url, ReadableArray startOffsetArr, Integer fileSize, Promise promise){
        // start offset => chunk md5, "-1" => md5 of all chunks
        WritableMap dataArray = new WritableNativeMap();
        String normalizedPath = GarveVoFS.normalizePath(url);
        if(normalizedPath != null)
            url = normalizedPath;
        FileInputStream is;

        try {
            if (normalizedPath != null && url.startsWith("bundle-assets://")) {
                String assetName = url.replace("bundle-assets://", "");
                is = (FileInputStream)GarveVo.RCTContext.getAssets().open(assetName);
            } else if (normalizedPath == null) {
                is = (FileInputStream)GarveVo.RCTContext.getContentResolver().openInputStream(Uri.parse(url));
            } else {
                is = new FileInputStream(new File(url));
            }

            MessageDigest fileDigest = MessageDigest.getInstance("MD5");
            // The channel allows absolute positioning, so each range is read from its own start,
            // whatever its place in the array.
            FileChannel channel = is.getChannel();

            ByteBuffer buffer = ByteBuffer.allocate(1024);
            for (int i = 0; i < startOffsetArr.size(); i++) {
                ReadableMap chunk = startOffsetArr.getMap(i);
                int start = chunk.getInt("start");
                int chunkSize = chunk.getInt("end") - start;
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                channel.position(start);
                while (true) {
                    int b = channel.read(buffer);
                    if (b != -1) {
                        // After a clear, each read fills the backing array from index 0, so
                        // array() offsets 0 to b-1 hold exactly the bytes just read.
                        buffer.flip();
                        if (chunkSize > b) {
                            md5.update(buffer.array(), 0, b);
                            fileDigest.update(buffer.array(), 0, b);
                            chunkSize -= b;
                        } else if (chunkSize <= b) {
                            md5.update(buffer.array(), 0, chunkSize);
                            fileDigest.update(buffer.array(), 0, chunkSize);
                            break;
                        }
                        buffer.clear(); // ready the buffer for the next read
                    } else {
                        break;
                    }
                }
                // Each range digest is keyed by its start offset as a string, so two ranges with
                // the same start keep only the later one. The combined digest follows array order,
                // so reordering the ranges changes it.
                dataArray.putString(String.valueOf(start), bytes2Hex(md5.digest()));
            }

            // md5 of all chunks
            dataArray.putString("-1", bytes2Hex(fileDigest.digest()));
            is.close();
        }catch (Exception e) {
            StringBuilder errorDesc = new StringBuilder();
            for(int i = 0;i < e.getStackTrace().length; i ++){
                errorDesc.append(e.getStackTrace()[i] + "\n");
            }
            // The rejection message carries the stack trace, one frame per line, instead of a
            // short error text.
            promise.reject("ENOENT", errorDesc.toString());
            return;
        }
        promise.resolve(dataArray);
    }

    private static String bytes2Hex(byte[] md5Bytes) {
        StringBuilder hexValue = new StringBuilder();
        for (byte md5Byte : md5Bytes) {
            // Masking to 0–255 and padding single digits gives two characters per byte: -16
            // becomes 240 and then "f0", and 10 becomes "0a".
            int val = md5Byte & 0xFF;
            String hex = Integer.toHexString(val);
            if (hex.length() == 1) {
                hexValue.append("0");
            }
            hexValue.append(hex);
        }
        return hexValue.toString();
    }
}
