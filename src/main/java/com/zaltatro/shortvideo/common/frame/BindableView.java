package com.zaltatro.shortvideo.common.frame;

/**
 * A page view that is bound to a presenter of type P.
 */
public interface BindableView<P> extends BaseView<P> {
}
