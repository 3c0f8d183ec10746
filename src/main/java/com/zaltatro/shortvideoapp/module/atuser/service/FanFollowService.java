package com.zaltatro.shortvideoapp.module.atuser.service;

import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The users picked on the at-user screen, and how many may be picked at once.
 */
public class FanFollowService {

    private final List<SVMineFansFollowListEntity.SVMineFansFollowEntity> selectedFans =
            new ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity>();
    private final int maxCount;

    public FanFollowService(int maxCount) {
        this.maxCount = maxCount > 0 ? maxCount : 10;
    }

    public List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getSelectedFans() {
        return selectedFans;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public boolean isSelected(long kugouId) {
        for (SVMineFansFollowListEntity.SVMineFansFollowEntity fan : selectedFans) {
            if (fan != null && fan.kugou_id == kugouId) {
                return true;
            }
        }
        return false;
    }

    public SVMineFansFollowListEntity.SVMineFansFollowEntity findSelected(long kugouId) {
        for (SVMineFansFollowListEntity.SVMineFansFollowEntity fan : selectedFans) {
            if (fan != null && fan.kugou_id == kugouId) {
                return fan;
            }
        }
        return null;
    }
}
