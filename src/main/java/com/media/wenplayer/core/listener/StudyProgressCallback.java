/*
 * Single callback that delivers one StudyProgress object to its implementer.
 */
package com.media.wenplayer.core.listener;

import com.media.wenplayer.container.api.StudyProgress;

public interface StudyProgressCallback {

    void getStudyProgress(StudyProgress studyProgress);
}
