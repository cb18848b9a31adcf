/*
 * Tests UpdateManifestDao on the app's SQLite store, and ZipUtil.unzip on archives built in a
 * temporary folder. clearAll resets versions, states and asset paths together.
 */
package com.velbenix.reactnativeautoupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteConstraintException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The updater's store of versions and asset paths, and the unzip of its archives. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManifestDaoTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  private final UpdateManifestDao dao = new UpdateManifestDao(RuntimeEnvironment.getApplication());

  @Test
  public void keepsStatesPathsAndNewestSuccessfulVersionUntilCleared() {
    assertEquals("1.0.0", dao.getVersion());
    dao.setUpdateState("1.0.1", UpdateManifestDao.update_state_manifest_success);
    dao.setUpdateState("1.0.2", UpdateManifestDao.update_state_unzip_success);
    assertEquals("1.0.1", dao.getVersion());
    assertEquals(UpdateManifestDao.update_state_unzip_success, dao.getUpdateState("1.0.2"));
    assertEquals(UpdateManifestDao.update_state_default, dao.getUpdateState("9.9.9"));
    dao.setUpdateState("1.0.2", UpdateManifestDao.update_state_manifest_success);
    assertEquals("1.0.2", dao.getVersion());
    dao.setUpdateState("1.0.1", UpdateManifestDao.update_state_manifest_success);
    assertEquals("1.0.1", dao.getVersion());

    // Asset paths are stored per version, so the same path under another version is not found.
    dao.saveAssetsPath("1.0.1", List.of("assets/a.png", "assets/b.png"));
    assertTrue(dao.selectAssetsPath("1.0.1", "assets/b.png"));
    assertFalse(dao.selectAssetsPath("1.0.2", "assets/b.png"));

    dao.clearAll();
    assertEquals("1.0.0", dao.getVersion());
    assertEquals(UpdateManifestDao.update_state_default, dao.getUpdateState("1.0.2"));
    assertFalse(dao.selectAssetsPath("1.0.1", "assets/a.png"));
  }

  @Test
  public void saveAssetsPathKeepsNoneWhenOneFails() {
    // The null path breaks a constraint, and c.png, inserted before it, is not kept either, so a
    // batch is saved whole or not at all.
    assertThrows(SQLiteConstraintException.class, () -> dao.saveAssetsPath("1.0.3", Arrays.asList("assets/c.png", null)));
    assertFalse(dao.selectAssetsPath("1.0.3", "assets/c.png"));
  }

  @Test
  public void unzipWritesEntriesInsideTheFolderAndRefusesOthers() throws Exception {
    File out = new File(temp.getRoot(), "out");
    // Each entry holds its own name as content. An entry ending in a slash becomes a directory,
    // and unzip creates the out folder, which does not exist yet.
    ZipUtil.unzip(zip("ok.zip", "js/main.bundle", "dir/"), out.getPath());
    assertEquals("js/main.bundle", new String(Files.readAllBytes(new File(out, "js/main.bundle").toPath()), StandardCharsets.UTF_8));
    assertTrue(new File(out, "dir").isDirectory());

    // A name that resolves outside the target is refused with the entry named in the message, and
    // nothing is written above the target.
    Exception outside = assertThrows(Exception.class, () -> ZipUtil.unzip(zip("bad.zip", "../evil.txt"), out.getPath()));
    assertEquals("Zip entry outside target directory: ../evil.txt", outside.getMessage());
    assertFalse(new File(temp.getRoot(), "evil.txt").exists());

    // unzip creates the target folder but not a parent it lacks, so a target under the absent
    // missing folder fails with the module's own message.
    Exception noParent = assertThrows(Exception.class, () -> ZipUtil.unzip(zip("c.zip", "a"), temp.getRoot() + "/missing/out"));
    assertEquals("创建解压目标文件夹失败", noParent.getMessage());
  }

  /**
   * Writes a zip in the temporary folder whose entries each hold their own name as UTF-8 bytes,
   * and returns the zip's path.
   */
  private String zip(String name, String... entries) throws Exception {
    File file = new File(temp.getRoot(), name);
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
      for (String entry : entries) {
        zip.putNextEntry(new ZipEntry(entry));
        zip.write(entry.getBytes(StandardCharsets.UTF_8));
      }
    }
    return file.getPath();
  }
}
