/*
 * Loads two subtitle files, Korean and English, from the URLs in JsonData and parses each into a
 * list of timed cues on a background loader thread started by START. A polling thread wakes every
 * 300 ms and posts to smiHandler. The handler looks up the cue for the video's current position by
 * binary search and writes its plain text into the TextView. CODE picks the language that is
 * shown. smiParser starts the polling thread the first time a parse finishes, and threadKill ends
 * it.
 */
package com.dalmelio.sl.slplayer.Subtitle;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

// 자막 정보 처리관련

public class SubtitleProcess {

	VideoView videoView;
	TextView subtitle;
	/**
	 * Keys "SUBTITLEKOR" and "SUBTITLEENG" hold the subtitle URLs, and an empty string means that
	 * language has none. Both keys must be present, because each value is dereferenced with
	 * isEmpty().
	 */
	HashMap<String, String> JsonData;

	private File smiFile, smiFileEng;
	private int countSmi, countSmiEng;
	/**
	 * The handler shows the Korean list for "KOR" and the English list for "ENG". A null or any
	 * other value leaves the subtitle text empty, because the exception is swallowed.
	 */
	public String CODE;

	URL iSmiPath = null, iSmiPathEng = null;
	boolean smiTFlag = true, smiThreadFlag = false;

	public SubtitleProcess(VideoView videoView, TextView subtitle, HashMap<String, String> JsonData) {
		this.videoView = videoView;
		this.subtitle = subtitle;
		this.JsonData = JsonData;
	}

	public void START() {
		try {
			try {
				Log.i("SMI", this.JsonData.get("SUBTITLEKOR"));
				Log.i("SMI", this.JsonData.get("SUBTITLEENG"));

				Thread smiLoadThread = new Thread(new Runnable() { // 자막 정보 설정 Thread

					@Override
					public void run() {

						try {
							smiFile = new File(JsonData.get("SUBTITLEKOR"));

							// A malformed Korean URL throws here and goes to the catch below, so
							// the English file is then never loaded either.
							if (!(JsonData.get("SUBTITLEKOR").isEmpty()))
							 {
								iSmiPath = new URL(JsonData.get("SUBTITLEKOR"));
								smiParser(true);
							}

							smiFileEng = new File(
									JsonData.get("SUBTITLEENG"));

							if (!(JsonData.get("SUBTITLEENG").isEmpty())) {
								iSmiPathEng = new URL(
										JsonData.get("SUBTITLEENG"));
								smiParser(false);
							}

							useSmi = true;
						} catch (Exception e) { // 오류
							useSmi = false;
							Log.i("SMI START11", e.toString());
						}
					}
				});
				smiLoadThread.start();
			} catch (Exception e) { // 오류
				useSmi = false;
				Log.i("SMI START22", e.toString());
			}

		} finally {
		}
	}

	private ArrayList<smiData> parsedSmi, parsedSmiEng; // 자막배열 선언
	/**
	 * The thread loops while smiTFlag is true. Any Throwable, including the InterruptedException
	 * raised by threadKill during sleep, ends the loop.
	 */
	Thread smiThread = new Thread(new Runnable() { // Thread 선언
				public void run() {
					try {
						while (smiTFlag) {
							Thread.sleep(300);
							smiHandler.sendMessage(smiHandler.obtainMessage());
						}
					} catch (Throwable t) {
					}
				}
			});

	boolean useSmi = false;

