package com.zaltatro.shortvideoapp.common.facade;

import com.zaltatro.shortvideoapp.common.presenter.Facade;

/**
 * The base presenter of a facade page (see common.presenter.BasePresenter), under the package
 * name the facade pages use.
 */
public class BasePresenter extends com.zaltatro.shortvideoapp.common.presenter.BasePresenter {

    public BasePresenter(Facade facade) {
        super(facade);
    }
}
