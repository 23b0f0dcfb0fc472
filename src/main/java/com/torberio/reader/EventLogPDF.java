/*
 * Holds reading-session details in static fields that are shared process-wide, so the last setter
 * called wins for every reader. The timing fields are per-instance and are separate from that
 * shared state.
 */
package com.torberio.reader;

public class EventLogPDF {
	private static boolean isLandcape;
	
	/**
	 * The page number is kept as a String, not an int.
	 */
	private  static String pageNumber;
	private static boolean isOnline;
	private static String title;
	private static String sessionName;
	private static String edition_id;
	
	int hour;
	int minutes;
	int second;
	int page;
	long start;
	boolean startTime = false;
	
	public static void setEditionId(String editionId){
		edition_id = editionId;
	}
	
	public static String getEditionId(){
		return edition_id;
	}
	public static void setIsLandscapeOrientation(boolean isLandcape){
		EventLogPDF.isLandcape = isLandcape;
	}
	
	public static boolean getLandscapeOrientation(){
		return isLandcape;
	}
	
	public static String getPageNumber() {
		return pageNumber;
	}
	public static void setPageNumber(String pageNumber) {
		EventLogPDF.pageNumber = pageNumber;
	}
	public static boolean isOnline() {
		return isOnline;
	}
	public static void setOnline(boolean isOnline) {
		EventLogPDF.isOnline = isOnline;
	}
	
	public static String getTitle() {
		return title;
	}
	
	public static void setTitle(String title) {
		EventLogPDF.title = title;  
	}
	public static String getSessionName() {
		return sessionName;
	}
	public static void setSessionName(String sessionName) {
		EventLogPDF.sessionName = sessionName;
	}
	
	
}
