/*
 * Tests FilePicker's static queries against a content provider registered under the MediaStore
 * authority, backed by two SQLite tables, media and file, which have the same columns. Each test
 * seeds its rows through setUpMediaStore and then reads the JSON arrays the queries return.
 * Without that call there is no provider, and every query gives an empty array. The xhdpi config
 * sets density 2, which halves pixel sizes into dp.
 */
package com.valnoVel;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.alberix.paipanapp.TestSupport.TableProvider;
import com.facebook.react.bridge.ReactApplicationContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** FilePicker over the device's MediaStore, here a provider of its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class FilePickerTest {
  /**
   * Column list used for both tables, so every column a query asks for exists whichever table it
   * reads.
   */
  private static final String COLUMNS = "(_id INTEGER PRIMARY KEY, _data, _display_name, mime_type, title, height INTEGER, "
      + "width INTEGER, date_modified, date_added, _size INTEGER, bitrate, orientation INTEGER, duration INTEGER)";
  private final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
  private TableProvider media;

  private void setUpMediaStore() {
    media = Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
    for (String table : new String[] {"media", "file"}) {
      media.db.execSQL("CREATE TABLE " + table + " " + COLUMNS);
    }
    add("media", 1, "/sdcard/DCIM/old.jpg", "image/jpeg");
    add("media", 2, "/sdcard/DCIM/new.mp4", "video/mp4");
    add("file", 3, "/sdcard/Docs/a.pdf", "application/pdf");
    add("file", 4, "/sdcard/Docs/b.txt", "text/plain");
    add("file", 5, "/sdcard/Docs/c.pdf", "application/pdf");
  }

  /**
   * Inserts one row. The display name is the text after the last slash, date_modified is
   * 1700000000 + id and _size is 1000 * id, so a higher id is both newer and larger; every row is
   * 1080 by 720 px with orientation 90 and duration 5000.
   */
  private void add(String table, long id, String path, String type) {
    ContentValues row = new ContentValues();
    row.put("_id", id);
    row.put("_data", path);
    row.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
    row.put("mime_type", type);
    row.put("width", 1080);
    row.put("height", 720);
    row.put("date_modified", 1700000000 + id);
    row.put("_size", 1000 * id);
    row.put("orientation", 90);
    row.put("duration", 5000);
    media.db.insert(table, null, row);
  }

  @Test
  public void queriesMediaNewestFirstWithSizesInDp() throws Exception {
    setUpMediaStore();
    // Both media rows come back with id 2 first because it is newer; queryImages reports even the
    // mp4 row with an images URI.
    JSONArray images = new JSONArray(FilePicker.queryImages(context).toString());
    assertEquals(2, images.length());
    JSONObject newest = images.getJSONObject(0);
    assertEquals("2", newest.getString("id"));
    assertEquals("content://media/external/images/media/2", newest.getString("imgUri"));
    assertEquals("/sdcard/DCIM", newest.getString("dir"));
    assertEquals("new.mp4", newest.getString("name"));
    assertEquals("1700000002", newest.getString("date"));
    // Pixels become dp at density 2: 1080 by 720 gives 540 by 360.
    assertEquals(540, newest.getDouble("width"), 0);
    assertEquals(360, newest.getDouble("height"), 0);
    assertEquals("2000", newest.getString("size"));
    assertEquals(false, newest.has("duration"));

    // queryVideo reads the same row under the video URI and adds duration and orientation, which
    // the image query leaves out.
    JSONObject video = new JSONArray(FilePicker.queryVideo(context).toString()).getJSONObject(0);
    assertEquals("content://media/external/video/media/2", video.getString("imgUri"));
    assertEquals("5000", video.getString("duration"));
    assertEquals("90", video.getString("orientation"));
  }

  @Test
  public void queriesPdfDocumentsAndChosenColumns() throws Exception {
    setUpMediaStore();
    // Only the two PDF rows of file match, newest first: c.pdf has id 5, so its size is 5000; a
    // text/plain query comes back empty.
    JSONArray pdfs = new JSONArray(FilePicker.queryDocument("application/pdf", context).toString());
    assertEquals(2, pdfs.length());
    assertEquals("c.pdf", pdfs.getJSONObject(0).getString("name"));
    assertEquals(5000, pdfs.getJSONObject(0).getDouble("size"), 0);
    assertEquals(0, new JSONArray(FilePicker.queryDocument("text/plain", context).toString()).length());

    String[] columns = {"_id", "mime_type"};
    // The first argument picks the table. 0 reads media, since only media has _id 1, and 2 reads
    // the three rows of file. Values come back as strings, and JSONArray's toString escapes the
    // slash in the MIME type.
    assertEquals("[{\"_id\":\"1\",\"mime_type\":\"image\\/jpeg\"}]",
        FilePicker.queryFile(0, columns, "_id = ?", new String[] {"1"}, null, context).toString());
    assertEquals(3, new JSONArray(FilePicker.queryFile(2, columns, null, null, null, context).toString()).length());
  }

  @Test
  public void noCursorGivesEmptyArrays() {
    assertEquals("[]", FilePicker.queryImages(context).toString());
    assertEquals("[]", FilePicker.queryDocument("application/pdf", context).toString());
    assertEquals("[]", FilePicker.queryFile(1, new String[] {"_id"}, null, null, null, context).toString());
  }
}