	/**
	 * Each line containing "<SYNC" closes the previous cue and opens a new one. Lines that follow
	 * it are appended without line breaks, and lines before the first SYNC are ignored. For
	 * example, "<SYNC Start=1500><P Class=KRCC>Hello" gives time 1500 (between the first "=" and
	 * ">") and text "Hello" (after the second ">"). A non-numeric time throws
	 * NumberFormatException, which this method does not catch.
	 */
	void smiParser(boolean korean) { // true 한글 , false 영어

		try {
			Log.i("SMI", "smiParser");
			String s, ss;

			String smiData = "";

			long smiTime = -1;
			int smiFlag = 0;
			if (korean) {
				parsedSmi = new ArrayList<smiData>();
				BufferedReader buffReader = new BufferedReader(
						new InputStreamReader(iSmiPath.openStream(), "MS949"));

				while ((s = buffReader.readLine()) != null) {

					if (s.contains("<SYNC")) {
						if (smiTime != -1)
							parsedSmi.add(new smiData(smiTime, smiData));
						smiTime = Integer.parseInt(s.substring(
								s.indexOf("=") + 1, s.indexOf(">")));
						ss = s.substring(s.indexOf(">") + 1, s.length());
						smiData = ss.substring(ss.indexOf(">") + 1,
								ss.length());
						smiFlag = 1;
					} else if (smiFlag == 1) {
						smiData += s;
					}
				}
				// The last cue has no following SYNC, so it is added after the loop.
				if (smiTime != -1)
					parsedSmi.add(new smiData(smiTime, smiData));
				buffReader.close();
			} else {
				parsedSmiEng = new ArrayList<smiData>();
				BufferedReader buffReader = new BufferedReader(
						new InputStreamReader(iSmiPathEng.openStream(),
								"MS949"));

				while ((s = buffReader.readLine()) != null) {

					if (s.contains("<SYNC")) {
						if (smiTime != -1)
							parsedSmiEng.add(new smiData(smiTime, smiData));
						smiTime = Integer.parseInt(s.substring(
								s.indexOf("=") + 1, s.indexOf(">")));
						ss = s.substring(s.indexOf(">") + 1, s.length());
						smiData = ss.substring(ss.indexOf(">") + 1,
								ss.length());
						smiFlag = 1;
					} else if (smiFlag == 1) {
						smiData += s;
					}
				}
				if (smiTime != -1)
					parsedSmiEng.add(new smiData(smiTime, smiData));
				buffReader.close();

			}
			if (smiFlag == 0){
				useSmi = false;
			}

		} catch (IOException e) {
			// The list keeps any cues added before the failure.
			System.err.println(e); // 에러가 있다면 메시지 출력 (그 언어의 자막 없이 계속)

		}

		// Only the first parse to reach this point starts the polling thread; a later call finds
		// it alive.
		if (!smiThread.isAlive()) {
			Log.i("Thread", "state");
			smiThread.start();
		}

		/* 눈으로 보고 확인하기 위한 로그를 찍는다 */
		if (korean) {
			for (int count = 0; count < parsedSmi.size(); count++) {
				Log.i("자막" + count, "시간" + parsedSmi.get(count).gettime());
				Log.i("자막" + count, "내용" + parsedSmi.get(count).gettext().toString());
			}
		} else {
			for (int count = 0; count < parsedSmiEng.size(); count++) {
				Log.i("영어자막" + count, "시간" + parsedSmiEng.get(count).gettime());
				Log.i("영어자막" + count, "내용" + parsedSmiEng.get(count).gettext().toString());
			}
		}
	}

	/**
	 * Runs for each poll message and recomputes both indices from the current playback position.
	 * When the index is -1, get(-1) throws, and the empty text is shown.
	 */
	Handler smiHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (!(JsonData.get("SUBTITLEKOR").isEmpty()))
			{
				countSmi = getSyncIndex(videoView.getCurrentPosition());
			}

			// parsedSmiEng is null until the loader assigns it.
			if (!(JsonData.get("SUBTITLEENG").isEmpty()) && parsedSmiEng != null)
			{
				countSmiEng = getSyncIndexEng(videoView.getCurrentPosition());
			}

			String TextData = "";
			try {
				if (CODE.equals("KOR")) {
					TextData = Html.fromHtml(
							parsedSmi.get(countSmi).gettext()).toString(); // countSmi는 동기화 인덱스
			} else if (CODE.equals("ENG")) {
				TextData = Html.fromHtml(parsedSmiEng.get(countSmiEng).gettext())
						.toString();
			}
		} catch (Exception e) {
		}

		// Removes the line breaks that Html.fromHtml produces, so each cue shows as one line.
		TextData = TextData.replace(

		System.getProperty("line.separator"), "");
		subtitle.setText(TextData);
	}
	};

	public void threadKill() {

		// If the thread has not started yet, it exits at once once started.
		smiTFlag = false; // 아직 시작 전이면 시작해도 바로 끝난다
		smiThread.interrupt();

	}

	/**
	 * Binary search for the index i with time[i] <= target < time[i+1], which needs ascending
	 * times. With times 0, 1000 and 2500, target 1200 returns 1, and target 3000 returns 2, the
	 * last index. An empty list, or a target before the first of two or more cues, returns -1.
	 */
	public int getSyncIndex(long target) {
		int end = parsedSmi.size() - 1;
		int sta = 0, mid = 0;
		try {

			while (sta <= end) {
				mid = (sta + end) / 2;

				if ((mid + 1) >= parsedSmi.size())
					return mid;

				if (parsedSmi.get(mid).gettime() <= target
						&& target < (parsedSmi.get(mid + 1).gettime()))
					return mid;
				else {
					if (target >= parsedSmi.get(mid + 1).gettime())
						sta = mid + 1;
					else
						end = mid - 1;
					continue;
				}
			}
		}catch (Exception e) {
			Log.i("에러대박", "에러야 고만나라!!"+mid+sta+end);
		}
		return -1;
	}
	
	/**
	 * Same search as getSyncIndex, run over the English cue list.
	 */
	public int getSyncIndexEng(long target) {
		int end = parsedSmiEng.size() - 1;
		int sta = 0, mid = 0;
		try {

		while (sta <= end) {
			mid = (sta + end) / 2;
			
			if ((mid + 1) >= parsedSmiEng.size())
				return mid;
			
			if (parsedSmiEng.get(mid).gettime() <= target
					&& target < (parsedSmiEng.get(mid + 1).gettime()))
				return mid;
			else {
				if (target >= parsedSmiEng.get(mid + 1).gettime())
					sta = mid + 1;
				else
					end = mid - 1;
				continue;
			}
		}
		} catch (Exception e) {
			Log.i("에러대박22", "에러야 고만나라!!"+mid+sta+end);
		}

		return -1;
	}

}
