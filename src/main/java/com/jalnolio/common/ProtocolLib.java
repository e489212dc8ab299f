/*
 * Factory methods that build two specific protocols: syncing message read times, and uploading IM
 * media files.
 */
package com.jalnolio.common;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ProtocolLib {

	public static Protocol syncReadTime(String ucode, HashMap<String, Long> times, String systemMessageReadTime, boolean isCustomer) {

		// The action name depends on isCustomer; ucode is always added.
		Protocol p = Protocol.create(isCustomer ? "app.customer.readtime":"app.worker.readtime").add("ucode", ucode);
		
		// Each entry becomes key,value| with a trailing bar, in HashMap order. Example: {u1=100}
		// gives u1,100|; a null or empty map leaves time_info out.
		if (times != null && times.size() > 0) {
			StringBuilder buffer = new StringBuilder();
			Set<Map.Entry<String, Long>> set = times.entrySet();
			for (Map.Entry<String, Long> entry:set) {
				buffer.append(entry.getKey());
				buffer.append(",");
				buffer.append(entry.getValue());
				buffer.append("|");
			}
			p.add("time_info", buffer.toString());
		}


		
		if (!TextUtils.isEmpty(systemMessageReadTime)) {
			p.add("sys_read", systemMessageReadTime);
		}
		
		return p;
	}
	
	public static Protocol uploadForIM(boolean isAudio, File file, int length) {
		// type is 1 for audio and 2 otherwise, sec is the length as text, and the file goes under
		// the key data.
		return Protocol.create("app.upload.im")
				.add("type", isAudio ? "1":"2")
				.add("sec", String.valueOf(length)).addFile("data", file);
	}
	
}
