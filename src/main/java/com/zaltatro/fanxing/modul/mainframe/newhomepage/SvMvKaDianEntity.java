/*
 * Beat-sync MV entity built on BeatEntity that reports category type 1 and carries an extra cid
 * field.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.os.Parcel;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

public class SvMvKaDianEntity extends BeatEntity implements ISvNewCategory {

    public int cid;

    public SvMvKaDianEntity() {
        // Fills the inherited audio and conf fields so code reading a default-built instance finds
        // objects instead of null.
        this.audio = new AudioEntity();
        this.conf = new ConfBean();
    }

    public SvMvKaDianEntity(Parcel in) {
        super(in);
    }

    @Override
    public int getType() {
        return 1;
    }
}
