/*
 * Turns one statistics event into the byte packet that is reported, and carries it across process
 * boundaries as a Parcelable. The public constructor records the creation time, a network code and
 * the user id, and marks the entity as type 3, which means a JSON body built from the params map.
 * Type 4, the field default, produces a text body made of category, message and extraBody instead.
 * toBytes picks the body builder from type, and both builders prefix the same tab-separated header
 * from buildHeader. writeToParcel and CREATOR must write and read the fields in the same order.
 */
package com.zaltatro.fanxing.core.statistics.cscc.entity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.statistics.crypto.CryptManager;
import com.zaltatro.fanxing.core.statistics.crypto.CsccCallback;
import com.zaltatro.shortvideo.common.base.AppGlobal;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CsccEntity  implements Parcelable {

    /**
     * Selects the body format in toBytes: 3 builds JSON from params, 4 builds the text body; it is
     * also written as the third header column.
     */
    protected int type = 4;
    /**
     * Report network code computed once in the constructor, not recalculated when the packet is
     * built.
     */
    private int networkType;
    /**
     * Value 0 makes buildHeader append two extra zero columns after the request id; any other
     * value ends the header right after it.
     */
    private int domainType = 1;
    private long createTime;
    private long requestId;
    private int configId;
    private boolean ignoreNetmode;
    private Map<String, Object> params;
    private String category;
    private String message;
    /**
     * Raw bytes appended after the tab-terminated text in buildTextPacket; they count toward the
     * header's body length.
     */
    private byte[] extraBody;
    
    
    /**
     * The callback is not written by writeToParcel, so an entity rebuilt from a parcel has a null
     * callback.
     */
    private CsccCallback callback;
    private boolean callbackEnabled;
    
    /**
     * Shared setup for the public constructor: time, network code and user id are fixed here, at
     * creation rather than at send time.
     */
    private CsccEntity(CsccCallback callback) {
        this.callback = callback;
        this.callbackEnabled = true;
        this.createTime = System.currentTimeMillis();
        
        // Raw codes 0, 1, 2 and 3 are each shifted up by one (0→1 … 3→4); any other value,
        // including an unknown one, becomes 0.
        int nwkType = NetworkUtils.getNetworkType(AppGlobal.getContext());
        
        // 转换为上报使用的网络类型编码
        if (nwkType == 0){
            this.networkType = 1;
        }else if (nwkType == 3) {
            this.networkType = 4;
        } else if (nwkType == 2) {
            this.networkType = 3;
        } else if (nwkType == 1) {
            this.networkType = 2;
        } else {
            this.networkType = 0;
        }
        
        // Written as the request id column of every header.
        this.requestId = UserSession.getUserId();
    }
    
    /**
     * Used only by CREATOR, which fills every field from the parcel, so none of the time, network
     * or user lookups run again.
     */
    private CsccEntity(){}
    
    /**
     * The Serializable bound lets writeToParcel store params in a Bundle; this(callback) runs
     * first, so the time, network and user fields are set before type is forced to 3.
     */
    public <T extends Map<String, Object> & Serializable> CsccEntity(
            int configId, 
            CsccCallback callback, 
            final T data, 
            boolean ignoreNetmode, 
            int domainType) {

        this(callback);
        
        this.type = 3;
        this.configId = configId;
        this.params = data;
        
        this.ignoreNetmode = ignoreNetmode;
        this.domainType    = domainType;
    }
    public int getConfigId() {
        return configId;
    }
    
    /**
     * Does nothing for entities restored from a parcel, because their callback is null.
     */
    public void report(String info) {
        if (callback != null) {
            callback.report(info);
        }
    }
    
    /**
     * Any type other than 3 or 4 leaves dataLine null, so callers get null.
     */
    public byte[] toBytes(){
        
        byte dataLine[] = null;
        
        switch (type){
            case 3:
                dataLine = buildJsonPacket();
                break;
            case 4:
                dataLine = buildTextPacket();
                break;
            default:
                break;
        }
        
        
        return dataLine;
        
    }
    
    /**
     * Null fields become empty strings, e.g. category "c" with message null gives "c\t\t" before
     * extraBody is appended.
     */
    private byte[] buildTextPacket(){
        
        StringBuilder contentBuilder = new StringBuilder();

        if (category != null) {
            contentBuilder.append(category);
        }
        contentBuilder.append("\t");
        if (message != null) {
            contentBuilder.append(message);
        }
        contentBuilder.append("\t");


        String content = contentBuilder.toString();

        byte postBody[] = null;
        
        try {
            postBody = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        byte body[] = null;

        if (extraBody == null) {
            body = postBody;
        } else {
            body = new byte[postBody.length + extraBody.length];
            System.arraycopy(postBody, 0, body, 0, postBody.length);
            System.arraycopy(extraBody, 0, body, postBody.length, extraBody.length);
        }
        
        // The length covers extraBody too, so the header tells the reader where the whole body
        // ends.
        String header = buildHeader(body.length);
        
        byte[] headerBytes = null;
        try {
            headerBytes = header.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        byte[] dataLine = new byte[body.length + headerBytes.length];
        
        System.arraycopy(headerBytes, 0, dataLine, 0, headerBytes.length);
        // The header holds only digits, minus signs, tabs and CRLF, so its char count equals its
        // UTF-8 byte count and works as the copy offset.
        System.arraycopy(body, 0, dataLine, header.length(), body.length);
        
        return dataLine;
    }
    
    /**
     * 生成包头及其后的 JSON body部分
     * @return 包头加事件体的字节数据
     */
    private byte[] buildJsonPacket(){
        
        // Entries with an empty key or a null value are dropped; a put that throws is logged and
        // skipped, and the rest still go in.
        JSONObject jsonObject = new JSONObject();
        
        if (params != null){
            Set<Entry<String, Object>> entrySet = params.entrySet();
            Iterator<Entry<String, Object>> iterator = entrySet.iterator();
            
            while (iterator.hasNext()){
                Entry<String, Object> thisEntry = iterator.next();
                
                String key = thisEntry.getKey();
                Object value = thisEntry.getValue();
                
                if (TextUtils.isEmpty(key) || value == null){
                    continue;
                }
                
                try {
                    jsonObject.put(thisEntry.getKey(), value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        String content = jsonObject.toString();
        byte postBody[] = new byte[0];
        
        try {
            postBody = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        

        // The length is the UTF-8 byte count, not the char count: {"a":"é"} is 9 chars but 10
        // bytes.
        String header = buildHeader(postBody.length);
        
        byte[] headerBytes = new byte[0];
        try {
            headerBytes = header.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        byte[] dataLine = new byte[postBody.length + headerBytes.length];
        
        System.arraycopy(headerBytes, 0, dataLine, 0, headerBytes.length);
        System.arraycopy(postBody, 0, dataLine, header.length(), postBody.length);
        
        return dataLine;
                
    }
    
    /**
     * 动态生成请求的包头部分
     * @param dataLength 事件体的byte长度
     * @return 包头的字符串
     */
    private String buildHeader(int dataLength) {

        // Example: length 10, config 7, type 3, adjusted time T, network 2, request 42, domainType
        // 1 gives "10\t7\t3\tT\t2\t42\r\n".
        StringBuilder builder = new StringBuilder();
        // body 长度
        builder.append(dataLength).append("\t");
        // 配置ID
        builder.append(configId).append("\t");
        // data类型
        builder.append(type).append("\t");
        // 校正后的时间
        long adjustedSecs = CryptManager.getInstance().toServerTime(this.createTime);
        builder.append(adjustedSecs).append("\t");
        // 网络类型
        builder.append(networkType).append("\t");
        // 请求id
        if (domainType == 0) {
            builder.append(requestId).append("\t");
            builder.append(0).append("\t");
            builder.append(0).append("\r\n");
        } else {
            builder.append(requestId).append("\r\n");
        }
        // end of header
        return builder.toString();
    }
    
   
    public boolean isIgnoreNetmode() {
        return ignoreNetmode;
    }
    
    public int getDomainType() {
        return domainType;
    }
    
    public boolean isCallbackEnabled() {
        return callbackEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The fields go out in a fixed order that createFromParcel reads back one for one; adding a
     * field means changing both sides at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(configId);
        dest.writeLong(createTime);
        dest.writeInt(networkType);
        dest.writeLong(requestId);
        dest.writeInt(domainType);
        dest.writeString(category);
        dest.writeString(message);
        // Writing -1 for null lets the reader tell a null body from an empty one, which is written
        // as length 0.
        if (extraBody == null){
            dest.writeInt(-1);
        } else{
            dest.writeInt(extraBody.length);
            dest.writeByteArray(extraBody);
        }
        
        dest.writeInt(ignoreNetmode ? 1 : 0);
        dest.writeInt(callbackEnabled ? 1 : 0);
        
        Bundle paramBundle = new Bundle();
        // A null or non-Serializable params is skipped, leaving the Bundle without a "param" key.
        if (params instanceof Serializable){
            Serializable params = (Serializable) this.params;
            paramBundle.putSerializable("param", params);
        }
        dest.writeBundle(paramBundle);
    }
    
    public static final Parcelable.Creator<CsccEntity> CREATOR = new Creator<CsccEntity>() {
        
        
        @Override
        public CsccEntity[] newArray(int size) {
            return new CsccEntity[size];
        }
        
        @Override
        public CsccEntity createFromParcel(Parcel source) {
            // Built through the no-arg constructor, so callback stays null and the fields keep
            // their declared defaults until they are read.
            CsccEntity entity = new CsccEntity();
            
            entity.type        = source.readInt();
            entity.configId    = source.readInt();
            entity.createTime  = source.readLong();
            entity.networkType = source.readInt();
            entity.requestId   = source.readLong();
            entity.domainType  = source.readInt();
            
            entity.category = source.readString();
            entity.message = source.readString();
            
            int extraBodyLength = source.readInt();
            // A length of 0 yields an empty array; only the -1 marker leaves extraBody null.
            if (extraBodyLength >= 0){
                entity.extraBody = new byte[extraBodyLength];
                source.readByteArray(entity.extraBody);
            }
            
            entity.ignoreNetmode = source.readInt() == 1;
            entity.callbackEnabled = source.readInt() == 1;
            
            Bundle paramBundle = source.readBundle();
            // If no "param" was written this is null, so params stays null and buildJsonPacket
            // emits "{}".
            Serializable serializableParams = paramBundle.getSerializable("param");
            entity.params = (Map<String,Object>) serializableParams;
            
            return entity;
        }
    };
    
}
