/*
 * Holds one download record and converts it between the forms the downloader uses: a parse result,
 * a database cursor row, ContentValues for writes, and a Parcel. A bean is built by
 * assignDownloadBean or cursorToDownloadBean, and assignFilePath then picks a writable target file
 * for it. The two builders that take a BaseDownloadTask write only progress columns (speed, id,
 * status and byte counts), while DownloadBeanToContentValue writes the whole record. writeToParcel
 * and the Parcel constructor must handle the fields in the same order.
 */
package com.downloader.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.common.util.LogUtils;
import com.downloader.db.DownloadContract.DownloadTableInfo;
import com.downloader.parse.DownloadParseResult;
import com.downloader.util.StoreUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;

public class DownloadBean implements Parcelable {
    /**
     * Status codes kept in the int field status; a byte widens without change, so status == PAUSED
     * compares -2 with -2.
     */
    public static final byte PENDING = 1;
    public static final byte CONNECTED = 2;
    public static final byte PROGRESS = 3;
    public static final byte BLOCKCOMPLETE = 4;
    public static final byte RETRY = 5;
    public static final byte COMPLETED = -3;
    public static final byte ERROR = -1;
    public static final byte STARTED = 6;
    public static final byte INVALID_STATUS = 0;
    public static final byte PAUSED = -2;
    public static final byte WARN = -4;

    /**
     * Values that dowloadType may hold; assignDownloadBean copies dowloadType from the source's
     * videoType.
     */
    public static final int VIDEO_TYPE = 0;
    public static final int AUDIO_TYPE = 1;

    public String name;
    public String filePath;
    public String url;
    public String thumbnailUrl;
    public String detailUrl;
    public int from;
    public int speed;
    public int dowloadType;
    public int id;

    /**
     * Stays INVALID_STATUS (0) until a cursor row or a Parcel supplies a value.
     */
    public int status = INVALID_STATUS;
    /**
     * Byte counts are longs here, but the task-based builders below store int values in the same
     * columns.
     */
    public long complete;
    public long total;
    public boolean isNew;

    public DownloadBean() {

    }

    /**
     * Copies only metadata and the chosen source's url and type; filePath, id, status and the
     * counters keep their defaults, so assignFilePath must succeed before the bean has a target
     * file.
     */
    public static DownloadBean assignDownloadBean(DownloadParseResult parseResult, DownloadParseResult.DownloadSource downloadSource) {
        DownloadBean downloadBean = new DownloadBean();
        downloadBean.name = parseResult.title;
        downloadBean.thumbnailUrl = parseResult.imgUrl;
        downloadBean.from = parseResult.from;
        downloadBean.detailUrl = parseResult.detailUrl;
        downloadBean.url = downloadSource.url;
        downloadBean.dowloadType = downloadSource.videoType;
        return downloadBean;
    }


    /**
     * The file name is the current time in milliseconds, e.g. a directory plus 123456789 gives
     * dir/123456789.mp4, so two calls in the same millisecond produce the same path. On failure it
     * returns false and leaves filePath as it was.
     */
    public boolean assignFilePath(Context context) {
        File dir = StoreUtil.getDownloadStorePath(context);
        if (dir != null && dir.exists() && dir.canRead() && dir.canWrite()) {
            filePath = dir.getPath() + File.separator + System.currentTimeMillis() + ".mp4";
            LogUtils.v("assignFilePath filePath " + filePath);
            return true;
        } else {
            LogUtils.e("assignFilePath not exists canRead canWrite !!!");
        }
        return false;
    }

