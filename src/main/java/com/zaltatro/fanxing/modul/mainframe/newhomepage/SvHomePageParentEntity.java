/*
 * Home page container that keeps four lists (banners, one-key MVs, beat-sync MVs and tip videos)
 * and turns them into row keys for display. The setters and updateAllData copy incoming elements
 * into the existing list objects and keep the old data when the input is null or empty. validData
 * then emits at most one HomeItemKey per non-empty list, in a fixed order. duplicateRemoval is a
 * separate helper for merging pages of OpusInfo.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 首页parent类 包装统一对象
 */
public class SvHomePageParentEntity implements AreaInfo {
    /**
     * Each list is created once and never reassigned; the setters change contents only, so callers
     * holding a reference see updates.
     */
    public List<SvHomeBannerEntity> mSvHomeBanners = new ArrayList<>();
    public List<SvMvKaDianEntity> mOneKeyMvs = new ArrayList<>(); //一键MV
    public List<SvMvKaDianEntity> mSvKaDianEntities = new ArrayList<>();
    public List<OpusInfo> mTipsMv = new ArrayList<>();


    /**
     * Copies elements rather than keeping the argument, so later changes to the caller's list do
     * not leak in; null or empty input leaves the current contents untouched.
     */
    public void setSvHomeBanners(List<SvHomeBannerEntity> svHomeBanners){
        if(svHomeBanners != null && !svHomeBanners.isEmpty()){
            mSvHomeBanners.clear();
            mSvHomeBanners.addAll(svHomeBanners);
        }
    }

    public void setOneKeyMvs(List<SvMvKaDianEntity> oneKeyMvs){
        if(oneKeyMvs != null && !oneKeyMvs.isEmpty()){
            mOneKeyMvs.clear();
            mOneKeyMvs.addAll(oneKeyMvs);
        }
    }

    public void setSvKaDianEntities(List<SvMvKaDianEntity> svKaDianEntities){
        if(svKaDianEntities != null && !svKaDianEntities.isEmpty()){
            mSvKaDianEntities.clear();
            mSvKaDianEntities.addAll(svKaDianEntities);
        }
    }

    public void setTipsMv(List<OpusInfo> tipsMv){
        if(tipsMv != null && !tipsMv.isEmpty()){
            mTipsMv.clear();
            mTipsMv.addAll(tipsMv);
        }
    }

    /**
     * 由传递进来的对象更新当前entity里面的数据，空列表不覆盖原有数据
     */
    public void updateAllData (SvHomePageParentEntity svHomePageParentEntity) {
        // Each setter ignores empty lists, so a refresh with no banners keeps the previous
        // banners. The argument must be a different instance: passed this object itself, each
        // non-empty list would be cleared before addAll reads from that same list, leaving it
        // empty.
        if(svHomePageParentEntity != null){
            setSvHomeBanners(svHomePageParentEntity.mSvHomeBanners);
            setOneKeyMvs(svHomePageParentEntity.mOneKeyMvs);
            setSvKaDianEntities(svHomePageParentEntity.mSvKaDianEntities);
            setTipsMv(svHomePageParentEntity.mTipsMv);
        }
    }

    /**
     * Size only gates whether anything is produced: size 7 gives a single HomeItemKey(type,
     * homePageType, 0), and size 0 or less gives an empty list.
     */
    public static List<Object> createHomePageTypeData(int type, int homePageType, int size) {
        List<Object> entities = new ArrayList<>();

        if(size > 0) {
            // 每种类型只生成一项
            int count = 1;
            for (int i = 0; i < count; i++) {
                entities.add(new HomeItemKey(type, homePageType, i));
            }
        }
        return entities;
    }

    /**
     * 判空
     */
    private static boolean isEmpty(List<? extends AreaInfo> list) {
        return ListUtils.isEmpty(list);
    }


    /**
     * 统一生成
     *
     * @param svHomePageParentEntity 核心数据
     */
    public static List<Object> validData(SvHomePageParentEntity svHomePageParentEntity) {
        // Keys are appended in the order banners, one-key MVs, beat-sync MVs, tips. For example, 3
        // banners and 2 tips with the other lists empty give [HomeItemKey(2,1,0),
        // HomeItemKey(5,2,0)]; a null argument gives an empty list.
        List<Object> ds = new ArrayList<>();

        if (svHomePageParentEntity != null) {

            int size = 0;

            if(!SvHomePageParentEntity.isEmpty(svHomePageParentEntity.mSvHomeBanners)) {
                size = svHomePageParentEntity.mSvHomeBanners.size();
                ds.addAll(createHomePageTypeData(2, 1, size));
            }

            if(!SvHomePageParentEntity.isEmpty(svHomePageParentEntity.mOneKeyMvs)){
                size = svHomePageParentEntity.mOneKeyMvs.size();
                ds.addAll(createHomePageTypeData(3, 2, size));
            }

            if(!SvHomePageParentEntity.isEmpty(svHomePageParentEntity.mSvKaDianEntities)){
                size = svHomePageParentEntity.mSvKaDianEntities.size();
                ds.addAll(createHomePageTypeData(4, 3, size));
            }

            if(!SvHomePageParentEntity.isEmpty(svHomePageParentEntity.mTipsMv)){
                size = svHomePageParentEntity.mTipsMv.size();
                ds.addAll(createHomePageTypeData(5, 2, size));
            }
        }
        return ds;
    }

    /**
     * 循环去重对比，比如新数据中的对象如果在原有数据中有重复，则去掉
     */
    public static List<OpusInfo> duplicateRemoval(List<OpusInfo> opusInfos, List<OpusInfo> svOpusInfos) {
        // Both lists are modified in place and the second is returned; if either is null or empty,
        // the second comes back unchanged.
        if(svOpusInfos == null || svOpusInfos.isEmpty() || opusInfos == null || opusInfos.isEmpty()){
            return svOpusInfos;
        }

        Iterator<OpusInfo> iterator = svOpusInfos.iterator();
        OpusInfo entity;
        while (iterator.hasNext()){
            entity = iterator.next();
            if(entity == null){
                continue;
            }
            // indexOf matches by equals. On a match, the element from svOpusInfos overwrites the
            // equal one in opusInfos and is then dropped from svOpusInfos; null entries are
            // skipped.
            int index = opusInfos.indexOf(entity);
            if(index >= 0){
                // 用新对象替换原有数据中的对象，并从新数据中去掉
                opusInfos.set(index,entity);
                iterator.remove();
            }
        }

        return svOpusInfos;
    }
}
