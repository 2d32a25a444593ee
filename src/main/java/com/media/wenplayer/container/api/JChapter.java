package com.media.wenplayer.container.api;

/**
 * 외부(JSON) 콘텐츠의 챕터 하나. 플레이어는 목록을 그대로 넘겨줄 뿐 내용을 읽지 않는다.
 */
public class JChapter {
}
