/*
 * Shows a list of albums in a popup dialog and writes the chosen album into a label in a separate
 * host layout. The host must call bindViews with its layout, and setAdapter with a cursor adapter,
 * before the label or a row is clicked, because both click paths read the adapter's count or
 * cursor. Tapping the label sizes and places the window from the album count, then shows the list.
 * Tapping a row dismisses the dialog, builds an Album from that cursor row, writes the label, and
 * passes the row index to the registered listener. A video duration limit in SelectionConfig
 * replaces the album name with a fixed minimum-duration text.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseDialog;
import com.zaltatro.shortvideo.common.util.ClickGuard;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.Album;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionConfig;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media.AnimationGate;

public class AlbumSelectDialog extends BaseDialog implements DialogInterface.OnCancelListener, DialogInterface.OnShowListener {
    private ListView listView;
    /**
     * Null until setAdapter runs; showSelectedAlbum and the label's click handler both read it.
     */
    private CursorAdapter adapter;
    /**
     * Gets the row index after the header offset is removed, and only from list taps, not from
     * selectPosition.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener;

    private View albumContainer;
    private TextView selectedAlbumView;
    private TextView selectedAlbumTipView;
    private View moreIconView;

    private TextView subClassifyNameView;
    private View anchorView;

    public AlbumSelectDialog(Context context) {
        super(context, R.style.Fx_Sv_Material_Dialog);

        // the content
        View albumListView = createListView(context);
        if (albumListView != null) {
            setContentView(albumListView);
        }

        setOnCancelListener(this);
        setOnShowListener(this);
        setCanceledOnTouchOutside(true);
    }

    /**
     * With BOTTOM gravity, y lifts the window's bottom edge anchorHeight pixels above the screen
     * bottom. Clearing the decor padding lets the list use the full given width. The height gets
     * 10 extra pixels over the row total.
     */
    private void positionWindow(int anchorHeight, int width, int height) {
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM | Gravity.LEFT;
            attributes.width = width;
            attributes.height = height + 10;
            attributes.x = 0;
            attributes.y = anchorHeight;
            window.setAttributes(attributes);
        }
    }


    private View createListView(final Context context) {
        listView = new ListView(context);
        listView.setBackgroundResource(R.color.dk_white);
        // header
        View header = new View(getContext());
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(AppGlobal.getContext(), 9.0f)));
        listView.addHeaderView(header);

        // With the divider drawable removed, the 8dp divider height leaves an empty gap between
        // rows.
        listView.setDivider(null);
        listView.setDividerHeight(ScreenUtils.dp2px(AppGlobal.getContext(), 8.0f));
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that ClickGuard rejects under the 600 threshold are dropped, so rapid taps
                // do not reselect or notify twice.
                if (!ClickGuard.isRapidClick(600)) {
                    //因为有header,所以要减掉header的数量
                    position = position - listView.getHeaderViewsCount();
                    if (position < 0) {
                        return;
                    }
                    showSelectedAlbum(context, position);
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(parent, view, position, id);
                    }
                }
            }
        });

        return listView;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void selectPosition(Context context, int position) {
        // Takes an adapter index and adds the header count for the ListView; unlike a tap, it does
        // not notify itemSelectedListener.
        listView.setSelection(position + listView.getHeaderViewsCount());
        showSelectedAlbum(context, position);
    }

    private void showSelectedAlbum(Context context, int index) {
        // Dismissing first closes the popup even if reading the cursor fails; any exception below
        // is only printed and leaves the label as it was.
        dismiss();
        try {
            Cursor cursor = adapter.getCursor();
            // The adapter's own cursor is moved, so the Album is read from the row at index.
            cursor.moveToPosition(index);
            Album album = Album.fromCursor(cursor);
            String selectedAlbumName = album.getDisplayName(context);
            //这里设置选中文件夹的名字
            if(SelectionConfig.getInstance().hasVideoDurationLimit() &&
                    SelectionConfig.getInstance().videoDuration > 0){
                float videoDurationSecond = SelectionConfig.getInstance().videoDuration / 1000f;
                String videoDuration = StringUtils.roundFloat(videoDurationSecond, 1) + "s";
                if(SelectionConfig.getInstance().useMinuteSecondFormat()){
                    videoDuration = DateTimeUtil.formatMinuteSecond(SelectionConfig.getInstance().videoDuration);
                }
                selectedAlbumView.setVisibility(View.VISIBLE);
                // 隐藏更多图标
                moreIconView.setVisibility(View.GONE);
                selectedAlbumView.setText(String.format("所有不小于%s的视频", videoDuration));
                selectedAlbumView.setOnClickListener(null);
                if(SelectionConfig.getInstance().showLimitTip){
                    selectedAlbumTipView.setVisibility(View.VISIBLE);
                }
            }else{
                // Without a limit, a label that is already showing only gets new text. The first
                // time it appears, it fades in over the system long animation time when
                // AnimationGate allows it.
                if(selectedAlbumView.getVisibility() == View.VISIBLE){
                    selectedAlbumView.setText(selectedAlbumName);
                }else{
                    if (AnimationGate.isAnimationAllowed()) {
                        selectedAlbumView.setAlpha(0.0f);
                        selectedAlbumView.setVisibility(View.VISIBLE);
                        selectedAlbumView.setText(selectedAlbumName);
                        selectedAlbumView.animate()
                                .alpha(1f)
                                .setDuration(context.getResources().getInteger(android.R.integer.config_longAnimTime))
                                .start();
                    }else{
                        selectedAlbumView.setVisibility(View.VISIBLE);
                        selectedAlbumView.setText(selectedAlbumName);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAdapter(CursorAdapter adapter) {
        listView.setAdapter(adapter);
        this.adapter = adapter;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onShow(DialogInterface dialog) {

    }

    /**
     * Looks up the label views in the host layout. The label starts GONE and first appears after a
     * selection.
     */
    public void bindViews(ViewGroup parent) {

        albumContainer = parent.findViewById(R.id.selected_album_container);
        subClassifyNameView = (TextView) parent.findViewById(R.id.tv_sub_classify_name);
        selectedAlbumView = (TextView) parent.findViewById(R.id.tv_selected_album);
        selectedAlbumTipView = (TextView) parent.findViewById(R.id.tv_selected_album_tip);
        moreIconView = parent.findViewById(R.id.iv_more);

        selectedAlbumView.setVisibility(View.GONE);
        selectedAlbumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup spans the screen width and allows 87dp per album, capped at five rows.
                // For example, 3 albums give 261dp and 8 albums give 435dp; an empty adapter gives
                // a height of 0 plus the 10-pixel margin.
                int albumHeight = ScreenUtils.dp2px(AppGlobal.getContext(), 87.0f);
                int dialogWidth = ScreenUtils.getScreenWidth(AppGlobal.getContext());
                int dialogHeight;
                if (adapter.getCount() > 5) {
                    dialogHeight = albumHeight * 5;
                } else {
                    dialogHeight = albumHeight * adapter.getCount();
                }
                int paddingTop = 0;
                if(anchorView != null){
                    paddingTop = anchorView.getHeight();
                }
                positionWindow(paddingTop, dialogWidth, dialogHeight);
                show();
                // The listener in SelectionConfig is notified after the list is shown.
                if(SelectionConfig.getInstance().albumClickListener != null){
                    SelectionConfig.getInstance().albumClickListener.onClick();
                }

            }
        });
    }

    /**
     * The album container and the sub-classify name are shown one at a time; each of these two
     * methods hides the other.
     */
    public void showAlbumContainer() {
        albumContainer.setVisibility(View.VISIBLE);
        subClassifyNameView.setVisibility(View.GONE);
    }

    public void showSubClassifyName(String subClassifyName) {
        albumContainer.setVisibility(View.GONE);
        subClassifyNameView.setVisibility(View.VISIBLE);
        subClassifyNameView.setText(subClassifyName);
    }

}
