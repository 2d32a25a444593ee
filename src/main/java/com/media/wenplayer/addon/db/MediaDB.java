/*
 * Stores a media player's local data in one SQLite database: sites per user, downloaded files per
 * user, play history, playback logs with a sent flag, and subtitles per file and language. Callers
 * get the shared MediaDB through getInstanceDB, whose constructor opens a single connection
 * through the nested DatabaseHelper. That helper creates the five tables on a new file, and it
 * drops and recreates all of them whenever the stored version differs from DB_VERSION. Each public
 * method builds its SQL from the column-name constants, and most of them catch exceptions and fall
 * back to null, false, 0 or an empty list. File lookups also attach DRM details when APIs reports
 * the stored stream path as an encrypted private file.
 */
package com.media.wenplayer.addon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.media.wenplayer.addon.obj.FileInfo;
import com.media.wenplayer.addon.obj.PlayFileInfo;
import com.media.wenplayer.addon.obj.SiteInfo;
import com.media.wenplayer.container.inter.Subtitle;
import com.media.wenplayer.drmac.api.PlayLog;
import com.media.wenplayer.ofdrmlibs.APIs;
import com.media.wenplayer.util.RyudUtils;
import com.media.wenplayer.util.WNApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every instance method is synchronized on the instance, so calls through the shared instance run
 * one at a time against mdb.
 */
public class MediaDB {
	public static final String TAG = "MediaDB";
	
	/**
	 * Changing DB_VERSION makes getWritableDatabase run onUpgrade on the next open, which drops
	 * and recreates every table, so all stored rows are lost.
	 */
	public static final String DB_NAME = "weanplayer_media.db";
	public static final int DB_VERSION = 2;
	
	public static final int CHUCK_SIZE = 50;
	
	/**
	 * Stays null until the first getInstanceDB call fills it.
	 */
	public static MediaDB instanceDB          = null; // 유일하게 생성되는 인스턴스
	
	/**
	 * The one open connection, set once in the constructor from
	 * DatabaseHelper.getWritableDatabase; every query and write below goes through it.
	 */
	public SQLiteDatabase mdb;
	
	public static final String SITEINFO_TABLE_NAME = "site_info";
	/**
	 * Together with user_id this forms the site_info primary key, so a site can be stored once per
	 * user.
	 */
	public static final String SITEINFO_COLUMN_SITE_ID = "site_id";
	public static final String SITEINFO_COLUMN_USER_ID = "user_id";
	public static final String SITEINFO_COLUMN_SITE_NAME = "site_name";
	public static final String SITEINFO_COLUMN_SITE_IMG = "site_img";
	public static final String SITEINFO_COLUMN_MEDIA_HOST = "media_host";
	public static final String SITEINFO_COLUMN_DATE_TIME = "date_time";
	public static final String SITEINFO_COLUMN_RETURN_URL = "return_url";
	public static final String SITEINFO_COLUMN_CUST_DATA = "cust_data";
	
	public static final String FILEINFO_TABLE_NAME = "file_info";
	/**
	 * The value is used as the column name as it stands. The create statements use IF NOT EXISTS,
	 * so an existing database keeps its old column names unless DB_VERSION also changes.
	 */
	public static final String FILEINFO_COLUMN_FILE_ID = "fild_id";
	public static final String FILEINFO_COLUMN_FILE_NAME = "file_name";
	public static final String FILEINFO_COLUMN_FILE_SIZE = "file_size";
	public static final String FILEINFO_COLUMN_INSTANCE_ID = "instance_id";
	public static final String FILEINFO_COLUMN_PLAY_TIME = "play_time";
	public static final String FILEINFO_COLUMN_SETTSEQ = "settseq";
	public static final String FILEINFO_COLUMN_STREAM_URL = "stream_url";
	public static final String FILEINFO_COLUMN_THUMB_NAIL = "thumb_nail";
	public static final String FILEINFO_COLUMN_DOWNLOAD_DATE = "download_date";
	public static final String FILEINFO_COLUMN_ELEARNING_TIME = "elearning_time";
	public static final String FILEINFO_COLUMN_PLAY_COUNT = "play_count";
	public static final String FILEINFO_COLUMN_PLAY_COUNT_MAX = "play_count_max";
	/**
	 * getDrmFileInfoList skips rows where this value is 0.
	 */
	public static final String FILEINFO_COLUMN_FROM_DATE = "drm_from_date";
	public static final String FILEINFO_COLUMN_TO_DATE = "drm_to_date";
	public static final String FILEINFO_COLUMN_TYPE = "type";
	/**
	 * insertFileInfo stores 0 here and compFileInfo sets it to 1; every reader treats only the
	 * value 1 as true.
	 */
	public static final String FILEINFO_COLUMN_COMP = "comp";
	public static final String FILEINFO_COLUMN_USER_ID = "user_id";
	
	
	
	
	public static final String PLAYFILEINFO_TABLE_NAME = "play_file_info";
	/**
	 * play_file_info has no primary key, so several rows can share a file id, and getPlayFileInfo
	 * returns the first match.
	 */
	public static final String PLAYFILEINFO_COLUMN_FILE_ID = "p_file_id";
	public static final String PLAYFILEINFO_COLUMN_STREAM_TYPE = "stream_type";
	public static final String PLAYFILEINFO_COLUMN_PLAY_DATE = "play_date";
	public static final String PLAYFILEINFO_COLUMN_FILE_NAME = "play_file_name";
	public static final String PLAYFILEINFO_COLUMN_USER_ID = "p_user_id";
	
	public static final String PLAYLOG_TABLE_NAME = "play_log";
	/**
	 * SQLite fills this through AUTOINCREMENT and insertPlayLog never sets it;
	 * deletePlaySuccessLogs and updatePlaySuccessLogs find rows by it.
	 */
	public static final String PLAYLOG_SERIAL_NUMBER = "sn";
	public static final String PLAYLOG_USER_ID = "use_id";
	public static final String PLAYLOG_POSITION = "pos";
	public static final String PLAYLOG_DURATION = "dur";
	public static final String PLAYLOG_FILE_SEQ = "file_seq";
	public static final String PLAYLOG_INSTANCE_SEQ = "instance_seq";
	public static final String PLAYLOG_EVENT = "event";
	public static final String PLAYLOG_RESERVE1 = "reserve1";
	public static final String PLAYLOG_RESERVE2 = "reserve2";
	/**
	 * Written from the log's own value on insert and set to "Y" by updatePlaySuccessLogs.
	 */
	public static final String PLAYLOG_SEND_YN = "sendYn"; 
	
