// A small working replacement for the video cache library, which no registry serves in this form:
// a local HTTP proxy on 127.0.0.1 that fetches the origin with the injected headers, keeps each
// body in a folder of the app's cache, and serves the next request for the same url from there.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.danikula.videocache.headers.HeaderInjector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpProxyCacheServer {
  private static final String TAG = "HttpProxyCacheServer";
  private final File cacheRoot;
  private final HeaderInjector headerInjector;
  private final Map<String, List<Socket>> clients = new HashMap<>();
  private ServerSocket serverSocket;

  private HttpProxyCacheServer(File cacheRoot, HeaderInjector headerInjector) {
    this.cacheRoot = cacheRoot;
    this.headerInjector = headerInjector;
  }

  /** Opens the proxy's socket unless it is already open. */
  public synchronized void start() {
    // The library opens its socket in its constructor and has no start(); here nothing is proxied
    // until this runs.
    if (isAlive()) {
      return;
    }
    try {
      serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
    } catch (IOException e) {
      throw new IllegalStateException("Error starting local proxy server", e);
    }
    ServerSocket socket = serverSocket;
    Thread acceptor = new Thread(() -> {
      try {
        while (true) {
          Socket client = socket.accept();
          new Thread(() -> serve(client)).start();
        }
      } catch (IOException closed) {
        Log.d(TAG, "Proxy stopped");
      }
    });
    acceptor.setDaemon(true);
    acceptor.start();
  }

  public synchronized boolean isAlive() {
    return serverSocket != null && !serverSocket.isClosed();
  }

  public String getProxyUrl(String url) {
    // Always gives the proxy url; the library gives a file uri for a url already cached, and the
    // original url when the proxy is down.
    return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + Uri.encode(url);
  }

  public long cacheSize() {
    long size = 0;
    for (File file : cachedFiles()) {
      size += file.length();
    }
    return size;
  }

  public void cleanCache(String url) throws ProxyCacheException {
    delete(cacheFile(url));
  }

  public void cleanCaches() throws ProxyCacheException {
    for (File file : cachedFiles()) {
      delete(file);
    }
  }

  public synchronized void shutdown() {
    try {
      if (serverSocket != null) {
        serverSocket.close();
      }
    } catch (IOException e) {
      Log.w(TAG, "Error closing proxy", e);
    }
    for (String url : new ArrayList<>(clients.keySet())) {
      shutdownClient(url);
    }
  }

  /** Closes the connections that are serving this url now. */
  public synchronized void shutdownClient(String url) {
    List<Socket> sockets = clients.remove(url);
    if (sockets != null) {
      for (Socket socket : sockets) {
        close(socket);
      }
    }
  }

  private void serve(Socket client) {
    String url = null;
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
      url = Uri.decode(reader.readLine().split(" ")[1].substring(1));
      while (!reader.readLine().isEmpty()) {
        // The client's own headers are not passed on.
      }
      synchronized (this) {
        clients.computeIfAbsent(url, key -> new ArrayList<>()).add(client);
      }
      File cache = cacheFile(url);
      // The whole body is downloaded before the first byte goes out, and a request with a Range
      // header still gets the full body with 200; the library streams while caching and answers
      // ranges with 206.
      if (!cache.exists() && !fetch(url, cache)) {
        client.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        return;
      }
      try (InputStream in = new FileInputStream(cache)) {
        String type = URLConnection.guessContentTypeFromName(Uri.parse(url).getPath());
        String head = "HTTP/1.1 200 OK\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
            + "\r\nContent-Length: " + cache.length() + "\r\nConnection: close\r\n\r\n";
        OutputStream out = client.getOutputStream();
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        copy(in, out);
      }
    } catch (IOException | RuntimeException e) {
      Log.w(TAG, "Error serving " + url, e);
    } finally {
      synchronized (this) {
        List<Socket> sockets = clients.get(url);
        if (sockets != null) {
          sockets.remove(client);
        }
      }
      close(client);
    }
  }

  /** Fetches the origin's body with the injected headers into the cache; false on an error answer. */
  private boolean fetch(String url, File cache) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    for (Map.Entry<String, String> header : headerInjector.addHeaders(url).entrySet()) {
      connection.setRequestProperty(header.getKey(), header.getValue());
    }
    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
      return false;
    }
    File partial = new File(cacheRoot, cache.getName() + ".download");
    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
      copy(in, out);
    }
    return partial.renameTo(cache);
  }

  private static void copy(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[8192];
    int count;
    while ((count = in.read(buffer)) != -1) {
      out.write(buffer, 0, count);
    }
    out.flush();
  }

  private File cacheFile(String url) {
    try {
      StringBuilder name = new StringBuilder();
      // Names are the bare hex MD5 of the url; the library's default name generator also appends
      // the url's extension.
      for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
        name.append(String.format("%02x", b));
      }
      return new File(cacheRoot, name.toString());
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private List<File> cachedFiles() {
    File[] files = cacheRoot.listFiles();
    return files == null ? Collections.emptyList() : Arrays.asList(files);
  }

  private static void delete(File file) throws ProxyCacheException {
    if (file.exists() && !file.delete()) {
      throw new ProxyCacheException("Error deleting " + file);
    }
  }

  private static void close(Socket socket) {
    try {
      socket.close();
    } catch (IOException ignored) {
      // Already closed.
    }
  }

  public static final class Builder {
    private final File cacheRoot;
    private HeaderInjector headerInjector = url -> Collections.emptyMap();

    public Builder(Context context) {
      // This cache has no size limit and no eviction; the library's builder defaults to a 512 MB
      // limit, trimmed least recently used first.
      cacheRoot = new File(context.getCacheDir(), "video-cache");
    }

    public Builder headerInjector(HeaderInjector headerInjector) {
      this.headerInjector = headerInjector;
      return this;
    }

    public HttpProxyCacheServer build() {
      cacheRoot.mkdirs();
      return new HttpProxyCacheServer(cacheRoot, headerInjector);
    }
  }
}
