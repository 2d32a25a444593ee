/*
 * Downloads one URL into a local file on its own thread, resuming from the bytes already on disk
 * with an HTTP Range request, and records the file in MediaDB. The constructors fix the target
 * path (a user and file folder layout ending in .mp4, a plain path, or a subtitle folder in the
 * app cache) and the type. run() opens the file, asks the server for the rest, writes it in
 * chunks, reports progress to the listener, and for DRM files re-encrypts the finished file.
 * pause, resumeDownload and cancel run on other threads and reach the download loop through flags
 * guarded by mPauseLock.
 */
package com.media.wenplayer.util;

import com.media.wenplayer.addon.db.MediaDB;
import com.media.wenplayer.addon.obj.FileInfo;
import com.media.wenplayer.ofdrmlibs.APIs;
import com.media.wenplayer.ofdrmlibs.DRMInfo;
import com.media.wenplayer.util.inter.DefaultDownloader;
import com.media.wenplayer.util.listener.OnDownloadStatusListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import util.ErrorMessage;

/**
 * Each instance carries one download and is started as a thread; every listener callback is
 * invoked from this thread.
 */
public class Downloader extends Thread implements DefaultDownloader {

	public static final String TAG = "DOWNLOADER";
	/**
	 * Guards isPause and isCancel, which are shared between callers and the wait loop in run().
	 */
	public Object mPauseLock = new Object();

	/**
	 * With TYPE_TRACK the file always restarts from empty and no Range header is sent; with
	 * TYPE_DRM the file is re-encrypted once complete.
	 */
	public static final int TYPE_FILE = 1020;
	public static final int TYPE_TRACK = 1021;
	public static final int TYPE_DRM = 1022;

	public int type = TYPE_FILE;
	public final int DOWNLOAD_DONE = 0;
	public final int DEFAULT_TIME_OUT = 10000;

	/**
	 * fileSize is the byte count on disk when run() starts, remains is the reply's content length,
	 * fileLength is the expected total and byteWritten is the running count; e.g. 4000 bytes on
	 * disk and 6000 in the reply give fileLength 10000.
	 */
	public long fileSize;
	public long remains;
	public long fileLength;
	public long byteWritten;

	public String path = null;
	public String realPath = null;
	public String url = null;
	public boolean isNew = false;
	public boolean isPause = false;
	public boolean isCancel = false;

	public OnDownloadStatusListener listener = null;

	public String fileId = null;
	public String fileName = null;
	public String userId = null;
	public String lang = null;
	public String eKey = null;
	public DRMInfo info = null;

	public Downloader(String fileId, String fileName, String userId, String filePath, String downloadUrl,
			OnDownloadStatusListener listener) {
		this.fileId = fileId;
		this.fileName = fileName;
		this.userId = userId;

		this.path = filePath;
		this.url = downloadUrl;
		this.listener = listener;

		realPath = filePath;
		if (!realPath.endsWith("/")) {
			realPath = realPath + "/";
		}
		// For example, filePath "/data", userId "u1" and fileId "f9" give "/data/u1/f9/f9.mp4".
		realPath = realPath + String.format("%s/%s/%s.mp4", userId, fileId, fileId);
	}

	public Downloader(String fileId, String fileName, String userId, String path, String downloadUrl, DRMInfo info,
			OnDownloadStatusListener listener) {

		this.listener = listener;

		type = TYPE_DRM;
		this.fileId = fileId;
		this.fileName = fileName;
		this.userId = userId;
		this.path = path;
		this.url = downloadUrl;
		this.info = info;

		realPath = path;
		if (!realPath.endsWith("/")) {
			realPath = realPath + "/";
		}
		realPath = realPath + String.format("%s/%s/%s.mp4", userId, fileId, fileId);
	}

	public Downloader(String path, String downloadUrl, final OnDownloadStatusListener listener) {
		this.path = path;
		this.url = downloadUrl;
		this.listener = listener;
		// with no file or user id, path is the file itself
		realPath = path;
	}

	public Downloader(String path, String downloadUrl, final OnDownloadStatusListener listener, boolean isNew) {
		this.path = path;
		this.url = downloadUrl;
		this.listener = listener;
		this.isNew = true;
		realPath = path;
	}

