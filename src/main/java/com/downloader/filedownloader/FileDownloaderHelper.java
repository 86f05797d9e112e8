/*
 * Wraps the FileDownloader library so downloads are recorded in the app database and shown as
 * notifications. startDownload(Context, DownloadBean) stores a row and then builds a library task.
 * Every task uses the single shared sDownloadListener, whose callbacks copy the task state into
 * the database on a background pool. The same listener's notification base class shows one
 * DownloadNotifiation per task. Once three distinct tasks have completed, or three have failed,
 * their own notifications are removed and replaced by one summary notification. downloadInit binds
 * the download service and restarts each download the database still lists as in progress.
 */
package com.downloader.filedownloader;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.format.Formatter;
import android.widget.RemoteViews;

import com.common.base.BaseApplication;
import com.common.util.LogUtils;
import com.common.util.ThreadPoolUtils;
import com.common.util.ToastUtils;
import com.downloader.R;
import com.downloader.bean.DownloadBean;
import com.downloader.db.DownloadDBDao;
import com.downloader.ui.DownloadActivity;
import com.downloader.util.PreferenceUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.net.Proxy;
import java.util.ArrayList;

public class FileDownloaderHelper {

    /**
     * Tag key under which startDownload(String, String, String) stores the title and create()
     * reads it back for the notification.
     */
    public final static int TITLE_KEY = 1;
    // 允许同时下载的最大数量，超过放入等待队列
    public final static int MAX_DOWNLOAD_COUNT = 3;

    /**
     * Captured once when the class loads. The listener, the notifications and the toasts all use
     * it instead of a caller-supplied context.
     */
    private static Context sContext = BaseApplication.getContext();
    /**
     * Runs every database write and the media-scan broadcast from the listener, so they happen off
     * the thread that delivers the callbacks.
     */
    private static ThreadPoolUtils sThreadPoolUtils = new ThreadPoolUtils(2, 1);

    /**
     * The base class keeps a FileDownloadNotificationHelper that maps task ids to the items built
     * by create(). The two id lists below each act as their own lock and collect tasks toward a
     * summary notification.
     */
    public static class DownlodTubeFileDownloadListener extends FileDownloadNotificationListener {
        /**
         * Holds the ids of distinct tasks that failed since the last error summary. It is emptied
         * as soon as it reaches three.
         */
        private final ArrayList<Integer> mErrorIDs = new ArrayList<>();
        private final ArrayList<Integer> mCompleteIDs = new ArrayList<>();