    /**
     * Byte counts come from the task's small-file getters, so this map suits an update of an
     * existing row rather than an insert.
     */
    public static ContentValues DownloadTaskToContentValues(BaseDownloadTask downloadTask) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("download_speed", downloadTask.getSpeed());
        contentValues.put("download_id", downloadTask.getId());
        contentValues.put("download_status", downloadTask.getStatus());
        contentValues.put("download_total", downloadTask.getSmallFileTotalBytes());
        contentValues.put("download_complete", downloadTask.getSmallFileSoFarBytes());
        return contentValues;
    }

    /**
     * Same progress columns, but the caller supplies the total and so-far byte counts instead of
     * reading them from the task.
     */
    public static ContentValues DownloadTaskToContentValues(BaseDownloadTask downloadTask, int totalBytes, int sofarBytes) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("download_speed", downloadTask.getSpeed());
        contentValues.put("download_id", downloadTask.getId());
        contentValues.put("download_status", downloadTask.getStatus());
        contentValues.put("download_total", totalBytes);
        contentValues.put("download_complete", sofarBytes);
        return contentValues;
    }

    /**
     * Columns are read by fixed index, so the cursor's projection must match the DownloadTableInfo
     * index order or fields get swapped or fail to read.
     */
    public static DownloadBean cursorToDownloadBean(Cursor cursor) {
        DownloadBean downloadBean = new DownloadBean();
        downloadBean.name = cursor.getString(DownloadTableInfo.COLUMNINDEX_NAME);
        downloadBean.filePath = cursor.getString(DownloadTableInfo.COLUMNINDEX_PATH);
        downloadBean.url = cursor.getString(DownloadTableInfo.COLUMNINDEX_URL);
        downloadBean.status = cursor.getInt(DownloadTableInfo.COLUMNINDEX_STATUS);
        downloadBean.complete = cursor.getLong(DownloadTableInfo.COLUMNINDEX_COMPLETE);
        downloadBean.total = cursor.getLong(DownloadTableInfo.COLUMNINDEX_TOTAL);
        // Only a stored 1 maps to true; 0, 2 or any other value reads as false.
        downloadBean.isNew = 1 == cursor.getInt(DownloadTableInfo.COLUMNINDEX_NEW);
        downloadBean.thumbnailUrl = cursor.getString(DownloadTableInfo.COLUMNINDEX_THUMBNAIL);
        downloadBean.id = cursor.getInt(DownloadTableInfo.COLUMNINDEX_ID);
        downloadBean.detailUrl = cursor.getString(DownloadTableInfo.COLUMNINDEX_DETAIL_URL);
        downloadBean.speed = cursor.getInt(DownloadTableInfo.COLUMNINDEX_SPEED);
        downloadBean.dowloadType = cursor.getInt(DownloadTableInfo.COLUMNINDEX_TYPE);
        downloadBean.from = cursor.getInt(DownloadTableInfo.COLUMNINDEX_FORM);
        return downloadBean;
    }

    /**
     * Null or empty strings and an id of 0 are left out, so an update keeps those existing
     * columns. Numeric fields are always written, so a bean with total 0 overwrites a stored
     * total.
     */
    public static ContentValues DownloadBeanToContentValue(DownloadBean downloadBean) {
        ContentValues contentValues = new ContentValues();
        if (!TextUtils.isEmpty(downloadBean.name)) {
            contentValues.put("download_name", downloadBean.name);
        }
        if (downloadBean.id != 0) {
            contentValues.put("download_id", downloadBean.id);
        }
        // The flag is stored as 1 or 0, matching the check in cursorToDownloadBean.
        contentValues.put("download_new", downloadBean.isNew ? 1 : 0);
        if (!TextUtils.isEmpty(downloadBean.filePath)) {
            contentValues.put("download_path", downloadBean.filePath);
        }
        if (!TextUtils.isEmpty(downloadBean.thumbnailUrl)) {
            contentValues.put("download_thumbnail", downloadBean.thumbnailUrl);
        }
        contentValues.put("download_total", downloadBean.total);
        contentValues.put("download_complete", downloadBean.complete);
        if (!TextUtils.isEmpty(downloadBean.url)) {
            contentValues.put("download_url", downloadBean.url);
        }
        contentValues.put("download_status", downloadBean.status);
        if (!TextUtils.isEmpty(downloadBean.detailUrl)) {
            contentValues.put("download_detail_url", downloadBean.detailUrl);
        }
        contentValues.put("download_speed", downloadBean.speed);
        contentValues.put("download_type", downloadBean.dowloadType);
        contentValues.put("download_form", downloadBean.from);
        return contentValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly, since Parcel reads values back by
        // position.
        dest.writeString(this.name);
        dest.writeString(this.filePath);
        dest.writeString(this.url);
        dest.writeInt(this.status);
        dest.writeLong(this.complete);
        dest.writeLong(this.total);
        // Parcel has no plain boolean write here, so the flag travels as a byte 1 or 0.
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeInt(this.id);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.detailUrl);
        dest.writeInt(this.speed);
        dest.writeInt(this.dowloadType);
        dest.writeInt(this.from);
    }

    /**
     * Reads each value in the same order writeToParcel wrote it; adding a field means changing
     * both methods together.
     */
    protected DownloadBean(Parcel in) {
        this.name = in.readString();
        this.filePath = in.readString();
        this.url = in.readString();
        this.status = in.readInt();
        this.complete = in.readLong();
        this.total = in.readLong();
        this.isNew = in.readByte() != 0;
        this.id = in.readInt();
        this.thumbnailUrl = in.readString();
        this.detailUrl = in.readString();
        this.speed = in.readInt();
        this.dowloadType = in.readInt();
        this.from = in.readInt();
    }

    /**
     * Android's Parcelable mechanism uses this static CREATOR to rebuild beans and arrays of beans
     * from a Parcel.
     */
    public static final Creator<DownloadBean> CREATOR = new Creator<DownloadBean>() {
        @Override
        public DownloadBean createFromParcel(Parcel source) {
            return new DownloadBean(source);
        }

        @Override
        public DownloadBean[] newArray(int size) {
            return new DownloadBean[size];
        }
    };
}
