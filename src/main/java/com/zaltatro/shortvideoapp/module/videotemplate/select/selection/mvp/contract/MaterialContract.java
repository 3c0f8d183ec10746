package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.mvp.contract;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;

import java.util.List;

public interface MaterialContract {
    /**
     * Declares no event methods.
     */
    interface MaterialPresenter {
    }

    interface MaterialEvents {

    }

    /**
     * View side of the material list: loading state, paging through hasMore and isEmpty, and hooks
     * for filtering, sorting and range slicing.
     */
    interface MaterialView extends BaseView {

        List<MaterialItem> getItemsRange(List<MaterialItem> itemList, int start, int end);

        List<MaterialItem> filterItems(List<MaterialItem> pictureList, boolean isSection);

        void setLoading(boolean isLoading);

        boolean isEmpty();

        boolean addItems(List<MaterialItem> itemList);

        List<MaterialItem> sortItems(List<MaterialItem> pictureList);

        boolean hasMore();

        boolean isEditing();
    }

}
