package com.dalmelio.sl.slplayer.Subtitle;

// 자막 한 줄 (SAMI의 SYNC 하나): 시작 시간(ms)과 내용(HTML)

public class smiData {

	long time;
	String text;

	public smiData(long time, String text) {
		this.time = time;
		this.text = text;
	}

	public long gettime() {
		return time;
	}

	public String gettext() {
		return text;
	}
}
