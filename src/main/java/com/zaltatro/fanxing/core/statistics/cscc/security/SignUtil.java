/*
 * Signs an API parameter table for a request. It adds the key name and a timestamp, then computes
 * "sign" by passing to Md5Encoder the key-sorted key+value string, followed by the secret and
 * optionally the request body bytes. After signing, it URL-encodes every String value in place.
 * The same Hashtable is modified and returned.
 */
package com.zaltatro.fanxing.core.statistics.cscc.security;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class SignUtil {


    /**
     * 接口签名
     * 
     * @param oriHashtable
     *            参数列表
     * @param apiKey
     *            OPENAPIKEY
     * @param secreteKey
     *            OPENAPISECRET
     * @param timeSecs
     *            请求时间戳（秒）
     * @param isNameAppId
     *            true表示以appid为密钥名，false表示以apikey为密钥名
     * @return 添加 "apikey"(或"appid") , "_t", "sign" 信息后的Hashtable引用
     */
    public static Hashtable<String,Object> sign(Hashtable<String,Object> oriHashtable, String apiKey, String secreteKey,long timeSecs, boolean isNameAppId) {

        // Signing without a body: the signature input ends with the secret.
        return signWithPayload(oriHashtable,apiKey,secreteKey,timeSecs, null,isNameAppId);

    }
    
    /**
     * 接口签名，签名内容附加请求体
     * 
     * @param oriHashtable
     *            参数列表
     * @param apiKey
     *            OPENAPIKEY
     * @param secreteKey
     *            OPENAPISECRET
     * @param timeSecs
     *            请求时间戳（秒）
     * @param isNameAppId
     *            true表示以appid为密钥名，false表示以apikey为密钥名
     * @return 添加 "apikey"(或"appid") , "_t", "sign" 信息后的Hashtable引用
     */
    public static Hashtable<String,Object> signWithPayload(Hashtable<String,Object> oriHashtable, String apiKey, String secreteKey,long timeSecs, final byte[] requestBody,boolean isNameAppId) {

        // A null table is returned as null without any signing.
        if (oriHashtable != null) {
            
            if ( !isNameAppId){
                oriHashtable.put("apikey", apiKey);
            }else{
                oriHashtable.put("appid", apiKey);
            }
            oriHashtable.put("_t", timeSecs);
            // computeSignature runs before the put, so it covers apikey/appid and _t but not this
            // new sign; Hashtable rejects nulls, so apiKey and the signature must be non-null.
            oriHashtable.put("sign", computeSignature(secreteKey,oriHashtable,requestBody));

            // Encoding comes after signing, so the signature matches the raw values; the change is
            // made in place, so signing the same table twice encodes its values twice. Non-String
            // values such as the Long _t are left as they are.
            Collection<Entry<String, Object>> entrySet = oriHashtable.entrySet();
            Iterator<Entry<String, Object>> iterator = entrySet.iterator();

            while (iterator.hasNext()){
                Entry<String, Object> entry = iterator.next();
                Object value = entry.getValue();
                if (value instanceof String){
                    String valueString = (String) value;
                    try {
                        valueString = URLEncoder.encode(valueString,"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    
                    entry.setValue(valueString);
                }
            }
        }

        return oriHashtable;
    }

    /**
     * The signature input is the sorted string plus the secret, as UTF-8, followed by any body
     * bytes; e.g. "a1b2" and secret "s" with body {0x01} give the bytes of "a1b2s" followed by
     * 0x01.
     */
    private static String computeSignature(String secretKey, Hashtable<String,Object> params, final byte[] requestBody) {

        StringBuilder paramsBuilder = new StringBuilder(sortedQueryString(params));

        paramsBuilder.append(secretKey);
        String signRaw = paramsBuilder.toString();

        byte[] signRawBytes = null;
        try {
            signRawBytes = signRaw.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        byte[] md5Raw = null;
        
        if (requestBody == null){
            md5Raw = signRawBytes;
        }else{
            md5Raw = new byte[signRawBytes.length + requestBody.length];
            System.arraycopy(signRawBytes, 0, md5Raw, 0, signRawBytes.length);
            System.arraycopy(requestBody, 0, md5Raw, signRawBytes.length, requestBody.length);
        }

        Md5Encoder md5 = new Md5Encoder();

        return md5.encode(md5Raw);
    }


    /**
     * 将参数拼装成签名需要的样式 <B>注释：这儿是按key的字典顺序进行拼装</B>
     * 
     * @param params
     *            需要组装拼接的参数列表
     * @return 拼装好的字符串
     */
    private static String sortedQueryString(Hashtable<String,Object> params) {

        StringBuilder paramsBuilder = new StringBuilder();

        List<Entry<String, Object>> list = new ArrayList<Entry<String, Object>>(params.entrySet());

        Collections.sort(list, new Comparator<Object>() {
            @SuppressWarnings("unchecked")
            public int compare(Object lhs, Object rhs) {
                Entry<String, Object> lhsEntry = (Entry<String, Object>) lhs;
                Entry<String, Object> rhsEntry = (Entry<String, Object>) rhs;
                // This is String.compareTo, so order is case-sensitive by UTF-16 code unit ("B"
                // before "a"); Hashtable keys are unique, so no two entries compare equal.
                return lhsEntry.getKey().compareTo(rhsEntry.getKey());
            }
        });

        for (Iterator<?> iterator = list.iterator(); iterator.hasNext();) {
            @SuppressWarnings("unchecked")
            Entry<String, Object> thisEntry = (Entry<String, Object>) iterator.next();
            // Key and value are joined with no separator, and the value is printed through
            // toString, so a Long prints as decimal digits.
            paramsBuilder.append(thisEntry.getKey() + thisEntry.getValue());
        }

        return paramsBuilder.toString();
    }

}
