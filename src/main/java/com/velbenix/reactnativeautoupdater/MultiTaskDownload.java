/*
 * Downloads a list of URLs in parallel into an app-private folder through one shared instance, and
 * reports progress, errors and completion to JavaScript as device events. download turns each URL
 * into a task, resets the completion count and starts the batch with automatic retries. The shared
 * listener records each finished task, extracts zip archives into the folder and renames bundle
 * files to a name prefixed with the app's version name. When the finished count reaches the batch
 * size, it emits a completion event and notifies ReactNativeAutoUpdater.
 */
package com.velbenix.reactnativeautoupdater;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MultiTaskDownload {

  /**
   * Used as the automatic retry count for every task in a batch.
   */
  public static final int RETRY_TIMES = 3;
  /**
   * Created lazily under the class lock in getInstance.
   */
  private static MultiTaskDownload downloader;
  /**
   * Holds tasks completed in the current batch; its size is compared with totalTasks to detect the
   * end of the batch.
   */
  private List<BaseDownloadTask> finishTask = new ArrayList<>();
  private int totalTasks = 0;
  private String dir;
  private final ReactContext context;

  public static final String RNAU_STORED_JS_FOLDER = "JSCode";

  /**
   * One listener serves every task in the queue set, so all callbacks share dir and the batch
   * counters of this instance.
   */
  final FileDownloadListener queueTarget = new FileDownloadListener() {
    @Override
    protected void pending(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
    }

    @Override
    protected void started(final BaseDownloadTask task) {
      super.started(task);
    }

    @Override
    protected void progress(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
      // The byte counts belong to the single task reporting, not the whole batch, and are sent to
      // JavaScript as strings.
      Log.d("ContentValues", "progress: total" + totalBytes + " sofar" + soFarBytes);
      WritableMap params = Arguments.createMap();
      params.putString("totalBytes", String.valueOf(totalBytes));
      params.putString("receiveBytes", String.valueOf(soFarBytes));
      sendEvent("downloadLoading", params);
    }

    @Override
    protected void completed(BaseDownloadTask task) {
      Log.d("ContentValues", "completed");
      MultiTaskDownload.this.finishTask.add(task);
      String path = task.getTargetFilePath();
      // A failed extraction is reported as unzipError, but the task has already been counted as
      // finished.
      if (path.endsWith(".zip")) {
        try {
          ZipUtil.unzip(path, MultiTaskDownload.this.dir);
        } catch (Exception e) {
          WritableMap params = Arguments.createMap();
          params.putString("errorData", e.toString());
          sendEvent("unzipError", params);
        }
      }
      if (path.endsWith(".bundle")) {
        try {
          File file = new File(MultiTaskDownload.this.dir, task.getFilename());
          // For example, version name 1.2.0 gives the file name 1.2.0_index.android.bundle.
          File target = new File(MultiTaskDownload.this.dir, MultiTaskDownload.this.getHardVersion() + "_index.android.bundle");
          // An existing file with the target name is removed first so that the rename can take its
          // place.
          if (target.exists()) {
            target.delete();
          }
          target.createNewFile();
          file.renameTo(target);
        } catch (IOException ignored) {
        }

      }
      // With three URLs, this fires on the third completed callback, and the reported path is only
      // that of the last task.
      if (MultiTaskDownload.this.totalTasks == MultiTaskDownload.this.finishTask.size()) {
        WritableMap params = Arguments.createMap();
        params.putString("onCompleteData", task.getTargetFilePath());
        sendEvent("downloadOnComplete", params);
        ReactNativeAutoUpdater.getInstance(context).downloadFinished();
      }
    }

    @Override
    protected void paused(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
      WritableMap params = Arguments.createMap();
      params.putString("errorData", e.toString());
      sendEvent("downloadError", params);
    }

    @Override
    protected void warn(final BaseDownloadTask task) {
    }

  };

  private MultiTaskDownload(ReactContext context) {
    // Keep reference to react context
    this.context = context;
    // By default, files go to the app-private JSCode folder, which getDir creates if it is
    // missing.
    this.dir = context.getDir(RNAU_STORED_JS_FOLDER, Context.MODE_PRIVATE).getPath();

  }

  /**
   * Supplies the version-name prefix for the stored bundle file.
   */
  private String getHardVersion() {
    try {
      PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
      return packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }
  }

  /**
   * This is declared after queueTarget, so the listener is already assigned when this initializer
   * runs.
   */
  final FileDownloadQueueSet queueSet = new FileDownloadQueueSet(queueTarget);

  /**
   * Only the first caller's context is kept, and contexts passed later are ignored.
   */
  public static MultiTaskDownload getInstance(ReactContext context) {

    synchronized (MultiTaskDownload.class) {

      if (downloader == null) {

        downloader = new MultiTaskDownload(context);

      }

    }
    return downloader;
  }

  public void download(List<String> urlList) {

    List<BaseDownloadTask> tasks = getTasks(urlList);

    // The counters are reset before start so that callbacks compare against this batch's size.
    totalTasks = tasks.size();
    finishTask.clear();

    queueSet.setAutoRetryTimes(RETRY_TIMES);
    queueSet.downloadTogether(tasks);
    queueSet.start();

  }

  private List<BaseDownloadTask> getTasks(List<String> list) {

    List<BaseDownloadTask> tasks = new ArrayList<>();

    for (int i = 0; i < list.size(); i++) {

      String url = list.get(i);

      // Passing true makes dir a folder, and the library picks each file's name inside it.
      BaseDownloadTask task = FileDownloader.getImpl()
        .create(url)//要下载的资源链接
        .setPath(this.dir, true);

      // The tag is the URL's 1-based position in the list.
      tasks.add(task.setTag(i + 1));

    }
    return tasks;
  }

  private MultiTaskDownload onTaskFinish() {
    return MultiTaskDownload.this;
  }

  /**
   * JavaScript listeners receive params by subscribing to eventName on the device event emitter.
   */
  private void sendEvent(String eventName, WritableMap params) {
    context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
  }

  /**
   * Because the instance is shared, this changes the target folder for every caller's later
   * downloads and extractions.
   */
  public MultiTaskDownload setDir(String dir) {

    this.dir = dir;

    return this;

  }
}
