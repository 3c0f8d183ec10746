/*
 * Shows one card per MaterialKind in a RecyclerView. Each card has a cover loaded from the kind's
 * first material file through the configured image engine, the kind's address, its formatted date
 * and a generate button. setKinds replaces the backing list and refreshes the whole view. Each
 * bind wires the card and its button to the OnKindClickListener with the kind captured at bind
 * time. Every kind that is bound must hold at least one MaterialItem, because the cover is always
 * taken from index 0.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialKind;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionConfig;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//按素材包显示
public class MaterialKindAdapter extends RecyclerView.Adapter<MaterialKindAdapter.KindViewHolder> {

    private Context context;
    /**
     * The adapter's own list, which setKinds fills with the caller's elements. Later adds or
     * removals on the caller's list are not seen until setKinds is called again.
     */
    private List<MaterialKind> kinds = new ArrayList<MaterialKind>();
    private MaterialKindAdapter.OnKindClickListener kindListener;
    /**
     * Renders year, month and day with a unit character after each. SimpleDateFormat keeps
     * internal state and is not thread-safe; here it is only used while binding.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    public MaterialKindAdapter() {
        // The application context outlives any activity and is used only to convert the 10 dp
        // corner radius to pixels.
        context = AppGlobal.getApplication();
    }


    public void setKinds(List<MaterialKind> kind) {
        // A null or empty list keeps the current kinds but still triggers a full refresh. A
        // non-empty list replaces them entirely.
        boolean hasData = kind != null && kind.size() > 0;
        if (hasData) {
            this.kinds.clear();
            this.kinds.addAll(kind);
        }

        notifyDataSetChanged();
    }

    public void setOnKindClickListener(OnKindClickListener listener) {
        this.kindListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the adapter position, so it identifies the row rather than the kind shown
        // in it.
        return position;
    }

    @Override
    public int getItemCount() {
        return kinds.size();
    }

    @Override
    public MaterialKindAdapter.KindViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createKindViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MaterialKindAdapter.KindViewHolder holder, int position) {
        bindKindViewHolder(holder, position);
    }

    public MaterialKindAdapter.KindViewHolder createKindViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_material_kind_item_layout, parent, false);
        return new MaterialKindAdapter.KindViewHolder(view);
    }

    public void bindKindViewHolder(MaterialKindAdapter.KindViewHolder holder, int position) {
        final MaterialKind item = kinds.get(position);
        // Throws if a kind has no materials, since the cover always comes from the first item.
        MaterialItem currentItem = item.mMaterialItems.get(0);
        String path = currentItem.path;

        //获取本地视频第一帧作为封面
        if (!TextUtils.isEmpty(path)) {
            // Nothing is loaded when ViewUtils.isSameTag returns true for this path, so rebinding
            // the same cover skips the load. Otherwise a file-scheme Uri is built from the path
            // and loaded at the view's current width and height, which are 0 before layout.
            if(ViewUtils.isSameTag(holder.backgroundImage, path)){
            } else {
                final Uri uri = new Uri.Builder().scheme("file").path(path).build();
                SelectionConfig.getInstance().imageEngine.loadImage(holder.backgroundImage.getContext(), holder.backgroundImage.getWidth(), holder.backgroundImage.getHeight(), SelectionConfig.getInstance().placeholderDrawable, holder.backgroundImage, uri, ScreenUtils.dip2px(context, 10.0f));
            }
        }
        holder.addressText.setText(item.addressStr);
        // mDate is treated as epoch milliseconds by the Date constructor.
        String dateStr = dateFormat.format(new Date(item.mDate));
        holder.dateText.setText(dateStr);

        // Both listeners capture the final item, so a click reports the kind bound to this holder
        // most recently. With no listener set, the click does nothing.
        holder.generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kindListener != null) {
                    kindListener.onGenerateClicked(item);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kindListener != null) {
                    kindListener.onKindClicked(item);
                }
            }
        });
    }


    //默认生成以及点击对应接口
    public interface OnKindClickListener {
        void onKindClicked(MaterialKind item);

        void onGenerateClicked(MaterialKind item);
    }

    class KindViewHolder extends RecyclerView.ViewHolder {
        SVFrescoImageView backgroundImage;
        TextView addressText;
        TextView dateText;
        TextView generateButton;


        public KindViewHolder(View itemView) {
            super(itemView);
            backgroundImage = (SVFrescoImageView) itemView.findViewById(R.id.material_kind_bg);
            addressText = (TextView) itemView.findViewById(R.id.material_kind_address);
            dateText = (TextView) itemView.findViewById(R.id.material_kind_date);
            generateButton = (TextView) itemView.findViewById(R.id.material_kind_generate_video);
            // The material type is read once, when the holder is created. When it is "3", the
            // generate button stays hidden for the holder's whole life.
            if (SelectionConfig.getInstance().materialType.equals("3")) {
                generateButton.setVisibility(View.GONE);
            }

        }


    }

}