	public static final String SUBTITLE_TABLE_NAME = "subtitle";
	/**
	 * fileId plus lang is the subtitle primary key, so each file holds at most one subtitle per
	 * language.
	 */
	public static final String SUBTITLE_FILE_ID = "fileId";
	public static final String SUBTITLE_LANG = "lang";
	public static final String SUBTITLE_PATH = "path";
	public static final String SUBTITLE_NAME = "name";
	public static final String SUBTITLE_DOWNLOAD_DATE = "download_date";
	
	
	/**
	 * Holds the schema. The create methods build each table with CREATE TABLE IF NOT EXISTS, and
	 * the overridden getWritableDatabase decides whether to create or rebuild by comparing the
	 * stored version with DB_VERSION.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			// The name and version passed here serve only the superclass's own open path; the
			// overridden getWritableDatabase opens the file itself.
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The tables are created in the order of their references: site_info first, then
			// file_info, whose user_id references it, then play_file_info, which references
			// file_info.
			createSiteInfo(db);
			createFileInfo(db);
			createPlayFileInfo(db);
			createPlayLog(db);
			createSubtitle(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Rows are cleared first, then every table is dropped and recreated, so both an
			// upgrade and a downgrade discard all stored data. If any statement throws, for
			// example a drop on a table that is absent, the catch in getWritableDatabase skips
			// setTransactionSuccessful. The whole change then rolls back and the old version
			// stays, so the same path runs again on the next open.
			db.execSQL("delete from " + FILEINFO_TABLE_NAME);
			db.execSQL("delete from " + PLAYFILEINFO_TABLE_NAME);
			db.execSQL("delete from " + PLAYLOG_TABLE_NAME);
			db.execSQL("delete from " + SITEINFO_TABLE_NAME);
			db.execSQL("delete from " + SUBTITLE_TABLE_NAME);
			
			db.execSQL("drop table " + FILEINFO_TABLE_NAME);
			db.execSQL("drop table " + PLAYFILEINFO_TABLE_NAME);
			db.execSQL("drop table " + PLAYLOG_TABLE_NAME);
			db.execSQL("drop table " + SITEINFO_TABLE_NAME);
			db.execSQL("drop table " + SUBTITLE_TABLE_NAME);
			
			// Recreates the tables with the current definitions.
			onCreate(db);
		}

		/**
		 * One row per site and user; every column is TEXT, including date_time.
		 */
		public void createSiteInfo(SQLiteDatabase db) {
			db.execSQL(String.format(
					  "CREATE TABLE IF NOT EXISTS %s ( "
					+ "%s TEXT, "
					+ "%s TEXT, "
					+ "%s TEXT, "
					+ "%s TEXT, "
					+ "%s TEXT, "
					+ "%s TEXT, "
					+ "%s TEXT, "
					+ "%s TEXT,  "
					+ "primary key(%s, %s));"
					, 
					SITEINFO_TABLE_NAME,
					SITEINFO_COLUMN_SITE_ID,
					SITEINFO_COLUMN_USER_ID,
					SITEINFO_COLUMN_SITE_NAME,
					SITEINFO_COLUMN_SITE_IMG,
					SITEINFO_COLUMN_MEDIA_HOST,
					SITEINFO_COLUMN_DATE_TIME,
					SITEINFO_COLUMN_RETURN_URL,
					SITEINFO_COLUMN_CUST_DATA,
					SITEINFO_COLUMN_SITE_ID,
					SITEINFO_COLUMN_USER_ID
			));
		}
		
		/**
		 * Seventeen columns with a composite key of file id and user id, so the same file can be
		 * stored once for each user. Columns declared LONG get NUMERIC affinity in SQLite, because
		 * the type name contains none of INT, CHAR, TEXT, BLOB or REAL.
		 */
		public void createFileInfo(SQLiteDatabase db) {
			// The last column, user_id, references site_info(user_id) with on delete cascade.
			// SQLite applies such actions only on connections that have foreign-key enforcement
			// turned on.
			db.execSQL(String.format(
					  "CREATE TABLE IF NOT EXISTS %s ( "
					+ "%s TEXT, "
					+ "%s TEXT, "
					+ "%s LONG, "
					+ "%s TEXT, "
					+ "%s LONG, "
					+ "%s TEXT, "
					+ "%s TEXT, "
					+ "%s TEXT, "
					+ "%s LONG, "
					+ "%s LONG, "
					+ "%s INTEGER, "
					+ "%s INTEGER, "
					+ "%s LONG, "
					+ "%s LONG, "
					+ "%s INTEGER, "
					+ " %s INTEGER, "
					+ " %s TEXT "
					+ " references %s(%s) on delete cascade"
					+ ", primary key(%s, %s));"
					, 
					FILEINFO_TABLE_NAME,
					FILEINFO_COLUMN_FILE_ID,
					FILEINFO_COLUMN_FILE_NAME,
					FILEINFO_COLUMN_FILE_SIZE,
					FILEINFO_COLUMN_INSTANCE_ID,
					FILEINFO_COLUMN_PLAY_TIME,
					FILEINFO_COLUMN_SETTSEQ,
					FILEINFO_COLUMN_STREAM_URL,
					FILEINFO_COLUMN_THUMB_NAIL,
					FILEINFO_COLUMN_DOWNLOAD_DATE,
					FILEINFO_COLUMN_ELEARNING_TIME,
					FILEINFO_COLUMN_PLAY_COUNT,
					FILEINFO_COLUMN_PLAY_COUNT_MAX,
					FILEINFO_COLUMN_FROM_DATE,
					FILEINFO_COLUMN_TO_DATE,
					FILEINFO_COLUMN_TYPE,
					FILEINFO_COLUMN_COMP,
					FILEINFO_COLUMN_USER_ID,
					SITEINFO_TABLE_NAME,
					SITEINFO_COLUMN_USER_ID,
					FILEINFO_COLUMN_FILE_ID,
					FILEINFO_COLUMN_USER_ID
			));
			
		}
		
