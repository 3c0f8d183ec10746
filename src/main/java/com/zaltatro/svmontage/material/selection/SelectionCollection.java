/*
 * Holds the ordered audio segments of a montage and the video item filling each one, with
 * currentIndex as the cursor for the next placement. addItem fills the cursor segment and advances
 * the cursor to an empty one. removeItem and selectById empty the segment holding an id and move
 * the cursor back to it, and each change notifies the registered CheckStateListeners. getItemState
 * checks capacity and then applies the SelectionSpec filters to the cursor segment, and
 * getMvSession copies the segments and audio into the session owned by this collection.
 */
package com.zaltatro.svmontage.material.selection;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.contract.MaterialDataSource;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialItem;
import com.zaltatro.svmontage.upload.SMUploadManager;
import com.zaltatro.svplayer.api.MediaDownload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SelectionCollection implements MaterialDataSource {

    /**
     * A LinkedHashSet keeps callbacks in registration order and ignores a repeated registration of
     * the same listener.
     */
    private Set<CheckStateListener> checkStateListeners = new LinkedHashSet<>();
    private List<AudioSegementEntity> segments = new LinkedList<>();
    private int currentIndex = 0;
    /**
     * Set by any assign or clear and never reset here; validateSelection fails once it is true.
     */
    private boolean hasChanges = false;
    private AudioEntity audioEntity;
    protected final Context context;
    private final SMLvSession session;

    public SelectionCollection(Context context) {
        this.context = context;
        // Each collection gets its own new session from the upload manager at construction.
        this.session = SMUploadManager.getInstance().newLvSession();
    }

    /**
     * Replaces the contents in place, keeping the same list object, without resetting currentIndex
     * or hasChanges.
     */
    public void setSegments(List<AudioSegementEntity> datas) {
        segments.clear();
        segments.addAll(datas);
    }

    @Override
    public void addItem(VideoMaterialItem materialItem) {
        if (materialItem == null) {
            return;
        }
        // Places the item at currentIndex; nothing else happens when no segment exists there.
        boolean result = assignItem(materialItem);
        if (result) {
            // Looks the item up by id, so with duplicate ids the first matching segment is used as
            // the starting point.
            int preSelectedIndex = indexOfMaterial(materialItem.getId());
            if (preSelectedIndex >= 0) {
                int nextSelectedIndex = -1;
                for (int i = preSelectedIndex + 1; i < segments.size(); i++) {
                    AudioSegementEntity segment = segments.get(i);
                    if (segment.mMaterial == null) {
                        nextSelectedIndex = i;
                        break;
                    }
                }
                // move to the next empty segment, wrapping to the start when none follows
                int scanIndex = currentIndex + 1;
                // Example with four segments where only 0 and 3 are empty and the item went to 1:
                // index 3 follows, so scanning starts at 2 and the cursor lands on 3. If only 0
                // were empty, no empty segment follows, so scanning restarts at 0 and the cursor
                // lands there.
                if (nextSelectedIndex != -1) {
                    if (preSelectedIndex == segments.size() - 1) {
                        scanIndex = 0;
                    }
                } else {
                    scanIndex = 0;
                }
                // When every segment is filled the loop finds nothing, and currentIndex keeps
                // pointing at the segment just filled.
                for (int i = scanIndex; i < segments.size(); i++) {
                    AudioSegementEntity segment = segments.get(i);
                    if (segment.mMaterial == null) {
                        currentIndex = i;
                        break;
                    }
                }
                notifyItemChanged(materialItem, true);
            }
        }
    }

    /**
     * Leaves the material in place. When the cursor segment is filled, it only moves the cursor to
     * the next empty segment using the same wrap rule as addItem, and listeners get
     * onSelectionChanged without an item callback. Nothing happens when the cursor segment is
     * empty or absent.
     */
    @Override
    public void clearSelection() {
        AudioSegementEntity editVideoMaterial = getCurrentSegment();
        if (editVideoMaterial != null && editVideoMaterial.mMaterial != null) {
            int nextSelectedIndex = -1;
            for (int i = currentIndex + 1; i < segments.size(); i++) {
                AudioSegementEntity segment = segments.get(i);
                if (segment.mMaterial == null) {
                    nextSelectedIndex = i;
                    break;
                }
            }
            int scanIndex = currentIndex + 1;
            if (nextSelectedIndex != -1) {
                if (currentIndex == segments.size() - 1) {
                    scanIndex = 0;
                }
            } else {
                scanIndex = 0;
            }
            for (int i = scanIndex; i < segments.size(); i++) {
                AudioSegementEntity segment = segments.get(i);
                if (segment.mMaterial == null) {
                    currentIndex = i;
                    break;
                }
            }
            for (CheckStateListener checkStateListener : checkStateListeners) {
                checkStateListener.onSelectionChanged();
            }
        }
    }

    @Override
    public SMLvSession getSession() {
        return session;
    }

    @Override
    public SMLvSession getMvSession() {
        // Stores the live segments list and the audio into the session on each call, so the
        // session sees later edits to these segments.
        session.mVideoList = getSegments();
        session.mAudioEntity = getAudio();
        return session;
    }

    public boolean isDirty() {
        return hasChanges;
    }

    @Override
    public void selectSegment(int which) {
        currentIndex = which;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * The index is read before clearing because indexOfMaterial can no longer find the id once the
     * segment is emptied. The cursor then points at the freed segment, so the next addItem refills
     * it.
     */
    @Override
    public void removeItem(VideoMaterialItem materialItem) {
        if (materialItem == null) {
            return;
        }
        int lastIndex = indexOfMaterial(materialItem.getId());
        boolean result = clearItem(materialItem);
        if (result) {
            currentIndex = lastIndex;
            notifyItemChanged(materialItem, false);
        }
    }

    /**
     * Returns the shortest segment duration truncated to int, or 10000 when there are no segments.
     */
    @Override
    public int getMinSegmentDuration() {
        int minDuration;
        if (ListUtils.isEmpty(segments)) {
            minDuration = 10000;
        } else {
            minDuration = (int) segments.get(0).getSegmentDuration();
            for (AudioSegementEntity audioSegementEntity : segments) {
                minDuration = Math.min(minDuration, (int) audioSegementEntity.getSegmentDuration());
            }
        }
        return minDuration;
    }

    /**
     * Same as removeItem but by id, and listeners receive a null item in onItemStateChanged.
     */
    @Override
    public void selectById(String mid) {
        if (mid == null) {
            return;
        }
        int lastIndex = indexOfMaterial(mid);
        boolean result = clearItemById(mid);
        if (result) {
            currentIndex = lastIndex;
            notifyItemChanged(null, false);
        }
    }


    /**
     * Each listener gets the item callback followed by onSelectionChanged before the next listener
     * is called.
     */
    private void notifyItemChanged(VideoMaterialItem item, boolean isSelect) {
        for (CheckStateListener checkStateListener : checkStateListeners) {
            checkStateListener.onItemStateChanged(item, isSelect);
            checkStateListener.onSelectionChanged();
        }
    }

    /**
     * Assigning overwrites any material already in the cursor segment.
     */
    protected boolean assignItem(VideoMaterialItem item) {
        AudioSegementEntity editVideoMaterial = getSegment(currentIndex);
        boolean assign = true;
        if (editVideoMaterial == null) {
            assign = false;
        } else {
            editVideoMaterial.mMaterial = item;
            // Remote items with a link are pre-downloaded right away on Wi-Fi. Otherwise they are
            // pre-downloaded only while at most two segments are filled, a count that already
            // includes this item.
            if (!item.isLocal && !TextUtils.isEmpty(item.link)) {
                boolean wifi = NetworkUtil.isWifi(AppGlobal.getApplication());
                if (wifi) {
                    MediaDownload.preDownload(item.link, -1L);
                } else {
                    if (getSelectedSegments().size() <= 2) {
                        MediaDownload.preDownload(item.link, -1L);
                    }
                }
            }
            hasChanges = true;
        }
        return assign;
    }

    protected boolean clearItem(VideoMaterialItem item) {
        boolean remove = true;
        AudioSegementEntity videoItem = getSegmentById(item.getId());
        if (videoItem != null) {
            videoItem.mMaterial = null;
            hasChanges = true;
        } else {
            remove = false;
        }
        return remove;
    }

    protected boolean clearItemById(String mid) {
        boolean remove = true;
        AudioSegementEntity videoItem = getSegmentById(mid);
        if (videoItem != null) {
            videoItem.mMaterial = null;
            hasChanges = true;
        } else {
            remove = false;
        }
        return remove;
    }

    @Override
    public boolean containsItem(VideoMaterialItem item) {
        return item != null && getSegmentById(item.getId()) != null;
    }

    /**
     * A null result means the item may be added. When the selected count has reached
     * maxSelectable, it returns the limit message. Otherwise filters run against the cursor
     * segment and the first non-null result is returned.
     */
    @Override
    public FilterResult getItemState(VideoMaterialItem materialItem) {
        FilterResult result = null;
        if (isEmpty()) {
            result = new FilterResult("已达到素材上限，右上角点击拼接吧");
        } else {
            // Filters come from whichever global spec the replaceSpec flag currently selects, not
            // from a reference held by this collection.
            if (SelectionSpec.getInstance().filters != null) {
                Iterator<MaterialFilter> itor = SelectionSpec.getInstance().filters.iterator();
                while (itor.hasNext()) {
                    result = itor.next().filter(context, materialItem, getCurrentSegment(),getTotalSegmentCount());
                    if (result != null) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * True when the filled count is at or above maxSelectable, for example 3 filled with a max of
     * 3.
     */
    @Override
    public boolean isEmpty() {
        int size = getSelectedCount();
        return size >= getMaxSelectable();
    }

    @Override
    public int getSelectedCount() {
        // Counts filled segments.
        int count = 0;
        for (AudioSegementEntity data : segments) {
            if (data.mMaterial != null) {
                count++;
            }
        }
        return count;
    }

    @Override
    public AudioSegementEntity getCurrentSegment() {
        return getSegment(currentIndex);
    }

    @Override
    public int getTrackCount() {
        return segments.size();
    }


    /**
     * Read from the global spec on each call, so it follows the setting of the most recent
     * builder.
     */
    protected int getMaxSelectable() {
        return SelectionSpec.getInstance().maxSelectable;
    }

    public int getTotalSegmentCount() {
        return segments.size();
    }

    /**
     * Returns the first segment whose material id matches; an empty or null id always yields null.
     */
    @Override
    public AudioSegementEntity getSegmentById(String mid) {
        if (!TextUtils.isEmpty(mid)) {
            for (AudioSegementEntity audioSegementEntity : segments) {
                VideoMaterialEntity entity = audioSegementEntity.mMaterial;
                if (entity != null && TextUtils.equals(entity.getId(), mid)) {
                    return audioSegementEntity;
                }
            }
        }
        return null;
    }

    @Override
    public AudioSegementEntity getSegment(int which) {
        return ListUtils.getItem(segments, which);
    }

    @Override
    public void setOnChangeListener(CheckStateListener onCheckStateListener) {
        if (onCheckStateListener != null && checkStateListeners != null) {
            checkStateListeners.add(onCheckStateListener);
        }
    }

    @Override
    public List<AudioSegementEntity> getSegments() {
        return segments;
    }

    @Override
    public List<AudioSegementEntity> getSelectedSegments() {
        List<AudioSegementEntity> selectedSegements = new ArrayList<>();
        for (AudioSegementEntity selectedData : segments) {
            if (selectedData.mMaterial != null) {
                selectedSegements.add(selectedData);
            }
        }
        return selectedSegements;
    }

    public void setAudio(AudioEntity audioEntity) {
        this.audioEntity = audioEntity;
    }

    @Override
    public AudioEntity getAudio() {
        return audioEntity;
    }

    /**
     * Linear scan returning the first index holding material with that id, or -1 if none does.
     */
    public int indexOfMaterial(String mid) {
        for (int i = 0; i < segments.size(); i++) {
            VideoMaterialEntity entity = segments.get(i).mMaterial;
            if (entity != null && TextUtils.equals(entity.getId(), mid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the end of the last segment, or 0 when there are no segments.
     */
    @Override
    public int getMinCount() {
        return ListUtils.isEmpty(segments) ? 0 : segments.get(segments.size() - 1).getEnd();
    }


    /**
     * True only when nothing has been changed, at least one segment uses a PGC video, and no
     * segment holds user material without one. Every filled PGC segment's material must also have
     * the same videoId as its video, and the session must not be a draft. Example: two PGC
     * segments, one filled with a matching videoId, with no edits and no draft, gives true.
     */
    public boolean validateSelection() {
        boolean valid = true;
        if (!isDirty()) {
            int pgcCount = 0;
            int userVideoCount = 0;
            for (AudioSegementEntity selectedData : segments) {
                boolean isUsingPgc = selectedData.video != null && selectedData.video.isPgc();
                if (isUsingPgc) {
                    pgcCount++;
                } else if (selectedData.mMaterial != null) {
                    userVideoCount++;
                }
                if (selectedData.mMaterial != null) {
                    if (isUsingPgc) {
                        if (!TextUtils.equals(selectedData.video.videoId, selectedData.mMaterial.videoId)) {
                            valid = false;
                            break;
                        }
                    }
                }
            }
            if (pgcCount <= 0 || userVideoCount > 0 || getSession().isDraft) {
                valid = false;
            }
        } else {
            valid = false;
        }
        return valid;
    }

    /**
     * Counts the segments whose isPGCUsed returns true.
     */
    @Override
    public int getMaxCount() {
        int pgcCount = 0;
        for (AudioSegementEntity selectedData : segments) {
            if (selectedData.isPGCUsed()) {
                pgcCount++;
            }
        }
        return pgcCount;
    }

    /**
     * True only when the id is found and that segment reports isPGCUsed.
     */
    @Override
    public boolean containsId(String mid) {
        AudioSegementEntity audioSegementEntity = getSegmentById(mid);
        return audioSegementEntity != null && audioSegementEntity.isPGCUsed();
    }

    /**
     * Returns 0 for a null source instead of calling it.
     */
    public static int maxCountOf(MaterialDataSource selection) {
        return selection != null ? selection.getMaxCount() : 0;
    }

    /** How many selected segments use PGC material (getMaxCount); 0 for a null source. */
    public static int countPgcUsed(MaterialDataSource selection) {
        return maxCountOf(selection);
    }

    /** How many segments are selected (getSelectedCount); 0 for a null source. */
    public static int countSelected(MaterialDataSource selection) {
        return selection != null ? selection.getSelectedCount() : 0;
    }
}
