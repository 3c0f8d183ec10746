package com.zaltatro.common.shortvideo.helper.user;

/**
 * The user service under the name its implementation uses; the same contract as
 * com.zaltatro.common.shortvideo.helper.UserHelper.
 */
public interface UserHelper extends com.zaltatro.common.shortvideo.helper.UserHelper {
}
