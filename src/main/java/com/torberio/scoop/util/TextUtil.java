/*
 * Small URL helpers: parse a string, then take the last path segment.
 */
package com.torberio.scoop.util;

import com.torberio.scoop.config.Logging;

import java.net.URL;

public class TextUtil {
	public static URL urlChecker(String urlString)
	{
		URL our_url = null;
		try{
			our_url = new URL(urlString);
		}catch(Exception ex){
			Logging.setLog(Logging.LOGTYPE.error, "", "check url: ", ex);
		}
		return our_url;
	}
	public static String getFileNameFromUrl(URL url)
	{
		String fileName = "";
		if(url != null){
			String s = url.getFile();
			fileName = s.substring(s.lastIndexOf('/') + 1);
		}
			
		return fileName;
	}
}
