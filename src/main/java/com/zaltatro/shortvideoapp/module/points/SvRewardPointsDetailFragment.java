/*
 * Empty delegate fragment with no behavior of its own.
 */
package com.zaltatro.shortvideoapp.module.points;

import com.zaltatro.shortvideoapp.common.DelegateFragment;

public class SvRewardPointsDetailFragment extends DelegateFragment {

}