	/**
	 * Subtitles go under the app cache as subtitle/fileId/lang/fileId; userId stays null here.
	 */
	public Downloader(int type, String path, String fileId, String url, String lang, String fileName) {
		this.type = type;
		this.fileId = fileId;
		this.url = url;
		this.lang = lang;
		this.fileName = fileName;

		this.path = path;
		File cacheDir = WNApplication.getAppContext().getCacheDir();
		this.realPath = cacheDir.getPath();
		if (!this.realPath.endsWith("/")) {
			this.realPath = this.realPath + "/";
		}
		this.realPath = this.realPath + String.format("subtitle/%s/%s/%s", fileId, lang, fileId);
	}

	@Override
	public void cancel() {
		synchronized (mPauseLock) {
			isCancel = true;
			mPauseLock.notify();
		}
	}

	/**
	 * Pause
	 */
	@Override
	public void pause() {
		// No notify is needed; run() only checks the flag after writing a chunk.
		synchronized (mPauseLock) {
			isPause = true;
		}
	}

	/**
	 * Resume Download
	 */
	@Override
	public void resumeDownload() {
		synchronized (mPauseLock) {
			isPause = false;
			mPauseLock.notify();
		}
	}

	@Override
	public void run() {
		super.run();

		long newtime = System.currentTimeMillis();
		RandomAccessFile dos = null;
		InputStream is = null;
		try {
			File f = new File(realPath);
			if (!f.exists()) {
				// A new file needs its user and file folders before it can be created.
				f.getParentFile().mkdirs();
				f.createNewFile();
			} else {
				if (type == TYPE_TRACK) {
					// Tracks are deleted and recreated so each fetch starts from zero bytes.
					if (f.delete()) {
						f = new File(realPath);
						f.getParentFile().mkdirs();
						f.createNewFile();
					}
				}

				// A file already marked complete in the database ends with error -3100 before any
				// connection is opened.
				if (MediaDB.getInstanceDB().isCompFileInfo(fileId, userId)) {
					if (listener != null) {
						listener.onError(fileId, userId, -3100, ErrorMessage.getMessage(-3100));
					}

					return;
				}
			}
			dos = new RandomAccessFile(f.getAbsolutePath(), "rw");
			// Seeking to the end makes writes append, so the current length is the resume offset.
			dos.seek(dos.length());

			fileSize = dos.length();
			byteWritten = fileSize;

			URLConnection urlConn = new URL(url).openConnection();
			if (type != TYPE_TRACK) {
				urlConn.setRequestProperty("Accept-Ranges", "bytes");
				// "bytes=N-" asks for everything from offset N to the end.
				urlConn.setRequestProperty("Range", "bytes=" + String.valueOf(fileSize) + "-");
			}

			urlConn.setConnectTimeout(DEFAULT_TIME_OUT);
			urlConn.setReadTimeout(DEFAULT_TIME_OUT);
			urlConn.connect();
			// A server that ignores the range answers 200 with the whole file, which is then saved
			// again from the start instead of after the bytes already saved. Reading the status
			// first also lets a timed-out answer reach its catch below as a timeout.
			if (urlConn instanceof HttpURLConnection
					&& ((HttpURLConnection) urlConn).getResponseCode() == HttpURLConnection.HTTP_OK && fileSize > 0) {
				dos.setLength(0);
				fileSize = 0;
				byteWritten = 0;
			}
			// remains: bytes still to be downloaded
			remains = urlConn.getContentLength();

			if (type != TYPE_TRACK) {
				// A reply of zero bytes leaves fileLength equal to fileSize, meaning nothing is
				// left to fetch.
				fileLength = fileSize + remains;
				if (fileLength == fileSize) {
					if (listener != null)
						listener.onError(fileId, userId, -3100, ErrorMessage.getMessage(-3100));
					return;
				}
			}

			// The database record is written before any body bytes are read, so an unfinished
			// download is still recorded with its expected size.
			if (type == TYPE_TRACK) {
				if (!realPath.trim().equals("")) {
					MediaDB.getInstanceDB().insertOrUpdateSubtitle(fileId, lang, realPath, fileName);
				}
			} else {
				FileInfo fileInfo = new FileInfo();
				fileInfo.setDownloadDate(System.currentTimeMillis());
				fileInfo.setFileId(fileId);
				fileInfo.setFileName(fileName);
				fileInfo.setUserId(userId);
				fileInfo.setStreamUrl(realPath);
				fileInfo.setFileSize(fileLength);
				MediaDB.getInstanceDB().insertFileInfo(fileInfo);
			}

			if (type != TYPE_TRACK) {
				// getContentLength gives -1 when the server sends no length, which ends here with
				// -3012.
				if (remains <= 0) {
					if (listener != null)
						listener.onError(fileId, userId, -3012, ErrorMessage.getMessage(-3012));
					return;
				} else if (fileLength == fileSize) {
					if (listener != null)
						listener.onError(fileId, userId, -3100, ErrorMessage.getMessage(-3100));
					return;
				}
			}
			is = urlConn.getInputStream();

			byte[] buffer = new byte[1024];
			int offset = 0;

			// tracks are always fetched; other files only while bytes are missing
			boolean shouldDownload = (type == TYPE_TRACK) || (fileSize < fileLength);

			if (shouldDownload) {
				while (((offset = is.read(buffer)) != -1) && !this.isCancel) {
					dos.write(buffer, 0, offset);
					byteWritten = byteWritten + offset;

					if (newtime + 500 <= System.currentTimeMillis()) {
						if (listener != null) {
							// Progress is sent at most every 500 ms; e.g. 2500 of 10000 bytes
							// reports 25 percent.
							listener.onProgress(fileId, userId, byteWritten, fileLength,
									(int) ((byteWritten * 100) / fileLength));
						}
						newtime = System.currentTimeMillis();
					}

					synchronized (mPauseLock) {
						// Pause is only checked after each chunk of up to 1024 bytes is written.
						// The while loop re-checks the flag after every wake-up until
						// resumeDownload clears it or cancel ends the download.
						while (isPause && !isCancel) {
							try {
								mPauseLock.wait();
							} catch (InterruptedException ie) {
								ie.printStackTrace();
							}
						}
					}
				}

				// Only a whole file is complete: a cancelled or cut-off download stays incomplete, and a
				// later try resumes it from where it stopped.
				if (type != TYPE_TRACK && byteWritten < fileLength) {
					if (!isCancel && listener != null)
						listener.onError(fileId, userId, -3006, ErrorMessage.getMessage(-3006));
					return;
				}

				// 1 is the success value for the DRM calls below; any other result is passed to
				// the listener as the error code.
				int decResult = 1;
				if (listener != null) {
					listener.onProgress(fileId, userId, byteWritten, fileLength,
							(int) ((byteWritten * 100) / fileLength));
				}

				// Complete Download
				// [START DRM File Encrypt]
				if (type == TYPE_DRM) {

					// A file in the common encrypted form is first decrypted and then encrypted
					// again, bound to this user, the device id and the DRMInfo limits.
					if (APIs.IsEncCommonFile(realPath)) {
						decResult = APIs.DecCommon(realPath, "COMMON_KEY_PLACEHOLDER");
					}

					if (decResult == 1) {
						decResult = APIs.EncPrivate(realPath, userId, RyudUtils.getDeviceId(), info.validDate,
								info.validCount, info.curCount, info.threshold, info.overThreshold,
								info.curPlayTime);
					}

					if (decResult != 1) {
						if (listener != null)
							listener.onError(fileId, userId, decResult, ErrorMessage.getMessage(decResult));
						return;
					} else if (listener != null)
						listener.onComplete(fileId, userId);
				}
				// [END DRM File Encrypt]

				MediaDB.getInstanceDB().compFileInfo(fileId, userId);

				if (type == TYPE_FILE && listener != null) {
					listener.onComplete(fileId, userId);
				}
			}
		} catch (FileNotFoundException fne) {
			if (listener != null)
				listener.onError(fileId, userId, -1000, ErrorMessage.getMessage(-1000));
			fne.printStackTrace();
		} catch (ConnectException cne) {
			cne.printStackTrace();
			if (listener != null)
				listener.onError(fileId, userId, -3003, ErrorMessage.getMessage(-3003));
		} catch (SocketTimeoutException ste) {
			ste.printStackTrace();
			if (listener != null)
				listener.onError(fileId, userId, -3003, ErrorMessage.getMessage(-3003));
		} catch (IOException e) {
			e.printStackTrace();
			if (listener != null)
				listener.onError(fileId, userId, -3006, ErrorMessage.getMessage(-3006));
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
			if (listener != null)
				listener.onError(fileId, userId, -3012, ErrorMessage.getMessage(-3012));
		} finally {
			// Close errors are ignored so that they cannot replace an error already reported.
			try {
				dos.close();
				is.close();
			} catch (Exception e) {
			}
		}

	}

}
