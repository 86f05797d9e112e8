/*
 * Reads and writes download records through the ContentResolver at DownloadTableInfo.CONTENT_URI
 * and keeps no state of its own; each method takes a Context, and addDownloadTask checks for an
 * existing detail URL before it inserts. Rows become DownloadBean objects through
 * DownloadBean.cursorToDownloadBean, and beans become ContentValues through
 * DownloadBeanToContentValue. Each query closes its cursor in a finally block. The list getters
 * return null rather than an empty list when no row matches, so callers have to null-check.
 */
package com.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.downloader.bean.DownloadBean;
import com.downloader.db.DownloadContract.DownloadTableInfo;

import java.util.ArrayList;

public class DownloadDBDao {
	// 增加下載任務
	public static boolean addDownloadTask(Context context, DownloadBean download) {
		// Duplicates are found by detail URL, not by id: if a row with the same detailUrl already
		// exists, nothing is written and false is returned. The insert's returned URI is not
		// checked, so true only means an insert was issued.
		boolean isAdded = false;
	
		if (!DownloadDBDao.isExistDownloadBean(context, download.detailUrl)){
			
			context.getContentResolver().insert(
					DownloadContract.DownloadTableInfo.CONTENT_URI, DownloadBean.DownloadBeanToContentValue(download));
			isAdded = true;
		}
		
		return isAdded;
	}
	
