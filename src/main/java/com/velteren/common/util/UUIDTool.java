/*
 * Returns one identifier for the app, kept in private preferences "uuidShare" under "uuid" and in
 * log/init.ini under DebugLog's root path. When the file has text it wins and is copied into
 * preferences. When the file is empty but preferences hold a value, that value is written to the
 * file. When both are empty, a new random UUID goes to both. Without a root path only preferences
 * are read and written. readFile and writeToTxt are the file helpers behind this.
 */
package com.velteren.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.CharBuffer;
import java.util.UUID;

/**
 *Min type:UUIDTool
 *
 *Function description: deal with UUID for user
 *
 */
public class UUIDTool {
	// uuid is kept in shared preferences and in log/init.ini under the root path
	public static String getUUID(Context context) {
		SharedPreferences share = context.getSharedPreferences("uuidShare",	Context.MODE_PRIVATE);
		// get uuid from share
		String uuid = null ;
		if(share!=null){
			uuid = share.getString("uuid", "");
		}
		String rootPath = DebugLog.getRootPath(null);
		if (StringTool.isNotNull(rootPath)) {
			File f = new File(rootPath + "/" + "log");
			if (!f.exists()) {
				f.mkdirs();
			}
			String uuidUrl = rootPath + "/" + "log" + "/init.ini";
			// read uuid
			String u = readFile(uuidUrl);
			// A missing file makes readFile return null, which counts as empty here just like
			// whitespace-only text.
			if(!StringTool.isNotNull(u)){
				if(!StringTool.isNotNull(uuid)){
					// First run with no stored id anywhere, so the new one is saved in both
					// places.
					uuid = UUID.randomUUID().toString();
					writeToTxt(uuid, uuidUrl);
					SharedPreferences.Editor sedit = share.edit();
					sedit.putString("uuid", uuid);
					sedit.commit();
				}else{
					writeToTxt(uuid, uuidUrl);
				}
			}else{
				// The file value overwrites preferences, so both stores hold the same id
				// afterwards.
				SharedPreferences.Editor sedit = share.edit();
				sedit.putString("uuid", u);
				sedit.commit();
				uuid = u;
			}
		}else{
			if(!StringTool.isNotNull(uuid)){
				uuid = UUID.randomUUID().toString();
				SharedPreferences.Editor sedit = share.edit();
				sedit.putString("uuid", uuid);
				sedit.commit();
			}
		}
		// Trimming drops the line break that println adds to the file and any unfilled buffer
		// chars read back with it.
		return StringTool.isNotNull(uuid) ? uuid.trim() : uuid;
	}
	
	/**
	 * read the file from the folder
	 * @param fileName
	 * @return
	 */
	private static String readFile(String fileName) {
		if (null == fileName) {
			return null;
		}
		File file = null;
		file = new File(fileName);
		String result = null;
		if (file.exists()) {
			FileInputStream is = null;
			InputStreamReader isReader = null;

			try {
				is = new FileInputStream(file);
				// The buffer is sized by the available byte count, which matches the char count
				// for single-byte text such as a UUID.
				CharBuffer buff = CharBuffer.allocate(is.available());
				isReader = new InputStreamReader(is, "utf-8");
				if (null != buff) {
					isReader.read(buff);
				}
				// array() returns the whole buffer, unfilled slots included, so the caller trims
				// the result.
				result = new String(buff.array());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (null != isReader) {
						isReader.close();
						isReader = null;
					}

					if (null != is) {
						is.close();
						is = null;
					}
				} catch (Exception e) {
					Log.e("UUIDTool.readFile", e.getMessage());
				}
			}
		}
		return result;
	}
	
	/**
	 * write content into file from memory
	 * @param message
	 * @param path  Destination path
	 */
	private static void writeToTxt(String message,String path) {
		if(!StringTool.isNotNull(path))
			return;
		PrintWriter pw = null;
		try {
			//Create a new File object
			File f = new File(path);
			if (!f.exists()) {
				f.createNewFile();
			}
			// The file is opened in append mode with auto-flush, so the println reaches the file
			// before close.
			pw = new PrintWriter(new FileOutputStream(f, true),true);
			pw.println(message);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(pw != null){
				pw.close();
				}
			} catch (Exception e) {
				Log.e("UUIDTool.readFile", e.getMessage());
			}
		}
	}
}
