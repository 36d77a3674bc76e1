/*
 * Copies one file to another through FileChannel.transferTo, creating missing parent directories
 * of the target first. Returns true only when the target exists afterwards and no IOException
 * occurred.
 */
package com.velteren.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileTool {
	/**
	 * 功能说明:FileChannel 传文件
	 * @param src  源文件
	 * @param dst  目标文件
	 */
	public static boolean fileChannelCopy(File src, File dst) {
		File parent = dst.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		boolean error = false;
		FileInputStream fi = null;
		FileOutputStream fo = null;
		FileChannel in = null;
		FileChannel out = null;
		try {
			fi = new FileInputStream(src);
			fo = new FileOutputStream(dst);
			in = fi.getChannel();// 得到对应的文件通道
			out = fo.getChannel();// 得到对应的文件通道
			in.transferTo(0, in.size(), out);// 连接两个通道，并且从in通道读取，然后写入out通道
		} catch (IOException e) {
			// A missing source throws FileNotFoundException, and any partial target is removed, so
			// the result is false.
			dst.delete();
			error = true;
		} finally {
			try {
				if(fi != null){
					fi.close();
				}
				if(in != null){
					in.close();
				}
				if(fo != null){
					fo.close();
				}
				if(out != null){
					out.close();
				}
			} catch (IOException e) {
			}
		}

		// Both checks are needed: the target may exist from an earlier copy even when this one
		// failed.
		return dst.exists() && !error;
	}
}