	public static int getNewDownloadedCount(Context context) {
		int count = 0;
		// Counts rows flagged download_new = 1, written as a literal in the selection; a null
		// cursor leaves the count at 0.
		String where = DownloadTableInfo.DOWNLOAD_NEW + " = 1";
		Cursor cursor = context.getContentResolver().query(
				DownloadContract.DownloadTableInfo.CONTENT_URI, null, where,
				null, null);
		try {
			if (cursor != null) {
				count = cursor.getCount();
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
	
	// 等待队列
	public static ArrayList<DownloadBean> getAddDownloadQueue(Context context) {

		ArrayList<DownloadBean> result = null;
		// Matches rows whose status is STARTED or PROGRESS, each status bound as a string through
		// its own placeholder.
		String where = DownloadTableInfo.DOWNLOAD_STATUS + " = ? or " + DownloadTableInfo.DOWNLOAD_STATUS + " = ? ";
		String[] selectionArgs = { String.valueOf(DownloadBean.STARTED), String.valueOf(DownloadBean.PROGRESS)};
		Cursor cursor = context.getContentResolver().query(DownloadTableInfo.CONTENT_URI, null, where, selectionArgs, null);
		try
		{
            if (cursor != null && cursor.getCount() >0) 
            {
            	result = new ArrayList<DownloadBean>();
                while (cursor.moveToNext())
                {
                	DownloadBean download = DownloadBean.cursorToDownloadBean(cursor);
                    result.add(download);
                }
                
            }
            // Returned from inside try so that finally still closes the cursor after the beans are
            // built; the result is null when nothing matched.
            return result;
		}
        finally
        {
            if (cursor != null)
                cursor.close();
        }		
		
	}
	
	// 给定ID,判断下载表中是否已经存在此条数据
	public static boolean isExistDownloadTask(Context context, int id)
	{
		// Loads and converts the whole row only to test whether it exists; the int id widens to
		// the long parameter of getDownloadBeanByID.
		DownloadBean download = DownloadDBDao.getDownloadBeanByID(context, id);
		if (download != null)
			return true;
		return false;
	}
	
	// 获取所有正在下载的数量
	public static int getAllDownloadingCount(Context context)
	{
		// Counts through getAllDownloading2, so COMPLETED and INVALID_STATUS rows are left out; a
		// null list counts as 0.
		ArrayList<DownloadBean> list = getAllDownloading2(context);
		
		return (list!=null?list.size():0);
	}
	
	/**
	 * Returns every row whose status is not COMPLETED, including the INVALID_STATUS rows that
	 * getAllDownloading2 drops; a null context returns null before any query runs.
	 */
	public static ArrayList<DownloadBean> getAllDownloading(Context context)
	{
		if(context == null)
		{
			return null;
		}
		
		String where = DownloadTableInfo.DOWNLOAD_STATUS + " != ? " ;
		String[] selectionArgs = { String.valueOf(DownloadBean.COMPLETED)};
		Cursor cursor = context.getContentResolver().query(DownloadTableInfo.CONTENT_URI, null, where, selectionArgs, null);
		try
		{
            if (cursor != null && cursor.getCount() >0) 
            {
            	ArrayList<DownloadBean> list = new ArrayList<DownloadBean>();
                while (cursor.moveToNext())
                {
                	DownloadBean download = DownloadBean.cursorToDownloadBean(cursor);
                	list.add(download);
                }
                return list;
            }
            return null;
		}
        finally
        {
            if (cursor != null)
                cursor.close();
        }	

	}
	
	/**
	 * Like getAllDownloading but with a second status excluded: given rows in STARTED, COMPLETED
	 * and INVALID_STATUS, only the STARTED row comes back.
	 */
	public static ArrayList<DownloadBean> getAllDownloading2(Context context) {
		ArrayList<DownloadBean> res = null;
		String where = DownloadTableInfo.DOWNLOAD_STATUS + " != ? and " + DownloadTableInfo.DOWNLOAD_STATUS + " != ? " ;
		String[] selectionArgs = { String.valueOf(DownloadBean.COMPLETED), String.valueOf(DownloadBean.INVALID_STATUS) };
		Cursor cursor = context.getContentResolver().query(DownloadTableInfo.CONTENT_URI, null/* 查询所有字段 */, where/* 查询条件 */, selectionArgs, null);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				res = new ArrayList<DownloadBean>();
				while (cursor.moveToNext()) {
					DownloadBean downloadInfo = DownloadBean.cursorToDownloadBean(cursor);
					res.add(downloadInfo);
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return res;
	}
	
	// 查询所以下载完成的
	public static ArrayList<DownloadBean> getAllDownloaded(Context context)
	{
		ArrayList<DownloadBean> result = null;
		// Matches only rows whose status equals COMPLETED, the complement of getAllDownloading's
		// filter.
		String where = DownloadTableInfo.DOWNLOAD_STATUS + " = ? ";
		String[] selectionArgs = { String.valueOf(DownloadBean.COMPLETED)};
		Cursor cursor = context.getContentResolver().query(DownloadTableInfo.CONTENT_URI, null, where, selectionArgs, null);
		try
		{
            if (cursor != null && cursor.getCount() >0) 
            {
            	result = new ArrayList<DownloadBean>();
                while (cursor.moveToNext())
                {
                	DownloadBean download = DownloadBean.cursorToDownloadBean(cursor);
                    result.add(download);
                }
                
            }
            return result;
		}
        finally
        {
            if (cursor != null)
                cursor.close();
        }			
	}

	// 更新下载表中的数据
	public static void updateDownloadTask(Context context, DownloadBean download) {

		// Rewrites the row whose download_id equals download.id with the values
		// DownloadBeanToContentValue builds from the whole bean. Use the ContentValues overload to
		// change only some columns.
		String where = DownloadTableInfo.DOWNLOAD_ID + " = ? ";
		String[] selectionArgs = { String.valueOf(download.id) };
		context.getContentResolver().update(
				DownloadContract.DownloadTableInfo.CONTENT_URI,
				DownloadBean.DownloadBeanToContentValue(download), where,selectionArgs);	
	}
	
	// 更新ContentValues
	public static void updateDownloadTask(Context context, ContentValues value, int id)
	{
		// Partial update: only the keys present in value change, in the row whose download_id
		// equals id.
		String where = DownloadTableInfo.DOWNLOAD_ID + " = ? ";
		String[] selectionArgs = { String.valueOf(id) };
		context.getContentResolver().update(
				DownloadContract.DownloadTableInfo.CONTENT_URI,
				value, where,selectionArgs);			
	}
	
	// 通过ID移除下载任务
	public static void removeDownloadByID(Context context, long id)
	{
		// Deletes by download_id, with the long id bound as its decimal string.
		String where = DownloadTableInfo.DOWNLOAD_ID + " = ? ";
		String[] selectionArgs = { String.valueOf(id) };		
		context.getContentResolver().delete(
				DownloadTableInfo.CONTENT_URI, where, selectionArgs);		
	}
	
	// 通过detailURL判断这个任务是否存在
	public static boolean isExistDownloadBean(Context context, String detailURL)
	{
		boolean res = false;
		String where = DownloadTableInfo.DOWNLOAD_DETAIL_URL + " = ? ";
		// Exact string match on download_detail_url; addDownloadTask relies on this query to
		// reject duplicates.
		String[] selectionArgs = { detailURL };
		Cursor cursor = context.getContentResolver().query(DownloadTableInfo.CONTENT_URI, null/* 查询所有字段 */, where/* 查询条件 */, selectionArgs, null);
		
		try {
			if (cursor != null && cursor.getCount() > 0) {
				res = true;
				cursor.moveToFirst();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return res;
	}
	
	// 通过ID获取下载任务
	public static DownloadBean getDownloadBeanByID(Context context, long id) {
		// If several rows share the id, only the first is converted; no match or a null cursor
		// gives null.
		DownloadBean res = null;
		String where = DownloadTableInfo.DOWNLOAD_ID + " = ? ";
		String[] selectionArgs = { String.valueOf(id) };
		Cursor cursor = context.getContentResolver().query(DownloadTableInfo.CONTENT_URI, null/* 查询所有字段 */, where/* 查询条件 */, selectionArgs, null);
		
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				res = DownloadBean.cursorToDownloadBean(cursor);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return res;
	}
}
