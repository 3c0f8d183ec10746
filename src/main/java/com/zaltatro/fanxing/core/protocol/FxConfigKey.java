/*
 * Wraps a configuration key string so that it can serve as a map key and be passed in a Parcel.
 * null becomes "", and equality and hashing follow the string.
 */
package com.zaltatro.fanxing.core.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 存放配置文件键值
 */
public class FxConfigKey implements android.os.Parcelable {

    public final String key;

    public FxConfigKey(String val) {
        // Normalising null to "" lets hashCode and equals skip null checks.
        if (val == null) {
            key = "";
        } else {
            key = val;
        }
    }

    @Override
    public String toString() {
        return key;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof FxConfigKey) {
            FxConfigKey oo = (FxConfigKey) o;
            return key.equals(oo.key);
        }
        // Any other type falls back to identity, which is false.
        return super.equals(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
    }

    public static final Parcelable.Creator<FxConfigKey> CREATOR = new Parcelable.Creator<FxConfigKey>() {
        @Override
        public FxConfigKey createFromParcel(Parcel source) {
            // A null string read back becomes "" through the constructor.
            return new FxConfigKey(source.readString());
        }

        @Override
        public FxConfigKey[] newArray(int size) {
            return new FxConfigKey[size];
        }
    };
}
