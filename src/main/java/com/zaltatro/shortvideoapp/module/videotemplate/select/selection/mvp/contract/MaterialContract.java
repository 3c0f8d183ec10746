/*
 * Nests the interfaces of a material list's model-view-presenter contract. MaterialView extends
 * BaseView with list operations (slicing, filtering, sorting and adding items) and with queries
 * about loading, emptiness, paging, editing and shuffle state. MaterialPresenter extends
 * MaterialView, so any presenter also carries those list operations besides the page events.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.mvp.contract;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;

import java.util.List;

public interface MaterialContract {
    /**
     * The split presenter as the page drives it: the list operations of MaterialView plus the
     * page's events.
     */
    interface MaterialPresenter extends MaterialView {
        void onDataChanged();

        void onSelectionChanged();

        void onLevelChanged(int level);

        void onSelectionCleared();

        void onPageShown();

        void onPageHidden();
    }

    /**
     * Declares no methods, so implementing it adds no behaviour.
     */
    interface MaterialEvents {

    }

    interface MaterialView extends BaseView {

        List<MaterialItem> getItemsRange(List<MaterialItem> itemList, int start, int end);

        List<MaterialItem> filterItems(List<MaterialItem> pictureList, boolean isSection);

        void setLoading(boolean isLoading);

        boolean isEmpty();

        boolean addItems(List<MaterialItem> itemList);

        List<MaterialItem> sortItems(List<MaterialItem> pictureList);

        boolean hasMore();

        boolean isEditing();

        /** The last filter shuffled the items. */
        boolean isShuffled();
    }

}
