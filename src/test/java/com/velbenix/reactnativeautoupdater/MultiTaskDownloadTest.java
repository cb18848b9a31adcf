/*
 * Runs MultiTaskDownload against a local server in three batches, each started once the previous
 * batch's events have arrived, then checks the JSCode folder and the events sent. The order of
 * completions is read from the Robolectric log, which the helper at the end turns into counts.
 */
package com.velbenix.reactnativeautoupdater;

import static com.alberix.paipanapp.TestSupport.events;
import static com.alberix.paipanapp.TestSupport.idleUntil;
import static com.alberix.paipanapp.TestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alberix.paipanapp.TestSupport;
import com.alberix.paipanapp.TestSupport.TestServer;
import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/** MultiTaskDownload: a list downloaded together into the JSCode folder, with its events. */
@RunWith(RobolectricTestRunner.class)
public class MultiTaskDownloadTest {
  @Test
  public void downloadsTogetherUnzipsStoresBundleAndReportsEachOutcomeOncePerDownload() throws Exception {
    TestSupport.resetSingletons();
    // Registers stats for the root path with 100 blocks total, free and available.
    ShadowStatFs.registerStats("/", 100, 100, 100);
    Application app = RuntimeEnvironment.getApplication();
    try (TestServer server = new TestServer()) {
      server.files.put("/v2/index.android.bundle", "bundle".getBytes(StandardCharsets.UTF_8));
      server.files.put("/v2/assets.zip", zip("img/a.png"));
      // This archive's only entry climbs two levels up, so unzip has to refuse it.
      server.files.put("/v2/evil.zip", zip("../../evil.png"));
      for (String name : new String[] {"b", "c", "d"}) {
        server.files.put("/v3/" + name + ".zip", zip("img/" + name + ".png"));
      }

      MultiTaskDownload downloader = MultiTaskDownload.getInstance(new ReactApplicationContext(app));
      downloader.download(List.of(server.url("/v2/index.android.bundle"), server.url("/v2/assets.zip")));
      idleUntil(() -> events("downloadOnComplete").size() == 1);
      downloader.download(List.of(server.url("/v3/b.zip"), server.url("/v3/c.zip"), server.url("/v3/d.zip")));
      // The counts come back as [5, 2, 5]: five files completed in all, and downloadOnComplete
      // fired once after the first batch's 2 files and once after all 5, so it fires once per
      // batch, not once per file.
      idleUntil(() -> completedBeforeEachOnComplete().get(0) == 5);
      assertEquals(List.of(2, 5), completedBeforeEachOnComplete().subList(1, 3));
      downloader.download(List.of(server.url("/v2/evil.zip"), server.url("/v2/missing.zip")));
      idleUntil(() -> events("unzipError").size() == 1 && events("downloadError").size() == 1);

      File dir = app.getDir("JSCode", 0);
      // The bundle is stored with the 1.0.0_ prefix and not under its bare name, while each zip's
      // entries land inside the folder.
      assertTrue(new File(dir, "1.0.0_index.android.bundle").exists());
      assertFalse(new File(dir, "index.android.bundle").exists());
      assertTrue(new File(dir, "img/a.png").exists() && new File(dir, "img/d.png").exists());
      assertFalse(new File(dir.getParentFile(), "evil.png").exists());
      assertTrue(events("unzipError").get(0).contains("Zip entry outside target directory"));
      assertTrue(events("downloadError").get(0).contains("404"));
      // The failed batch sends one error of each kind and no third downloadOnComplete.
      assertEquals(2, events("downloadOnComplete").size());
    }
  }

  /** The count of completed files, then how many had completed at each downloadOnComplete. */
  private static List<Integer> completedBeforeEachOnComplete() {
    // Slot 0 holds the running total of completed messages; each downloadOnComplete message
    // appends the total seen so far.
    List<Integer> counts = new ArrayList<>(List.of(0));
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      if ("completed".equals(item.msg)) {
        counts.set(0, counts.get(0) + 1);
      } else if (item.msg.startsWith("downloadOnComplete ")) {
        counts.add(counts.get(0));
      }
    }
    return counts;
  }
}
