/*
 * Marker type for objects stored in and fetched from ServiceRouter.
 */
package com.zaltatro.route;

public interface RouteService {
}
