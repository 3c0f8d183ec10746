/*
 * Shows the media choice list. The fragment builds a MediaChoiceDelegate, passes it and the
 * fragment arguments to a MediaChoicePresenter, and asks the presenter for data on lazy init
 * rather than in onCreate.
 */
package com.zaltatro.shortvideoapp.module.ugc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.module.ugc.presenter.MediaChoicePresenter;
import com.zaltatro.shortvideoapp.module.ugc.presenter.contract.MediaChoiceView;
import com.zaltatro.shortvideoapp.module.ugc.delegate.MediaChoiceDelegate;

public class SvUgcMediaChoiceFragment extends DelegateFragment {

    private MediaChoiceDelegate choiceAdapter;

    private MediaChoiceView presenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        choiceAdapter = new MediaChoiceDelegate(getActivity());
        addDelegate(choiceAdapter);
        presenter = new MediaChoicePresenter(
                choiceAdapter, getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.sv_ugc_media_choice_fragment,
                container, false);
    }

    @Override
    protected void lazyInit() {
        // The presenter is created in onCreate, so onCreate must have run before this load.
        super.lazyInit();
        presenter.loadData(false);
    }
}
