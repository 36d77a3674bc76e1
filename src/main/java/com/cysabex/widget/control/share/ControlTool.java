package com.cysabex.widget.control.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * control extends tools
 */
public class ControlTool {
	/**
	 * get bitmat from view
	 * @param view
	 * @return
	 */
	public static Bitmap convertViewToBitmap(View view){
		if(view == null){
			return null;
		}
		// Without the cap, a tall scrolling view would produce a very large bitmap.
		int height = view.getHeight();
		// max size is 1.5 times screenSize
		if(view.getHeight() > 1.5 * AcpConfig.S_scrHeight){
			// For example, S_scrHeight 1920 caps the height at 2880, and the view is clipped below
			// that.
			height = (int)(1.5 * AcpConfig.S_scrHeight);
		}
		// The view must already be laid out, because createBitmap throws when the width or height
		// is zero. RGB_565 has no alpha, so transparent areas come out opaque.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
	/**
	 * save bmp
	 * @param bmp
	 * @return path
	 */
	public static String saveBitmap2file(Bitmap bmp){  
		String rootPath = DebugLog.getRootPath(null);
		if(!StringTool.isNotNull(rootPath)){
			return null;
		}
		String path = null;
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        int quality = 100;
        OutputStream stream = null;
		try {
			File file = new File(rootPath + "/" + "adimage");
			if(!file.exists()){
				file.mkdirs();
			}
			// The file name never changes, so each call overwrites the previous image.
			path = rootPath + "/" + "adimage"+"/acp_temp.png";
			stream = new FileOutputStream(path);
			if(!bmp.compress(format, quality, stream)){
				path = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			path = null;
		}finally{
			if(stream != null){
				try{
				stream.close();
				}catch(Exception e){
					
				}
			}
		}
		// The method returns null when the root path is empty or the image could not be written.
		return path;
    }
	
	/**
	 * delete bitmap
	 */
	public static void delPic(String filePath){
		if(filePath == null){
			return ;
		}
		File file = new File(filePath);
        if(file.exists()){
        	file.delete();
        }
	}
	/**
	 * format double string into two float e.g. "333.0" into "333.00"
	 */
	public static String cutDoubleStr(String doubleStr){
		// A null or non-numeric string throws here. Rounding is HALF_EVEN, so "0.125" becomes
		// "0.12".
		Double amt =Double.valueOf(doubleStr); 
	 	DecimalFormat myformat = new DecimalFormat();
	    myformat.applyPattern("0.00");
	    return myformat.format(amt);
	}
}
