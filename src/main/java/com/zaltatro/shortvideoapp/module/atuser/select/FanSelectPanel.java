/*
 * Shows the fans picked in FanFollowService as a horizontal list, swaps in an empty view when
 * there are none, and goes back through the activity when the confirm button is tapped. addFan and
 * removeFan change the service's selected list, refresh the adapter and switch between the list
 * and the empty view. A tap on a picked fan is passed to the presenter. bindView must run first,
 * because it looks up the views and builds the adapter that every other method uses.
 */
package com.zaltatro.shortvideoapp.module.atuser.select;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.SvHorizontalListView;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.AtUserContract;
import com.zaltatro.shortvideoapp.module.atuser.adapter.FanSelectAdapter;
import com.zaltatro.shortvideoapp.module.atuser.service.FanFollowService;

public class FanSelectPanel implements View.OnClickListener ,AdapterView.OnItemClickListener, AtUserContract.SelectListener{

    private Activity activity;
    private FanSelectAdapter adapter;
    private View bottomView;
    private TextView confirmButton;
    private AtUserContract.Presenter presenter;
    private View emptyView;
    private SvHorizontalListView listView;

    private FanFollowService service;


   /**
    * Only stores the collaborators; the views, adapter and list are created in bindView, so no
    * other method may run before it.
    */
   public FanSelectPanel(Activity activity, AtUserContract.Presenter presenter, FanFollowService service) {
        this.activity = activity;
        this.presenter = presenter;
        this.service = service;
    }

    /**
     * Wires the confirm button and item clicks to this panel and fills a new adapter from the
     * service's selection. It then shows the list only if that selection is neither null nor
     * empty.
     */
    @Override
    public void bindView(View view){
        bottomView = view.findViewById(R.id.dk_sv_at_btm);
        confirmButton = view.findViewById(R.id.sv_at_confirm_btn);
        confirmButton.setOnClickListener(this);
        emptyView = view.findViewById(R.id.dk_sv_at_select_empty_view);
        listView = view.findViewById(R.id.sv_at_select_lv);
        adapter = new FanSelectAdapter(activity);
        adapter.setData(service.getSelectedFans());
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (service.getSelectedFans()!=null && !service.getSelectedFans().isEmpty()){
            setListVisible(true);
        }else {
            setListVisible(false);
        }

    }

    public void setListVisible(boolean visible) {
        if (visible){
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void addFan(SVMineFansFollowListEntity.SVMineFansFollowEntity item){
        // The limit check comes first. With a maximum of 10 and 10 already picked, even the user's
        // own id gets the limit toast; an own-id pick is rejected only while there is room.
        if (service.getSelectedFans().size() >= service.getMaxCount()){
            ToastUtils2.makeTextToast(activity,"每次最多提醒"+service.getMaxCount()+"位朋友");
            return;
        }
        if (item.kugou_id == UserSession.getKugouId()){
            ToastUtils2.makeTextToast(activity, "不能@自己哦");
            return;
        }
        service.getSelectedFans().add(item);
        adapter.notifyDataSetChanged();
        if (!service.getSelectedFans().isEmpty()){
            setListVisible(true);
        }

    }

    /**
     * Removes the first element equal to item, as List.remove(Object) does. An absent item leaves
     * the list unchanged but the adapter is still notified, and the empty view appears only once
     * the last pick is gone.
     */
    @Override
    public void removeFan(SVMineFansFollowListEntity.SVMineFansFollowEntity item){
        service.getSelectedFans().remove(item);
        adapter.notifyDataSetChanged();
        if (service.getSelectedFans().isEmpty()){
            setListVisible(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sv_at_confirm_btn){
            goBack();
        }
    }

    private void goBack(){
        activity.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes straight into the service's selected list, and the fan found there goes
        // to the presenter.
        if (service.getSelectedFans()!=null ) {
            SVMineFansFollowListEntity.SVMineFansFollowEntity entity = service.getSelectedFans().get(position);
            presenter.onFanClick(entity);
        }
    }
}
