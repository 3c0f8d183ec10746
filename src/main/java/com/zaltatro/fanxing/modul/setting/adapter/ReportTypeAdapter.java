/*
 * Single-choice RecyclerView list of four report reasons. The constructor fills it with four
 * ReportType entries whose ids run from 2 to 5. Binding shows each name with a selected or default
 * icon, and tapping a row stores its position in selectedPosition and redraws all rows.
 * getSelectedType maps that position back to a type id.
 */
package com.zaltatro.fanxing.modul.setting.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.ArrayList;
import java.util.List;

public class ReportTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ReportType> reportTypes = new ArrayList<>();

    public ReportTypeAdapter(){
        reportTypes.add(new ReportType().useFirstType());
        reportTypes.add(new ReportType().useSecondType());
        reportTypes.add(new ReportType().useThirdType());
        reportTypes.add(new ReportType().useFourthType());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReportViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dk_user_report_type_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Out-of-range positions return early, leaving the holder as it was last bound.
        if (position<0 || position>=reportTypes.size()){
            return;
        }
        final ReportType entity = reportTypes.get(position);
        ReportViewHolder vHolder = (ReportViewHolder) holder;

        vHolder.nameView.setText(entity.typeName);
        if (selectedPosition==position){
            vHolder.icon.setImageResource(R.drawable.dk_release_control_icon_choice_activation_28x28);
        } else {
            vHolder.icon.setImageResource(R.drawable.dk_release_control_icon_choice_default_28x28);
        }
        vHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time stays valid because the list never changes
                // after construction. Rebinding all rows also moves the default icon back onto the
                // previously chosen row.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    public int getSelectedType(){
        // For example, tapping the third row sets selectedPosition to 2, and this returns id 4.
        int type = -1;
        if (selectedPosition>=0 && selectedPosition < reportTypes.size()){
            ReportType entity = reportTypes.get(selectedPosition);
            type = entity.typeId;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return reportTypes==null ? 0 : reportTypes.size();
    }

    /**
     * -1 means nothing is chosen, so getSelectedType returns -1 until a row is tapped.
     */
    private int selectedPosition = -1;
    private class ReportViewHolder extends RecyclerView.ViewHolder{

        private SVFrescoImageView icon;
        private TextView nameView;

        public ReportViewHolder(View itemView) {
            super(itemView);
            icon = (SVFrescoImageView) itemView.findViewById(R.id.dk_user_report_status_icon);
            nameView = (TextView) itemView.findViewById(R.id.dk_user_report_type_name_tv);
        }
    }

    public static class ReportType{

        /**
         * Ids for the four reasons; because these are instance fields, every ReportType carries
         * all four, and the use methods copy one into typeId.
         */
        public final int firstTypeId = 2;
        public final int secondTypeId = 3;
        public final int thirdTypeId = 4;
        public final int fourthTypeId = 5;

        private int typeId;
        private String typeName;

        public ReportType(){

        }

        /**
         * Each use method sets the id and name on this instance and returns it, so an entry can be
         * created and typed in one expression.
         */
        public ReportType useFirstType(){
            typeId = firstTypeId;
            typeName = "色情表演";
            return this;
        }

        public ReportType useSecondType(){
            typeId = secondTypeId;
            typeName = "不雅舞蹈";
            return this;
        }

        public ReportType useThirdType(){
            typeId = thirdTypeId;
            typeName = "反动";
            return this;
        }

        public ReportType useFourthType(){
            typeId = fourthTypeId;
            typeName = "其他";
            return this;
        }
    }
}
