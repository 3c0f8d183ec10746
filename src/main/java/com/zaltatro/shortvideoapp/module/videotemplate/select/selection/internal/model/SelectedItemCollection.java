package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.CheckView;

import java.util.ArrayList;
import java.util.List;

/**
 * The items picked in the material picker, in the order they were picked. selectionMode follows
 * what is picked: 1 only videos, 2 only pictures, 3 both, 0 nothing.
 */
public class SelectedItemCollection extends AbstractSelectionCollection {

    protected final List<MaterialItem> items = new ArrayList<>();

    public SelectedItemCollection(Context context) {
        super(context);
    }

    protected String stateKey() {
        return "state_selection";
    }

    protected String stateModeKey() {
        return "state_collection_type";
    }

    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(stateKey(), new ArrayList<Parcelable>(items));
        bundle.putInt(stateModeKey(), selectionMode);
        return bundle;
    }

    @Override
    public void restoreState(Bundle savedState) {
        items.clear();
        selectionMode = 0;
        if (savedState != null) {
            ArrayList<MaterialItem> saved = savedState.getParcelableArrayList(stateKey());
            if (saved != null) {
                items.addAll(saved);
            }
            selectionMode = savedState.getInt(stateModeKey(), 0);
        }
        updateSelectionMode();
    }

    @Override
    public void restoreStateFrom(Bundle savedState) {
        restoreState(savedState);
    }

    @Override
    public void loadItems(List<MaterialItem> list, int selectionMode) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        this.selectionMode = selectionMode;
    }

    @Override
    public List<MaterialItem> getDisplayItems() {
        return new ArrayList<>(items);
    }

    @Override
    public List<MaterialItem> getCheckedItems() {
        return items;
    }

    /**
     * Adds the item when it is not picked yet; the base class then tells the listeners.
     */
    @Override
    protected boolean isSelectable(MaterialItem item) {
        if (item == null || items.contains(item)) {
            return false;
        }
        items.add(item);
        updateSelectionMode();
        return true;
    }

    @Override
    protected boolean isDeselectable(MaterialItem item) {
        boolean removed = item != null && items.remove(item);
        if (removed) {
            updateSelectionMode();
        }
        return removed;
    }

    private void updateSelectionMode() {
        boolean hasImage = false;
        boolean hasVideo = false;
        for (MaterialItem item : items) {
            if (item.isImage()) {
                hasImage = true;
            } else if (item.isVideo()) {
                hasVideo = true;
            }
        }
        if (hasImage && hasVideo) {
            selectionMode = 3;
        } else if (hasVideo) {
            selectionMode = 1;
        } else if (hasImage) {
            selectionMode = 2;
        } else {
            selectionMode = 0;
        }
    }

    @Override
    public List<Uri> getSelectedUris() {
        List<Uri> uris = new ArrayList<>();
        for (MaterialItem item : items) {
            uris.add(item.getContentUri());
        }
        return uris;
    }

    @Override
    public List<String> getSelectedPaths() {
        List<String> paths = new ArrayList<>();
        for (MaterialItem item : items) {
            paths.add(item.path);
        }
        return paths;
    }

    @Override
    public boolean isSelected(MaterialItem item) {
        return items.contains(item);
    }

    /**
     * 1-based position of the item in the selection, or CheckView.UNCHECKED.
     */
    @Override
    public int getItemPosition(MaterialItem item) {
        int index = items.indexOf(item);
        return index == -1 ? CheckView.UNCHECKED : index + 1;
    }

    @Override
    public boolean isFull() {
        int max = getMaxCount();
        return max > 0 && items.size() >= max;
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** Number of items picked so far, which the filters check their limits against. */
    @Override
    public int getCapacity() {
        return items.size();
    }

    @Override
    public void clearSelection() {
        items.clear();
        selectionMode = 0;
        notifyAllListeners();
    }

    @Override
    protected void onReset() {
        items.clear();
        selectionMode = 0;
    }

    public int count() {
        return items.size();
    }
}
