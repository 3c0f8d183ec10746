/*
 * Pages through a list of photos, creating one full-screen fragment per photo from its full and
 * thumbnail URLs. setPhotos swaps the list, and every page is reported as changed so the pager
 * builds it again.
 */
package com.zaltatro.fanxing.core.modul.photo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoFullScreenFragment;
import com.zaltatro.fanxing.core.modul.user.entity.PhotoInfo;

import java.util.List;

public class PhotoFullScreenAdapter extends FragmentStatePagerAdapter {
    private List<PhotoInfo> photos;

    public PhotoFullScreenAdapter(BaseActivity activity) {
        super(activity.getSupportFragmentManager());
    }

    public void setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos != null ? photos.size() : 0;
    }
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and recreate every page after
        // notifyDataSetChanged, so pages showing a replaced photo list are refreshed.
        return POSITION_NONE;
    }
    @Override
    public Fragment getItem(int position) {
        // Reached only when getCount is positive, which requires photos to be non-null.
        PhotoInfo info = photos.get(position);
        return PhotoFullScreenFragment.newInstance(info.url, info.urlThumb);
    }
}
