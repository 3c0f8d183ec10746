/*
 * Turns an audio's beat timestamps into per-clip durations and loop counts for beat-synced
 * templates. getTypeBeats parses the beat text once into per-type lists cached on the AudioEntity;
 * getBeatsAfterOffset trims a list to beats well past a start offset, and toDurations or
 * getBeatDurations turn the kept beats into gaps. buildMaterials chains these to size each
 * material, and computeLoopCount sets how often a short source repeats. trimPlayParams caps a clip
 * sequence at a length in seconds and can refill clips past the cap with earlier durations.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.timing;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BeatUtils {

    /**
     * 与下一个节拍(beat)的时间差
     *
     * @param beatEntity
     */
    public static List<Float> getBeatDurations(BeatEntity beatEntity) {
        if (beatEntity == null || beatEntity.audio == null) {
            return null;
        }
        AudioEntity audioEntity = beatEntity.audio;
        // Type 1 beats are used, starting from the first one at least 1 s past the audio's start
        // offset.
        List<Float> beats = getBeatsAfterOffset(audioEntity, 1, audioEntity.getBeatStartOffset());
        //当前节拍(beat)
        BigDecimal beat_i = null;
        //上一个节拍(beat)
        BigDecimal beat_j = new BigDecimal(String.valueOf(audioEntity.getBeatStartOffset()));
        //返回与下一个节拍的时间差集合
        List<Float> list = null;
        if (beats != null) {
            list = new ArrayList<>();
            list.clear();
            for (Float b : beats) {
                // Going through BigDecimal of the decimal strings keeps each gap exact until the
                // final float: beats 3.1 and 3.6 after offset 2 give 1.1 and 0.5.
                beat_i = new BigDecimal(String.valueOf(b));
                // An offset of -1 means no start point: the first beat becomes the reference and
                // yields no gap of its own.
                if (beat_j.floatValue() == -1f) {
                    beat_j = beat_i;
                    continue;
                }
                //当前节拍(beat) - 上一个节拍(beat)
                float dt = beat_i.subtract(beat_j).floatValue();
                beat_j = beat_i;
                //添加到集合中
                list.add(dt);
            }
        }
        return list;
    }

    /**
     * 获取指定时间之后的节拍，小于offset的节拍会被抛弃
     *
     * @param audio
     * @param type
     * @param offset
     */
    public static List<Float> getBeatsAfterOffset(AudioEntity audio, int type, float offset, float min_m) {
        // Beats at or before offset are skipped. delta is each later beat's own distance from
        // offset, not the gap between beats. With offset 2, min_m 1 and beats 2.3, 2.6, 3.1, the
        // distances are 0.3, 0.6 and 1.1, so the list starts at 3.1.
        List<Float> beats = getTypeBeats(audio, type);
        int preSize = -1;
        if (beats != null) {
            float delta = 0;
            for (int i = 0; i < beats.size(); i++) {
                Float b = beats.get(i);
                if (b > offset) {
                    delta = b - offset;
                    if (delta >= min_m) {
                        preSize = i;
                        // Only the first qualifying beat is tested; every beat after it is kept,
                        // however close together.
                        break;
                    }
                }
            }
            if (preSize != -1) {
                // subList is a view backed by the list cached in audio.mTypeBeats, so changing the
                // returned list changes that cache.
                beats = beats.subList(preSize, beats.size());
            } else {
                beats = null;
            }
        }
        return beats;
    }

    public static List<Float> getBeatsAfterOffset(AudioEntity audio, int type, float offset) {
        return getBeatsAfterOffset(audio, type, offset, 1f);
    }

    public static List<Float> toDurations(List<Float> beats, float offset, int limit) {
        List<Float> durations = null;
        if (beats != null) {
            //当前节拍(beat)
            BigDecimal beat_i = null;
            //上一个节拍(beat)
            BigDecimal beat_j = new BigDecimal(String.valueOf(offset));
            //返回与下一个节拍的时间差集合
            durations = new ArrayList<>();
            for (Float b : beats) {
                beat_i = new BigDecimal(String.valueOf(b));
                if (beat_j.floatValue() == -1f) {
                    beat_j = beat_i;
                    continue;
                }
                //当前节拍(beat) - 上一个节拍(beat)
                float dt = beat_i.subtract(beat_j).floatValue();
                beat_j = beat_i;
                //添加到集合中
                durations.add(dt);
                // The check runs after each add, so durations stops at limit entries, and a limit
                // of 0 still yields one.
                if (durations.size() >= limit) {
                    break;
                }
            }
        }
        return durations;
    }

    public static List<Float> getTypeBeats(AudioEntity audio, int type) {
        String beats = audio.beats;
        if (TextUtils.isEmpty(beats)) {
            beats = audio.dbeats;
            if (TextUtils.isEmpty(beats)) {
                return null;
            }
        }
        // Parsed only on the first call for this entity, from beats or from dbeats when beats is
        // empty; later edits to those strings are not seen.
        if (audio.mTypeBeats == null) {
            audio.mTypeBeats = parseTypeBeats(beats);
        }
        return (audio.mTypeBeats != null) ? audio.mTypeBeats.get(type) : null;
    }

    /**
     * @param beats 每行为 [时间(s),类型]
     */
    private static SparseArray<List<Float>> parseTypeBeats(String beats) {
        SparseArray<List<Float>> typeBeats = new SparseArray<>();
        try {
            // Example: "0.5\t1\n1.0\t2\n1.5\t1" gives type 1 the list 0.5, 1.5 and type 2 the list
            // 1.0, keeping text order.
            String[] beatsArray = beats.split("\n");
            typeBeats = new SparseArray<>();
            for (int i = 0; i < beatsArray.length; i++) {
                String[] b = beatsArray[i].split("\t");
                int type = Integer.valueOf(b[1].trim());
                List<Float> list = typeBeats.get(type);
                if (list == null) {
                    // TODO: List<Float>改为IntArray尝试
                    list = new LinkedList<>();
                    typeBeats.put(type, list);
                }
                list.add(Float.valueOf(Float.valueOf(b[0].trim())));
            }
        } catch (Exception e) {
            // Any bad line, such as one without a tab or with a non-numeric field, empties the
            // whole result, so getTypeBeats then returns null for every type.
            typeBeats.clear();
            e.printStackTrace();
        }
        return typeBeats;
    }

    /**
     * 裁剪播放参数  -->不裁剪素材，对素材做循环处理
     *
     * @param isChangePlayParam true:复用，false：不复用
     * @return 未超出音频时长的播放总时长, 单位ms，无效时返回-1
     */
    public static long trimPlayParams(List<VideoEditPlayParam> pps, float time, boolean isChangePlayParam) {
        long maxBeatMs = -1;
        if (pps != null) {
            // time is in seconds and truncated to whole seconds: 8.7 gives a cap of 8000 ms, and a
            // cap of 0 (time under 1) is never exceeded.
            long temp = (long) time;
            long maxBeatTime = temp * 1000;
            long totalTime = 0;
            int i = 0, maxSize = 0;
            int ppSize = pps.size();
            for (; i < ppSize; i++) {
                VideoEditPlayParam pp = pps.get(i);
                totalTime += pp.duration;
                // Example: durations 3000, 4000, 5000, 2000 with a cap of 8000 cross it at i = 2,
                // so maxSize is 2 and maxBeatMs is 7000; if the first clip already crosses, -1
                // results.
                if (maxBeatTime > 0 && totalTime > maxBeatTime) {
                    maxSize = i;
                    maxBeatMs = totalTime - pp.duration;
                    if (maxBeatMs <= 0) {
                        maxBeatMs = -1;
                    }
                    if (Logger.isDebug) {
                        Logger.debug("MIPushWrapper", "maxSize: " + maxSize + ",i = " + i + ",maxBeatMs = " + maxBeatMs);
                    }
                    break;
                }
            }
            //未超出音频时长时返回全部播放时长
            if (i == ppSize) {
                maxBeatMs = totalTime;
            }

            //复用视频
            if (isChangePlayParam) {
                // Each clip from i on takes the duration of clip j % maxSize, cycling through
                // those that fit: in the example clip 2 gets 3000 and clip 3 gets 4000.
                if (maxSize > 0) { //PS:仅做替换，替换后原有的duration可能不一定是合适播放时间.需要确保剪辑总时长总是大于成片时长
                    for (int j = i; j < ppSize; j++) {
                        VideoEditPlayParam pp = pps.get(j);
                        int index = j % maxSize;
                        VideoEditPlayParam oldPP = pps.get(index);
                        pp.duration = oldPP.duration;
                        //动态图片特殊处理
                        pp.updateDynamicPicDuration(oldPP.duration);
                    }
                } else {
                    // maxSize stays 0 both when nothing fits and when no clip crossed the cap, so
                    // with reuse requested either case returns -1.
                    maxBeatMs = -1;
                }
            }
        }
        return maxBeatMs;
    }

    /**
     * 构建导入到导出的材质List
     *
     * @param items
     * @param audio
     * @param offset
     * @return
     */
    public static List<ImportMaterial> buildMaterials(List<MaterialItem> items, AudioEntity audio, float offset) {
        return buildMaterials(items, audio, offset, 1f);
    }

    /**
     * 构建导入到导出的材质List
     *
     * @param items
     * @param audio
     * @param offset
     * @return
     */
    public static List<ImportMaterial> buildMaterials(List<MaterialItem> items, AudioEntity audio, float offset, float min_m) {
        List<Float> beats = getBeatsAfterOffset(audio, 1, offset, min_m);
        List<Float> durations = toDurations(beats, offset, items.size());
        ArrayList<ImportMaterial> materials = new ArrayList<>();
        // items must be non-null; each item gets the matching gap in ms, truncated, and items
        // beyond the available gaps get 0.
        for (int i = 0; i < items.size(); i++) {
            MaterialItem mi = items.get(i);
            long duration = 0;
            if (durations != null && durations.size() > i) {
                duration = (long) (durations.get(i) * 1000);
            }
            ImportMaterial im = ImportMaterial.convertMaterialItem(mi, duration);
            computeLoopCount(im);
            materials.add(im);
        }
        return materials;
    }

    public static void computeLoopCount(ImportMaterial material) {
        float duration = material.duration;
        //不需要循环播放
        if (duration <= material.sourceDuration) {
            material.loopCount = 0;
            return;
        }
        // Sources of 100 ms or less get no loop count, which also keeps a zero source length out
        // of the division.
        if (material.sourceDuration <= 100) {
            material.loopCount = 0;
        } else {
            // E.g. a 2500 ms slot over a 1000 ms source gives 2.5.
            material.loopCount = 1.0f * duration / material.sourceDuration;
        }

    }

    /**
     * Same rule as computeLoopCount, for a track of the editor: a track longer than its source
     * loops duration / sourceDuration times (e.g. 5000 over 2000 gives 2.5); otherwise, or for
     * sources of 100 ms or less, loopCount is 0.
     */
    public static void updatePlayParam(VideoEditPlayParam param) {
        if (param == null) {
            return;
        }
        if (param.duration <= param.sourceDuration || param.sourceDuration <= 100) {
            param.loopCount = 0;
        } else {
            param.loopCount = 1.0f * param.duration / param.sourceDuration;
        }
    }

}
