/*
 * Marks the one top-level points view that a presenter is built around, as distinct from its
 * sub-views.
 */
package com.zaltatro.shortvideoapp.module.points.contract;

public interface PointsMainView extends PointsHomeView {

}
