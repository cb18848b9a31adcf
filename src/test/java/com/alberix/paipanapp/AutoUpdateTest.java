/*
 * Runs MainActivity, with its update endpoints aimed at a local TestServer, through the update of
 * the JavaScript bundle. A newer patch is fetched and stored, and the recreated activity loads it.
 * Disallowed, older or broken metadata fetches no bundle. A stored bundle whose start was never
 * reported gives way to the shipped one on the next start. Each test resets the updater singletons
 * first and judges which bundle ran from the ReactNative log lines.
 */
package com.alberix.paipanapp;

import static com.alberix.paipanapp.TestSupport.events;
import static com.alberix.paipanapp.TestSupport.idleUntil;
import static com.alberix.paipanapp.TestSupport.module;
import static com.alberix.paipanapp.TestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alberix.paipanapp.TestSupport.LocalMainActivity;
import com.alberix.paipanapp.TestSupport.TestServer;
import com.velbenix.reactnativeautoupdater.UpdateManifestDao;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import startCheck.StartCheckModule;

/** The auto-update of the JavaScript bundle, from MainActivity against a local server. */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Where the tests expect the stored bundle, inside the app's JSCode directory; the update's
   * unpacked assets land beside it.
   */
  private final File storedBundle = new File(app.getDir("JSCode", 0), "1.0.0_index.android.bundle");

  @Before
  public void setUp() throws Exception {
    TestSupport.resetSingletons();
    // Gives StatFs on the root path 100 total, free and available blocks.
    ShadowStatFs.registerStats("/", 100, 100, 100);
  }

  private static boolean loaded(String bundle) {
    return ShadowLog.getLogsForTag("ReactNative").stream().anyMatch(log -> log.msg.equals("Loading JS bundle " + bundle));
  }

  @Test
  public void newerPatchIsDownloadedStoredAndLoadedByTheRecreatedActivity() throws Exception {
    try (TestServer server = new TestServer()) {
      // One bundle URL is relative and is resolved against hostname; the other is absolute.
      server.files.put("/update.json", ("{\"version\": \"1.0.1\", \"urls\": [\"/release/1.0.1/index.android.bundle\", \""
          + server.url("/cdn/assets.zip") + "\"]}").getBytes(StandardCharsets.UTF_8));
      server.files.put("/release/1.0.1/index.android.bundle", "new bundle".getBytes(StandardCharsets.UTF_8));
      server.files.put("/cdn/assets.zip", zip("assets/logo.png"));
      LocalMainActivity.metadataUrl = server.url("/update.json");
      LocalMainActivity.hostname = server.url("");

      MainActivity first = Robolectric.buildActivity(LocalMainActivity.class).setup().get();
      module(StartCheckModule.class).startSuccess();
      // The update ends with a new activity, so this waits until the static instance is no longer
      // the first one. idleUntil also starts any requested services and fails after ten seconds.
      idleUntil(() -> MainActivity.getMainActivity() != first);

      assertEquals("正在下载更新", ShadowToast.getTextOfLatestToast());
      assertEquals("new bundle", new String(Files.readAllBytes(storedBundle.toPath()), StandardCharsets.UTF_8));
      assertTrue(new File(storedBundle.getParentFile(), "assets/logo.png").exists());
      assertEquals(1, events("downloadOnComplete").size());
      assertTrue(loaded("assets://index.android.bundle"));
      assertTrue(loaded(storedBundle.getPath()));
    }
  }

  @Test
  public void disallowedOlderOrBrokenUpdatesDownloadNothing() throws Exception {
    try (TestServer server = new TestServer()) {
      server.files.put("/release/index.android.bundle", "bundle".getBytes(StandardCharsets.UTF_8));
      LocalMainActivity.metadataUrl = server.url("/update.json");
      LocalMainActivity.hostname = server.url("");
      List<String> metadata = List.of(
          "{\"version\": \"1.1.0\", \"urls\": [\"/release/index.android.bundle\"]}",
          "{\"version\": \"0.9.9\", \"urls\": [\"/release/index.android.bundle\"]}",
          "{\"version\": \"1.0.0\", \"urls\": [\"/release/index.android.bundle\"]}",
          "{\"version\": \"1.0.1\"}",
          "not json");
      for (String body : metadata) {
        server.files.put("/update.json", body.getBytes(StandardCharsets.UTF_8));
        // Log lines pile up across rounds, so each round waits for one more updater line than
        // existed before it started.
        int checks = ShadowLog.getLogsForTag("ReactNativeAutoUpdater").size();
        Robolectric.buildActivity(LocalMainActivity.class).setup();
        idleUntil(() -> ShadowLog.getLogsForTag("ReactNativeAutoUpdater").size() > checks);
      }
      server.files.remove("/update.json");
      Robolectric.buildActivity(LocalMainActivity.class).setup();
      // Five metadata requests plus the one answered with 404 make six. The short sleep then gives
      // any late bundle request time to arrive.
      idleUntil(() -> server.paths.size() == metadata.size() + 1);
      Thread.sleep(200);
      assertFalse(server.paths.contains("/release/index.android.bundle"));
      assertEquals("1.0.0", new UpdateManifestDao(app).getVersion());
    }
  }

  @Test
  public void startThatNeverReportedFallsBackToShippedBundle() throws Exception {
    Files.write(storedBundle.toPath(), "stored".getBytes(StandardCharsets.UTF_8));
    // Records version 1.0.1 in the manifest-success state, and no start is ever reported for it,
    // so the first start below runs the stored file.
    new UpdateManifestDao(app).setUpdateState("1.0.1", UpdateManifestDao.update_state_manifest_success);

    Robolectric.buildActivity(LocalMainActivity.class).setup();
    assertTrue(loaded(storedBundle.getPath()));
    assertFalse(loaded("assets://index.android.bundle"));

    ((MainApplication) app).getReactNativeHost().clear(); // the next start is a new process
    Robolectric.buildActivity(LocalMainActivity.class).setup();
    // On the second start the stored bundle still has no start report. The shipped asset bundle
    // loads, the stored file is deleted and the version falls back to 1.0.0.
    assertTrue(loaded("assets://index.android.bundle"));
    assertFalse(storedBundle.exists());
    assertEquals("1.0.0", new UpdateManifestDao(app).getVersion());
  }
}
