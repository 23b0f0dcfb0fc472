/*
 * Stores bitmaps as files and reads them back. saveImage compresses to JPEG at quality 80 and
 * writes a new file, loadImage decodes a file and can fall back to a bundled magazine icon, and
 * imageExistCheck tests a path. Failures are caught inside each method and come back as false or
 * null.
 */
package com.torberio.scoop.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torberio.scoop.R;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageCache {
	/**
	 * Needed only by the magazine fallback in loadImage, to reach the app resources.
	 */
	private Context _context;
	public ImageCache(Context context) {
		_context = context;
	}
	
	public boolean saveImage(Bitmap bm, String pathLocation)
	{
		boolean success = false;
		File f = new File(pathLocation);
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    try {

	        // createNewFile returns false when the file already exists, so an existing image is
	        // never overwritten, yet success is still set to true below.
	        if (f.createNewFile()) {
	          // The whole JPEG is built in memory first, so the file stream is opened for a single
	          // write and is closed even if that write throws.
	          bm.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
	          FileOutputStream fo = new FileOutputStream(f);
	          try {
	            fo.write(bytes.toByteArray());
	          } finally {
	            fo.close();
	          }
	        }
	        success = true;
	      } catch (Exception ex) {
	        // Any failure, such as a missing parent folder, leaves success false; the log is
	        // written only in debug mode.
	        if(Global.DEBUG_MODE)
	        	Logging.setLog(Logging.LOGTYPE.error, "", "saving image.", ex);
	      }finally{
	    	  try{
	    		 bytes.flush();
	    		 bytes.close();
	    	  }
	    	  catch(Exception ex)
	    	  {
	    		  if(Global.DEBUG_MODE)
	  		        	Logging.setLog(Logging.LOGTYPE.error, "", "flushing.", ex);
	    	  }
	      }
	    return success;
	} 

	public Bitmap loadImage(String fileName, boolean isMagazine)
	{
		Bitmap bm = null;
		File f = new File(fileName);
		try{
			// A missing file gives null unless isMagazine asks for the default icon; decodeFile
			// can also return null for data it cannot decode.
			if(f.exists())
				bm = BitmapFactory.decodeFile(fileName);
			else if(isMagazine)
				bm = BitmapFactory.decodeResource(_context.getResources(), R.drawable.icon_magazine_default);
		}catch(Exception ex){
			if(Global.DEBUG_MODE)
				Logging.setLog(Logging.LOGTYPE.error , "", "loading image1." , ex);
		}catch(Throwable t){
			Logging.setLog(Logging.LOGTYPE.error , "", "loading image2.\r\n" + t.getMessage() , null);
		}
		return bm;
	}
	
	public boolean imageExistCheck(String fileName)
	{
		boolean exists = false;
		// An exception while checking also gives false.
		try{
			File f = new File(fileName);
			if(f.exists())
				return true;
		}catch(Exception ex){
			if(Global.DEBUG_MODE)
				Logging.setLog(Logging.LOGTYPE.error , "", "loading image3." , ex);
		}
		return exists;
	}
	
	public boolean saveImage(Bitmap bm, String pathLocation, String pairKey)
	{	
		boolean success = false;
		Util.hashPairKey(pairKey);	
		return success;
	}
	
	public Bitmap loadImage(String fileName, boolean isMagazine, String pairKey)
	{
		Bitmap bm = null;
		Util.hashPairKey(pairKey);
		return bm;
	}
}
