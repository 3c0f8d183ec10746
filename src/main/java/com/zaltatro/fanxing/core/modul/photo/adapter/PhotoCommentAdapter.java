/*
 * Binds a list of photo comments to rows showing an avatar, nickname, timestamp and HTML-formatted
 * content. Rows are reused through a holder kept in the view tag. Each bind attaches new click and
 * long-click handlers that forward the row's current position to optional AdapterView listeners,
 * which the owner sets through the two setters.
 */
package com.zaltatro.fanxing.core.modul.photo.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.util.ImageUrlUtils;
import com.zaltatro.fanxing.core.modul.photo.entity.PhotoCommentInfo;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PhotoCommentAdapter extends BaseListAdapter<PhotoCommentInfo> {
    private Context context;
    private LayoutInflater inflater = null;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;

    public PhotoCommentAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CommentViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so layout params declared on the root of the item
            // layout are not applied by the inflater.
            convertView = inflater.inflate(R.layout.fx_photo_comment_list_item, null);
            holder = new CommentViewHolder();

            holder.avatar = (ImageView) convertView.findViewById(R.id.head_img);
            holder.nick = (TextView) convertView.findViewById(R.id.nick_text);
            holder.time = (TextView) convertView.findViewById(R.id.time_text);
            holder.content = (TextView) convertView.findViewById(R.id.content_text);

            // The holder is stored on the row so that a recycled convertView skips the
            // findViewById lookups in the else branch below.
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        PhotoCommentInfo comment = getItem(position);

        // Requests an 85x85 variant of the avatar URL from ImageUrlUtils before loading it as a
        // circle image.
        String imgSize = "85x85";
        String userLogo = ImageUrlUtils.getSizedImageUrl(comment.userLogo, imgSize);
        AppGlobal.getImageLoader().displayCircleImage(userLogo, holder.avatar, R.drawable.fx_default_user_circle);

        holder.nick.setText(comment.nickName);
        holder.time.setText(formatTime(comment.addTime));
        // Content is parsed as HTML, so markup inside a comment is rendered rather than shown as
        // text.
        holder.content.setText(Html.fromHtml(comment.content));

        // Listeners are replaced on every bind, so a recycled row reports its new position and not
        // the one it first showed.
        final int pos = position;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The parent and view arguments are passed as null, so a listener may rely
                    // only on the position and id.
                    itemClickListener.onItemClick(null, null, pos, getItemId(pos));
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press is consumed only when a listener is set; otherwise false lets the
                // event continue as normal.
                boolean res = false;
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(null, null, pos, getItemId(pos));
                    res = true;
                }
                return res;
            }
        });
        return convertView;
    }

    private String formatTime(long time) {
        // A new formatter is built on each call; the pattern gives output such as 2000-01-31
        // 13:05:09 in the device locale.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return StringUtils.formatTime(sf, time);
    }

    static class CommentViewHolder {
        ImageView avatar;
        TextView nick;
        TextView time;
        TextView content;
    }
}
