/*
 * Downloads a file over one connection in a background thread, resuming from the byte count that
 * ThreadDao saved for the url. onStartCommand starts a new DownloadThread for ACTION_START, or
 * sets isPause on the current thread for ACTION_STOP. The thread reads saved progress, requests
 * the rest with a Range header, writes into a preallocated file and broadcasts progress. On pause
 * it stores finished in thread_info; on completion it deletes the url's rows.
 */
package com.fenvozo.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvozo.download.ThreadDao;
import com.fenvozo.download.ThreadDaoImpl;
import com.fenvozo.entity.FileInfo;
import com.fenvozo.entity.ThreadInfo;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 文件下载服务。ACTION_START 在子线程中下载 fileInfo 到 sdcard/<fileName>（StartSportActivity2 播放的相对路径，
 * 设备上工作目录为 /，即 /sdcard），可从 ThreadDao 记录的进度续传；
 * ACTION_STOP 暂停并保存进度。广播 ACTION_START（length）和 ACTION_UPDATE（finished, finishedStr）。
 */
public class DownloadService extends Service {
	private ThreadDao threadDao;
	private DownloadThread downloadThread;

	@Override
	public void onCreate() {
		super.onCreate();
		threadDao = new ThreadDaoImpl(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
		if ("ACTION_START".equals(intent.getAction())) {
			downloadThread = new DownloadThread(fileInfo);
			downloadThread.start();
		} else if ("ACTION_STOP".equals(intent.getAction()) && downloadThread != null) {
			// The volatile flag is checked before each read in the download loop, so the thread
			// stops after its current chunk.
			downloadThread.isPause = true;
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void sendUpdate(int finished, int length) {
		Intent intent = new Intent("ACTION_UPDATE");
		intent.putExtra("finished", finished);
		// Multiplying as long avoids int overflow, since 30,000,000 bytes times 100 exceeds the
		// int range. For example, 2,500 of 10,000 gives 25%.
		intent.putExtra("finishedStr", finished * 100L / length + "%");
		sendBroadcast(intent);
	}

	/**
	 * 单线程下载（thread_id 0），暂停时把已完成的大小存入 ThreadDao
	 */
	class DownloadThread extends Thread {
		private FileInfo fileInfo;
		volatile boolean isPause;

		DownloadThread(FileInfo fileInfo) {
			this.fileInfo = fileInfo;
		}

		@Override
		public void run() {
			String url = fileInfo.getUrl();
			List<ThreadInfo> threads = threadDao.getThreads(url);
			// Only the first saved row is used, matching the single thread id 0.
			int finished = threads.isEmpty() ? 0 : threads.get(0).getFinished();
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestProperty("Range", "bytes=" + finished + "-");
				// 服务器不支持续传时从头下载
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					finished = 0;
				}
				// The content length covers only the requested remainder, so adding finished gives
				// the full size. For example, 4,000 bytes done plus 6,000 remaining gives 10,000.
				int length = finished + conn.getContentLength();
				if (threads.isEmpty()) {
					// The row is inserted with finished 0, and a later pause updates it through
					// updateThread.
					threadDao.insertThread(new ThreadInfo(0, url, 0, length, 0));
				}
				Intent intent = new Intent("ACTION_START");
				intent.putExtra("length", length);
				sendBroadcast(intent);

				File file = new File("sdcard", fileInfo.getFileName());
				file.getParentFile().mkdirs();
				raf = new RandomAccessFile(file, "rw");
				// Sizing the file to the full length first lets seek jump straight to the resume
				// offset.
				raf.setLength(length);
				raf.seek(finished);
				InputStream input = conn.getInputStream();
				byte[] buffer = new byte[8 * 1024];
				int len;
				long time = System.currentTimeMillis();
				while (!isPause && (len = input.read(buffer)) != -1) {
					raf.write(buffer, 0, len);
					finished += len;
					// Progress broadcasts go out at most once per 500 ms while reading, and one
					// final update follows the loop.
					if (System.currentTimeMillis() - time > 500) {
						time = System.currentTimeMillis();
						sendUpdate(finished, length);
					}
				}
				sendUpdate(finished, length);
				// A paused run keeps its row so it can resume; a completed run removes the url's
				// rows, so the next start begins from zero.
				if (isPause) {
					threadDao.updateThread(url, 0, finished);
				} else {
					threadDao.deleteThread(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (raf != null) {
						raf.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
