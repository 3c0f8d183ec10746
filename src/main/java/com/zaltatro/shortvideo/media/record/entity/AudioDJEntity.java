package com.zaltatro.shortvideo.media.record.entity;

import android.text.TextUtils;

import com.zaltatro.shortvideo.media.effect.dyres.SvResManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;

/**
 * DJ remix of a song: the song's musical description (path, downbeats, chords, tonality) and the
 * two DJ material tracks (from the DJ resource folder, SvResManager.getDjAudioDir) mixed onto it
 * when publishing.
 */
public class AudioDJEntity {

    private String mMusicPath;
    private String mDbeats;
    private String mChords;
    private String mTonality;
    private boolean mHasInit = false;
    private String mMaterial1;
    private String mMaterial2;

    /** Takes the song's description; the materials are looked up again on next use. */
    public void createMusicInfo(String musicPath, String dbeats, String chords, String tonality) {
        mMusicPath = musicPath;
        mDbeats = dbeats;
        mChords = chords;
        mTonality = tonality;
        mHasInit = false;
    }

    public void setHasInit(boolean hasInit) {
        mHasInit = hasInit;
    }

    public boolean isHasInit() {
        return mHasInit;
    }

    /** Looks up the two DJ material tracks: the first two audio files of the DJ folder, by name. */
    private void initMaterials() {
        if (mHasInit) {
            return;
        }
        mMaterial1 = null;
        mMaterial2 = null;
        String dir = SvResManager.getInstance().getDjAudioDir();
        if (!TextUtils.isEmpty(dir)) {
            File[] files = new File(dir).listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File f : files) {
                    String name = f.getName().toLowerCase();
                    if (f.isFile() && (name.endsWith(".mp3") || name.endsWith(".aac") || name.endsWith(".m4a")
                            || name.endsWith(".wav") || name.endsWith(".pcm"))) {
                        if (mMaterial1 == null) {
                            mMaterial1 = f.getAbsolutePath();
                        } else if (mMaterial2 == null) {
                            mMaterial2 = f.getAbsolutePath();
                            break;
                        }
                    }
                }
            }
        }
        mHasInit = true;
    }

    /** True when the song has a description and both DJ materials are there. */
    public boolean hasDJSource() {
        initMaterials();
        return !TextUtils.isEmpty(mMusicPath) && !TextUtils.isEmpty(mDbeats) && mMaterial1 != null && mMaterial2 != null;
    }

    public String getMaterailMessage1() {
        initMaterials();
        return mMaterial1;
    }

    public String getMaterailMessage2() {
        initMaterials();
        return mMaterial2;
    }

    /** The song's description as JSON {"path","dbeats","chords","tonality"}. */
    public String getMusicMsg() {
        JSONObject json = new JSONObject();
        try {
            json.put("path", mMusicPath == null ? "" : mMusicPath);
            json.put("dbeats", mDbeats == null ? "" : mDbeats);
            json.put("chords", mChords == null ? "" : mChords);
            json.put("tonality", mTonality == null ? "" : mTonality);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
