/*
 * Holds one lyric row as a row index plus its CoordInfo list. copyValueFrom gives this row a new
 * list of new CoordInfo objects, each filled from the source by CoordInfo.copyValueFrom.
 */
package com.zaltatro.shortvideo.media.effect.lyric;

import java.util.ArrayList;
import java.util.List;

/**歌词内部数据结构**/
public class RowInfo {
    public List<CoordInfo> mCoordInfoList = null;
    public int mRowIndex = 0;

    /**拷贝值**/
    public void copyValueFrom(RowInfo rowInfo) {
        // With a null source or a null source list, this row keeps its own list.
        if (rowInfo != null && rowInfo.mCoordInfoList != null) {
            mCoordInfoList = new ArrayList<CoordInfo>();

            for (int i = 0; i < rowInfo.mCoordInfoList.size(); i++) {
                CoordInfo coordNode = new CoordInfo();
                CoordInfo oldCoordNode = rowInfo.mCoordInfoList.get(i);
                coordNode.copyValueFrom(oldCoordNode);
                mCoordInfoList.add(coordNode);
            }
        }
        // The index is copied even when the source list is null.
        if (rowInfo != null) {
            mRowIndex = rowInfo.mRowIndex;
        }
    }
}
