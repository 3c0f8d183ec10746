package com.zaltatro.common.shortvideo.session.helper;

/**
 * The record-session service under the name its implementation uses; the same contract as
 * com.zaltatro.common.shortvideo.helper.SessionManager, so the registry can hand it out as that.
 */
public interface SessionManager extends com.zaltatro.common.shortvideo.helper.SessionManager {
}
