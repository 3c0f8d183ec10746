/*
 * Carries a song picked for recording: the source song's identity and paths, the lyric file and
 * offset, the theme, a video path, the chosen clip bounds, the recording duration and an
 * encryption flag. It is passed along as a Parcel. writeToParcel and the Parcel constructor handle
 * the fields in one fixed order, so a new field must go in at the same position in both. Most
 * string fields start empty, but videoPath and slice_id start null.
 */
package com.zaltatro.shortvideoapp.module.fromting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.base.PathConstants;
import com.zaltatro.shortvideo.common.model.entity.AreaInfo;

import java.io.File;
import java.util.UUID;

public class SvUgcFromTingEntity implements Parcelable, AreaInfo {
  public SvUgcFromTingEntity(){
    
  }
  public String displayname = "";//原曲首选显示名称（歌手-歌名）
  public long mixid;//原曲mixid
  public String hash = "";//原曲的hash值
  public String musicCover = "";//原曲封面路径
  public String srcMusicPath = "";//原曲路径
  public String musicPathForSv = "";//专为边录边唱生成的音频文件路径
  public String lyricPath = "";//歌词本地路径
  public String theme_name = "";//主题
  public long theme_id;//主题 id
  public String videoPath;// 视频路径
  public String slice_id;// 存储扩展字段

  public int pickStart;//从听选择裁剪的音乐开始 位置
  public int pickEnd;//从听选择裁剪的音乐 结束 位置
  public int duration;//录制时候的时长
  public int lyricOffset;//歌词的偏移量
  public boolean isEncryMusic;//是否加密音乐
  
  private String initM4aForSv() {
      String temp = UUID.randomUUID().toString() + ".m4a";
      File file = new File(PathConstants.AUDIO_DIR);
      if (!file.exists()) {
          file.mkdirs();
      }
      return PathConstants.AUDIO_DIR + temp;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order here sets the layout that the Parcel constructor reads back. writeString accepts
    // null, so the two fields that start null can be written as they are.
    dest.writeString(this.displayname);
    dest.writeLong(this.mixid);
    dest.writeString(this.hash);
    dest.writeString(this.musicCover);
    dest.writeString(this.srcMusicPath);
    dest.writeString(this.musicPathForSv);
    dest.writeString(this.lyricPath);
    dest.writeString(this.theme_name);
    dest.writeLong(this.theme_id);
    dest.writeString(this.videoPath);
    dest.writeString(this.slice_id);
    dest.writeInt(this.pickStart);
    dest.writeInt(this.pickEnd);
    dest.writeInt(this.duration);
    dest.writeInt(this.lyricOffset);
    dest.writeByte(this.isEncryMusic ? (byte) 1 : (byte) 0);
  }

  protected SvUgcFromTingEntity(Parcel in) {
    // Reads mirror the write order field by field; moving one read shifts every value after it.
    this.displayname = in.readString();
    this.mixid = in.readLong();
    this.hash = in.readString();
    this.musicCover = in.readString();
    this.srcMusicPath = in.readString();
    this.musicPathForSv = in.readString();
    this.lyricPath = in.readString();
    this.theme_name = in.readString();
    // The theme id is read between two strings, matching where writeToParcel put it.
    this.theme_id = in.readLong();
    this.videoPath = in.readString();
    this.slice_id = in.readString();
    this.pickStart = in.readInt();
    this.pickEnd = in.readInt();
    this.duration = in.readInt();
    this.lyricOffset = in.readInt();
    this.isEncryMusic = in.readInt() == 1;
  }

  public static final Parcelable.Creator<SvUgcFromTingEntity> CREATOR = new Parcelable.Creator<SvUgcFromTingEntity>() {
    @Override
    public SvUgcFromTingEntity createFromParcel(Parcel source) {
      return new SvUgcFromTingEntity(source);
    }

    @Override
    public SvUgcFromTingEntity[] newArray(int size) {
      return new SvUgcFromTingEntity[size];
    }
  };
}
