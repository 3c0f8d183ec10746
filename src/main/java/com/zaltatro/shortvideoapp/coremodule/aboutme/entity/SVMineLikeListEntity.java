/*
 * Plain data holder for one page of likes on the user's works: a hasNext flag, plus entries giving
 * the liker's id, nickname and avatar, the time, and the liked work's id, title and cover.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

import com.zaltatro.shortvideo.common.base.entity.IEntity;

import java.util.List;

public class SVMineLikeListEntity implements IEntity {
    public boolean hasNext;
    public List<SVMineLikeEntity> list;

    public static class SVMineLikeEntity implements IEntity {
        public String cover;//作品的封面
        public String img;//用户的头像
        public int kugou_id;//用户的账号id
        public String nick_name;//用户的昵称
        public long time;//时间戳
        public String title;//作品的标题
        public int user_id;//用户的id
        public String video_id;//作品的id
    }
}
