/*
 * Parcelable list of per-domain retry records. Each record is a domain string with an array of
 * three integer counters that start at zero. writeToParcel writes the record count, then each
 * record's domain and counter array. readFromParcel reads them back in that order into new
 * records.
 */
package com.zaltatro.fanxing.core.ack.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RetryConfigInfo implements Parcelable {

    public static final int[] statusCodes = new int[]{1, 0, -1, -2};

    public List<RetryRecord> records = new ArrayList<>();

    public static final Creator<RetryConfigInfo> CREATOR = new Creator<RetryConfigInfo>() {
        @Override
        public RetryConfigInfo createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public RetryConfigInfo[] newArray(int size) {
            return newRetryConfigArray(size);
        }

        public RetryConfigInfo readFromParcel(Parcel source) {
            RetryConfigInfo result = new RetryConfigInfo();
            // The leading count tells the loop how many domain and array pairs follow.
            int size = source.readInt();
            for (int i = 0; i < size; i++) {
                RetryRecord retryRecord = new RetryRecord(source.readString());
                // readIntArray fills the new record's existing three-element array in place.
                // Parcel rejects a stored array whose length differs from that.
                source.readIntArray(retryRecord.records);
                result.records.add(retryRecord);
            }
            return result;
        }

        public RetryConfigInfo[] newRetryConfigArray(int size) {
            return new RetryConfigInfo[size];
        }
    };

    public String toString() {
        String result = "RetryConfigInfo{mRetryRecords=[";
        for (int i = 0; i < records.size(); i++) {
            String retryRecordStr = records.get(i).toString();
            // The separator goes after every record except the last, so two records print as "[r1,
            // r2]".
            result = result + retryRecordStr + (i != records.size() - 1 ? ", " : "");
        }
        result += "]}";
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count is written first so that readFromParcel knows how many pairs to read.
        dest.writeInt(records.size());
        for (RetryRecord record : records) {
            dest.writeString(record.domain);
            dest.writeIntArray(record.records);
        }
    }

    public static class RetryRecord {
        public String domain;
        /**
         * Public and replaceable, but reading a record back from a Parcel only works if the array
         * has length 3.
         */
        public int[] records;

        public RetryRecord(String domain) {
            this.domain = domain;
            // Three counters, all starting at zero.
            records = new int[3];
            records[0] = 0;
            records[1] = 0;
            records[2] = 0;
        }

        public String toString() {
            return "RetryRecord{" +
                    "domain='" + domain + '\'' +
                    ", records=" + Arrays.toString(records) +
                    '}';
        }
    }

}
