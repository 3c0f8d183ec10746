/*
 * Base for picker selection models. It holds the context, a selection mode, an ordered set of
 * check-state listeners, an optional ItemCountTracker and a plain list of selected items.
 * Subclasses supply storage, capacity rules and state saving. select and unselect ask the subclass
 * whether the change is allowed and then only notify listeners, so storing the item is left to
 * subclasses or listeners. checkAdd gives the reason an item cannot be added, checking fullness
 * first, then a mixed-type conflict, then file validation.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.IncapableCause;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionConfig;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media.MediaFileUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

abstract public class AbstractSelectionCollection {

    protected final Context context;

    public boolean selectEnabled;

    /**
     * Starts at 0. getMaxCount reads 1 as videos and 2 as images, and isMixedTypeConflict also
     * treats 3 as blocking both kinds.
     */
    protected int selectionMode = 0;

    /**
     * A LinkedHashSet notifies listeners in registration order, and registering the same listener
     * twice still gives one notification.
     */
    private Set<CheckStateListener> listeners = new LinkedHashSet<CheckStateListener>();

    /**
     * Optional; while it is null, all three smart-split getters return 0.
     */
    private ItemCountTracker smartSplitCollection;

    /**
     * Kept apart from whatever storage a subclass uses; only setItems and getSelectedItems touch
     * it.
     */
    private List<MaterialItem> selectedItems = new ArrayList<>();

    public AbstractSelectionCollection(Context context) {
        this.context = context;
    }

    abstract public Bundle saveState();

    abstract public void restoreState(Bundle savedState);

    /**
     * Nothing is stored here. Allowed items are only announced to listeners as checked.
     */
    public void select(MaterialItem item) {
        if (isSelectable(item)) {
            notifyItemChecked(item, true);
        }
    }

    public void unselect(MaterialItem item) {
        if (isDeselectable(item)) {
            notifyItemChecked(item, false);
        }
    }

    public abstract void loadItems(List<MaterialItem> items, int selectionMode);

    public abstract List<MaterialItem> getDisplayItems();

    public abstract void restoreStateFrom(Bundle savedState);

    public abstract List<MaterialItem> getCheckedItems();

    protected abstract boolean isSelectable(MaterialItem item);

    protected abstract boolean isDeselectable(MaterialItem item);

    public abstract List<Uri> getSelectedUris();

    public abstract List<String> getSelectedPaths();

    abstract public boolean isSelected(MaterialItem item);

    public abstract int getItemPosition(MaterialItem item);

    abstract public boolean isFull();

    abstract public boolean isEmpty();

    abstract public int getCapacity();

    abstract public void clearSelection();

    abstract protected void onReset();

    /**
     * Each listener gets onItemChecked and then onSelectionChanged before the next listener is
     * called.
     */
    private void notifyItemChecked(MaterialItem item, boolean check) {
        for (CheckStateListener checkStateListener : listeners) {
            checkStateListener.onItemChecked(item, check);
            checkStateListener.onSelectionChanged();
        }
    }

    /**
     * The first failing check decides the cause. Only when the selection is not full and there is
     * no type conflict is the result of MediaFileUtils.validateItem, given the subclass capacity,
     * returned.
     */
    public IncapableCause checkAdd(MaterialItem item) {
        IncapableCause incapableCause;
        if (isFull()) {
            String cause;
            getMaxCount();
            cause = context.getString(com.zaltatro.shortvideoapp.R.string.error_over_count);
            incapableCause = new IncapableCause(cause);
        } else if (isMixedTypeConflict(item)) {
            incapableCause = new IncapableCause("不能同时选择图片和视频");
        } else {
            incapableCause = MediaFileUtils.validateItem(context, item, getCapacity());
        }
        return incapableCause;
    }

    /**
     * A positive maxSelectable overrides the mode. Otherwise mode 1 uses maxVideoSelectable and
     * mode 2 uses maxImageSelectable, so maxSelectable 0, mode 1 and maxVideoSelectable 9 give 9;
     * any other mode falls back to the non-positive maxSelectable.
     */
    protected int getMaxCount() {
        SelectionConfig spec = SelectionConfig.getInstance();
        int maxCount;
        if (spec.maxSelectable > 0) {
            maxCount = spec.maxSelectable;
        } else if (selectionMode == 1) {
            maxCount = spec.maxVideoSelectable;
        } else if (selectionMode == 2) {
            maxCount = spec.maxImageSelectable;
        } else {
            maxCount = spec.maxSelectable;
        }
        return maxCount;
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    /**
     * Never a conflict unless mediaTypeExclusive is set. Otherwise an image conflicts in modes 1
     * and 3, and a video in modes 2 and 3.
     */
    public boolean isMixedTypeConflict(MaterialItem item) {
        return SelectionConfig.getInstance().mediaTypeExclusive
                && ((item.isImage() && (selectionMode == 1 || selectionMode == 3))
                || (item.isVideo() && (selectionMode == 2 || selectionMode == 3)));
    }

    public void addListener(CheckStateListener onCheckStateListener) {
        // A null listener is silently ignored rather than stored in the set.
        if (onCheckStateListener != null && listeners != null) {
            listeners.add(onCheckStateListener);
        }
    }

    public void removeListener(CheckStateListener onCheckStateListener) {
        if (onCheckStateListener != null && listeners != null) {
            listeners.remove(onCheckStateListener);
        }
    }

    /**
     * addCheckStateListener, setCheckStateListener and addListener all add to the same set;
     * likewise the remove variants and unregister all remove from it.
     */
    public void addCheckStateListener(CheckStateListener listener) {
        addListener(listener);
    }

    public void removeCheckStateListener(CheckStateListener listener) {
        removeListener(listener);
    }

    /**
     * Same as addCheckStateListener; listeners already registered stay registered.
     */
    public void setCheckStateListener(CheckStateListener listener) {
        addListener(listener);
    }

    public void unregister(CheckStateListener listener) {
        removeListener(listener);
    }

    /**
     * The selection as saveState writes it, for handing to another screen.
     */
    public Bundle getDataWithBundle() {
        return saveState();
    }

    /**
     * Adds the selection's state to an instance-state bundle.
     */
    public void saveState(Bundle outState) {
        // Builds the subclass bundle first. If either bundle is null nothing is copied, and putAll
        // overwrites any keys already in outState with the same names.
        Bundle state = saveState();
        if (outState != null && state != null) {
            outState.putAll(state);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Sends only onSelectionChanged, so listeners refresh without being told about a particular
     * item.
     */
    public void notifyAllListeners() {
        for (CheckStateListener checkStateListener : listeners) {
            checkStateListener.onSelectionChanged();
        }
    }

    public void setSmartSplitCollection(ItemCountTracker smartSplitItemCollection) {
        this.smartSplitCollection = smartSplitItemCollection;
    }

    public int getSmartSplitIndex(long materialId) {
        // Returns the tracker's count for that material id, or 0 when no tracker is set.
        return smartSplitCollection == null ? 0 : smartSplitCollection.countById(materialId);
    }

    public int getSmartSplitCount() {
        return smartSplitCollection == null ? 0 : smartSplitCollection.countSplitMaterials();
    }

    public int getSmartSplitType() {
        // 0 means no tracker, 1 a tracker with enabled set, and 2 a tracker that is present but
        // disabled.
        return smartSplitCollection == null ? 0 : (smartSplitCollection.enabled ? 1 : 2);
    }

    public ItemCountTracker getSmartSplitCollection() {
        return smartSplitCollection;
    }

    public void setItems(List<MaterialItem> items) {
        // Replaces the list contents instead of the reference, so lists already returned by
        // getSelectedItems see the new items.
        selectedItems.clear();
        selectedItems.addAll(items);
    }

    public List<MaterialItem> getSelectedItems() {
        // The live internal list is returned, so changes made by callers show up here.
        return selectedItems;
    }

    public interface CheckStateListener {
        void onItemChecked(MaterialItem item, boolean check);

        void onSelectionChanged();
    }
}
