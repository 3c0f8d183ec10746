/*
 * Fills a ShortVideoItemView from an OpusInfo for video list rows. bindItemCommon sets the shared
 * parts: visibility of the counters, author and label badges, formatted like and view counts, the
 * avatar, and a cover chosen between the animated cover and a resized list cover. bindOpusItem
 * adds a distance line on top of that, and bindSearchItem colors ranges of the author name at
 * positions given by the search result. The view's tag holds the last cover URL, so a rebound row
 * reloads its cover only when the URL changes.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.zaltatro.fanxing.core.common.image.ImageUrlUtils;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchSvEntity;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.fanxing.shortvideo.view.ShortVideoItemView;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class ShortVideoItemBinder {

    /**
     * Distance is hidden here and shown again only by bindOpusItem when it has a value.
     */
    public static void bindItemCommon(int position, String key, ShortVideoItemView bindView, OpusInfo entity, String coverSize) {
        if (entity == null || bindView == null) {
            return;
        }
        // Visibility is reset on every bind so a view reused for another item does not keep the
        // previous item's state.
        bindView.getDistanceTv().setVisibility(View.GONE);
        bindView.getLikeNumsTv().setVisibility(View.VISIBLE);
        bindView.getPlayNumsTv().setVisibility(View.VISIBLE);
        bindView.getAuthorAvatarIv().setVisibility(View.VISIBLE);
        bindView.getAuthorNameTv().setVisibility(View.VISIBLE);
        // Label types 4 and 2 show a badge image in the star slot, 5 shows the cgc view instead,
        // and any other value hides both.
        if (entity.getLable_type() == 4) {
            bindView.getStarState().setImageResource(R.drawable.dk_pub_label_img_yc_70x30);
            bindView.getStarState().setVisibility(View.VISIBLE);
            bindView.getCgcState().setVisibility(View.GONE);
        } else if (entity.getLable_type() == 2) {
            bindView.getStarState().setImageResource(R.drawable.dk_pub_label_img_cases_70x30);
            bindView.getStarState().setVisibility(View.VISIBLE);
            bindView.getCgcState().setVisibility(View.GONE);
        } else if (entity.getLable_type() == 5) {
            bindView.getCgcState().setVisibility(View.VISIBLE);
            bindView.getStarState().setVisibility(View.GONE);
        } else {
            bindView.getStarState().setVisibility(View.GONE);
            bindView.getCgcState().setVisibility(View.GONE);
        }
        bindView.getLikeNumsTv().setText(StringUtils.formatCount(entity.likes));
        bindView.getPlayNumsTv().setText(StringUtils.formatCount(entity.views));
        bindView.getAuthorNameTv().setText(entity.nick_name);
        bindView.getTitleTv().setText(entity.title);
        // The avatar is requested at 45x45, with two placeholder drawables passed to AvatarLoader.
        AvatarLoader.loadAvatarWithSize(bindView.getAuthorAvatarIv(), entity.img,
                R.drawable.dk_pub_label_icon_head3_100x100,
                R.drawable.dk_pub_label_icon_head4_100x100, "45x45");
        // An empty cover remains when neither source is set, and it is still stored as the tag and
        // passed to loadCover. Both callers pass a null key, so for them the animated cover wins
        // whenever one is present.
        String showCover = "";
        // The animated cover is only used outside of search results
        if (TextUtils.isEmpty(key) && TextUtils.isEmpty(entity.getGif_cover()) == false) {
            showCover = entity.getGif_cover();
        } else if (TextUtils.isEmpty(entity.getListShowCover()) == false) {
            // Otherwise the list cover is resized to coverSize, for example 540x720.
            showCover = ImageUrlUtils.getResizedUrl(entity.getListShowCover(), coverSize);
        }
        SVFrescoImageView coverView = bindView.getCoverPhotoIv();
        Object tag = bindView.getTag();
        // Skips the load when the tag already holds this URL, so rebinding the same item does not
        // load its cover again.
        if (tag == null || tag.equals(showCover) == false) {
            bindView.setTag(showCover);
            bindView.loadCover(showCover, coverView);
        }
    }

    public static void bindOpusItem(int position, ShortVideoItemView bindView, OpusInfo entity, String coverSize) {
        if (entity == null || bindView == null) {
            return;
        }
        bindItemCommon(position, null, bindView, entity, coverSize);
        // A missing distance or the literal "0" hides the distance line.
        if (TextUtils.isEmpty(entity.distance) || "0".equals(entity.distance)) {
            bindView.getDistanceTv().setVisibility(View.GONE);
        } else {
            bindView.getDistanceTv().setVisibility(View.VISIBLE);
            bindView.getDistanceTv().setText(formatDistance(entity.distance));
        }
    }

    /**
     * Binds with a cover size that fits two columns of the activity's screen.
     */
    public static void bindOpusItem(int position, ShortVideoItemView bindView, OpusInfo entity, android.app.Activity activity) {
        // Without an activity the size is 360x480. On a screen 1080 pixels wide, width is 540 and
        // the size string is "540x720": height is four thirds of width using integer division, and
        // Math.max keeps width at least 1.
        int width = 360;
        if (activity != null) {
            width = Math.max(1, activity.getResources().getDisplayMetrics().widthPixels / 2);
        }
        bindOpusItem(position, bindView, entity, width + "x" + (width * 4 / 3));
    }

    /**
     * Values ending in "km" pass through unchanged; this test must come first because "km" also
     * ends with "m". For meters the number is reformatted to one decimal, so "250m" becomes
     * "250.0m". An unparsable or non-positive value gives an empty string, and any other suffix is
     * returned as is.
     */
    private static String formatDistance(String dis) {
        String distance = "";
        if (dis.endsWith("km")) {
            distance = dis;
        } else if (dis.endsWith("m")) {
            float disValue = 0;
            try {
                disValue = Float.parseFloat(dis.substring(0, dis.length() - 1));
            } catch (Exception e) {
            }
            if (disValue > 0) {
                String format = "%.1f";
                distance = String.format(format, disValue);
                distance = distance + "m";
            }
        } else {
            distance = dis;
        }
        return distance;
    }

    /**
     * Binds the common fields first, then overrides the title and author name only when the search
     * entity has non-empty values.
     */
    public static void bindSearchItem(int position, ShortVideoItemView bindView, SearchSvEntity entity, String coverSize) {
        if (entity == null || bindView == null) {
            return;
        }
        bindItemCommon(position, null, bindView, entity, coverSize);
        int highLightColor = bindView.getResources().getColor(R.color.skin_common_widget);
        if (TextUtils.isEmpty(entity.title) == false) {
            bindView.getTitleTv().setText(entity.title);
        }
        if (TextUtils.isEmpty(entity.nick_name) == false) {
            final SpannableString ss = new SpannableString(entity.nick_name);
            // Only the first position entry whose filed is "nick_name" is used, and each of its
            // ranges gets the highlight color.
            if (entity.pos != null && entity.pos.isEmpty() == false) {
                SearchSvEntity.PosInfo namePos = null;
                for (int i = 0; i < entity.pos.size(); i++) {
                    SearchSvEntity.PosInfo posInfo = entity.pos.get(i);
                    if (posInfo != null && posInfo.filed.equals("nick_name")) {
                        namePos = posInfo;
                        break;
                    }
                }
                if (namePos != null) {
                    for (int j = 0; j < namePos.pos.size(); j++) {
                        SearchSvEntity.PosEntity posEntity = namePos.pos.get(j);
                        // Start and end are clamped to the name length; for the name "abc", a
                        // range 1 to 10 becomes 1 to 3 and colors "bc".
                        int end = posEntity.end;
                        if (end > ss.length()) {
                            end = ss.length();
                        }
                        int start = posEntity.start;
                        if (start > ss.length()) {
                            start = ss.length();
                        }
                        ss.setSpan(new ForegroundColorSpan(highLightColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            bindView.getAuthorNameTv().setText(ss);
        }
    }
}
