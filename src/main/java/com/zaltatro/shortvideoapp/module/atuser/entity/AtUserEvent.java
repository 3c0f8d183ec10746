package com.zaltatro.shortvideoapp.module.atuser.entity;

import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The users picked on the at-user screen, for the comment input that opened it.
 */
public class AtUserEvent {
    public List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users;

    public AtUserEvent(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users) {
        this.users = users != null ? new ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity>(users)
                : new ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity>();
    }
}
