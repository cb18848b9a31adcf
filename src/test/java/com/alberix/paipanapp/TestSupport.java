package com.alberix.paipanapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.velbenix.reactnativeautoupdater.MultiTaskDownload;
import com.velbenix.reactnativeautoupdater.ReactNativeAutoUpdater;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** What the tests share: the JavaScript side's view of events and promises, and a local server. */
public final class TestSupport {
  private TestSupport() {
  }

  /** The data of each event of this name that reached the JavaScript stand-in, oldest first. */
  public static List<String> events(String name) {
    return ShadowLog.getLogsForTag(ReactContext.EVENT_TAG).stream()
        .map(log -> log.msg)
        .filter(msg -> msg.startsWith(name + " "))
        .map(msg -> msg.substring(name.length() + 1))
        .collect(Collectors.toList());
  }

  /** Drops the singletons that a new process would not have, as each test starts a new app. */
  public static void resetSingletons() throws Exception {
    for (Class<?> owner : new Class<?>[] {ReactNativeAutoUpdater.class, MultiTaskDownload.class}) {
      for (Field field : owner.getDeclaredFields()) {
        if (field.getType() == owner) {
          field.setAccessible(true);
          field.set(null, null);
        }
      }
    }
  }

  /** A device's content provider: each path's last segment is a table of one in-memory database. */
  public static class TableProvider extends ContentProvider {
    public final SQLiteDatabase db = SQLiteDatabase.create(null);

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      return 0;
    }
  }

  /** The module that a package created when the running React instance started. */
  public static <T extends NativeModule> T module(Class<T> moduleClass) {
    ReactApplication app = (ReactApplication) RuntimeEnvironment.getApplication();
    return app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext().getNativeModule(moduleClass);
  }

  /**
   * Runs the main looper, and creates the services that the app starts as the system would, until
   * the condition holds; fails after ten seconds.
   */
  public static void idleUntil(BooleanSupplier condition) throws Exception {
    long end = System.currentTimeMillis() + 10_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("Timed out waiting");
      }
      Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
      if (started != null) {
        Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
        Robolectric.buildService(service, started).create().startCommand(0, 1);
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(10);
    }
  }

  /** MainActivity with its update server pointed at this machine. */
  public static class LocalMainActivity extends MainActivity {
    public static String metadataUrl = "http://127.0.0.1:9/update.json";
    public static String hostname = "http://127.0.0.1:9";

    @Override
    protected String getUpdateMetadataUrl() {
      return metadataUrl;
    }

    @Override
    protected String getHostnameForRelativeDownloadURLs() {
      return hostname;
    }
  }

  /** A zip archive of one entry whose content is its name. */
  public static byte[] zip(String name) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      zip.putNextEntry(new ZipEntry(name));
      zip.write(name.getBytes(StandardCharsets.UTF_8));
    }
    return bytes.toByteArray();
  }

  /** A Promise as the bridge hands it, keeping what it was answered with. */
  public static final class Answer {
    public volatile Object resolved;
    public volatile Object rejected;
    public volatile boolean done;
    public final Promise promise = new PromiseImpl(
        args -> { resolved = args[0]; done = true; },
        args -> { rejected = args[0]; done = true; });
  }

  /** A local HTTP server of files by path, answering GET, HEAD and byte ranges. */
  public static final class TestServer implements AutoCloseable {
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<String> paths = new CopyOnWriteArrayList<>();
    public final List<Headers> headers = new CopyOnWriteArrayList<>();
    /** While set, answers wait for it. */
    public volatile CountDownLatch gate;
    private final HttpServer server;

    public TestServer() throws IOException {
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", exchange -> {
        paths.add(exchange.getRequestURI().getPath());
        headers.add(exchange.getRequestHeaders());
        awaitGate();
        byte[] body = files.get(exchange.getRequestURI().getPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (body == null) {
          exchange.sendResponseHeaders(404, -1);
        } else if ("HEAD".equals(exchange.getRequestMethod())) {
          exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
          exchange.sendResponseHeaders(200, -1);
        } else if (range == null) {
          exchange.sendResponseHeaders(200, body.length);
          exchange.getResponseBody().write(body);
        } else {
          String[] bounds = range.substring("bytes=".length()).split("-", -1);
          int from = Integer.parseInt(bounds[0]);
          int to = bounds[1].isEmpty() ? body.length - 1 : Integer.parseInt(bounds[1]);
          exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
          exchange.sendResponseHeaders(206, to + 1 - from);
          exchange.getResponseBody().write(body, from, to + 1 - from);
        }
        exchange.close();
      });
      server.start();
    }

    private void awaitGate() {
      try {
        if (gate != null) {
          gate.await();
        }
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }

    public String url(String path) {
      return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
      server.stop(0);
    }
  }
}
