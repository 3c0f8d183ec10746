/*
 * Describes one downloadable prop: its server fields plus a local directory path, parcelable so it
 * can move between components. When localPath is empty it is derived from name on first use. An
 * item counts as prepared once a .json file is found in that directory.
 */
package com.zaltatro.shortvideoapp.module.record.sensear;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.shortvideo.common.data.entity.AreaInfo;
import com.zaltatro.shortvideo.common.base.PathConfig;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.module.dynamicres.SvDyResDirs;

import java.io.File;

public class SvDaojuItemEntity implements Parcelable, AreaInfo {

  public String digest = "";
  public String ico = "";
  public String name = "";
  public int rid = 0;
  public String url = "";
  public int version = 1;
  public String localPath = "";

  public SvDaojuItemEntity() {
  }

  public static final Creator<SvDaojuItemEntity> CREATOR = new Creator<SvDaojuItemEntity>() {
    @Override
    public SvDaojuItemEntity createFromParcel(Parcel source) {
      return new SvDaojuItemEntity(source);
    }

    @Override
    public SvDaojuItemEntity[] newArray(int size) {
      return new SvDaojuItemEntity[size];
    }
  };

  /**
   * Fields are read in the same order writeToParcel writes them (digest, ico, name, rid, url,
   * version, localPath); the two must change together.
   */
  protected SvDaojuItemEntity(Parcel in) {
    digest = in.readString();
    ico = in.readString();
    name = in.readString();
    rid = in.readInt();
    url = in.readString();
    version = in.readInt();
    localPath = in.readString();
  }

  public String getVerPath() {
    // Fills in localPath as a side effect. For example, if localPath is empty it becomes
    // PathConfig.baseDir + separator + toCacheKey(name), and the method returns that path +
    // separator + ".ver".
    if (TextUtils.isEmpty(localPath)) {
      localPath = PathConfig.baseDir + File.separator + StringUtils
          .toCacheKey(name);
    }
    return localPath + File.separator + ".ver";
  }

  /**
   * Uses the same lazy derivation as getVerPath, so whichever getter runs first fixes localPath,
   * and later parcels carry the derived value.
   */
  public String getPathForSuccess() {
    if (TextUtils.isEmpty(localPath)) {
      localPath = PathConfig.baseDir + File.separator + StringUtils
          .toCacheKey(name);
    }
    return localPath;
  }

  public String getEffectPath() {
    return SvDyResDirs.findFileByExt(getPathForSuccess(), ".json");
  }

  //是否资源下载解压完成
  public boolean isPrepared() {
    // True only when a .json file was found under the local directory and that file exists.
    String effectPath = getEffectPath();
    return FileIoUtils.isFileExist(effectPath);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(digest);
    dest.writeString(ico);
    dest.writeString(name);
    dest.writeInt(rid);
    dest.writeString(url);
    dest.writeInt(version);
    dest.writeString(localPath);
  }
}