		/**
		 * Both the file id and the user id columns reference file_info columns with delete
		 * cascade. With no primary key, repeated inserts for the same file add new rows.
		 */
		public void createPlayFileInfo(SQLiteDatabase db) {
			db.execSQL(String.format(
						"CREATE TABLE IF NOT EXISTS %s ( "
						+ "%s TEXT "
						+ " references %s(%s) on delete cascade,"
						+ " %s TEXT"
						+ " references %s(%s) on delete cascade,"
						+ " %s INTEGER, "
						+ "%s TEXT, "
						+ "%s TEXT);"
						,
						PLAYFILEINFO_TABLE_NAME,
						PLAYFILEINFO_COLUMN_FILE_ID,
						FILEINFO_TABLE_NAME,
						FILEINFO_COLUMN_FILE_ID,
						PLAYFILEINFO_COLUMN_USER_ID,
						FILEINFO_TABLE_NAME,
						FILEINFO_COLUMN_USER_ID,
						PLAYFILEINFO_COLUMN_STREAM_TYPE,
						PLAYFILEINFO_COLUMN_PLAY_DATE,
						PLAYFILEINFO_COLUMN_FILE_NAME
					));
		}
		
		/**
		 * sn is an AUTOINCREMENT integer key. Every other field, including position and duration,
		 * is TEXT, matching the String values selectPlayLog passes to the PlayLog setters.
		 */
		public void createPlayLog(SQLiteDatabase db) {
			db.execSQL(String.format(
					"CREATE TABLE IF NOT EXISTS %s ( "
					+ "%s INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ " %s TEXT, "
					+ " %s TEXT, "
					+ " %s TEXT, "
					+ " %s TEXT, "
					+ " %s TEXT, "
					+ " %s TEXT, "
					+ " %s TEXT, "
					+ " %s TEXT, "
					+ " %s TEXT "
					+ ")"
					,
					PLAYLOG_TABLE_NAME,
					PLAYLOG_SERIAL_NUMBER,
					PLAYLOG_USER_ID,
					PLAYLOG_POSITION,
					PLAYLOG_DURATION,
					PLAYLOG_FILE_SEQ,
					PLAYLOG_INSTANCE_SEQ,
					PLAYLOG_EVENT,
					PLAYLOG_RESERVE1,
					PLAYLOG_RESERVE2,
					PLAYLOG_SEND_YN
			));
		}
		
		/**
		 * download_date is the only non-text column, and only the update branch of
		 * insertOrUpdateSubtitle fills it.
		 */
		public void createSubtitle(SQLiteDatabase db) {
			
			db.execSQL(String.format(
					"CREATE TABLE IF NOT EXISTS %s ( "
							+ "%s TEXT, "
							+ " %s TEXT, "
							+ " %s TEXT, "
							+ " %s TEXT, "
							+ " %s LONG, "
							+ " primary key(%s, %s))"
							,
					SUBTITLE_TABLE_NAME,
					SUBTITLE_FILE_ID,
					SUBTITLE_LANG,
					SUBTITLE_PATH,
					SUBTITLE_NAME,
					SUBTITLE_DOWNLOAD_DATE,
					SUBTITLE_FILE_ID,
					SUBTITLE_LANG
			));
			
		}
		
