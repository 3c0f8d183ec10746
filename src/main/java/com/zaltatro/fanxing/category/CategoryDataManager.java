/*
 * Keeps the ordered row list behind a category page's RecyclerView, plus the parent entity that
 * holds each section's data, and notifies the adapter after every change. Each section update
 * stores its data on categoryParent and builds rows with SVCategoryParentEntity. It then splices
 * those rows into items by the numeric view type from getViewTypeOf. Full refreshes go through
 * updateParentEntity, which rebuilds items from validData, while appendRecommendData only adds
 * rows at the end. Card and banner sizes are computed once from the screen width in the
 * constructor and read through the getters.
 */
package com.zaltatro.fanxing.category;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.zaltatro.fanxing.category.entity.CategoryItem;
import com.zaltatro.fanxing.category.entity.SVCategoryParentEntity;
import com.zaltatro.fanxing.category.entity.SVCategorySubEntity;
import com.zaltatro.fanxing.modul.mainframe.newhomepage.SvHomePageParentEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategoryDataManager {

	private SVCategoryParentEntity categoryParent = null;

	/**
	 * Row list shown by the adapter; it is only ever mutated in place, so the reference handed out
	 * by getItems stays current after every update.
	 */
	private List<CategoryItem> items = new ArrayList<>();

	private RecyclerView.Adapter adapter;

	/**
	 * Each size array holds {width, height} in pixels, filled once in the constructor.
	 */
	private int[] quarterSize;
	private int[] cityCardSize; //地区卡片尺寸
	private int[] squareSize;
	private int [] wideSize;

	private int bannerHeight;//banner尺寸

	public CategoryDataManager(RecyclerView.Adapter adapter) {
		this.adapter = adapter;

		// Worked example at 1080px screen width with 5dp = 15px gives quarter 270x241, city
		// 291x389, square 291x291 and wide 340x453. With 10dp = 30px the banner is 1050*180/730 =
		// 258px high, since each (int) cast truncates.
		int screenWidth = ScreenUtils.getScreenWidth(AppGlobal.getApplication());
		quarterSize = new int[2];
		quarterSize[0] = (int) (screenWidth / 4.0f);
		quarterSize[1] = (int) (quarterSize[0] * 168.0f / 188.0f);

        cityCardSize = new int[2];
        cityCardSize[0] = (int) ((screenWidth - ScreenUtils.dpToPx(AppGlobal.getApplication(), 5.0f) * 4.0f) / 3.5f);
        cityCardSize[1] = (int) (cityCardSize[0] * 234.0f / 175.0f);

		squareSize = new int[2];
		squareSize[0] = (int) ((screenWidth - ScreenUtils.dpToPx(AppGlobal.getApplication(), 5.0f) * 4.0f) / 3.5f);
		squareSize[1] = squareSize[0];

		wideSize = new int[2];
		wideSize[0] = (int) ((screenWidth - ScreenUtils.dpToPx(AppGlobal.getApplication(), 5.0f ) * 4.0f) / 3.0f);//3宫格

		wideSize[1] = (int) (wideSize[0] * 316.0f / 237.0f);//宽高比为：237 * 316
                bannerHeight = (int) ((screenWidth - ScreenUtils.dpToPx(AppGlobal.getApplication(), 10.0f)) * 180.0f/730);//banner宽高比为730:180

		categoryParent = new SVCategoryParentEntity();
	}

	public int[] getQuarterSize() {
		return quarterSize;
	}

	public int[] getCityCardSize() {
		return cityCardSize;
	}

	public int[] getSquareSize() {
		return squareSize;
	}

    public int[] getWideSize(){
        return wideSize;
    }

    public int getBannerHeight(){
    	return bannerHeight;
	}


	/**
	 * 父实体更新
	 */
	public void updateParentEntity(SVCategoryParentEntity categorySubParent) {
		// A null entity changes nothing. Otherwise items is replaced by the rows validData yields.
		// When it yields none, items is emptied but categoryParent keeps its previous data.
		if(categorySubParent != null){
			List<CategoryItem> tempList = SVCategoryParentEntity.validData(categorySubParent);
			if(tempList != null && !tempList.isEmpty()){
				categoryParent.updateAllData(categorySubParent);
				items.clear();
				items.addAll(tempList);
				adapter.notifyDataSetChanged();
			}else{
				items.clear();
				adapter.notifyDataSetChanged();
			}
		}
	}



	/**
	 * 设置分类数据
	 */
	public void updateSubEntities(List<SVCategorySubEntity> subEntityList) {

		// A null list counts as zero rows.
		List<CategoryItem> tempSubEntitys = SVCategoryParentEntity.createSubCategoryDatas(subEntityList == null ? 0 : subEntityList.size());

		//从头开始移除分类数据项，遇到第一处非分类的item为止
		Iterator<CategoryItem> iterator = items.iterator();
		// Only the leading run of sub category rows is removed, so this section must sit at the
		// head of items; the new rows are then put back at index 0.
		while (iterator.hasNext()) {
			CategoryItem item = iterator.next();
			if (!TextUtils.equals(item.getData_type(), "DATA_TYPE_SUB_CATEGORY")) break;
			iterator.remove();
		}

		categoryParent.setSubEntityList(subEntityList);
		items.addAll(0,tempSubEntitys);
		adapter.notifyDataSetChanged();
	}


	/**
	 * 每日精彩更新
	 */
	public void updateDayMvData(List<OpusInfo> dayMvEntityList) {

		List<CategoryItem> tempSubEntitys = SVCategoryParentEntity.createDayMvDatas(dayMvEntityList == null ? 0 : dayMvEntityList.size());

		categoryParent.setDayMvList(dayMvEntityList);


		updateAdapterSection(tempSubEntitys,"DATA_TYPE_DAY_MV");
	}


	/**
	 * 地区
	 */
	public void updateCityData(List<OpusInfo> cityDataList, boolean hasLocationPermission) {
		List<CategoryItem> tempSubEntitys = null;

		// Without location permission one city row is still built with no city data, so the
		// section keeps a single row; the permission flag is stored on the parent as well.
		if(hasLocationPermission){
			tempSubEntitys = SVCategoryParentEntity.createCityDatas(cityDataList == null ? 0 : cityDataList.size());
			categoryParent.setCityList(cityDataList);
		}else {
			tempSubEntitys = SVCategoryParentEntity.createCityDatas(1);
			categoryParent.setCityList(null);
		}
		categoryParent.setHasLocationPermission(hasLocationPermission);
		updateAdapterSection(tempSubEntitys,"DATA_TYPE_CITY");
	}



	/**
	 * 伴干mv更新
	 */
	public void updateMusicMvData(List<SVMusicMVInfoEntity> musicMvEntityList) {
		List<CategoryItem> tempSubEntitys = SVCategoryParentEntity.createMusicMvDatas(musicMvEntityList == null ? 0 : musicMvEntityList.size());

		categoryParent.setMusicMvEntityList(musicMvEntityList);

		updateAdapterSection(tempSubEntitys,"DATA_TYPE_MUSIC_MV");
	}


	/**
	 * 推荐更新（首次）
	 */
	public void updateRecommendData(List<OpusInfo> opusInfoList) {
		// Copies the current parent, swaps in the new recommend list and feeds the copy through
		// updateParentEntity, so every row is rebuilt. On an empty result the rows are cleared and
		// categoryParent keeps its old data.
		SVCategoryParentEntity temp = new SVCategoryParentEntity();
		temp.updateAllData(categoryParent);

		temp.setRecommendOpusList(opusInfoList);

		updateParentEntity(temp);

	}

	/**
	 * 推荐更新（追加）
	 */
	public void appendRecommendData(List<OpusInfo> opusInfoList) {

		// New entries are deduplicated against recommendOpusList, which must already be non-null
		// because its size is read next; the count before appending is passed to
		// createAddRecommendDatas.
		List<OpusInfo> realList = SvHomePageParentEntity.duplicateRemoval(categoryParent.recommendOpusList, opusInfoList);
		int initCount = categoryParent.recommendOpusList.size();

		List<CategoryItem> moreRecommendDatas = SVCategoryParentEntity.createAddRecommendDatas(initCount, realList == null ? 0 : realList.size());

		categoryParent.addRecommendOpusList(realList);

		// Rows are appended at the end and only that range is announced, so existing rows are not
		// rebound; for example, 20 rows plus 9 new ones gives notifyItemRangeInserted(20, 9).
		int position = items.size();
		int count = moreRecommendDatas.size();

		items.addAll(moreRecommendDatas);

		adapter.notifyItemRangeInserted(position, count);
	}


	/**
	 * 内部调用
	 */
	private void updateAdapterSection(List<CategoryItem> tempSubEntitys,String itemType) {

		Logger.debug("updateAdapterData","itemType="+itemType);

		// After the scan, placement is 1 when the section already exists at i. It is 2 when row i is the
		// first one with a higher view type, so the rows go before it. It is 0 when there is no
		// such row and the rows are appended.
		int placement = 0;  //1. 已有该类型 2. 插入到第i项之前  0. 追加

		//从第一处查找,
		int size = items.size();
		// Example: row types [0,0,1,5] with itemType city (3) pass indexes 0 to 2 as lower; index
		// 3 has type 5, so placement is 2 and the rows go in at index 3. With itemType day mv (1),
		// index 2 matches and placement is 1. Null rows are skipped.
		int i = 0;
		for (; i < size; i++) {
			CategoryItem item = items.get(i);
			if(item != null){
				int target = getViewTypeOf(item.getData_type());
				int source = getViewTypeOf(itemType);
				if(source == target) {
					placement = 1;
					break;
				}else if(source < target) {
					placement = 2;
					break;
				}
			}
		}

		Logger.debug("updateAdapterData","t="+placement+"-- i="+i);

		// Empty new rows delete the row at i only when the section was found. When the section
		// exists and rows are given, the list is left as it is and only the notify below runs.
		if(tempSubEntitys.size() == 0  ){
			if(placement==1) items.remove(i);  //空数据时移除该项
		} else if(placement == 0){
			// With placement 0 the loop ran to the end, so i equals size and the rows are appended.
			if(i+1 >= size){
				items.addAll(tempSubEntitys);
			}else {
				items.addAll(i+1,tempSubEntitys);
			}
		} else if(placement == 2){
			items.addAll(i,tempSubEntitys);
		}
		adapter.notifyDataSetChanged();
	}

	public List<CategoryItem> getItems() {
		return items;
	}

	public int getItemCount() {
		return items == null ? 0 : items.size();
	}


	/**
	 * Returns 0 for a null row, while a position outside items throws from List.get.
	 */
	public int getItemType(int position) {
		int type = 0;
		if (items != null && items.get(position) != null) {
			CategoryItem item = items.get(position);
			type = getViewTypeOf(item.getData_type());
		}
		return type;
	}


	/**
	 * 获取数据item type
	 */
	public int getViewTypeOf(String data_type) {

		final String DATA_TYPE_SUB_CATEGORY = "DATA_TYPE_SUB_CATEGORY";   //分类数据
		final String DATA_TYPE_DAY_MV = "DATA_TYPE_DAY_MV";  //每日精彩
		final String DATA_TYPE_MUSIC_MV = "DATA_TYPE_MUSIC_MV"; //mv
		final String DATA_TYPE_CITY = "DATA_TYPE_CITY";  //城市
		final String DATA_TYPE_NORMAL_MV = "DATA_TYPE_NORMAL_MV"; //推荐
		final String DATA_TYPE_TITLE = "DATA_TYPE_TITLE"; //标题
		final String DATA_TYPE_TOPIC = "DATA_TYPE_TOPIC"; //话题

		// These numbers set section order for updateAdapterSection. Unknown types fall to 0, the
		// same as sub category, and a null data_type throws NullPointerException from the String
		// switch.
		switch (data_type) {
			case DATA_TYPE_SUB_CATEGORY:
				return 0;
			case DATA_TYPE_DAY_MV:
				return 1;
			case DATA_TYPE_MUSIC_MV:
				return 2;
			case DATA_TYPE_CITY:
				return 3;
			case DATA_TYPE_TITLE:
				return 4;
			case DATA_TYPE_NORMAL_MV:
				return 5;
			case DATA_TYPE_TOPIC:
				return 6;

			default:
				return 0;
		}
    }

	public CategoryItem getItemAt(int position) {
		return items == null ? null : items.get(position);
	}


	public SVCategoryParentEntity getCategoryParent() {
		return categoryParent;
	}

	/**
	 * Drops every section and row.
	 */
	public void reset() {
		categoryParent.clear();
		items.clear();
		adapter.notifyDataSetChanged();
	}


	/**
	 * 填充占位数据
	 *
	 * 分类：8个
	 * 每日精彩：1
	 * 伴干：1
	 * 地区：1
	 * 推荐：9个
	 */
	public void addPlaceholders() {
		// Appends without clearing first, so calling this on a filled list adds a second set; call
		// reset beforehand to start from placeholders only.
		items.addAll(SVCategoryParentEntity.createSubCategoryDatas(8));
		items.addAll(SVCategoryParentEntity.createDayMvDatas(1));
		items.addAll(SVCategoryParentEntity.createMusicMvDatas(1));
		items.addAll(SVCategoryParentEntity.createCityDatas(1));
		items.addAll(SVCategoryParentEntity.createRecommendDatas(9));
		adapter.notifyDataSetChanged();
	}



}
