/*
 * Album preview screen that pages through every item of one album. It starts an asynchronous album
 * load, turns the returned cursor into MaterialItems and appends them to the pager adapter created
 * by the base class. The first non-empty load moves the pager to the item passed in the intent and
 * seeds currentPosition, so later page changes are tracked from that item. The check view is set
 * from the intent item right away, before any load finishes.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui;

import android.database.Cursor;
import android.os.Bundle;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.Album;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionConfig;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.AlbumMediaCollection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter.PreviewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlbumPreviewActivity extends BasePreviewActivity
        implements AlbumMediaCollection.AlbumLoadCallbacks {

    private AlbumMediaCollection albumCollection = new AlbumMediaCollection();
    private boolean initialized;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate calls finish in this case but only returns from itself, so this method
        // would otherwise go on to use the album collection and views. The check is repeated to
        // stop here.
        if (!SelectionConfig.getInstance().hasInited || (selectionCollection == null)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        albumCollection.onCreate(this, this);
        Album album = getIntent().getParcelableExtra("extra_album");
        albumCollection.load(album);
        MaterialItem item = getIntent().getParcelableExtra("extra_item");
        // In countable mode the check view shows the item's position in the selection order;
        // otherwise it shows a plain checked or unchecked state.
        if (item != null && selectionCollection != null) {
            if (SelectionConfig.getInstance().countable) {
                checkView.setCheckedNum(selectionCollection.getItemPosition(item));
            } else {
                checkView.setChecked(selectionCollection.isSelected(item));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        albumCollection.onDestroy();
    }

    @Override
    public void onAlbumLoaded(Cursor cursor) {
        List<MaterialItem> items = new ArrayList<>();
        // Every row is copied into a MaterialItem, so the cursor is not needed once the loop ends.
        while (cursor.moveToNext()) {
            items.add(MaterialItem.valueOf(cursor));
        }
        // A failure while closing the cursor is only logged and does not stop the items from being
        // shown.
        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!items.isEmpty()) {
            PreviewPagerAdapter adapter = (PreviewPagerAdapter) viewPager.getAdapter();
            adapter.addItems(items);
            adapter.notifyDataSetChanged();
            // The initialized flag makes only the first non-empty load jump to the intent item;
            // later loads just append. If indexOf returns -1, currentPosition stays -1, which
            // onPageSelected treats as having no previous page.
            if (!initialized) {
                initialized = true;
                MaterialItem selected = getIntent().getParcelableExtra("extra_item");
                int selectedIndex = items.indexOf(selected);
                viewPager.setCurrentItem(selectedIndex, false);
                currentPosition = selectedIndex;
            }
        }
    }

    /**
     * Nothing needs clearing because the items were already copied out of the cursor.
     */
    @Override
    public void onAlbumReset() {
    }

}
