/*
 * A view contract for the points screens: it is a frame view bound to PointsPresenter, has an id
 * for registration, and accepts points home data.
 */
package com.zaltatro.shortvideoapp.module.points.contract;

import com.zaltatro.shortvideo.common.frame.FrameView;
import com.zaltatro.shortvideo.common.frame.Identifiable;
import com.zaltatro.shortvideoapp.module.points.entity.SvPointHomeEntity;

public interface PointsHomeView extends FrameView<PointsPresenter>, Identifiable, DataConsumer<SvPointHomeEntity> {


}
