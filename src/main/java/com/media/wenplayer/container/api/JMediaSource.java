/*
 * Plain data for one external content item. Every field is public and has a default, so an
 * instance built without input reads seekYn "Y", esync "N", esynctime "10" and econtinue "N", with
 * an empty vod list. Each JVod carries its streams, subtitle tracks, bookmarks and chapters, and
 * its convert methods hand those lists on as new lists.
 */
package com.media.wenplayer.container.api;

import com.media.wenplayer.container.inter.Subtitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 외부(EVOD, 타입 4) 콘텐츠를 설명하는 JSON의 내용. 사용자 설정과 vod 목록을 담는다.
 */
public class JMediaSource {

    public String userId = "";
    public String speed = "";
    public String seekYn = "Y";
    public String skipTime = "";
    public String repeatCnt = "";
    public String esync = "N";
    public String esynctime = "10";
    public String econtinue = "N";
    public List<JVod> vod = new ArrayList<>();

    public String getUserId() {
        return userId;
    }

    public String getSpeed() {
        return speed;
    }

    public String getSeekYn() {
        return seekYn;
    }

    public String getSkipTime() {
        return skipTime;
    }

    public String getRepeatCnt() {
        return repeatCnt;
    }

    public String getEsync() {
        return esync;
    }

    public String getEsynctime() {
        return esynctime;
    }

    public String getEcontinue() {
        return econtinue;
    }

    public List<JVod> getVod() {
        return vod;
    }

    @Override
    public String toString() {
        // Prints only vod.size(), not the vods themselves.
        return "JMediaSource{userId='" + userId + "', speed='" + speed + "', seekYn='" + seekYn + "', skipTime='" + skipTime
                + "', repeatCnt='" + repeatCnt + "', esync='" + esync + "', esynctime='" + esynctime + "', econtinue='" + econtinue
                + "', vod=" + vod.size() + "}";
    }

    /**
     * vod 하나: 파일 정보, 이어보기 위치(초), 스트림(화질), 자막, 북마크, 챕터.
     */
    public static class JVod {
        public String fileId = "";
        public String fileTitle = "";
        public String thumbnail = "";
        /**
         * continuePos starts null, unlike lastPos which defaults to "0", so readers must handle a
         * missing resume position.
         */
        public String continuePos = null;
        public String lastPos = "0";
        public String continueDate = "";
        public List<Stream> stream = new ArrayList<>();
        public List<JTrack> track = new ArrayList<>();
        public List<ABookmark> bookmark = new ArrayList<>();
        public List<JChapter> chapter = new ArrayList<>();

        public String getFileId() {
            return fileId;
        }

        public String getFileTitle() {
            return fileTitle;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getContinuePos() {
            return continuePos;
        }

        public String getLastPos() {
            return lastPos;
        }

        public String getContinueDate() {
            return continueDate;
        }

        public List<Stream> getStream() {
            return stream;
        }

        public List<JTrack> getTrack() {
            return track;
        }

        public List<JChapter> getChapter() {
            return chapter;
        }

        /**
         * Copies into a new ArrayList, so adding or removing entries in the result leaves this
         * vod's list unchanged; the ABookmark objects themselves are shared.
         */
        public List<ABookmark> convertBookmark() {
            return new ArrayList<>(bookmark);
        }

        /**
         * Same shallow copy as convertBookmark, applied to the stream list.
         */
        public List<Stream> convertQualities() {
            return new ArrayList<>(stream);
        }

        /**
         * Builds one new Subtitle per track, in list order, and maps url to path; an empty track
         * list gives an empty result.
         */
        public List<Subtitle> convertTrack() {
            List<Subtitle> list = new ArrayList<>();
            for (JTrack t : track) {
                Subtitle s = new Subtitle();
                s.setLanguage(t.language);
                s.setName(t.name);
                s.setPath(t.url);
                list.add(s);
            }
            return list;
        }
    }

    /**
     * 자막 트랙 하나: 언어, 이름, 내려받을 주소.
     */
    public static class JTrack {
        /**
         * With these "" defaults, a track built without values yields a Subtitle whose name is "",
         * which is the state that reads as no subtitle selected.
         */
        public String language = "";
        public String name = "";
        public String url = "";
    }
}
