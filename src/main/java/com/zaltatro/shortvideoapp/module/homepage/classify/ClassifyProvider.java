/*
 * Builds fixed lists of page entries that home-page containers use to choose fragments, and finds
 * entries in such lists by id. Each entry pairs a numeric id with a fragment class name given as a
 * string, plus, for tabs, a name or icon resource, a theme id and red-point keys. Every builder
 * returns a new ArrayList on each call. Ids are unique within one list but reused across lists, so
 * an id lookup only means something for the list it is given.
 */
package com.zaltatro.shortvideoapp.module.homepage.classify;

import android.os.Bundle;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragTabClassifyEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClassifyProvider {

	
	/**
	 * Returns ids 1 and 2. The Bundle on id 2 holds the UserSession id read when this method runs,
	 * so a list built before a session change keeps the old value.
	 */
	public static List<FragClassifyEntity> getDefaultClassifies(){

		List<FragClassifyEntity> classifyEntities = new ArrayList<FragClassifyEntity>();
		FragClassifyEntity focusFragEntity = new FragClassifyEntity();
		focusFragEntity.setId(1);
		focusFragEntity.setFragClassPath("com.zaltatro.shortvideoapp.module.homepage.ui.HomePageFragment");
		classifyEntities.add(focusFragEntity);
		FragClassifyEntity userInfoEntity = new FragClassifyEntity();
		userInfoEntity.setId(2);
		userInfoEntity.setFragClassPath("com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment");
		Bundle bundle = new Bundle();
		bundle.putLong("KEY_KG_ID", UserSession.getKugouId());
		bundle.putInt("KEY_SHOW_PAGE_IN_TYPE", 2);
		userInfoEntity.setBundle(bundle);
		classifyEntities.add(userInfoEntity);
		
		
		
		return classifyEntities;
	}
	
	
	public static List<FragClassifyEntity> getAudioClassifies(){
		List<FragClassifyEntity>  entities = new ArrayList<FragClassifyEntity>();
		FragClassifyEntity hotVideo = new FragClassifyEntity();
		hotVideo.setId(11);
		hotVideo.setFragClassPath("com.zaltatro.shortvideoapp.module.audiocollection.ui.AudioHotListFragment");
		entities.add(hotVideo);
		
		FragClassifyEntity followVideo = new FragClassifyEntity();
		followVideo.setId(12);
		followVideo.setFragClassPath("com.zaltatro.shortvideoapp.module.audiocollection.ui.AudioNewestListFragment");
		entities.add(followVideo);
		
		
	
	
		return entities;
	}

	/**
	 * Id 11 maps to the same fragment class as in getAudioClassifies, but here it comes second,
	 * after id 15. As a result, indexOfClassifyById gives 1 here and 0 there.
	 */
	public static List<FragClassifyEntity> getAudioMontageClassifies(){
		List<FragClassifyEntity>  entities = new ArrayList<FragClassifyEntity>();
		FragClassifyEntity attentionEntity = new FragClassifyEntity();
		attentionEntity.setId(15);
		attentionEntity.setFragClassPath("com.zaltatro.shortvideoapp.module.audiocollection.ui.AudioMontageListFragment");
		entities.add(attentionEntity);
		FragClassifyEntity hotVideo = new FragClassifyEntity();
		hotVideo.setId(11);
		hotVideo.setFragClassPath("com.zaltatro.shortvideoapp.module.audiocollection.ui.AudioHotListFragment");
		entities.add(hotVideo);

		return entities;
	}

	/**
	 * Returns one entry with id 15 whatever value from has.
	 */
	public static List<FragClassifyEntity> getMultiPlayerClassifies(int from) {
		List<FragClassifyEntity>  entities = new ArrayList<FragClassifyEntity>();
		FragClassifyEntity attentionEntity = new FragClassifyEntity();
		attentionEntity.setId(15);
		attentionEntity.setFragClassPath("com.zaltatro.svmontage.module.player.ui.BunchVideoFragment");
		entities.add(attentionEntity);
		return entities;
	}



	/**
	 * Id 12 is always first, and id 14 is appended unless from is 115 or 116. For example, from =
	 * 115 gives a list of size 1, while from = 0 gives ids [12, 14].
	 */
	public static List<FragClassifyEntity> getRecommendClassifies(int from) {
		List<FragClassifyEntity>  entities = new ArrayList<FragClassifyEntity>();
		FragClassifyEntity attentionEntity = new FragClassifyEntity();
		attentionEntity.setId(12);
		attentionEntity.setFragClassPath("com.zaltatro.shortvideoapp.module.homepage.ui.RecommendFragment");
		entities.add(attentionEntity);
		// these source pages show no user info page
		if(from == 116 || from == 115){
			return entities;
		}
		
		FragClassifyEntity userInfoEntity = new FragClassifyEntity();
		userInfoEntity.setId(14);
		userInfoEntity.setFragClassPath("com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment");
		entities.add(userInfoEntity);
		return entities;
	}
	
	
	/**
	 * Returns five tabs in id order 16, 15, 5, 3, 7, so indexOfTabById on this list gives 3 for id
	 * 3 and 4 for id 7.
	 */
	public static List<FragTabClassifyEntity> getMainTabs(){
		List<FragTabClassifyEntity> tabEntities = new ArrayList<FragTabClassifyEntity>();
		
		FragTabClassifyEntity tabEntity1 = new FragTabClassifyEntity();
		tabEntity1.setId(16);
		tabEntity1.setFragTabNameResId(R.string.fx_main_tab_home_page_v2);
		tabEntity1.setThemeId(2);
		tabEntity1.setFragClassPath("com.zaltatro.fanxing.modul.mainframe.newhomepage.SvNewCategoryPage");
		tabEntities.add(tabEntity1);

		FragTabClassifyEntity tabEntity1Player = new FragTabClassifyEntity();
		tabEntity1Player.setId(15);
		tabEntity1Player.setFragTabNameResId(R.string.fx_main_tab_multi_player);
		tabEntity1Player.setThemeId(1);
		tabEntity1Player.setFragClassPath("com.zaltatro.svmontage.module.player.ui.BunchVideoFragment");
		tabEntities.add(tabEntity1Player);


		// center icon-only tab without a fragment
		FragTabClassifyEntity centerTab =  new FragTabClassifyEntity();
		// Id 5 sets only an icon resource and theme -1, with no name resource and no fragment
		// class path, unlike the other four tabs in this list.
		centerTab.setId(5);
		centerTab.setFragTabIconResId(R.drawable.dk_home_icon_recording);
		centerTab.setThemeId(-1);
		tabEntities.add(centerTab);

		FragTabClassifyEntity tabEntity2 = new FragTabClassifyEntity();
		tabEntity2.setId(3);
		tabEntity2.setFragTabNameResId(R.string.fx_main_tab_rec_v2);
		tabEntity2.setThemeId(1);
		tabEntity2.setFragClassPath("com.zaltatro.shortvideoapp.module.homepage.ui.PrimaryFragment");
		tabEntity2.addRedPointConfig("update_sv_main_rect");
		tabEntities.add(tabEntity2);
		
		FragTabClassifyEntity tabEntity4 = new FragTabClassifyEntity();
		tabEntity4.setId(7);
		tabEntity4.setFragTabNameResId(R.string.fx_main_tab_me);
		tabEntity4.setThemeId(2);
		tabEntity4.addRedPointConfig("message_center");
		tabEntity4.addRedPointConfig("point_garden");
		tabEntity4.setFragClassPath("com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment");
		tabEntities.add(tabEntity4);
		
		return tabEntities;
	}


	public static List<FragTabClassifyEntity> getFollowTabs(){
		List<FragTabClassifyEntity> tabEntities = new ArrayList<FragTabClassifyEntity>();
		
		FragTabClassifyEntity tabEntity1 = new FragTabClassifyEntity();
		tabEntity1.setId(8);
		tabEntity1.setFragTabNameResId(R.string.fx_main_tab_follow);
		tabEntity1.setThemeId(4);
		tabEntity1.setFragClassPath("com.zaltatro.shortvideoapp.module.homepage.ui.FollowPageFragment");
		tabEntity1.addRedPointConfig("sv_focus");
		tabEntities.add(tabEntity1);
		
		FragTabClassifyEntity tabEntity2 = new FragTabClassifyEntity();
		tabEntity2.setId(9);
		tabEntity2.setFragTabNameResId(R.string.fx_main_tab_recommond);
		tabEntity2.setThemeId(3);
		tabEntity2.setFragClassPath("com.zaltatro.shortvideoapp.module.homepage.ui.RecommendFragment");
		tabEntities.add(tabEntity2);
		
		FragTabClassifyEntity tabEntity3 = new FragTabClassifyEntity();
		tabEntity3.setId(10);
		tabEntity3.setFragTabNameResId(R.string.fx_main_tab_topic);
		tabEntity3.setThemeId(4);
		tabEntity3.setFragClassPath("com.zaltatro.shortvideoapp.module.homepage.ui.TopicListFragment");
		tabEntities.add(tabEntity3);
		
		return tabEntities;
	}
	
	
	/**
	 * Scans in list order and returns the first non-null entry with a matching id, cast to the
	 * element type, or null if none matches. A null list throws NullPointerException. For example,
	 * on getAudioMontageClassifies() with id 11, it returns the second entry.
	 */
	public static <E extends FragClassifyEntity> E findClassifyById(List<E> datas, int id){
		for(FragClassifyEntity entity:datas){
			if(entity != null && entity.getId() == id){
				return (E) entity;
			}
		}
		return null;
	}
	
	
	// returns a copy of the list without the first tab that has the given id
	public static List<FragTabClassifyEntity> removeTabById(List<FragTabClassifyEntity> datas, int id){
		// A null list gives null back. Otherwise the caller's list is copied first and left
		// unchanged, though the copy holds the same entity objects.
		if(datas != null){
			List<FragTabClassifyEntity> temp = new ArrayList<FragTabClassifyEntity>();
			temp.addAll(datas);
			Iterator<FragTabClassifyEntity> iterator = temp.iterator();
			while (iterator.hasNext()) {
				FragTabClassifyEntity classifyEntity = iterator.next();

				if(classifyEntity.getId() == id){
					// Removing through the iterator avoids ConcurrentModificationException, and
					// the break keeps any later tab with the same id. For example, removing id 5
					// from getMainTabs() leaves 16, 15, 3, 7.
					iterator.remove();
					break;
				}
			}
			return temp;
		}
		return null;
	}
	

	// falls back to 0 when no tab has the given id
	public static int indexOfTabById(List<FragTabClassifyEntity> itemList, int id) {

		// A missing id gives the same result as a match at position 0, so callers cannot tell the
		// two apart. The list and its elements must not be null.
		for (int index = 0; index < itemList.size(); index++) {
			FragTabClassifyEntity entity = itemList.get(index);
			if(entity.getId() == id){
				return index;
			}
		}
		return 0;
	}
	
	// falls back to 0 when no classify has the given id
	public static int indexOfClassifyById(List<FragClassifyEntity> itemList, int id) {
		// Same scan over classify entries. For getRecommendClassifies(0), id 14 gives 1 and an
		// absent id such as 99 gives 0.
		for (int index = 0; index < itemList.size(); index++) {
			FragClassifyEntity entity = itemList.get(index);
			if(entity.getId() == id){
				return index;
			}
		}
		return 0;
	}

}
