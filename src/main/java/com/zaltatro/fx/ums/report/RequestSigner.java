/*
 * Hashes the six fields concatenated in a fixed order plus a constant suffix; reordering changes
 * the result, and null arguments append as "null".
 */
package com.zaltatro.fx.ums.report;

import com.zaltatro.fx.ums.util.HashUtils;

public class RequestSigner {

	public static String sign(String productid,String productkey, String time, String deviceid, String imei, String imsi) {
		StringBuffer sb = new StringBuffer();
		sb.append(productid);
		sb.append(productkey);
		sb.append(time);
		sb.append(deviceid);
		sb.append(imei);
		sb.append(imsi);
		sb.append("examplevendor");
		
		return HashUtils.hash(sb.toString());
	}
}
