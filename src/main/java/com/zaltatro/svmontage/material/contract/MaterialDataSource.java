/*
 * Declares the model a material-selection screen reads: the song's ordered segments and which one
 * is current, the selected segments and their count limits, and selected material items found by
 * item or by id. It also declares a listener for check-state changes. It exposes the audio, the
 * track count and two SMLvSession objects for the next step.
 */
package com.zaltatro.svmontage.material.contract;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialItem;
import com.zaltatro.svmontage.material.selection.CheckStateListener;
import com.zaltatro.svmontage.material.selection.FilterResult;

import java.util.List;

public interface MaterialDataSource {

    boolean isEmpty();

    int getCurrentIndex();

    int getMinSegmentDuration();

    List<AudioSegementEntity> getSegments();

    List<AudioSegementEntity> getSelectedSegments();

    int getMinCount();

    int getMaxCount();

    /**
     * Membership can be checked by item or by its id string, and selectById selects by the same
     * id.
     */
    boolean containsItem(VideoMaterialItem item);

    boolean containsId(String id);

    void addItem(VideoMaterialItem item);

    void removeItem(VideoMaterialItem item);

    void selectById(String id);

    FilterResult getItemState(VideoMaterialItem item);

    void selectSegment(int position);

    AudioSegementEntity getCurrentSegment();

    AudioSegementEntity getSegment(int position);

    AudioSegementEntity getSegmentById(String id);

    AudioEntity getAudio();

    int getTrackCount();

    SMLvSession getSession();

    SMLvSession getMvSession();

    int getSelectedCount();

    void setOnChangeListener(CheckStateListener listener);


    void clearSelection();

}