		/**
		 * Replaces SQLiteOpenHelper's own open. It opens the file under the application context's
		 * database directory and then applies the version rule itself: a stored version of 0 means
		 * a new file, so the tables are created, and any other mismatch, higher or lower, goes to
		 * onUpgrade. Both run inside one transaction that also holds setVersion, so the stored
		 * version changes only if the schema work commits.
		 */
		@Override
		public SQLiteDatabase getWritableDatabase() {
			SQLiteDatabase db = null;
			try {
				File dbPath = WNApplication.getAppContext().getDatabasePath(DB_NAME);
				String absPath = dbPath.getAbsolutePath();
				boolean isExists = dbPath.exists();
				if (!isExists) {
					// make sure the parent directory of the database file exists
					int endIndex = absPath.length() - DB_NAME.length() + 1;
					String tmpPath = absPath.substring(0, endIndex);
					File dirPath = new File(tmpPath);
					dirPath.mkdirs();
				}
				// openOrCreateDatabase creates the file when it is absent, so a first run reaches
				// the version check with version 0.
				db = SQLiteDatabase.openOrCreateDatabase(WNApplication.getAppContext().getDatabasePath(DB_NAME), null);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			int oldVer = db.getVersion();
			int newVer = DB_VERSION;
			// Example: a file at version 1 with DB_VERSION 2 gets every table dropped and
			// recreated and is then stamped 2; a file at version 2 skips this block.
			if (oldVer != newVer) {
				db.beginTransaction();
				try {
					if (oldVer == 0) {
						onCreate(db);
					} else {
						onUpgrade(db, oldVer, newVer);
					}
					db.setVersion(newVer);
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
			return db;
		}
	}
	
	/**
	 * Opens the connection at construction time; only the database returned by the helper is kept,
	 * not the helper itself.
	 */
	public MediaDB(Context context) {
		DatabaseHelper helper = new DatabaseHelper(context);
		this.mdb = helper.getWritableDatabase();
	}
	
	/**
	 * Class-level synchronization lets only one thread run the null check and the construction, so
	 * concurrent first calls still build a single instance. It uses WNApplication's application
	 * context, which must be available before the first call.
	 */
	public static synchronized MediaDB getInstanceDB() {
		if (instanceDB == null) {
			instanceDB = new MediaDB(WNApplication.getAppContext());
		}
		return instanceDB;
	}
	
	
	
	/**
	 * Adds a file row only when hasFileInfo finds no row for this file id and user id. Returns the
	 * new row id from insert, -1 if insert reports failure, and 0 when the row already exists or
	 * an exception is caught.
	 */
	public synchronized long insertFileInfo(FileInfo info) {
		long index = 0;
		try {
			
			if (hasFileInfo(info.getFileId(), info.getUserId()) == false) {
				ContentValues values = new ContentValues();
				values.put(FILEINFO_COLUMN_FILE_ID, info.getFileId());
				values.put(FILEINFO_COLUMN_FILE_NAME, info.getFileName());
				values.put(FILEINFO_COLUMN_FILE_SIZE, info.getFileSize());
				values.put(FILEINFO_COLUMN_INSTANCE_ID, info.getInstanceId());
				values.put(FILEINFO_COLUMN_PLAY_TIME, info.getPlaytime());
				values.put(FILEINFO_COLUMN_SETTSEQ, info.getSettSeq());
				values.put(FILEINFO_COLUMN_STREAM_URL, info.getStreamUrl());
				values.put(FILEINFO_COLUMN_THUMB_NAIL, info.getThumbnail());
				values.put(FILEINFO_COLUMN_DOWNLOAD_DATE, info.getDownloadDate());
				values.put(FILEINFO_COLUMN_ELEARNING_TIME, info.getElearningTime());
				values.put(FILEINFO_COLUMN_PLAY_COUNT, info.getPlayCnt());
				values.put(FILEINFO_COLUMN_PLAY_COUNT_MAX, info.getMaxPlayCnt());
				values.put(FILEINFO_COLUMN_FROM_DATE, info.getFromDate());
				values.put(FILEINFO_COLUMN_TO_DATE, info.getToDate());
				values.put(FILEINFO_COLUMN_TYPE, info.getType());
				// Every new entry starts with comp 0; compFileInfo later sets it to 1.
				values.put(FILEINFO_COLUMN_COMP, 0);
				values.put(FILEINFO_COLUMN_USER_ID, info.getUserId());
				
				// The "NULL" argument names the null-column hack, which SQLite uses only when
				// values is empty; values always holds entries here.
				index = this.mdb.insert(FILEINFO_TABLE_NAME, "NULL", values); 				
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return index;
		
	}
	
	public synchronized void updateFileInfo(FileInfo info) {
		try {
			ContentValues values = new ContentValues();
			values.put(FILEINFO_COLUMN_ELEARNING_TIME, info.getElearningTime());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * True when at least one row matches both ids. Any exception while querying is printed and
	 * reported as false, and insertFileInfo then attempts the insert.
	 */
	public synchronized boolean hasFileInfo(String fileId, String userId) {
		
			try {
				String sql = String.format("select * from %s where %s = ? and %s = ?", FILEINFO_TABLE_NAME, FILEINFO_COLUMN_FILE_ID, FILEINFO_COLUMN_USER_ID);
				Cursor cursor = mdb.rawQuery(sql, new String[] {fileId, userId});
				try {
					if (cursor.getCount() != 0) {
						return true;
					}
				} finally {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		return false;
	}
	
	
	/**
	 * Sets comp to 1 on the row for this file id and user id. When no row matches, nothing changes
	 * and no error is raised.
	 */
	public synchronized void compFileInfo(String fileId, String user_id) {
		try {
			String whereClause = String.format("%s = ? and %s = ?", FILEINFO_COLUMN_FILE_ID, FILEINFO_COLUMN_USER_ID);
			
			ContentValues values = new ContentValues();
			values.put(FILEINFO_COLUMN_COMP, 1);
			
			this.mdb.update(FILEINFO_TABLE_NAME, values, whereClause, new String[] {fileId, user_id});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads only the first matching row. Returns false when there is no row, when comp is not 1,
	 * or when the query throws.
	 */
	public synchronized boolean isCompFileInfo(String fileId, String user_id) {
		boolean ret = false;
		try {
			String sql = String.format("select * from %s where %s = ? and %s = ?", FILEINFO_TABLE_NAME, FILEINFO_COLUMN_FILE_ID, FILEINFO_COLUMN_USER_ID);
			Cursor cursor = mdb.rawQuery(sql, new String[] {fileId, user_id});
			try {
				if (cursor.moveToFirst()) {
					if (1 == cursor.getInt(cursor.getColumnIndex(FILEINFO_COLUMN_COMP))) {
						ret = true;
					}
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	
	
	
	
	/**
	 * Maps the single row for one file and user into a FileInfo; the composite key lets at most
	 * one row match. Returns null when there is no row or when anything throws, including inside
	 * the DRM lookup.
	 */
	public synchronized FileInfo getFileInfo(String fileId, String userId) {
		FileInfo fileInfo = null;
		try {
			String sql = String.format("select * from %s where %s = ? and %s = ?", FILEINFO_TABLE_NAME, FILEINFO_COLUMN_FILE_ID, FILEINFO_COLUMN_USER_ID);
			Cursor cursor = this.mdb.rawQuery(sql, new String[] {fileId, userId});
			try {
				if (cursor.moveToFirst()) {
					fileInfo = new FileInfo();
					fileInfo.setFileId(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_FILE_ID)));
					fileInfo.setFileName(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_FILE_NAME)));
					fileInfo.setFileSize(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_FILE_SIZE)));
					fileInfo.setInstanceId(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_INSTANCE_ID)));
					fileInfo.setPlaytime(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_PLAY_TIME)));
					fileInfo.setSettSeq(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_SETTSEQ)));
					fileInfo.setStreamUrl(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_STREAM_URL)));
					fileInfo.setThumbnail(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_THUMB_NAIL)));
					fileInfo.setDownloadDate(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_DOWNLOAD_DATE)));
					fileInfo.setElearningTime(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_ELEARNING_TIME)));
					fileInfo.setPlayCnt(cursor.getInt(cursor.getColumnIndex(FILEINFO_COLUMN_PLAY_COUNT)));
					fileInfo.setMaxPlayCnt(cursor.getInt(cursor.getColumnIndex(FILEINFO_COLUMN_PLAY_COUNT_MAX)));
					fileInfo.setFromDate(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_FROM_DATE)));
					fileInfo.setToDate(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_TO_DATE)));
					fileInfo.setType(cursor.getInt(cursor.getColumnIndex(FILEINFO_COLUMN_TYPE)));
					if ( 1 == cursor.getInt(cursor.getColumnIndex(FILEINFO_COLUMN_COMP))) {
						fileInfo.setComp(true);
					} else {
						fileInfo.setComp(false);
					}
					fileInfo.setUserId(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_USER_ID)));
					// 현재 DRM 파일인 경우.
					if (APIs.IsEncPrivateFile(fileInfo.getStreamUrl())) {
						// DRM details come from the stored stream path together with the row's
						// user id and the device id, and are attached to the returned object.
						fileInfo.setDrmInfo(APIs.GetDRMInfo(fileInfo.getStreamUrl(), fileInfo.getUserId(), RyudUtils.getDeviceId()));
					}
				}
			} finally {
				cursor.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return fileInfo;
	}
	

	/**
	 * Looks up by file id alone. Because the key is file id plus user id, several users' rows can
	 * match; only the first row the cursor returns is mapped, and no order clause decides which
	 * one that is.
	 */
	public synchronized FileInfo getFileInfo(String fild_id) {
		FileInfo fileInfo = null;
		try {
			String sql = String.format("select * from %s where %s = ?", FILEINFO_TABLE_NAME, FILEINFO_COLUMN_FILE_ID);
			Cursor cursor = this.mdb.rawQuery(sql, new String[] {fild_id});
			try {
				if (cursor.moveToFirst()) {
					fileInfo = new FileInfo();
					fileInfo.setFileId(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_FILE_ID)));
					fileInfo.setFileName(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_FILE_NAME)));
					fileInfo.setFileSize(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_FILE_SIZE)));
					fileInfo.setInstanceId(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_INSTANCE_ID)));
					fileInfo.setPlaytime(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_PLAY_TIME)));
					fileInfo.setSettSeq(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_SETTSEQ)));
					fileInfo.setStreamUrl(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_STREAM_URL)));
					fileInfo.setThumbnail(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_THUMB_NAIL)));
					fileInfo.setDownloadDate(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_DOWNLOAD_DATE)));
					fileInfo.setElearningTime(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_ELEARNING_TIME)));
					fileInfo.setPlayCnt(cursor.getInt(cursor.getColumnIndex(FILEINFO_COLUMN_PLAY_COUNT)));
					fileInfo.setMaxPlayCnt(cursor.getInt(cursor.getColumnIndex(FILEINFO_COLUMN_PLAY_COUNT_MAX)));
					fileInfo.setFromDate(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_FROM_DATE)));
					fileInfo.setToDate(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_TO_DATE)));
					fileInfo.setType(cursor.getInt(cursor.getColumnIndex(FILEINFO_COLUMN_TYPE)));
					fileInfo.setUserId(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_USER_ID)));
					if ( 1 == cursor.getInt(cursor.getColumnIndex(FILEINFO_COLUMN_COMP))) {
						fileInfo.setComp(true);
					} else {
						fileInfo.setComp(false);
					}
					// 현재 DRM 파일인 경우.
					if (APIs.IsEncPrivateFile(fileInfo.getStreamUrl())) {
						fileInfo.setDrmInfo(APIs.GetDRMInfo(fileInfo.getStreamUrl(), fileInfo.getUserId(), RyudUtils.getDeviceId()));
					}
				}
			} finally {
				cursor.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return fileInfo;
	}

	
	/**
	 * Removes this file's rows for every user.
	 */
	public synchronized void deleteFileInfo(String fild_id) {
		try {
			this.mdb.delete(FILEINFO_TABLE_NAME, FILEINFO_COLUMN_FILE_ID + "=?", new String[] {fild_id});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Removes only the one row keyed by this file id and user id; getFileInfoList calls it for
	 * entries whose file is missing.
	 */
	public synchronized void deleteFileInfo(String file_id, String userId) {
		try {
			this.mdb.delete(FILEINFO_TABLE_NAME, FILEINFO_COLUMN_FILE_ID + "=? AND " + FILEINFO_COLUMN_USER_ID + "=?", new String[] {file_id, userId});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Scans all file rows and keeps those whose from date is nonzero. Unlike the other readers, it
	 * sets neither the comp flag nor DRM info, so both keep PlayFileInfo's defaults. Any exception
	 * discards the rows gathered so far and returns an empty list.
	 */
	public synchronized List<FileInfo> getDrmFileInfoList() {
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		try {
			String sql = String.format("select * from %s ", FILEINFO_TABLE_NAME);
			Cursor cursor = this.mdb.rawQuery(sql, new String[] {});
			try {
				if (cursor.getCount() != 0) {
					// The cursor starts before the first row, so moveToNext visits every row,
					// including the first.
					while (cursor.moveToNext()) {
						
						long from_date = cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_FROM_DATE));
						// Example: a row stored with from date 0 is skipped, and a row with a
						// nonzero from date is added.
						if (from_date == 0) continue;
						
						PlayFileInfo fileInfo = new PlayFileInfo();
						fileInfo.setFileId(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_FILE_ID)));
						fileInfo.setFileName(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_FILE_NAME)));
						fileInfo.setFileSize(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_FILE_SIZE)));
						fileInfo.setInstanceId(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_INSTANCE_ID)));
						fileInfo.setPlaytime(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_PLAY_TIME)));
						fileInfo.setSettSeq(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_SETTSEQ)));
						fileInfo.setStreamUrl(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_STREAM_URL)));
						fileInfo.setThumbnail(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_THUMB_NAIL)));
						fileInfo.setDownloadDate(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_DOWNLOAD_DATE)));
						fileInfo.setElearningTime(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_ELEARNING_TIME)));
						fileInfo.setPlayCnt(cursor.getInt(cursor.getColumnIndex(FILEINFO_COLUMN_PLAY_COUNT)));
						fileInfo.setMaxPlayCnt(cursor.getInt(cursor.getColumnIndex(FILEINFO_COLUMN_PLAY_COUNT_MAX)));
						fileInfo.setFromDate(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_FROM_DATE)));
						fileInfo.setToDate(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_TO_DATE)));
						fileInfo.setType(cursor.getInt(cursor.getColumnIndex(FILEINFO_COLUMN_TYPE)));
						fileInfo.setUserId(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_USER_ID)));
						list.add(fileInfo);
					}
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<FileInfo>();
		}
		
		return list;
	}
	
	/**
	 * Returns every file row whose stream path exists on disk, with comp and DRM info filled in,
	 * and deletes the row of any entry whose file is gone, so reading the list also prunes the
	 * table. An exception anywhere, such as a null stream path reaching new File, drops every
	 * entry collected and returns an empty list.
	 */
	public synchronized List<FileInfo> getFileInfoList() {
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		try {
			String sql = String.format("select * from %s ", FILEINFO_TABLE_NAME);
			Cursor cursor = this.mdb.rawQuery(sql, new String[] {});
			try {
				if (cursor.getCount() != 0) {
					while (cursor.moveToNext()) {
						PlayFileInfo fileInfo = new PlayFileInfo();
						fileInfo.setFileId(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_FILE_ID)));
						fileInfo.setFileName(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_FILE_NAME)));
						fileInfo.setFileSize(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_FILE_SIZE)));
						fileInfo.setInstanceId(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_INSTANCE_ID)));
						fileInfo.setPlaytime(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_PLAY_TIME)));
						fileInfo.setSettSeq(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_SETTSEQ)));
						fileInfo.setStreamUrl(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_STREAM_URL)));
						fileInfo.setThumbnail(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_THUMB_NAIL)));
						fileInfo.setDownloadDate(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_DOWNLOAD_DATE)));
						fileInfo.setElearningTime(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_ELEARNING_TIME)));
						fileInfo.setPlayCnt(cursor.getInt(cursor.getColumnIndex(FILEINFO_COLUMN_PLAY_COUNT)));
						fileInfo.setMaxPlayCnt(cursor.getInt(cursor.getColumnIndex(FILEINFO_COLUMN_PLAY_COUNT_MAX)));
						fileInfo.setFromDate(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_FROM_DATE)));
						fileInfo.setToDate(cursor.getLong(cursor.getColumnIndex(FILEINFO_COLUMN_TO_DATE)));
						fileInfo.setType(cursor.getInt(cursor.getColumnIndex(FILEINFO_COLUMN_TYPE)));
						fileInfo.setComp(cursor.getInt(cursor.getColumnIndex(FILEINFO_COLUMN_COMP)) == 1);
						fileInfo.setUserId(cursor.getString(cursor.getColumnIndex(FILEINFO_COLUMN_USER_ID)));
						// 현재 DRM 파일인 경우.
						if (APIs.IsEncPrivateFile(fileInfo.getStreamUrl())) {
							fileInfo.setDrmInfo(APIs.GetDRMInfo(fileInfo.getStreamUrl(), fileInfo.getUserId(), RyudUtils.getDeviceId()));
						}
						
						// entries whose downloaded file is gone are removed from the table
						File downFile = new File(fileInfo.getStreamUrl());
						if (downFile.exists()) {
							list.add(fileInfo);							
						} else {
							// This delete runs on the same connection while the cursor is still
							// open. It passes the row's own file id and user id, so only that
							// user's entry is removed.
							deleteFileInfo(fileInfo.getFileId(), fileInfo.getUserId());
						}
					}
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<FileInfo>();
		}
		
		return list;
	}

	
	/**
	 * Appends a play history row with no duplicate check; updatePlayFileInfo calls it when there
	 * is nothing to update.
	 */
	public synchronized void insertPlayFileInfo(PlayFileInfo fileInfo) {
		try {
			ContentValues values = new ContentValues();
			values.put(PLAYFILEINFO_COLUMN_FILE_ID, fileInfo.getFileId());
			values.put(PLAYFILEINFO_COLUMN_USER_ID, fileInfo.getUserId());
			values.put(PLAYFILEINFO_COLUMN_STREAM_TYPE, fileInfo.getStreamType());
			values.put(PLAYFILEINFO_COLUMN_PLAY_DATE, fileInfo.getPlayDate());
			values.put(PLAYFILEINFO_COLUMN_FILE_NAME, fileInfo.getFileName());
			
			this.mdb.insert(PLAYFILEINFO_TABLE_NAME, "NULL", values);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the whole play history for all users.
	 */
	public synchronized void deleteAllPlayFileInfo() {
		try {
			
			this.mdb.execSQL("delete from " + PLAYFILEINFO_TABLE_NAME);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Matches on file id and stream type only, regardless of user. streamType is bound as its
	 * decimal string, which SQLite converts to a number when comparing it with the INTEGER column.
	 */
	public synchronized PlayFileInfo getPlayFileInfo(String fileId, int streamType) {
		PlayFileInfo playFileInfo = null;
		try {
			String sql = String.format("select * from %s where %s = ? and %s = ?", PLAYFILEINFO_TABLE_NAME, PLAYFILEINFO_COLUMN_FILE_ID, PLAYFILEINFO_COLUMN_STREAM_TYPE);
			Cursor cursor = this.mdb.rawQuery(sql, new String[] {fileId, String.valueOf(streamType)});
			try {
				if (cursor.moveToFirst()) {
					playFileInfo = new PlayFileInfo();
					playFileInfo.setUserId(cursor.getString(cursor.getColumnIndex(PLAYFILEINFO_COLUMN_USER_ID)));
					playFileInfo.setFileId(cursor.getString(cursor.getColumnIndex(PLAYFILEINFO_COLUMN_FILE_ID)));
					playFileInfo.setStreamType(cursor.getInt(cursor.getColumnIndex(PLAYFILEINFO_COLUMN_STREAM_TYPE)));
					playFileInfo.setPlayDate(cursor.getLong(cursor.getColumnIndex(PLAYFILEINFO_COLUMN_PLAY_DATE)));
					playFileInfo.setFileName(cursor.getString(cursor.getColumnIndex(PLAYFILEINFO_COLUMN_FILE_NAME)));
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return playFileInfo;
	}
	
	
	/**
	 * Inserts when getPlayFileInfo finds no row for this file id and stream type; otherwise
	 * updates this user's rows for the file, and inserts when the user has none.
	 */
	public synchronized void updatePlayFileInfo(PlayFileInfo fileInfo) {
		try {
			
			PlayFileInfo compInfo = getPlayFileInfo(fileInfo.getFileId(), fileInfo.getStreamType());
			if (compInfo == null) {
				insertPlayFileInfo(fileInfo);
			} else {
				String whereClause = String.format("%s = ? and %s = ?", PLAYFILEINFO_COLUMN_USER_ID, PLAYFILEINFO_COLUMN_FILE_ID);
				
				ContentValues values = new ContentValues();
				values.put(PLAYFILEINFO_COLUMN_STREAM_TYPE, fileInfo.getStreamType());
				values.put(PLAYFILEINFO_COLUMN_PLAY_DATE, fileInfo.getPlayDate());
				
				// A row of another user matches nothing here: this user's play is then inserted.
				if (this.mdb.update(PLAYFILEINFO_TABLE_NAME, values, whereClause, new String[] {fileInfo.getUserId(), fileInfo.getFileId()}) == 0) {
					// Example: given a row for user u1, file A and stream 1, a call for u1, A,
					// stream 2 finds nothing in getPlayFileInfo and inserts a second row. A later
					// call for u1, A, stream 1 then updates both of u1's rows for A to stream 1
					// and the new play date.
					insertPlayFileInfo(fileInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns all users' history with the newest play date first. play_date is declared TEXT, so
	 * SQLite stores the long as text and sorts it as text; values with the same number of digits
	 * still come out in time order.
	 */
	public synchronized List<PlayFileInfo> getPlayFileInfoList() {
		ArrayList<PlayFileInfo> list;
		try {
			list = new ArrayList<PlayFileInfo>();
			String sql = String.format("select * from %s order by %s desc", PLAYFILEINFO_TABLE_NAME, PLAYFILEINFO_COLUMN_PLAY_DATE);
			Cursor cursor = this.mdb.rawQuery(sql, null);
			try {
				if (cursor.getCount() != 0) {
					while (cursor.moveToNext()) {
						PlayFileInfo fileInfo = new PlayFileInfo();
						fileInfo.setUserId(cursor.getString(cursor.getColumnIndex(PLAYFILEINFO_COLUMN_USER_ID)));
						fileInfo.setFileId(cursor.getString(cursor.getColumnIndex(PLAYFILEINFO_COLUMN_FILE_ID)));
						fileInfo.setStreamType(cursor.getInt(cursor.getColumnIndex(PLAYFILEINFO_COLUMN_STREAM_TYPE)));
						fileInfo.setPlayDate(cursor.getLong(cursor.getColumnIndex(PLAYFILEINFO_COLUMN_PLAY_DATE)));
						fileInfo.setFileName(cursor.getString(cursor.getColumnIndex(PLAYFILEINFO_COLUMN_FILE_NAME)));
						list.add(fileInfo);
					}
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<PlayFileInfo>();
		}
		
		return list;
	}

	/**
	 * Removes history rows for this file and stream type across all users; streamType+"" gives the
	 * decimal string bound to the placeholder.
	 */
	public synchronized void deletePlayFileInfo(String fileId, int streamType) {
		
		try {
			
			this.mdb.delete(PLAYFILEINFO_TABLE_NAME, PLAYFILEINFO_COLUMN_FILE_ID + "=? and " + PLAYFILEINFO_COLUMN_STREAM_TYPE + "=?", new String[] {fileId, streamType+""});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes every field except sn, which SQLite assigns, and prints the whole log with Log.e
	 * before the insert.
	 */
	public synchronized void insertPlayLog(PlayLog log) {
		try {
			Log.e("InsertPlayLog", log.toString());
			ContentValues values = new ContentValues();
			values.put(PLAYLOG_USER_ID, log.getUserId());
			values.put(PLAYLOG_POSITION, log.getPos());
			values.put(PLAYLOG_DURATION, log.getDur());
			values.put(PLAYLOG_FILE_SEQ, log.getFileSeq());
			values.put(PLAYLOG_INSTANCE_SEQ, log.getInstanceSeq());
			values.put(PLAYLOG_EVENT, log.getEvent());
			values.put(PLAYLOG_RESERVE1, log.getReserve1());
			values.put(PLAYLOG_RESERVE2, log.getReserve2());
			values.put(PLAYLOG_SEND_YN, log.getSendYn());
			
			this.mdb.insert(PLAYLOG_TABLE_NAME, "NULL", values);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns every log of the user, sent and unsent alike, since sendYn is not filtered, and no
	 * order clause sets the sequence.
	 */
	public synchronized List<PlayLog> selectPlayLog(String user_id) {
		ArrayList<PlayLog> list = new ArrayList<PlayLog>();
		try {
			String sql = String.format("select * from %s where %s = ?", PLAYLOG_TABLE_NAME, PLAYLOG_USER_ID);
			Cursor cursor = this.mdb.rawQuery(sql, new String[] {user_id});
			try {
				if (cursor.getCount() != 0) {
					while (cursor.moveToNext()) {
						PlayLog log = new PlayLog();
						log.setDur(cursor.getString(cursor.getColumnIndex(PLAYLOG_DURATION)));
						log.setEvent(cursor.getString(cursor.getColumnIndex(PLAYLOG_EVENT)));
						log.setFileSeq(cursor.getString(cursor.getColumnIndex(PLAYLOG_FILE_SEQ)));
						log.setInstanceSeq(cursor.getString(cursor.getColumnIndex(PLAYLOG_INSTANCE_SEQ)));
						log.setPos(cursor.getString(cursor.getColumnIndex(PLAYLOG_POSITION)));
						log.setSendYn(cursor.getString(cursor.getColumnIndex(PLAYLOG_SEND_YN)));
						// sn is read as an int and turned back into a string, the form that
						// deletePlaySuccessLogs and updatePlaySuccessLogs bind.
						log.setSn(cursor.getInt(cursor.getColumnIndex(PLAYLOG_SERIAL_NUMBER))+"");
						log.setUserId(cursor.getString(cursor.getColumnIndex(PLAYLOG_USER_ID)));
						log.setReserve1(cursor.getString(cursor.getColumnIndex(PLAYLOG_RESERVE1)));
						log.setReserve2(cursor.getString(cursor.getColumnIndex(PLAYLOG_RESERVE2)));
						list.add(log);
					}
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<PlayLog>();
		}
		return list;
	}
	
	
	/**
	 * Deletes each log by its sn, one statement per log, with no transaction and no catch, so an
	 * exception stops the loop and the earlier deletes stay applied. Calling it with no arguments
	 * does nothing.
	 */
	public synchronized void deletePlaySuccessLogs(PlayLog ... logs) {
		
		for (PlayLog log : logs) {
			
			this.mdb.delete(PLAYLOG_TABLE_NAME, PLAYLOG_SERIAL_NUMBER + "=?", new String[] {log.getSn()});
			
		}
	}
	
	/**
	 * Marks each given log as sent by setting sendYn to "Y"; the rows stay in the table, unlike
	 * with deletePlaySuccessLogs. A log whose sn matches no row changes nothing.
	 */
	public synchronized void updatePlaySuccessLogs(PlayLog ... logs) {
		
		for (PlayLog log : logs) {
			
			ContentValues values = new ContentValues();
			String whereClause = String.format("%s = ?", PLAYLOG_SERIAL_NUMBER);
			values.put(PLAYLOG_SEND_YN, "Y");
			this.mdb.update(PLAYLOG_TABLE_NAME, values, whereClause, new String[] {log.getSn()});
			
		}
	}
	
	
	/**
	 * A second insert for the same site and user conflicts with the primary key.
	 * SQLiteDatabase.insert reports that by returning -1, which is ignored here, so the earlier
	 * row stays unchanged.
	 */
	public synchronized void insertSiteInfo(SiteInfo info) {
		try {
			ContentValues values = new ContentValues();
			values.put(SITEINFO_COLUMN_SITE_ID, info.getSiteId());
			values.put(SITEINFO_COLUMN_USER_ID, info.getUserId());
			values.put(SITEINFO_COLUMN_SITE_NAME, info.getSiteName());
			values.put(SITEINFO_COLUMN_SITE_IMG, info.getSiteImg());
			values.put(SITEINFO_COLUMN_MEDIA_HOST, info.getMediaHost());
			values.put(SITEINFO_COLUMN_DATE_TIME, info.getDateTime());
			values.put(SITEINFO_COLUMN_RETURN_URL, info.getReturnUrl());
			values.put(SITEINFO_COLUMN_CUST_DATA, info.getCustDate());
			
			this.mdb.insert(SITEINFO_TABLE_NAME, "NULL", values);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the one site row for this site and user. There is no catch, so database errors reach
	 * the caller.
	 */
	public synchronized void deleteSiteInfo(SiteInfo info) {
		String whereClause = SITEINFO_COLUMN_SITE_ID + "=? and " + SITEINFO_COLUMN_USER_ID + "=?";
		this.mdb.delete(SITEINFO_TABLE_NAME, whereClause, new String[] {info.getSiteId(), info.getUserId()});
	}
	
	
	/**
	 * True when a subtitle exists for this file and language. Query errors count as false, which
	 * sends insertOrUpdateSubtitle to the insert branch.
	 */
	public synchronized boolean hasSubtitle(String file_id, String lang) {
		
		try {
			String sql = String.format("select * from %s where %s = ? and %s = ?", SUBTITLE_TABLE_NAME, SUBTITLE_FILE_ID, SUBTITLE_LANG);
			Cursor cursor = this.mdb.rawQuery(sql, new String[] {file_id, lang});
			try {
				int cnt = cursor.getCount();
				if (cnt != 0) {
					return true;
				}
				return false;
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	
	public synchronized void deleteSubtitle(String file_id) {
		
		try {
			this.mdb.delete(SUBTITLE_TABLE_NAME, SUBTITLE_FILE_ID + "=?", new String[] {file_id});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The insert stores file id, language, path and name but no download date; the update branch
	 * changes only the path and the download date and keeps the first stored name. Example: a
	 * first call for file F in language en leaves download_date null, and a second call for F and
	 * en stores the new path and the current time in milliseconds.
	 */
	public synchronized void insertOrUpdateSubtitle(String file_id, String lang, String path, String name) {
		try {
			String whereClause = null;
			if (hasSubtitle(file_id, lang) == false) {
				ContentValues values = new ContentValues();
				values.put(SUBTITLE_FILE_ID, file_id);
				values.put(SUBTITLE_LANG, lang);
				values.put(SUBTITLE_PATH, path);
				values.put(SUBTITLE_NAME, name);
				
				this.mdb.insert(SUBTITLE_TABLE_NAME, "NULL", values);
			} else {
				
				whereClause = String.format("%s = ? and %s = ?", SUBTITLE_FILE_ID, SUBTITLE_LANG);
				
				ContentValues values = new ContentValues();
				values.put(SUBTITLE_PATH, path);
				values.put(SUBTITLE_DOWNLOAD_DATE, System.currentTimeMillis());
				
				this.mdb.update(SUBTITLE_TABLE_NAME, values, whereClause, new String[] { file_id, lang });
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists every language stored for the file as Subtitle objects with name, path and language;
	 * download_date is not read, and errors yield an empty list.
	 */
	public synchronized ArrayList<Subtitle> selectSubtitles(String file_id) {
		ArrayList<Subtitle> list = new ArrayList<Subtitle>();
		try {
			String sql = String.format("select * from %s where %s = ?", SUBTITLE_TABLE_NAME, SUBTITLE_FILE_ID);
			Cursor cursor = this.mdb.rawQuery(sql, new String[] {file_id});
			try {
				if (cursor.getCount() != 0) {
					while (cursor.moveToNext()) {
						Subtitle subtitle = new Subtitle();
						subtitle.setName(cursor.getString(cursor.getColumnIndex(SUBTITLE_NAME)));
						subtitle.setPath(cursor.getString(cursor.getColumnIndex(SUBTITLE_PATH)));
						subtitle.setLanguage(cursor.getString(cursor.getColumnIndex(SUBTITLE_LANG)));
						list.add(subtitle);
					}
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<Subtitle>();
		}
		return list;
	}
	
}