        public DownlodTubeFileDownloadListener(FileDownloadNotificationHelper helper) {
            super(helper);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
            LogUtils.v("started>>>>" + task.getPath());
            sThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // The ContentValues snapshot is built inside run(), so it reflects the task as
                    // it is when the pool runs this write, not when the callback fired.
                    DownloadDBDao.updateDownloadTask(sContext, DownloadBean.DownloadTaskToContentValues(task), task.getId());
                }
            });
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.v("pending>>>>" + task.getPath());
            // Registers this task's notification item, built through create(), before any progress
            // arrives.
            addNotificationItem(task);
            sThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadDBDao.updateDownloadTask(sContext, DownloadBean.DownloadTaskToContentValues(task), task.getId());
                }
            });
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // super updates the task's notification. The database write below uses the byte counts
            // passed into this callback rather than re-reading them from the task.
            super.progress(task, soFarBytes, totalBytes);
            LogUtils.v("progress>>>>" + task.getPath());
            sThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadDBDao.updateDownloadTask(sContext, DownloadBean.DownloadTaskToContentValues(task, totalBytes, soFarBytes), task.getId());
                }
            });
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            LogUtils.v("completed>>>>" + task.getPath());

            sThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    //标记为新下载完成
                    ContentValues contentValues = DownloadBean.DownloadTaskToContentValues(task);
                    contentValues.put("download_new", 1);
                    DownloadDBDao.updateDownloadTask(sContext, contentValues, task.getId());
                    //通知多媒体扫描该文件
                    try {
                        // Asks the media scanner to index the finished file. Any failure is caught
                        // and printed, so it cannot disturb the database update that already ran.
                        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        scanIntent.setData(Uri.fromFile(new File(task.getPath())));
                        sContext.sendBroadcast(scanIntent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            // Notification handling runs immediately on the callback thread, while the database
            // write is only queued.
            handleCompleteNotification(task);
        }

        /**
         * Example: tasks 5 and 7 complete, the list grows to two, and each gets showIndeterminate.
         * When task 9 completes the size reaches three. All three items are removed, a summary
         * saying 3 is posted, the list is cleared, and the method returns without
         * showIndeterminate. A repeated id does not grow the list.
         */
        private void handleCompleteNotification(BaseDownloadTask task) {
            synchronized (mCompleteIDs) {
                if (mCompleteIDs.indexOf(task.getId()) == -1) {
                    mCompleteIDs.add(task.getId());
                }

                if (mCompleteIDs.size() >= 3) {
                    for (Integer id : mCompleteIDs) {
                        BaseNotificationItem n = getHelper().remove(id);
                        // interceptCancel receives the current task for every id in the list, not
                        // that id's own task. A null item, meaning one already removed, is
                        // skipped.
                        if (!interceptCancel(task, n) && n != null) {
                            n.cancel();
                        }
                    }

                    // Uses the fixed id 222, so a later success summary replaces an earlier one
                    // instead of stacking. Error summaries use 111, so the two kinds stay
                    // separate.
                    DownloadNotifiation.showDownloadErrorNotification(222, String.format(sContext.getString(R.string.notification_download_finished), mCompleteIDs.size()));
                    mCompleteIDs.clear();
                    return;
                }
            }

            // Runs outside the lock. It only updates this task's own notification while fewer than
            // three completions have been collected.
            showIndeterminate(task);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.v("paused >>>>" + task.getPath());
            sThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadDBDao.updateDownloadTask(sContext, DownloadBean.DownloadTaskToContentValues(task), task.getId());
                }
            });
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            LogUtils.v("error >>>>" + e.getMessage());
            sThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadDBDao.updateDownloadTask(sContext, DownloadBean.DownloadTaskToContentValues(task), task.getId());
                }
            });
            // A toast with the exception message is shown for every failure, in addition to the
            // notification handling below.
            ToastUtils.showShortToastSafe(e.getMessage());
            handleErrorNotification(task);
        }

        /**
         * Follows the same three-task rule as handleCompleteNotification, but for failures, with
         * its own list and summary id 111.
         */
        private void handleErrorNotification(BaseDownloadTask task) {
            synchronized (mErrorIDs) {
                if (mErrorIDs.indexOf(task.getId()) == -1) {
                    mErrorIDs.add(task.getId());
                }

                if (mErrorIDs.size() >= 3) {
                    for (Integer id : mErrorIDs) {
                        BaseNotificationItem n = getHelper().remove(id);
                        if (!interceptCancel(task, n) && n != null) {
                            n.cancel();
                        }
                    }

                    DownloadNotifiation.showDownloadErrorNotification(111, String.format(sContext.getString(R.string.notification_download_error), mErrorIDs.size()));
                    mErrorIDs.clear();
                    return;
                }
            }

            showIndeterminate(task);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            sThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadDBDao.updateDownloadTask(sContext, DownloadBean.DownloadTaskToContentValues(task), task.getId());
                }
            });
        }

        @Override
        protected BaseNotificationItem create(BaseDownloadTask task) {
            // The title comes from the TITLE_KEY tag that startDownload sets. The description
            // starts empty because show() fills in the status text.
            return new DownloadNotifiation(task.getId(), (String) task.getTag(TITLE_KEY), "");
        }

        @Override
        public void destroyNotification(BaseDownloadTask task) {
            super.destroyNotification(task);
        }
    }

    /**
     * One instance serves every task, so the completion and error counts are collected across all
     * downloads in the process.
     */
    private static DownlodTubeFileDownloadListener sDownloadListener = new DownlodTubeFileDownloadListener(new FileDownloadNotificationHelper<>());

    /**
     * The builder and its custom RemoteViews are created once per task. Each show() call rewrites
     * the text and bar in those views and reposts the notification under the task id.
     */
    public static class DownloadNotifiation extends BaseNotificationItem {
        private PendingIntent pendingIntent;
        private NotificationCompat.Builder builder;

        public DownloadNotifiation(int id, String title, String desc) {
            super(id, title, desc);

            Intent intent = new Intent(sContext, DownloadActivity.class);
            //通知栏点击跳转
            pendingIntent = PendingIntent.getActivity(sContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext());
            RemoteViews remoteViews = new RemoteViews(sContext.getPackageName(), R.layout.download_notification_layout);
            remoteViews.setTextViewText(R.id.title_tv, getTitle());

            builder.setCustomContentView(remoteViews)
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setSmallIcon(R.drawable.ic_launcher);
        }

        /**
         * Posts a standalone notification with a second layout that shows only the title. Because
         * the caller passes a fixed id, repeating a call replaces the earlier notification instead
         * of adding another.
         */
        public static void showDownloadErrorNotification(int id, String title) {
            NotificationManager nm = (NotificationManager) FileDownloadHelper.getAppContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(sContext, DownloadActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(sContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext());
            RemoteViews remoteViews = new RemoteViews(sContext.getPackageName(), R.layout.download_notification_layout2);
            remoteViews.setTextViewText(R.id.title_tv, title);
            builder.setCustomContentView(remoteViews).setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_launcher);

            nm.notify(id, builder.build());
        }

        @Override
        public void show(boolean statusChanged, int status, boolean isShowProgress) {
            LogUtils.v("DownloadNotifiation show status " + status);
            String desc = "";

            switch (status) {
                case FileDownloadStatus.retry:
                case FileDownloadStatus.started:
                    desc = sContext.getString(R.string.download_start_text);
                    break;
                case FileDownloadStatus.progress:
                    desc = sContext.getString(R.string.downloading);
                    break;
                case FileDownloadStatus.paused:
                    desc = sContext.getString(R.string.pause_text);
                    break;
                case FileDownloadStatus.error:
                    desc = sContext.getString(R.string.download_error_text);
                    break;
                case FileDownloadStatus.completed:
                    desc = sContext.getString(R.string.downloaded);
                    break;
                default:
            }
            builder.getContentView().setTextViewText(R.id.status_tv, desc);

            if (status != FileDownloadStatus.completed) {
                // When sofar equals total, including both being 0 before the size is known, the
                // byte text is cleared instead of showing a ratio.
                if (getTotal() != getSofar()) {
                    builder.getContentView().setTextViewText(R.id.progress_tv, String.format(sContext.getString(R.string.progress), Formatter.formatFileSize(sContext, getSofar()), Formatter.formatFileSize(sContext, getTotal())));
                } else {
                    builder.getContentView().setTextViewText(R.id.progress_tv, "");
                }

                // Example: 2,500,000 of 10,000,000 bytes gives 0.25 × 100 = 25. With total and
                // sofar both 0 the float division yields NaN, which the int cast turns into 0.
                int progress = (int) ((getSofar() * 1.0f / getTotal() * 1.0f) * 100);
                builder.getContentView().setProgressBar(R.id.progressBar, 100, progress, false);
            } else {
                // On completion the bar is forced to full and the text shows total/total, whatever
                // the last sofar value was.
                builder.getContentView().setProgressBar(R.id.progressBar, 100, 100, false);
                builder.getContentView().setTextViewText(R.id.progress_tv, String.format(sContext.getString(R.string.progress), Formatter.formatFileSize(sContext, getTotal()), Formatter.formatFileSize(sContext, getTotal())));
            }

            // Posting under the task id replaces this task's earlier notification instead of
            // adding a new one.
            getManager().notify(getId(), builder.build());
        }
    }

    /**
     * If assignFilePath fails, only a toast is shown and nothing is stored. Otherwise the row id
     * comes from generateId(url, filePath), the same function the library uses for task ids, so
     * the listener's task.getId() updates match this row. If the row cannot be added, the download
     * is not started and a toast says it already exists.
     */
    public static void startDownload(Context context, DownloadBean bean) {
        if (!bean.assignFilePath(context)) {
            LogUtils.e(" file path is failed !!!!");
            ToastUtils.showShortToastSafe(R.string.store_device_failed_text);
        } else {
            LogUtils.v(" startDownload detailUrl : " + bean.detailUrl);
            //插入数据库
            bean.id = FileDownloadUtils.generateId(bean.url, bean.filePath);
            if (DownloadDBDao.addDownloadTask(context, bean)) {
                startDownload(bean.url, bean.filePath, bean.name);
                ToastUtils.showShortToastSafe(String.format(sContext.getString(R.string.add_download_success), bean.name));
            } else {
                ToastUtils.showShortToastSafe(R.string.download_already);
            }
        }
    }

    /**
     * Sets library logging on, 8 s connect and 12 s read timeouts, and direct connections with no
     * proxy. Network threads are capped at MAX_DOWNLOAD_COUNT.
     */
    public static void init(final Context context) {
        FileDownloadLog.NEED_LOG = true;
        FileDownloader.init(context, new DownloadMgrInitialParams.InitCustomMaker()
                .connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(8000) // set connection timeout.
                        .readTimeout(12000) // set read timeout.
                        .proxy(Proxy.NO_PROXY) // set proxy
                )));
        FileDownloader.getImpl().setMaxNetworkThreadCount(MAX_DOWNLOAD_COUNT);
    }

    /**
     * Does nothing if the service is already connected. Otherwise the runnable runs once binding
     * completes and creates a fresh task, with the shared listener, for each entry
     * getAllDownloading returns.
     */
    public static void downloadInit(final Context context) {
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService(new Runnable() {
                @Override
                public void run() {
                    ArrayList<DownloadBean> downloadBeanArrayList = DownloadDBDao.getAllDownloading(context);
                    if (downloadBeanArrayList != null) {
                        for (DownloadBean downloadBean : downloadBeanArrayList) {
                            startDownload(downloadBean.url, downloadBean.filePath, downloadBean.name);
                        }
                    }
                }
            });
        }
    }

    /**
     * Passes the id and path straight to the library's clear.
     */
    public static void clear(int downloadId, String path) {
        FileDownloader.getImpl().clear(downloadId, path);
    }

    public static void pauseDownload(int id) {
        FileDownloader.getImpl().pause(id);
    }

    /**
     * Allows one automatic retry and about 100 progress callbacks per task, which also limits how
     * many progress database writes the listener queues. The Wi-Fi-only preference is read once,
     * when the task is created.
     */
    public static void startDownload(String url, String path, String title) {
        FileDownloader.getImpl().create(url)
                .setPath(path)
                .setTag(TITLE_KEY, title)
                .setAutoRetryTimes(1)
                .setCallbackProgressTimes(100)
                .setListener(sDownloadListener)
                .setWifiRequired(PreferenceUtils.getOnlyWifiDownload())
                .start();
    }

    /**
     * Only acts on a task still held in FileDownloadList that has an origin. For any other id
     * nothing happens.
     */
    public static void destroyNotification(int id) {
        BaseDownloadTask.IRunningTask task = FileDownloadList.getImpl().get(id);
        if (task != null && task.getOrigin() != null) {
            sDownloadListener.destroyNotification(task.getOrigin());
        }
    }

}
