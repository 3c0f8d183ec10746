/*
 * Builds the recorder's filter list from a JSON array stored under KEY_SV_V2_FILTERS, only when
 * the andFilterV2 dynamic resource exists, giving each entry a model path under the filter
 * directory and putting a "none" entry at index 0 when anything loaded. The selection is restored
 * from the identity saved under filterModeKey and saved back by saveSelectedFilter. Index-based
 * getters return fixed defaults for out-of-range indices. loadFilterList appends to the current
 * list, so refresh clears it first and isEnabled loads only when it is empty.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.modul.setting.ui.DebugActivity;
import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideoapp.module.dynamicres.DynamicResPaths;
import com.zaltatro.shortvideoapp.module.dynamicres.update.DynamicResManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FilterManager implements FilterController {

    private List<SVFilterDataEntity> filters = new ArrayList<>();

    /**
     * Index into filters counting the none entry at 0; read through getSelectedIndex, which clamps
     * it.
     */
    private int selectedIndex = 0;

    private String filterModeKey = "KEY_BEAT_LAST_CHOOSE_FILTER_MODE";

    private Context context;

    private boolean enabled = true;

    public FilterManager(Context context) {
        this.context = context;
    }

    @Override
    public boolean loadFilters() {
        return loadFilterList(true);
    }

    @Override
    public boolean loadFilterList(boolean pickSelected) {
        boolean ret = false;
        // Both values default to an empty string; with no stored array the list stays empty and
        // the method returns false.
        String strFilterDataV2 = (String) SpUtils.get(context, "KEY_SV_V2_FILTERS", "");
        String filterMode = (String) SpUtils.get(context, filterModeKey, "");
        if (!TextUtils.isEmpty(strFilterDataV2) && DynamicResManager.getInstance().isResExist("andFilterV2")) {
            try {
                // Any exception, such as malformed JSON, ends parsing silently; entries added
                // before it stay in the list.
                JSONArray jsonArray = new JSONArray(strFilterDataV2);
                String filterDir = DynamicResPaths.getInstance().getFilterDir();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String fitlerJson = jsonArray.getString(i);
                    SVFilterDataEntity filterDataEntity = JsonUtils.fromJson(fitlerJson, SVFilterDataEntity.class);
                    // Entries that fail to parse, lack an identity, or are kugou_filter_natural
                    // are skipped.
                    if (filterDataEntity != null && !TextUtils.isEmpty(filterDataEntity.getAndroid_identity())) {
                        if (TextUtils.equals("kugou_filter_natural", filterDataEntity.getAndroid_identity()))
                            continue;
                        final String modelPath = filterDir + "/" + filterDataEntity.getAndroid_identity();
                        if (!TextUtils.isEmpty(modelPath)) {
                            filterDataEntity.setModel(modelPath);
                            // Any debug strength other than 0.9f overrides every loaded filter's
                            // own strength.
                            if (DebugActivity.filterStrength != 0.9f) {
                                filterDataEntity.setAndroid_strength(DebugActivity.filterStrength);
                            }
                            filters.add(filterDataEntity);
                            // Example: A then B load with B saved; selectedIndex becomes 2, and
                            // after the none insert the list is none, A, B with B at 2.
                            if (pickSelected && TextUtils.equals(filterMode, filterDataEntity.getAndroid_identity())) {
                                // the "none" entry is inserted at index 0 below, so the size is the final index
                                selectedIndex = filters.size();
                            }
                        }
                    }

                }
            } catch (Exception e) {
            }
        }

        // The none entry is added only when at least one filter loaded, so an empty list returns
        // false.
        if (filters != null && !filters.isEmpty()) {
            filters.add(0, new SVFilterDataEntity("无"));
            ret = true;
        }
        return ret;
    }

    @Override
    public int getSelectedIndex() {
        // Out-of-range values fall back to 0: selectedIndex 5 with three entries gives 0, the none
        // entry.
        return selectedIndex >= 0 && filters != null && selectedIndex < filters.size() ? selectedIndex : 0;
    }

    @Override
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public SVFilterDataEntity getSelectedFilter() {
        SVFilterDataEntity selectedFilter = null;
        try {
            // On an empty list get(0) throws, so null is returned.
            selectedFilter = filters.get(getSelectedIndex());
        } catch (Exception e) {
        }
        return selectedFilter;
    }

    @Override
    public float getStrength(int filterIndex) {
        // Out-of-range indices get a strength of 0.50f instead of throwing.
        return filterIndex >= 0 && filterIndex < filters.size() ? filters.get(filterIndex).getAndroid_strength() : 0.50f;
    }

    @Override
    public void saveSelectedFilter() {
        // Stores the selected entry's identity so the next load with pickSelected can find it
        // again.
        if (getSelectedIndex() >= 0 && filters != null && getSelectedIndex() < filters.size()) {
            SVFilterDataEntity filterEntity = filters.get(getSelectedIndex());
            if (filterEntity != null)
                SpUtils.put(context, filterModeKey, filterEntity.getAndroid_identity());
        }
    }

    @Override
    public String getFilterName(int filterIndex) {
        return filterIndex >= 0 && filterIndex < filters.size() ? filters.get(filterIndex).getName() : "无";
    }

    @Override
    public int getFilterLevel(int filterIndex) {
        return 0;
    }

    @Override
    public int getFilterCount() {
        return filters.size();
    }

    @Override
    public String getFilterModelPath(int filterIndex) {
        return filterIndex >= 0 && filterIndex < filters.size() ? filters.get(filterIndex).getModel() : null;
    }

    @Override
    public String getFilterImage(int filterIndex) {
        return filterIndex >= 0 && filterIndex < filters.size() ? filters.get(filterIndex).getImg() : "";
    }

    @Override
    public int getFilterGroup(int filterIndex) {
        return 0;
    }

    @Override
    public void refresh() {
        // Cleared first because loadFilterList appends; without it the entries and the none entry
        // would be duplicated.
        filters.clear();
        loadFilterList(true);
    }

    /**
     * The recorder asks this when it takes the controller ("filter load"): the list is read then,
     * and filters are on only when it loaded.
     */
    @Override
    public boolean isEnabled() {
        // A list already loaded is not reread here; refresh is needed to pick up newly stored
        // data.
        if (filters.isEmpty()) {
            loadFilterList(true);
        }
        return enabled && !filters.isEmpty();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int indexOfFilter(SVFilterDataEntity filterEntity) {
        if (filterEntity == null) return 0;

        for (int i = 0; i < filters.size(); i++) {
            // Matches by model path and returns the first hit; an unmatched or null entity gives
            // 0, the none entry's index.
            if (filters.get(i).getModel().equals(filterEntity.getModel())) {
                return i;
            }
        }
        return 0;
    }
}
