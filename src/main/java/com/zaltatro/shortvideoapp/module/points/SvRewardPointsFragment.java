/*
 * Hosts the points home screen, opened through SVFragContainerActivity.start. onCreate builds the
 * check-in presenter, PointsHomePage and a PointsPresenterImpl bound to PointsHomePage. The
 * addDelegate override links each delegate that is a PointsHomeView to that data presenter as a
 * sub view. lazyInit then asks the data presenter to load the home data. The exchange presenter is
 * created once in initPrimaryDelegate from the decor view. Scroll changes fade the header
 * background in as the top view scrolls away.
 */
package com.zaltatro.shortvideoapp.module.points;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.ActivityDelegate;
import com.zaltatro.shortvideo.widget.StickyNavLayout;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.points.contract.PointsHomeView;
import com.zaltatro.shortvideoapp.module.points.contract.PointsPresenterImpl;
import com.zaltatro.shortvideoapp.module.points.home.ExchangePresenter;
import com.zaltatro.shortvideoapp.module.points.home.PointsHomePage;
import com.zaltatro.shortvideoapp.module.points.home.PointsHomePresenter;

/*
 * 短视频获得积分
 * */
public class SvRewardPointsFragment extends DelegateFragment implements StickyNavLayout.ScrollListener {

    /**
     * Assigned in onViewCreated; updateHeaderAlpha reads its top view height, so scroll callbacks
     * must not arrive before the view exists.
     */
    private StickyNavLayout stickyNavLayout;

    private PointsHomePresenter homePresenter;
    private PointsHomePage gardenPresenter;
    private ExchangePresenter exchangePresenter;
    private PointsPresenterImpl pointsDataPresenter;

    /**
     * True once the offset reaches the top view height; holds the result of the last scroll
     * update.
     */
    private boolean isSticky;
    /**
     * Header background passed to exchangePresenter; only its alpha changes while scrolling.
     */
    private Drawable drawable;
    /**
     * Entry source read from the arguments and sent with the page view event.
     */
    private int fromType;

    public static void start(Context context, Bundle bundle) {
        SVFragContainerActivity.start(context, SvRewardPointsFragment.class, bundle);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureDelegateManager();
        tryLazyInit();
        reportPageView();
        drawable = new ColorDrawable(0xFFFFDA0E);
    }

    private void reportPageView() {
        // The fragment needs arguments for this call; Bundle.getInt returns 0 for a missing key,
        // so an absent source is reported as 0.
        fromType = getArguments().getInt("point_from_key");
        StatisticsReporter.onEvent("dk_Integral_page" , "" + fromType, "", StatisticsParams.getCommonParams());
    }


    /**
     * pointsDataPresenter is built before the addDelegate calls because the override links sub
     * views only while it is non-null.
     */
    private void tryLazyInit() {
        homePresenter = new PointsHomePresenter(getActivity());
        gardenPresenter = new PointsHomePage(getActivity(), this);
        pointsDataPresenter = new PointsPresenterImpl(gardenPresenter);

        addDelegate(homePresenter);
        addDelegate(gardenPresenter);
    }


    /**
     * Delegates that also implement PointsHomeView become sub views of pointsDataPresenter; any
     * added before that presenter exists are not linked.
     */
    @Override
    public void addDelegate(ActivityDelegate delegate) {
        super.addDelegate(delegate);
        if (delegate instanceof PointsHomeView) {
            if (pointsDataPresenter != null) {
                PointsHomeView pointsHomeView = (PointsHomeView)delegate;
                pointsDataPresenter.addSubView(pointsHomeView);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_point_garden_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stickyNavLayout = (StickyNavLayout) view.findViewById(R.id.sv_sticky_layout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void lazyInit() {
        // Loads the home data through the presenter that holds the sub views linked in
        // addDelegate.
        if (pointsDataPresenter != null) {
            pointsDataPresenter.loadHomeData();
        }
    }

    @Override
    protected void initPrimaryDelegate(View decorView) {
        ensureDelegateManager();
        // The guard keeps the exchange presenter, its views and its registration from being
        // created twice on repeated calls.
        if (exchangePresenter == null) {
            exchangePresenter = new ExchangePresenter(getActivity(), isPrimaryDelegateEnabled());
            exchangePresenter.initViews(decorView);
            addDelegate(exchangePresenter);
        }
    }

    @Override
    public void onScrollChanged(int dx, int dy) {
        updateHeaderAlpha(dy);
    }

    @Override
    public void onTopScroll(int y) {
    }

    @Override
    public void onScrollStop() {
    }

    /**
     * Alpha is 0 for y at or below 0 and 255 once y reaches the top view height, and scales
     * linearly in between. With a 400 px top view and y = 100, alpha = (int)(255 × 0.25) = 63.
     * Nothing changes while the height is 0 or less.
     */
    private void updateHeaderAlpha(float y) {
        int topViewHeight = stickyNavLayout.getTopViewHeight();
        if (topViewHeight > 0) {
            isSticky = y >= topViewHeight;
            if (Logger.isDebug) {
                Logger.debug("onStickyHeader: " + y + ",isSticky=" + isSticky);
            }

            int alpha = (int)(255 * (y / topViewHeight));
            if (y <= 0) {
                drawable.setAlpha(0);
            } else {
                int a = isSticky ? 255 : alpha;
                drawable.setAlpha(a);
            }
            // Before initPrimaryDelegate has run, only the drawable's alpha is updated.
            if (exchangePresenter != null) {
                exchangePresenter.setHeaderBackground(drawable);
            }
        }
    }
}
