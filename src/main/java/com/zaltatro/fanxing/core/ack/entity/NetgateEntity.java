/*
 * Parcelable value object that pairs an original request URL and host with a netgate string and an
 * alias host, so they can travel between Android components in a Parcel. writeToParcel and the
 * CREATOR's readFromParcel must agree on field order: netgate, oriHost, aliasHost, oriUrl. That
 * order differs from the constructor's argument order.
 */
package com.zaltatro.fanxing.core.ack.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class NetgateEntity implements Parcelable {

    public String netgate;
    public String oriHost;
    public String aliasHost;
    public String oriUrl;

    /**
     * @param oriUrl    原始的请求地址
     * @param oriHost   原始的请求域名
     * @param aliasHost 返回的别名配置
     */
    public NetgateEntity(String netgate, String oriUrl, String oriHost, String aliasHost) {
        this.netgate = netgate;
        this.oriUrl = oriUrl;
        this.oriHost = oriHost;
        this.aliasHost = aliasHost;
    }

    /**
     * Prints oriUrl first, then netgate, oriHost and aliasHost, inside brackets. Null fields print
     * as "null".
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append(this.oriUrl).append(", ");
        builder.append(this.netgate).append(", ");
        builder.append(this.oriHost).append(", ");
        builder.append(this.aliasHost);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in readFromParcel. A new field has to be
        // added at the same position in both.
        dest.writeString(netgate);
        dest.writeString(oriHost);
        dest.writeString(aliasHost);
        dest.writeString(oriUrl);
    }

    public static final Creator<NetgateEntity> CREATOR = new Creator<NetgateEntity>() {
        @Override
        public NetgateEntity createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public NetgateEntity[] newArray(int size) {
            return newNetgateArray(size);
        }

        public NetgateEntity readFromParcel(Parcel source) {
            String netgate = source.readString();
            String oriHost = source.readString();
            String aliasHost = source.readString();
            String oriUrl = source.readString();
            // The constructor takes oriUrl before oriHost, so the values read in parcel order are
            // passed here in the constructor's order.
            return new NetgateEntity(netgate, oriUrl, oriHost, aliasHost);
        }

        public NetgateEntity[] newNetgateArray(int size) {
            return new NetgateEntity[size];
        }
    };
}
