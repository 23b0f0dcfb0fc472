/*
 * Records an edition in two local tables, a catalogue table (magazines) and a download queue
 * (downloads), and later overwrites the edition's detail columns in both. saveDatabase first looks
 * up each table by edition_id and inserts a row only when that lookup does not report existing
 * rows. When no status is supplied, it reads one from a resource integer through getDownloadStatus
 * and uses it as a Global.DOWNLOAD_STATUS ordinal. Both writers are static synchronized, so their
 * lookup-then-write steps never interleave with each other.
 */
package com.torberio.scoop.component;

import android.content.Context;

import com.torberio.scoop.R;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;

import java.util.Calendar;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandardDownload extends Observable {	
	
	/**
	 * save edition and download queue entry to database
	 */
	public static synchronized JSONObject saveDatabase(Context context,
			int edition_id,
			String media_base_url,
			String edition_code,
			int media_type,
			String cover,
			String publish_date,
			String edition_name,
			String description,
			int media_id,
			int content_type,
			Global.DOWNLOAD_STATUS downloadStatus,
			int offer_id,
			int item_purchase_type){

		// resultData is what the caller gets back: it is reassigned by each lookup, so it normally
		// holds the downloads query response rather than any insert result.
		JSONObject resultData = new JSONObject();
		JSONArray databody = new JSONArray();
		JSONObject jsBody = new JSONObject();
		
		// The resource value is used as an index into values(), so it must lie between 0 and
		// length-1. This step sits outside the try blocks, so an out-of-range value throws before
		// either table is touched.
		if(downloadStatus == null){
			int getStatus = getDownloadStatus(context);
			Global.DOWNLOAD_STATUS[] gdStatus = Global.DOWNLOAD_STATUS.values();
			downloadStatus = gdStatus[getStatus];
		}		
		
		try{
			/**prevent insert duplicate*/
			String strWhere = "edition_id='" + edition_id + "'";
			
			/**check before insert*/
			resultData = DatabasePersistentData.loadData(context, DatabasePersistentData.PersistentTable.magazines, strWhere, null);
			
			/**check if edition already exist*/
			try{		
				// The lookup must return a "response" object with "code" and "total_rows". A
				// missing key throws here, is caught below, and skips the insert.
				JSONObject rsp = resultData.getJSONObject("response");
				
				/**check if data insert before*/
				if(rsp.getInt("code") == 200 && (rsp.getInt("total_rows") > 0)){
					/**already insert*/
					/**do nothing*/
				}else{
					/**doesnot exist before*/
					try{
						jsBody.put("edition_id", edition_id);
						jsBody.put("magazine_thumb_folder", edition_id);
						// This stores Date.toString() text in the default time zone, not an epoch
						// number.
						jsBody.put("last_accessed", Calendar.getInstance().getTime().toString());
						jsBody.put("media_id", media_id);
						jsBody.put("edition_name", edition_name);
						jsBody.put("edition_code", edition_code);
						jsBody.put("description", description);
						jsBody.put("publish_date", publish_date);
						jsBody.put("cover_url", cover);
						jsBody.put("media_type", media_type);
						jsBody.put("content_type", content_type);
						// Both version columns start empty; updateDatabaseWithDetailData may later
						// fill edition_file_version_info.
						jsBody.put("file_version_info", "");
						jsBody.put("edition_file_version_info", "");
						jsBody.put("offer_id", offer_id);
						jsBody.put("item_purchase_type", item_purchase_type);
						databody.put(jsBody);
						DatabasePersistentData.insertData(context, DatabasePersistentData.PersistentTable.magazines, databody, null);
					}catch(Exception ex2){
						if(Global.DEBUG_MODE)
							Logging.setLog(Logging.LOGTYPE.error, "", "insert edition data. ", ex2);
					}
				}
			}catch(Exception e){
				if(Global.DEBUG_MODE)
					Logging.setLog(Logging.LOGTYPE.error, "", "check edition before insert", e);
			}
		}catch(Exception ex){
			if(Global.DEBUG_MODE)
				Logging.setLog(Logging.LOGTYPE.error, "", "save new edition", ex);
		}
		
		//**insert new edition media download *//
		try{
			/**prevent insert duplicate*/
			String strWhere = "edition_id='" + edition_id + "'";
			
			/**check before insert*/
			resultData = DatabasePersistentData.loadData(context, DatabasePersistentData.PersistentTable.downloads, strWhere, null);
			
			/**check if edition already exist*/
			try{		
				JSONObject rsp = resultData.getJSONObject("response");
				
				/**check if data insert before*/
				if(rsp.getInt("code") == 200 && (rsp.getInt("total_rows") > 0)){
					/**already insert*/
					/**do nothing*/
				}else{
					/**doesnot exist before*/
					databody = new JSONArray();
					
					jsBody = new JSONObject();
					try{
						jsBody.put("edition_id", edition_id);
						jsBody.put("magazine_name", "");
						// The status is stored as an enum ordinal, so reordering the
						// DOWNLOAD_STATUS constants changes the meaning of rows already saved.
						jsBody.put("download_status", downloadStatus.ordinal());
						jsBody.put("downloaded_byte", 0);
						// Progress starts at zero bytes, with content_length -1, a value no real
						// length can take.
						jsBody.put("content_length", -1);
						
						//**save edition media information*//
						jsBody.put("media_id", media_id);
						jsBody.put("edition_name", edition_name);
						jsBody.put("edition_code", edition_code);
						jsBody.put("description", description);
						jsBody.put("publish_date", publish_date);
						jsBody.put("cover_url", cover);
						jsBody.put("media_type", media_type);
						jsBody.put("content_type", content_type);
						
						jsBody.put("media_already_open", 0);
						
						jsBody.put("file_version_info", "");
						jsBody.put("edition_file_version_info", "");
						
						databody.put(jsBody);
						DatabasePersistentData.insertData(context, DatabasePersistentData.PersistentTable.downloads, databody, null);
					}catch(Exception ex2){
						if(Global.DEBUG_MODE)
							Logging.setLog(Logging.LOGTYPE.error, "", "insert download data. ", ex2);
					}
				}
			}catch(Exception e){
				if(Global.DEBUG_MODE)
					Logging.setLog(Logging.LOGTYPE.error, "", "check download queqe before insert", e);
			}
		}catch(Exception ex){
			if(Global.DEBUG_MODE)
				Logging.setLog(Logging.LOGTYPE.error, "", "save new download queqe", ex);
		}
		
        Util.log("RESULT FROM SAVE DOWNLOAD: " + resultData.toString());
		return resultData;
	}
	
	/**
	 * update edition detail in magazines and downloads tables
	 */
	public static synchronized boolean updateDatabaseWithDetailData(Context context,
			long editionId,			
			int mediaId,
			String editionName,
			String editionCode,
			String description,
			String publishDate,
			String cover,
			int mediaType,
			int contentType,
			String editionNameVersion,
			
			int parentalControlID) {
		
		try{
			// The numeric id is quoted just as in saveDatabase, so both methods match the same
			// rows.
			String strWhere = "edition_id = '"+ editionId +"'";
			JSONObject jsEditionUpdate = new JSONObject();
			jsEditionUpdate.put("media_id", mediaId);
			jsEditionUpdate.put("edition_name", editionName);
			jsEditionUpdate.put("edition_code", editionCode);
			jsEditionUpdate.put("description", description);
			jsEditionUpdate.put("publish_date", publishDate);
			jsEditionUpdate.put("cover_url", cover);
			jsEditionUpdate.put("media_type", mediaType);
			jsEditionUpdate.put("content_type", contentType);
			jsEditionUpdate.put("parental_control_id", parentalControlID);
			// A null version leaves the stored edition_file_version_info column unchanged.
			if(editionNameVersion != null){
				jsEditionUpdate.put("edition_file_version_info", editionNameVersion);
			}
			
			
				// The same column set goes to both tables, so both need every key here, including
				// parental_control_id, which saveDatabase never writes. If the first update
				// throws, the second is skipped and false is returned. True only means nothing
				// threw, not that any row matched.
				DatabasePersistentData.updateData(context, DatabasePersistentData.PersistentTable.magazines, jsEditionUpdate, strWhere);
				DatabasePersistentData.updateData(context, DatabasePersistentData.PersistentTable.downloads, jsEditionUpdate, strWhere);
			
			return true;
		}catch(Exception ex){
			if(Global.DEBUG_MODE)
				Logging.setLog(Logging.LOGTYPE.error, "", "updateDatabaseWithDetailData. ", ex);
			
			return false;
		}
		
	}
	
	/**
	 * get download status
	 */
	public static int getDownloadStatus(Context context){
		// Falls back to 0, which saveDatabase turns into the first DOWNLOAD_STATUS constant, when
		// the resource cannot be read.
		int tmpStatus = 0;
		try{
			tmpStatus = context.getResources().getInteger(R.integer.DOWNLOAD_STATUS);//bring from resources.
		}catch(Exception ex){
			// This logs whether or not Global.DEBUG_MODE is set, unlike the logging in the writers
			// above.
			Logging.setLog(Logging.LOGTYPE.error,"","get download_status.", ex);
		}
		return tmpStatus;
	}
}
