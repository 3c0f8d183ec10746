/*
 * A tab item view that, when constructed, inflates a fixed layout resource into itself and looks
 * up two children from it, a TextView and a RedPointEventView, which callers reach through the two
 * getters.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.RedPointEventView;
import com.zaltatro.shortvideoapp.R;

public class PagerSlidingTabItemView extends RelativeLayout {
    private TextView mTvTab;
    private RedPointEventView mRedPointEventView;

    /**
     * Both shorter constructors delegate to the three-argument one, so the layout is inflated once
     * whichever constructor is used.
     */
    public PagerSlidingTabItemView(Context context) {
        this(context, null);
    }

    public PagerSlidingTabItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * If the inflated layout lacks either id, findViewById yields null and the matching getter
     * returns null.
     */
    private void initView() {
        inflate(getContext(), R.layout.lj, this);
        mTvTab = (TextView) findViewById(R.id.s4);
        mRedPointEventView = (RedPointEventView) findViewById(R.id.s5);
    }

    public TextView getTvTab() {
        return mTvTab;
    }

    public RedPointEventView getRedPointEventView() {
        return mRedPointEventView;
    }
}
