package com.zaltatro.fanxing.modul.mainframe.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * A looping banner: a pager of pictures with a row of dots, turning to the next page every few
 * seconds while it is playing and has more than one page. A touch stops the turning until the
 * finger is lifted.
 */
public class BannerPager<T extends ISvBanner> extends FrameLayout {

    public interface OnBannerListener<T> {
        void onBannerClick(View view, int position, T banner);

        void onBannerSelected(int position, T banner);
    }

    private static final long INTERVAL = 4000L;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final List<T> banners = new ArrayList<T>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnBannerListener<T> listener;
    private boolean playing;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (playing && banners.size() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public BannerPager(Context context) {
        this(context, null);
    }

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(indicator, lp);
        viewPager.setAdapter(new BannerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (banners.isEmpty()) {
                    return;
                }
                int real = position % banners.size();
                updateIndicator(real);
                if (listener != null) {
                    listener.onBannerSelected(real, banners.get(real));
                }
            }
        });
    }

    public void setOnBannerListener(OnBannerListener<T> listener) {
        this.listener = listener;
    }

    public void setBanners(List<T> list) {
        banners.clear();
        if (list != null) {
            banners.addAll(list);
        }
        viewPager.getAdapter().notifyDataSetChanged();
        buildIndicator();
        if (!banners.isEmpty()) {
            // Starts in the middle of the loop so that the user can swipe both ways.
            int middle = banners.size() > 1 ? (Integer.MAX_VALUE / 2) - ((Integer.MAX_VALUE / 2) % banners.size()) : 0;
            viewPager.setCurrentItem(middle, false);
            updateIndicator(0);
        }
        if (playing) {
            startPlay();
        }
    }

    public List<T> getBanners() {
        return banners;
    }

    public int getCurrentPosition() {
        return banners.isEmpty() ? -1 : viewPager.getCurrentItem() % banners.size();
    }

    public void startPlay() {
        playing = true;
        handler.removeCallbacks(turnPage);
        if (banners.size() > 1) {
            handler.postDelayed(turnPage, INTERVAL);
        }
    }

    public void stopPlay() {
        playing = false;
        handler.removeCallbacks(turnPage);
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(turnPage);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && playing) {
            handler.removeCallbacks(turnPage);
            if (banners.size() > 1) {
                handler.postDelayed(turnPage, INTERVAL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        if (banners.size() < 2) {
            return;
        }
        for (int i = 0; i < banners.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            indicator.addView(dot, lp);
        }
    }

    private void updateIndicator(int selected) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == selected ? Color.WHITE : 0x80FFFFFF);
            indicator.getChildAt(i).setBackground(d);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            if (banners.isEmpty()) {
                return 0;
            }
            return banners.size() == 1 ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int real = position % banners.size();
            final T banner = banners.get(real);
            FrameLayout page = new FrameLayout(container.getContext());
            SimpleDraweeView image = new SimpleDraweeView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (!TextUtils.isEmpty(banner.getImg())) {
                image.setImageURI(Uri.parse(banner.getImg()));
            }
            page.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (banner.showLabel()) {
                TextView label = new TextView(container.getContext());
                label.setText("广告");
                label.setTextColor(Color.WHITE);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                label.setBackgroundColor(0x66000000);
                label.setPadding(dp(4), dp(1), dp(4), dp(1));
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        Gravity.RIGHT | Gravity.BOTTOM);
                lp.rightMargin = dp(8);
                lp.bottomMargin = dp(8);
                page.addView(label, lp);
            }
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerClick(v, real, banner);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
