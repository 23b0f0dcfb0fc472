/*
 * Opens a downloaded edition in the matching reader and reads local magazine records.
 * checkingItemAvailableOnStorage looks up the edition's row in the downloads table. When the
 * download is marked complete and the content file exists on disk, it calls openItem, which marks
 * the edition as opened, prepares preload images on small screens, launches the PDF or EPUB viewer
 * and logs an analytics event. The constructor only fills the static context and activity fields,
 * which the status checks, openItem and its helpers read, so an instance must be created first.
 * loadMagazinesFromDB and getOpenedMagazineModel use only their arguments.
 */
package com.torberio.scoop.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.torberio.pdfreader.MuPDFActivity;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.AnalyticsUtil;
import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.component.DatabasePersistentData.PersistentTable;
import com.torberio.scoop.component.FileUtil;
import com.torberio.scoop.component.PDFSetting;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Global.DOWNLOAD_STATUS;
import com.torberio.scoop.config.Global.TrackerName;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.epub.org.geometerplus.android.fbreader.FBReader;
import com.torberio.scoop.model.OpenMagazineModel;
import com.torberio.scoop.util.SHA256;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenMagazineManager {
	/**
	 * Static fields shared by every instance; each construction replaces both.
	 */
	private static Context context;
	private static Activity activity;
	
	/**
	 * This is a method constructor.
	 * @param context
	 * @param activity
	 */
	public OpenMagazineManager(Context context, Activity activity) {
		OpenMagazineManager.context		= context;
		OpenMagazineManager.activity    = activity;
	}
	
	/**
	 * This is to get OpenMagazineModel
	 * @param editionId
	 * @param thumbsPath
	 * @param accessPermission
	 * @return -
	 */
	public static OpenMagazineModel getOpenedMagazineModel(int editionId, String thumbsPath, int accessPermission) {
		OpenMagazineModel magazineOpened	= new OpenMagazineModel();
		
		try {
			magazineOpened.setEditionId(editionId);
			// A null thumbsPath throws here. The exception is caught below and the model is
			// returned with only the edition id set.
			if(!thumbsPath.equals("")){
				FileUtil.Filename filename	= new FileUtil.Filename(thumbsPath, '/', '.');
				magazineOpened.setThumbsPath(filename.path());
			}else{
				magazineOpened.setThumbsPath("");
			}
			magazineOpened.setAccessPermission(accessPermission);
		} catch(Exception ex) {
			// Failures are logged only when Global.DEBUG_MODE is on; otherwise they pass silently.
			if(Global.DEBUG_MODE) {
				String params = "";
				Logging.setLog(Logging.LOGTYPE.error, params, "getOpenedMagazineModel. ", ex);
				ex.printStackTrace();
	    	}
		}
		
		return magazineOpened;
	}
	
		
	/**
	 * This is method to loadAllData local magazine.
	 * @param context
	 * @param filterValue
	 * @return JSONArray -
	 */
	public static JSONArray loadMagazinesFromDB(Context context, int filterValue) {
		
    	try {
	    	//prepare inner join table
	    	ArrayList<String> tableNames = new ArrayList<String>();
	    	tableNames.add(DatabasePersistentData.getTableName(PersistentTable.magazines));
	    	tableNames.add(DatabasePersistentData.getTableName(PersistentTable.downloads));
	    	
	    	//get fields from two table
	    	ArrayList<String> fieldNames = DatabasePersistentData.getFieldNames(PersistentTable.downloads);
	    	for(int a = 0; a < fieldNames.size(); a++){
	    		fieldNames.set(a, "downloads." + fieldNames.get(a));
	    	}
	    	
	    	fieldNames.add("magazine_thumb_folder");
	    	fieldNames.add("last_accessed");
	    	fieldNames.add(DatabasePersistentData.getTableName(PersistentTable.magazines) + ".offer_id");
	    	fieldNames.add(DatabasePersistentData.getTableName(PersistentTable.magazines) + ".item_purchase_type");
	    	
	    	//where clause
	    	StringBuilder where = new StringBuilder();
	    	// filterValue 2 keeps rows with item_purchase_type 2, filterValue 3 keeps type 1, and
	    	// any other value applies no filter.
	    	switch (filterValue) {
	    	case 2:
	    		where.append(" WHERE magazines.item_purchase_type = 2");
	    		break;
	    	case 3:
	    		where.append(" WHERE magazines.item_purchase_type = 1");
	    		break;

	    	default:
	    		break;
	    	}
	    	
	    	// Rows come back sorted by downloads._id.
	    	JSONObject jsonResult = DatabasePersistentData.loadInnerJoinData(context, tableNames, fieldNames, where.toString(), "downloads._id");
	    	
	    	// Never returns null: a non-200 code or any exception yields an empty array.
	    	if(jsonResult.getJSONObject("response").getInt("code") == 200 ){
	    		JSONArray arrReturn			= jsonResult.getJSONObject("response").getJSONArray("data");
				return arrReturn;
	    	}
		} catch(Exception ex){
			ex.printStackTrace();
			return new JSONArray();
		}
    	return new JSONArray();
	}
	
		
	/*
	 * Available For Local Magazine, Media
	 */
	public static boolean checkingDownloadStatus(int editionId, String thumbsPath) throws JSONException {
		JSONArray jsonData						= new JSONArray();
		boolean isCompleteDownload				= false;
		String whereClause						= "";
		String strEditionId						= String.valueOf(editionId);
		String sortOrder						= "";
		JSONObject jsonReturn					= new JSONObject();
		
		try {
        	
	    	PersistentTable mTable				= PersistentTable.downloads;
	    	// Only the first matching row is examined. An empty result makes getJSONObject(0)
	    	// throw, which is caught and leaves the result false.
	    	whereClause							= "edition_id = " + "'" + strEditionId + "'";
	    	
	    	jsonReturn							= DatabasePersistentData.loadData(context, mTable, whereClause, sortOrder);
	    	JSONObject jsonResult					= jsonReturn.getJSONObject("response");
	    	
	    	if(jsonResult.getInt("code") ==  200 ){
				jsonData				= jsonResult.getJSONArray("data");
				
				//Checking Download Status
				if(jsonData.getJSONObject(0).getString("download_status").equals(String.valueOf(DOWNLOAD_STATUS.Complete.ordinal()))){//Downloading is complete
					isCompleteDownload			= true;
				}					
			}
        } catch(Exception ex) {
        	Logging.setLog(Logging.LOGTYPE.error, "", "get edition download status. ", ex);
        }
		
		return isCompleteDownload;
	}

	public static void checkingItemAvailableOnStorage(int editionId, String thumbsPath) throws JSONException {
		JSONArray jsonData						= new JSONArray();
		boolean isCompleteDownload				= false;
		String whereClause						= "";
		String strEditionId						= String.valueOf(editionId);
		String sortOrder						= "";
		JSONObject jsonReturn					= new JSONObject();
		// Stays 1 (PDF) when the row is missing, the download is incomplete or content_type cannot
		// be read.
		int contentType							= 1;
		
        try {
        	
	    	PersistentTable mTable				= PersistentTable.downloads;
	    	whereClause							= "edition_id = " + "'" + strEditionId + "'";
	    	
	    	jsonReturn							= DatabasePersistentData.loadData(context, mTable, whereClause, sortOrder);
	    	JSONObject jsonResult					= jsonReturn.getJSONObject("response");
	    	
	    	if(jsonResult.getInt("code") ==  200 ){
				jsonData				= jsonResult.getJSONArray("data");
				
				//Checking Download Status
				if(jsonData.getJSONObject(0).getString("download_status").equals(String.valueOf(DOWNLOAD_STATUS.Complete.ordinal()))){//Downloading is complete
					isCompleteDownload			= true;
					try {
						// content_type is read only for complete downloads; for the rest the
						// default stays, but the file is not opened anyway.
						contentType				= jsonData.getJSONObject(0).getInt("content_type");
					} catch (Exception e) {
						Logging.setLog(Logging.LOGTYPE.error, "", "get content type in IndexActity.", e);
					}
				}					
			}
        } catch(Exception ex) {
        	Logging.setLog(Logging.LOGTYPE.error, "", "get edition download status. ", ex);
        }
		
        File myFile								= null;
        
        // 1 = PDF, 2 and 3 = EPUB
        if (contentType == 1) {
			// The content folder is the thumbs path with "thumbs/" removed, so
			// "/sd/SCOOP/123/thumbs/" gives "/sd/SCOOP/123//magazine.pdf".
			myFile								= new File(thumbsPath.replace("thumbs/", "") + "/" + "magazine.pdf");
		} else if (contentType == 2 || contentType == 3){
			myFile								= new File(thumbsPath.replace("thumbs/", "") + "/" + "magazine.epub");
		}
		
		// Opens only when the file exists and the row says complete; otherwise the method returns
		// without any callback or message.
		if(myFile.exists() && isCompleteDownload){
			openItem(strEditionId, contentType, myFile, jsonData);
		}
	}
	
	/**
	 * This is to open item.
	 * 
	 * @param strEditionId
	 * @param contentType
	 * @param myFile
	 * @param jsonData
	 */
	private static void openItem(String strEditionId, int contentType, File myFile, JSONArray jsonData) {
		try {
			// The opened flag and the preload copy happen before any row field is read. A
			// JSONException below therefore leaves both done while the viewer and analytics are
			// skipped.
			updateMagazineAlreadyOpened(strEditionId);
			setDeviceSamsungGalaxyY(strEditionId);

			if (contentType == 1) {
				// PDF reads edition_file_version_info and media_id from the first row; EPUB reads
				// edition_code.
				openPdf(strEditionId, myFile, jsonData.getJSONObject(0).getString("edition_file_version_info"), jsonData.getJSONObject(0).getString("media_id"));
			} else if (contentType == 2 || contentType == 3){
				openEpub(strEditionId, myFile, jsonData.getJSONObject(0).getString("edition_code"));
			}
			
			setFlurryAnalytic(strEditionId, "Magazine Opened");
		} catch (JSONException ex) {
			Logging.setLog(Logging.LOGTYPE.error, "", "openMagazine ", ex);
		}
	}

	/**
	 * This is to update flag media_already_open = 1;
	 * 
	 * @param strEditionId
	 */
	private static void updateMagazineAlreadyOpened(String strEditionId) {
		try {
			// Unlike the lookups above, the id is not quoted here. Every downloads row with this
			// edition_id gets media_already_open = 1, written through the static activity.
			String whereClause					= "edition_id = " + strEditionId;
			JSONObject dataToBeStored			= new JSONObject();
			dataToBeStored.put("media_already_open", 1);
			DatabasePersistentData.updateData(activity, PersistentTable.downloads, dataToBeStored, whereClause);
    	} catch(Exception ex) {
    		Logging.setLog(Logging.LOGTYPE.error, "", "db update already read.", ex);
    	}
	}

	/**
	 * On 240x320 screens (e.g. Samsung Galaxy Y), copies the thumbs to use as preloads.
	 * 
	 * @param strEditionId
	 */
	private static void setDeviceSamsungGalaxyY(String strEditionId) {
		try {
			DisplayMetrics dm 					= new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			String folderDownloadPath			= Global.DEFAULT_DOWNLOAD_PATH + "SCOOP/" + strEditionId + "/";
			String destinationDirListThumb  	= folderDownloadPath + "thumbs/";
			String destinationDirListPreload  	= folderDownloadPath + "preloads/";
			
			/**
			 * If the setting file doesn't exist and thumb and preload counts differ:
			 * copy thumbs to preloads, set preload status to complete and write the setting.
			 */
			if((dm.widthPixels == 240 || dm.widthPixels == 320) && (dm.heightPixels == 240 || dm.heightPixels == 320)){
				PDFSetting setting				= new PDFSetting(activity, Long.valueOf(strEditionId));
				File myFile						= new File(setting.getSettingFullPath());

				// The copy runs only while the setting file is absent and the thumb and preload
				// counts differ. A failed copy leaves the preload status and setting untouched.
				if(myFile.exists() == false){
					//check count thumbs and preloads
					int countThumb				= FileUtil.fileCount(destinationDirListThumb);
					int countPreload			= FileUtil.fileCount(destinationDirListPreload);
					
					if(countThumb != countPreload){
						boolean isSuccessCopy		= FileUtil.copyFolderFiles(destinationDirListThumb, destinationDirListPreload);
						
						if(isSuccessCopy){
							setting.setPdfPreloadStatus(PDFSetting.PDF_PRELOAD_STATUS.COMPLETE);
							setting.writeSetting();
						}
					}
				}
			}
		} catch (Exception ex){
		}
	}

	/**
	 * This is to open PDF file from mupdf library.
	 * 
	 * @param strEditionId
	 * @param file
	 * @param fileVersion
	 * @param mediaId
	 */
	private static void openPdf(String strEditionId, File file, String fileVersion, String mediaId) {
		Intent myIntent						= new Intent();
		// An explicit class is set, so the PDF always goes to MuPDFActivity rather than to another
		// app that handles application/pdf.
		myIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
		myIntent.setClass(activity, MuPDFActivity.class);
		myIntent.setAction(Intent.ACTION_VIEW);					
		// All three extras are passed as strings.
		myIntent.putExtra("edition_id", strEditionId);
		myIntent.putExtra("media_id", mediaId);
		myIntent.putExtra("file_version", fileVersion);
		activity.startActivity(myIntent);
	}

	/**
	 * This is to open Epub file from FBR library.
	 * 
	 * @param strEditionId
	 * @param file
	 * @param editionCode
	 */
	private static void openEpub(String strEditionId, File file, String editionCode) {
		String saltFirst					= "SALT_PLACEHOLDER";
		String saltLast						= "SALT_LAST_PLACEHOLDER";
		int cyclePass						= 0;

		// cyclePass is the last two digits of the edition id plus 3: "12345" gives 45 + 3 = 48,
		// and "7" gives 7 + 3 = 10. A non-numeric id throws NumberFormatException, which openItem
		// does not catch.
		if(strEditionId.length() > 2){//Get Last 2 digit from edition
			cyclePass						= Integer.parseInt(strEditionId.substring(strEditionId.length() - 2, strEditionId.length())) + 3;
		} else {
			cyclePass						= Integer.parseInt(strEditionId) + 3;
		}

		// The id, edition code, two fixed strings and cyclePass go to SHA256.EncryptText, and the
		// first 32 characters are kept. This value and the file path are placed in static
		// AppDelegate fields before FBReader starts, rather than in the intent.
		AppDelegate.info	= SHA256.EncryptText(strEditionId, saltFirst, editionCode, saltLast, cyclePass).substring(0, 32);
		AppDelegate.epubFileName			= file.getAbsolutePath();
		Intent myIntent						= new Intent();
		myIntent.setClass(activity, FBReader.class);
		myIntent.setAction(Intent.ACTION_VIEW);
		File myFile							= new File(file.getAbsolutePath());
		myIntent.setDataAndType(Uri.fromFile(myFile), "application/epub+zip");
		activity.startActivity(myIntent);
	}	
	
	private static void setFlurryAnalytic(String strEditionId, String analyticEvent) {
    	// The edition name is looked up in the magazines table for the event parameters.
    	String editionName					= AnalyticsUtil.getEditionName(activity, ""+strEditionId, PersistentTable.magazines); //Get Edition Name From Database Table Magazines
    	HashMap<String, String> hashMap		= new HashMap<String, String>();
    	hashMap.put("edition_id", strEditionId);
    	hashMap.put("edition_name", editionName);
    	
    	HashMap<TrackerName, Tracker> mTrackers	= new HashMap<TrackerName, Tracker>();
    	AppDelegate application				= (AppDelegate) activity.getApplication();
    	// A new, empty tracker map is passed on each call.
    	Tracker t							= AppDelegate.getTracker(TrackerName.APP_TRACKER, mTrackers);
    	
    	AnalyticsUtil.logEventNew(activity, analyticEvent, hashMap, false, t);
    }
}
