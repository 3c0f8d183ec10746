/*
 * Plain holder for a type code and title that the caller chooses; getType returns the type passed
 * to the constructor.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

public class SvHeadMvEntity implements ISvNewCategory{
    public int mType;
    public String mTitle;

    public SvHeadMvEntity(int type, String title) {
        this.mType = type;
        this.mTitle = title;
    }

    @Override
    public int getType() {
        return mType;
    }
}
