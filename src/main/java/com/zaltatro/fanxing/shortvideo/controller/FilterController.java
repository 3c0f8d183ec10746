package com.zaltatro.fanxing.shortvideo.controller;

import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;

/**
 * The list of colour filters and the one chosen, as the recorder, the editor and the filter
 * panels use it. Index 0 is "none" once filters are loaded. The screens name some members
 * differently; those are defaults over the core members.
 */
public interface FilterController {

    boolean loadFilters();

    boolean loadFilterList(boolean pickSelected);

    int getSelectedIndex();

    void setSelectedIndex(int index);

    SVFilterDataEntity getSelectedFilter();

    float getStrength(int filterIndex);

    void saveSelectedFilter();

    String getFilterName(int filterIndex);

    int getFilterLevel(int filterIndex);

    int getFilterCount();

    String getFilterModelPath(int filterIndex);

    String getFilterImage(int filterIndex);

    int getFilterGroup(int filterIndex);

    int indexOfFilter(SVFilterDataEntity filterEntity);

    /**
     * Reloads the list from the saved filter config.
     */
    void refresh();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    default void setFilterEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    default int getCount() {
        return getFilterCount();
    }

    default int size() {
        return getFilterCount();
    }

    default int getCurrentIndex() {
        return getSelectedIndex();
    }

    default int getSelectedPosition() {
        return getSelectedIndex();
    }

    default String getDescription(int filterIndex) {
        return getFilterName(filterIndex);
    }

    default SVFilterDataEntity getFilterData() {
        return getSelectedFilter();
    }

    default String getFilterPath(int filterIndex) {
        return getFilterModelPath(filterIndex);
    }

    default String getModelPath(int filterIndex) {
        return getFilterModelPath(filterIndex);
    }

    default float getFilterStrength(int filterIndex) {
        return getStrength(filterIndex);
    }

    /**
     * Filters show their cover image from a url; there is no bundled icon.
     */
    default int getIconRes(int filterIndex) {
        return 0;
    }

    default String getIconUrl(int filterIndex) {
        return getFilterImage(filterIndex);
    }

    default int indexOf(SVFilterDataEntity filterEntity) {
        return indexOfFilter(filterEntity);
    }

    default void select(int index) {
        setSelectedIndex(index);
    }

    default void selectFilter(int index) {
        setSelectedIndex(index);
    }
}
