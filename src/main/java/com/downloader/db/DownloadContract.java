/*
 * Defines the schema of the download database: its name and version, the provider authority, and
 * one table description, DownloadTableInfo. DownloadTableInfo gives its table name, content URI
 * and column types to the TableInfo base through three overridden callbacks. DownloadDBDao builds
 * its selections from the column-name constants here and sends every call to CONTENT_URI.
 */
package com.downloader.db;

import android.net.Uri;

import com.common.base.TableInfo;

import java.util.Map;

/*----------- 
 * 下载数据库
 ----------*/
public class DownloadContract {
    public static final int DB_VERSION = 1;	
	public static final String DB_NAME = "DownloadTube";
	/**
	 * Forms the host part of CONTENT_URI below, so a provider that resolves these URIs has to
	 * answer to this authority.
	 */
	public static final String AUTHORITIES = "com.download.master.DownloadContentProvider";
	
	public static class DownloadTableInfo extends TableInfo
	{
		/**
		 * Column positions, numbered from 1 in the same order the columns are added in
		 * onInitColumnsMap; if a column is inserted or moved, renumber these and that method
		 * together.
		 */
		public static final int COLUMNINDEX_ID = 1;
		public static final int COLUMNINDEX_URL = 2;
		public static final int COLUMNINDEX_PATH = 3;
		public static final int COLUMNINDEX_NAME = 4;
		public static final int COLUMNINDEX_THUMBNAIL = 5;
		public static final int COLUMNINDEX_COMPLETE = 6;
		public static final int COLUMNINDEX_TOTAL = 7;
		public static final int COLUMNINDEX_NEW = 8;
		public static final int COLUMNINDEX_STATUS = 9;
		public static final int COLUMNINDEX_DETAIL_URL = 10;
		public static final int COLUMNINDEX_SPEED = 11;
		public static final int COLUMNINDEX_TYPE = 12;
		public static final int COLUMNINDEX_FORM = 13;

		public static final String TABLE_NAME 	= "Download";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITIES + "/" + TABLE_NAME);
		/**
		 * Column names; DownloadDBDao filters on download_id, download_new, download_status and
		 * download_detail_url.
		 */
		public static final String DOWNLOAD_ID = "download_id" ;
		public static final String DOWNLOAD_URL= "download_url";
		public static final String DOWNLOAD_PATH = "download_path";
		public static final String DOWNLOAD_NAME = "download_name";
		public static final String DOWNLOAD_THUMBNAIL = "download_thumbnail";
		public static final String DOWNLOAD_COMPLETE = "download_complete";
		public static final String DOWNLOAD_TOTAL = "download_total";
		public static final String DOWNLOAD_NEW = "download_new";
		public static final String DOWNLOAD_STATUS = "download_status";
		public static final String DOWNLOAD_DETAIL_URL = "download_detail_url";
		public static final String DOWNLOAD_SPEED = "download_speed";
		public static final String DOWNLOAD_TYPE = "download_type";
		public static final String DOWNLOAD_FORM = "download_form";

		@Override
		public String onTableName() 
		{
			return TABLE_NAME;
		}

		@Override
		public Uri onContentUri() 
		{
			return CONTENT_URI;
		}

		/**
		 * 定義表中字段名和字段類型 
		 */
		@Override
		public void onInitColumnsMap(Map<String, String> columnsMap) 
		{
			// Each column maps to an SQL type word: URLs, path, name and thumbnail are text, and
			// the remaining numeric fields are int.
			columnsMap.put(DOWNLOAD_ID, "int");
			columnsMap.put(DOWNLOAD_URL, "text");
			columnsMap.put(DOWNLOAD_PATH, "text");
			columnsMap.put(DOWNLOAD_NAME, "text");
			columnsMap.put(DOWNLOAD_THUMBNAIL, "text");
			columnsMap.put(DOWNLOAD_COMPLETE, "int");   
			columnsMap.put(DOWNLOAD_TOTAL, "int");
			columnsMap.put(DOWNLOAD_NEW, "int");
			columnsMap.put(DOWNLOAD_STATUS, "int");
			columnsMap.put(DOWNLOAD_DETAIL_URL, "text");
			columnsMap.put(DOWNLOAD_SPEED, "int");
			columnsMap.put(DOWNLOAD_TYPE, "int");
			columnsMap.put(DOWNLOAD_FORM, "int");
		}
	}
}
