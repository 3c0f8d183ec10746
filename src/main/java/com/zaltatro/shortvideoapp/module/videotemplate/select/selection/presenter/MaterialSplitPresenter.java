/*
 * Decides whether picked clips should be cut, cuts them into shorter MaterialItem pieces, and
 * orders the result. getItemsRange sums the clip durations, picks a length band from the total,
 * and calls splitByRange. splitByRange falls back to smartSplit when the band would yield at least
 * as many pieces as there are selection slots left, and totals outside the bands go straight to
 * smartSplit. Leftover tails long enough to keep are gathered in residueDatas and appended only
 * while the cut list is shorter than splitCount. filterItems then either shuffles everything
 * behind the first item or groups pieces by id, and a stored preference flag tracks the drag tip.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.presenter;

import android.support.v4.util.LongSparseArray;

import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionConfig;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.AbstractSelectionCollection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.mvp.contract.MaterialContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MaterialSplitPresenter implements MaterialContract.MaterialPresenter {

    private MaterialContract.MaterialEvents view;
    private final AbstractSelectionCollection selectedCollection;
    /**
     * Starts true. filterItems overwrites it with its argument, and isShuffled and isEmpty report
     * it.
     */
    private boolean shuffle = true;
    public boolean showDragTips;

    public MaterialSplitPresenter(MaterialContract.MaterialEvents iView, AbstractSelectionCollection mSelectedCollection) {
        this.view = iView;
        this.selectedCollection = mSelectedCollection;
        // A stored value of 0, the default when unset, means the tip is still shown. setLoading
        // stores 1.
        showDragTips = ((Integer) SpUtils.get(AppGlobal.getApplication(), "show_drag_item_tips", 0)).intValue() == 0;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    @Override
    public boolean isShuffled() {
        return shuffle;
    }

    @Override
    public boolean addItems(List<MaterialItem> items) {
        // Outside smart mode nothing is split.
        if (!SelectionConfig.getInstance().smart) {
            return false;
        }
        // With selection enabled the answer is true, whatever the items are.
        if (selectedCollection.selectEnabled) {
            return true;
        } else {
            //如果有长视频就跳过去
            if (items.size() < SelectionConfig.getInstance().maxSelectable) {
                // With fewer items than maxSelectable, one clip longer than shortClipThresholdMs
                // is enough. For example, 9000 ms gives true, while exactly 8000 ms does not
                // count.
                for (MaterialItem item : items) {
                    if (item.duration > shortClipThresholdMs) {
                        return true;
                    }

                }
            }
            return false;
        }
    }

    /**
     * Public mutable statics, all in ms unless noted. The thresholds below bound the
     * total-duration bands in getItemsRange.
     */
    public static int shortClipThresholdMs = 8000;
    //阀值
    public static int threshold30s = 30000;
    public static int threshold60s = 60000;
    public static int threshold120s = 120000;
    public static int threshold240s = 240000;
    /**
     * Cap on splitCount used only when the total falls outside the bands.
     */
    public static int maxSplitCount = 10;

    //拆分时长
    public static int minResidueMs = 4000;
    /**
     * Minimum leftover kept as residue per band: minResidueMs for A, midRangeMs for B, and
     * longRangeMs for C and D.
     */
    public static int midRangeMs = 8000;
    public static int longRangeMs = 10000;

    /**
     * Piece length bounds in seconds per band. splitByRange turns {4, 6} into pieces between 4000
     * and 6000 ms.
     */
    public static int[] shortSplitRange = {4, 6};
    public static int[] midSplitRange = {8, 9};
    public static int[] longSplitRange = {8, 10};
    public static int[] xLongSplitRange = {14, 16};
    /**
     * Shared across calls and cleared only by getItemsRange, so calling smartSplit on its own
     * keeps tails from earlier runs.
     */
    private List<MaterialItem> residueDatas = new ArrayList<>();

    public List<MaterialItem> smartSplit(List<MaterialItem> data, int firstSelectedCount, int splitCount) {
        long totalDuration = 0;

        for (MaterialItem item : data) {
            totalDuration += item.duration;
        }
        // Equal cut length, with a floor of 2500 ms. For example, clips of 3000 and 20000 ms with
        // splitCount 4 give 5750. The 3000 clip stays whole, the 20000 clip yields 0-5750,
        // 5750-11500 and 11500-17250, the list reaches 4 and the loop stops, and the 2750 ms tail
        // goes to residueDatas.
        long splitTime = totalDuration / splitCount;
        if (splitTime < 2500L) {
            splitTime = 2500L;
        }
        List<MaterialItem> newData = new ArrayList<>();
        // Clips shorter than the cut length come first, whole and in input order, then the pieces.
        for (MaterialItem item : data) {
            if (item.duration < splitTime) {
                newData.add(item);
            }
        }
        for (MaterialItem item : data) {
            if (item.duration >= splitTime) {
                int cur = 0;
                while (cur + splitTime <= item.duration) {
                    MaterialItem splitItem = item.clone();
                    newData.add(splitItem);
                    splitItem.startTime = cur;
                    cur += splitTime;
                    splitItem.endTime = cur;
                    // The break ends only this clip's loop. A later long clip still adds at least
                    // one piece, since its first cut always fits.
                    if (newData.size() >= splitCount + firstSelectedCount) {
                        break;
                    }

                }
                // A tail is kept only when it is longer than 2500 ms. After a break with cuts
                // still fitting, this test fails and no tail is kept.
                if (cur + splitTime > item.duration) {
                    MaterialItem splitItem = item.clone();
                    splitItem.startTime = cur;
                    long residue = item.duration - splitItem.startTime;
                    //余量大于2.5秒则保存到residueDatas中，以便数据集不足splitCount时，进行添加
                    if (residue > 2500L) {
                        splitItem.endTime = item.duration;
                        residueDatas.add(splitItem);
                    }
                }
            }
        }
        // Tails fill the list only up to splitCount, in the order they were found.
        if (newData.size() < splitCount) {
            for (MaterialItem residueData : residueDatas) {
                newData.add(residueData);
                if (newData.size() >= splitCount) {
                    return newData;
                }
            }
        }
        Logger.debug("smartSplit new Data = " + newData);
        return newData;
    }


    @Override
    public List<MaterialItem> getItemsRange(List<MaterialItem> data, int firstSelectedCount, int splitCount) {
        /**
         * 按总时长分区
         * A区  0s~30s　  4-6 秒
         * B区  30s~60s　8-9　秒
         * C区  60s~120s 8-10秒
         * D区  120s~240s 14-16秒
         * 各区可拆分段数达到上限时按照默认智能拆分
         */
        long totalDuration = 0;
        for (MaterialItem item : data) {
            totalDuration += item.duration;
        }
        // Clears tails left by the previous call before any band adds new ones.
        residueDatas.clear();
        List<MaterialItem> newData = new ArrayList<>();
        // For example, a total of 45000 ms selects band B, with pieces of 8 to 9 s and tails of at
        // least 8000 ms kept.
        if (totalDuration < threshold30s) {
            splitByRange(data, totalDuration, newData, firstSelectedCount, splitCount, shortSplitRange[0], shortSplitRange[1], minResidueMs);
        } else if (totalDuration < threshold60s) {
            splitByRange(data, totalDuration, newData, firstSelectedCount, splitCount, midSplitRange[0], midSplitRange[1], midRangeMs);
        } else if (threshold120s > totalDuration && totalDuration > threshold60s) {
            splitByRange(data, totalDuration, newData, firstSelectedCount, splitCount, longSplitRange[0], longSplitRange[1], longRangeMs);
        } else if (threshold240s > totalDuration && totalDuration > threshold120s) {
            splitByRange(data, totalDuration, newData, firstSelectedCount, splitCount, xLongSplitRange[0], xLongSplitRange[1], longRangeMs);
        } else {
            //默认智能拆分  超长
            List<MaterialItem> smartSplit = smartSplit(data, firstSelectedCount, splitCount > maxSplitCount ? maxSplitCount : splitCount);
            // Beyond the bands, splitCount is capped at maxSplitCount before smartSplit runs.
            newData.addAll(smartSplit);
        }

        return newData;
    }

    /**
     * The slots left for pieces are maxSelectable minus awardSize, which is the firstSelectedCount
     * given to getItemsRange.
     */
    private void splitByRange(List<MaterialItem> data, long totalDuration, List<MaterialItem> newData, int awardSize, int splitCount, int startTime, int endTime, int residueTime) {
        // Scaled to tenths of a second, so the random int times 100 gives ms in 100 ms steps; for
        // example, 4 and 6 become 40 and 60.
        startTime *= 10;
        endTime *= 10;
        int maxCount = SelectionConfig.getInstance().maxSelectable - awardSize;
        // Estimates the piece count from the mean piece length. With 40 and 60 the mean is 5000
        // ms, so a 25000 ms total gives 5; if maxSelectable is 9 and awardSize is 2, then 5 < 7
        // and the clips are cut by range.
        int fixedCount = (int) (totalDuration / ((startTime + endTime) * 100 / 2)); //此时长内能拆分分段
        if (fixedCount >= maxCount) {
            List<MaterialItem> smartSplit = smartSplit(data, awardSize, splitCount);
            newData.addAll(smartSplit);
        } else {
            for (MaterialItem item : data) {
                // Clips shorter than the upper bound, for example under 6000 ms in band A, are
                // kept whole.
                if (item.duration < endTime * 100) {
                    newData.add(item);
                    continue;
                }
                int cur = 0;
                // Each piece draws a new random length, so the pieces of one clip differ in
                // length.
                int time = NumberFormatter.randomInRange(startTime, endTime) * 100;
                while (cur + time <= item.duration) {
                    MaterialItem splitItem = item.clone();
                    splitItem.startTime = cur;
                    cur += time;
                    splitItem.endTime = cur;
                    newData.add(splitItem);

                    //重置时间
                    time = NumberFormatter.randomInRange(startTime, endTime) * 100;
                }
                // The tail becomes residue only when it is at least residueTime long.
                if (cur + time > item.duration) {
                    MaterialItem splitItem = item.clone();
                    splitItem.startTime = cur;
                    long residue = item.duration - splitItem.startTime;
                    //余量不小于residueTime则保存到residueDatas中，以便数据集不足splitCount时，进行添加
                    if (residue >= residueTime) {
                        splitItem.endTime = item.duration;
                        residueDatas.add(splitItem);
                    }
                }
            }
            // Tails fill the list only up to splitCount.
            if (newData.size() < splitCount) {
                for (MaterialItem residueData : residueDatas) {
                    newData.add(residueData);
                    if (newData.size() >= splitCount) {
                        break;
                    }
                }
            }
        }
    }


    @Override
    public List<MaterialItem> filterItems(List<MaterialItem> items, boolean shuffle) {
        // Stores the mode, so isShuffled and isEmpty report the last call.
        this.shuffle = shuffle;
        List<MaterialItem> data = new ArrayList<>();
        if (shuffle) {
            data.addAll(items);
            // Expects a non-empty list, since remove(0) on an empty copy throws
            // IndexOutOfBoundsException. The first item keeps its place and only the rest are
            // shuffled.
            MaterialItem firstItem = data.remove(0);
            Collections.shuffle(data);
            data.add(0, firstItem);
        } else {
            // Groups items by id, with the groups in the order each id first appears.
            LongSparseArray<List<MaterialItem>> lsa = new LongSparseArray<>();
            List<Long> li = new ArrayList<>();
            for (MaterialItem item : items) {
                List<MaterialItem> list = lsa.get(item.id);
                if (list == null) {
                    list = new ArrayList<>();
                    lsa.put(item.id, list);
                    li.add(item.id);
                }
                list.add(item);
            }

            for (int i = 0; i < li.size(); i++) {
                List<MaterialItem> materialItems = lsa.get(li.get(i));
                if (materialItems != null) {
                    // Pieces of one clip are ordered by endTime ascending, so a clip's cuts come
                    // out in timeline order.
                    Collections.sort(materialItems, new Comparator<MaterialItem>() {
                        @Override
                        public int compare(MaterialItem lhs, MaterialItem rhs) {
                            int diff = (int) (lhs.endTime - rhs.endTime);
                            return diff > 0 ? 1 : diff < 0 ? -1 : 0;
                        }
                    });
                    data.addAll(materialItems);
                }
            }
        }
        return data;
    }

    @Override
    public boolean isEmpty() {
        return shuffle;
    }

    @Override
    public boolean hasMore() {
        // Reads a config value, defaulting to 1, so an unset key yields true.
        int flag = DKConfigHelper.getInt("split_material_shuffle", 1);
        return flag == 1;
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    public void onSelectionChanged() {
    }

    @Override
    public void onLevelChanged(int level) {
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    public void onPageShown() {
    }

    @Override
    public void onPageHidden() {
    }

    @Override
    public List<MaterialItem> sortItems(List<MaterialItem> items) {
        // Every item in the returned list is reset to span its whole duration, from 0 to duration.
        List<MaterialItem> material = ListUtils.copy(items);
        for (MaterialItem item : material) {
            item.startTime = 0;
            item.endTime = item.duration;
        }
        return material;
    }

    @Override
    public boolean isEditing() {
        return showDragTips;
    }

    @Override
    public void setLoading(boolean loading) {
        // Stores 1 whatever the argument, so presenters created later start with showDragTips
        // false.
        showDragTips = loading;
        SpUtils.put(AppGlobal.getApplication(), "show_drag_item_tips", 1);
    }
}
