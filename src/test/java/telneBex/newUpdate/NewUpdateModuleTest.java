/*
 * Tests NewUpdateModule's promise methods and download events against a local server, with files
 * written to the folder that Util.getCacheDirectory gives. Downloads run off the test thread, so
 * the tests wait on events or server paths with idleUntil before asserting. A partial download
 * lives at the file's name plus .file: alreadyDownload reports its length, and a later download
 * resumes from it with a Range header.
 */
package telneBex.newUpdate;

import static com.alberix.paipanapp.TestSupport.events;
import static com.alberix.paipanapp.TestSupport.idleUntil;
import static com.alberix.paipanapp.TestSupport.module;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.alberix.paipanapp.MainActivity;
import com.alberix.paipanapp.TestSupport;
import com.alberix.paipanapp.TestSupport.Answer;
import com.alberix.paipanapp.TestSupport.LocalMainActivity;
import com.alberix.paipanapp.TestSupport.TestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.Util;

/** NewUpdateModule, called as the JavaScript calls it, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class NewUpdateModuleTest {
  /**
   * The whole file served; its first 9 bytes, "apk bytes", make up the partial download in the
   * resume test.
   */
  private static final byte[] APK = "apk bytes, the whole of them".getBytes(StandardCharsets.UTF_8);
  private MainActivity activity;
  private NewUpdateModule update;
  private File cache;

  @Before
  public void setUp() throws Exception {
    TestSupport.resetSingletons();
    activity = Robolectric.buildActivity(LocalMainActivity.class).setup().get();
    update = module(NewUpdateModule.class);
    cache = Util.getCacheDirectory(activity);
  }

  /**
   * Builds the urls JSON the module reads; urls("a", "b") gives {"urls": ["a", "b"]}.
   */
  private static String urls(String... urls) {
    return "{\"urls\": [\"" + String.join("\", \"", urls) + "\"]}";
  }

  @Test
  public void downloadsWithEventsThenFindsAndRemovesTheFile() throws Exception {
    Answer version = new Answer();
    update.getVersion(version.promise);
    assertEquals("{\"versionCode\":1,\"versionName\":\"1.0.0\"}", version.resolved);

    try (TestServer server = new TestServer()) {
      server.files.put("/app.apk", APK);
      // Starts the download under key k1, which every progress and complete event carries; the
      // test waits for the complete event before the server closes.
      update.download(urls(server.url("/app.apk")), "k1", "app.apk");
      idleUntil(() -> !events("newDownloadComplete").isEmpty());
    }
    File apk = new File(cache, "app.apk");
    // The last progress event reports current and total both as the full byte count, written as
    // strings. The complete event's path has its slashes escaped by the JSON encoder, and no .file
    // is left behind.
    assertEquals("{\"key\":\"k1\",\"current\":\"" + APK.length + "\",\"total\":\"" + APK.length + "\"}",
        events("newDownloadProgress").get(events("newDownloadProgress").size() - 1));
    assertEquals("{\"key\":\"k1\",\"path\":\"" + apk.getPath().replace("/", "\\/") + "\"}", events("newDownloadComplete").get(0));
    assertFalse(new File(cache, "app.apk.file").exists());

    Answer found = new Answer();
    update.findFilePath("app.apk", found.promise);
    assertEquals(apk.getPath(), found.resolved);
    Answer removed = new Answer();
    // removeFile resolves null when it deletes the file but resolves the path when there was
    // nothing to delete; after that, findFilePath resolves null.
    update.removeFile("app.apk", removed.promise);
    assertTrue(removed.done);
    assertNull(removed.resolved);
    assertFalse(apk.exists());
    Answer absent = new Answer();
    update.removeFile("app.apk", absent.promise);
    assertEquals(apk.getPath(), absent.resolved);
    Answer notFound = new Answer();
    update.findFilePath("app.apk", notFound.promise);
    assertTrue(notFound.done);
    assertNull(notFound.resolved);
  }

  @Test
  public void resumesPartialFileFromTheNextUrlWhenTheFirstFails() throws Exception {
    try (TestServer server = new TestServer()) {
      server.files.put("/mirror/app.apk", APK);
      String json = urls(server.url("/gone/app.apk"), server.url("/mirror/app.apk"));
      Answer none = new Answer();
      // With no partial file, alreadyDownload resolves null; with 9 bytes written it reports mCurr
      // 9 and the full total, which only the mirror can supply because the first URL returns
      // nothing.
      update.alreadyDownload("app.apk", json, none.promise);
      assertTrue(none.done);
      assertNull(none.resolved);

      Files.write(new File(cache, "app.apk.file").toPath(), "apk bytes".getBytes(StandardCharsets.UTF_8));
      Answer partial = new Answer();
      update.alreadyDownload("app.apk", json, partial.promise);
      assertEquals("{\"mCurr\":9,\"total\":" + APK.length + "}", partial.resolved);

      // A call with no urls sends no error event, as the empty error list at the end shows; the
      // real call tries the gone URL first and then resumes at the mirror.
      update.download("{}", "k2", "app.apk");
      update.download(json, "k2", "app.apk");
      idleUntil(() -> !events("newDownloadComplete").isEmpty());
      assertArrayEquals(APK, Files.readAllBytes(new File(cache, "app.apk").toPath()));
      // The mirror request asks for bytes from offset 9, and the resulting file is the whole APK,
      // so the 9 kept bytes and the ranged rest join in order.
      assertEquals("bytes=9-", server.headers.get(server.paths.lastIndexOf("/mirror/app.apk")).getFirst("Range"));
      assertTrue(server.paths.contains("/gone/app.apk"));
      assertTrue(events("newDownloadError").isEmpty());
    }
  }

  @Test
  public void cancelStopsTheDownload() throws Exception {
    try (TestServer server = new TestServer()) {
      server.files.put("/app.apk", APK);
      // The latch is held until after cancel, so the download is still in flight when it is
      // cancelled; the sleep then gives it time in which it would have finished had it not been
      // cancelled.
      server.gate = new CountDownLatch(1);
      update.download(urls(server.url("/app.apk")), "k3", "cancelled.apk");
      idleUntil(() -> server.paths.size() == 1);
      Answer cancelled = new Answer();
      update.cancel("k3", cancelled.promise);
      server.gate.countDown();
      Thread.sleep(300);
      assertTrue(cancelled.done);
      assertFalse(new File(cache, "cancelled.apk").exists());
      assertTrue(events("newDownloadComplete").isEmpty());
    }
  }

  @Test
  public void installAppHandsTheApkToTheInstallerThroughItsService() throws Exception {
    Answer started = new Answer();
    // installAPP resolves at once, and the install intent is started later through a service, so
    // the test idles until one appears.
    update.installAPP("/sdcard/Download/app.apk", started.promise);
    assertTrue(started.done);
    idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent install = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    assertEquals("/sdcard/Download/app.apk", install.getData().getPath());
  }

  @Test
  public void aesDecryptOpensWhatThatKeyEncryptedAndRejectsAnotherKey() throws Exception {
    // Encrypts with AES in ECB mode with PKCS5 padding under a 16-byte key, then Base64-encodes
    // the result, the form AESDecrypt takes.
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.UTF_8), "AES"));
    String data = Base64.encodeToString(cipher.doFinal("天机 1.0.1".getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
    Answer right = new Answer();
    update.AESDecrypt(data, "0123456789abcdef", right.promise);
    assertEquals("天机 1.0.1", right.resolved);
    Answer wrong = new Answer();
    // Another key of the same length rejects with code error and resolves nothing.
    update.AESDecrypt(data, "fedcba9876543210", wrong.promise);
    assertNull(wrong.resolved);
    assertTrue(wrong.rejected.toString().contains("\"code\":\"error\""));
  }
}
