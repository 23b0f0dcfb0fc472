/*
 * Queues analytic events (app opens, edition downloads and page views) in local database tables
 * and uploads them in the background. The three flag methods hand each event to its parser, which
 * stores it; download and page-view records also carry the session name kept in shared
 * preferences. sendLog starts a thread whose run uploads the three tables in turn, each as one
 * batch of at most 10 rows posted to Global.COR_ANALYTIC_SCOOP, then sleeps 30 seconds and calls
 * sendLog again, so one call starts a repeating cycle. Rows are deleted only after the server
 * answers 201, so anything not accepted stays queued for the next cycle.
 */
package com.torberio.scoop.component;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.CustomHttpResponse;
import com.torberio.scoop.model.RequestInfo;
import com.torberio.scoop.parser.AnalyticDownloadParser;
import com.torberio.scoop.parser.AnalyticOpenAppParser;
import com.torberio.scoop.parser.AnalyticPageviewParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InternalAnalyticLogManager implements Runnable {
	Context _context;
	SharedPreferences preferences;
	Thread thread;
	Auth userAuth;
	/**
	 * Session identifier read from or stored under "Prefs.Session.Name"; every instance on the
	 * device reuses the stored value until that preference is cleared or blank.
	 */
	String sessionName;
	
	

	/**
	 * A new session name is generated only when the stored one is missing or blank after trimming;
	 * otherwise the saved value is kept.
	 */
	public InternalAnalyticLogManager(Context ct, Auth userauth) {
		_context = ct;
		userAuth = userauth; 
		preferences = _context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		sessionName = preferences.getString("Prefs.Session.Name", "");
		if (sessionName.trim().isEmpty()) {
			// Device id concatenated with the current time at second precision (pattern
			// yyyy-MM-dd'T'HH:mm:ss), then hashed with Util.sha256, so two devices or two
			// generation times give different keys.
			String sessionKey =  RequestInfo.getDeviceId(_context) + TimeUtility.now("yyyy-MM-dd'T'HH:mm:ss");
			sessionName = Util.sha256(sessionKey); 
			SharedPreferences.Editor editor = preferences.edit();
	        editor.putString("Prefs.Session.Name", sessionName);
	        // commit writes synchronously, so the name is already persisted when the constructor
	        // returns and any later instance reads the same value.
	        editor.commit();
		}
    }
	
	/**
	 * Each call creates and starts a new thread running run(); the thread field only holds the
	 * most recently started one.
	 */
	public void sendLog() {
		try {
			thread = new Thread(this);
			thread.start();
	    } catch (Exception e) {
	    	if (Global.DEBUG_MODE) {Logging.setLog(Logging.LOGTYPE.error,"","send log. ",e);}

        	e.printStackTrace();
        }
	}
	
	public void openAppLogFlag() {
		//params : current context
		AnalyticOpenAppParser analyticOpenAppParser = new AnalyticOpenAppParser();
		// Unlike the download and page-view records, the open-app record is saved without the
		// session name.
		analyticOpenAppParser.saveAnalyticLogOpenAppToDatabase( _context, userAuth );		
	}
	
	public void downloadLogFlag(Context ct, long editionId, boolean isPartialDownload) {
		//params : current context, editionId, download status
		AnalyticDownloadParser analyticDownloadParser = new AnalyticDownloadParser();
		// Stores one download event tagged with this instance's session name; it is sent later by
		// sendAnalyticDownload.
		analyticDownloadParser.saveAnalyticLogDownloadToDatabase(ct, userAuth, sessionName, editionId, isPartialDownload);		
	}	
	
	public void pageviewLogFlag(Context ct, long editionId, boolean isPortrait, String pageview, double duration, boolean onlineMode) {
		//params : current context, editionId, pageview orientation (if portrait = true else false), 
		// 			page number, delta duration, current status of connection
		AnalyticPageviewParser analyticPageviewParser = new AnalyticPageviewParser();
		// Stores one page-view event with its orientation, page, duration and connection state
		// under the current session; it is sent later by sendAnalyticPageView.
		analyticPageviewParser.saveAnalyticLogPageViewToDatabase(ct, userAuth, sessionName, editionId, isPortrait, pageview, duration, onlineMode);		
	}	

	/**
	 * Each send method catches its own exceptions, so a failure in one table does not stop the
	 * other two; this outer catch only sees what escapes them.
	 */
	public void run() {
		try {            				
			sendAnalyticOpenApp();
			sendAnalyticDownload();
			sendAnalyticPageView();
		} catch (Exception ex) {
			if (Global.DEBUG_MODE) {Logging.setLog(Logging.LOGTYPE.error,"","send batch log. ",ex);}
			ex.printStackTrace();
		} 
		
		try {
	    	// After a 30000 ms pause sendLog starts a fresh thread that repeats run(), so each
	    	// sendLog call keeps one chain alive for the life of the process. An interrupt during
	    	// the sleep is caught here and sendLog is skipped, which ends that chain.
	    	Thread.sleep(30000);
	    	sendLog();
        } catch (Exception e) {
        	if (Global.DEBUG_MODE) {Logging.setLog(Logging.LOGTYPE.error,"","sleeping thread. ",e);}
        	e.printStackTrace();
        }
	}	
	
	/**
	 * Reads every row of logs_openapp, turns the first 10 into one batch request, posts it, and
	 * deletes those rows only when the server returns 201.
	 */
	private void sendAnalyticOpenApp() {
		try {
			JSONObject logsOpenApp;
        	//get open log from database
        	ArrayList<String> tableNamesLogOpenApp = new ArrayList<String>();
        	tableNamesLogOpenApp.add(DatabasePersistentData.getTableName(DatabasePersistentData.PersistentTable.logs_openapp));
        	ArrayList<String> fieldNamesLogOpenApp = DatabasePersistentData.getFieldNames(DatabasePersistentData.PersistentTable.logs_openapp);
        	// Prefixes each column with the table name, and the extra _id column lets each sent
        	// row be matched and deleted afterwards.
        	for (int i=0; i<fieldNamesLogOpenApp.size(); i++) {
        		fieldNamesLogOpenApp.set(i, "logs_openapp." + fieldNamesLogOpenApp.get(i));
        	}
        	fieldNamesLogOpenApp.add("logs_openapp._id");
        	
        	JSONObject dataLogsOpenApp = DatabasePersistentData.loadInnerJoinDataWithCustomJoin(
        													_context, tableNamesLogOpenApp, fieldNamesLogOpenApp, "", "", "");
        	// The result wraps a response object holding a code and a data field whose string is
        	// parsed as a JSON array of rows.
        	JSONObject responseLogsOpenApp = dataLogsOpenApp.getJSONObject("response");
        	ArrayList<Integer> dataSendLogsOpenApp = new ArrayList<Integer>();
        	
        	Logging.setLog(Logging.LOGTYPE.debug,"data log open app from db","data log open app from db : " + dataLogsOpenApp.getJSONObject("response").toString(),null);

        	// Any code other than 200 skips the upload entirely and leaves the rows queued.
        	if (responseLogsOpenApp.getInt("code") == 200) {
        		JSONArray batchLogsOpenApp = new JSONArray();
            	JSONArray dataLogsOpenApp2 = new JSONArray(responseLogsOpenApp.getString("data"));            	
            	
            	JSONObject tempLogsOpenApp;
            	// Caps the batch at 10 rows: with 25 rows stored, indices 0 to 9 are sent now; if
            	// those are deleted, the remaining 15 go out 10 and then 5 in the next two cycles.
            	// With no rows, maximum is 0 and an empty batch is still posted.
            	int maximum = dataLogsOpenApp2.length();
            	if (10 < dataLogsOpenApp2.length()) {
            		maximum = 10;
            	}
            	for (int i=0;  i < maximum; i++) {
            		tempLogsOpenApp = dataLogsOpenApp2.getJSONObject(i);
                	
		            logsOpenApp = AnalyticOpenAppParser.buildRequestForOpenApp(_context, preferences, tempLogsOpenApp);
            		
            		batchLogsOpenApp.put(logsOpenApp);
            		// Ids are collected in batch order so exactly the rows that were sent can be
            		// deleted after success.
            		dataSendLogsOpenApp.add(tempLogsOpenApp.getInt("_id"));
                }
            	
            	try {            		
            		System.gc();
                 }catch(Exception ex) {
                   Logging.setLog(Logging.LOGTYPE.error,"","Clean json object in savelog.",ex);
                   ex.printStackTrace();
                 }

            	
	            StringBuilder requestLogsOpenApp = new StringBuilder(AnalyticOpenAppParser.buildInfoOpenApp(_context, batchLogsOpenApp));
	            Logging.setLog(Logging.LOGTYPE.debug,"requestLogsOpenApp","requestLogsOpenApp : " + requestLogsOpenApp.toString(),null);
	            
	            HttpService serviceLogsOpenApp = new HttpService();        		
            	// POSTs the JSON body with the user's authorization header; the response code
            	// alone decides what happens to the rows.
            	CustomHttpResponse serviceResponseAnalyticOpenApp = serviceLogsOpenApp.connectToServiceWithHeader("application/json",Global.COR_ANALYTIC_SCOOP, requestLogsOpenApp.toString(), "POST",null, true, userAuth.getAuthorization());            		            	            	

        		Logging.setLog(Logging.LOGTYPE.debug,"open app response code from back end","open app response code from back end : " + serviceResponseAnalyticOpenApp.getResponseCode(),null);
                // Only 201 counts as accepted; any other code, or an exception before this point,
                // keeps the rows, so the same records are resent next cycle.
                if (serviceResponseAnalyticOpenApp.getResponseCode() == 201) {
                	//delete data that already sended to server
                	for (int i=0; i<dataSendLogsOpenApp.size(); i++) {
                		synchronized (serviceResponseAnalyticOpenApp) {
                			// Deletes one row per collected id with an equality filter on _id.
                			DatabasePersistentData.deleteData(_context, DatabasePersistentData.PersistentTable.logs_openapp, "_id = '" + dataSendLogsOpenApp.get(i) +"'");
                		}
                	}
                }
                
                
                
                //Clean view data after send.
                try {
              		requestLogsOpenApp.delete(0, requestLogsOpenApp.length());
              		dataSendLogsOpenApp.clear();
              		dataLogsOpenApp.remove("data");
              		
              		
              	} catch (Exception ex) {
                  	Logging.setLog(Logging.LOGTYPE.error,"","Clean view data after send.",ex);
                  	ex.printStackTrace();
                }
            }
            
        } catch (Exception ex) {
			if (Global.DEBUG_MODE) {Logging.setLog(Logging.LOGTYPE.error,"","send batch log.open app ",ex);}
			ex.printStackTrace();
        }		
	}

	/**
	 * Same flow as the open-app upload for logs_download: read all rows, send at most 10 in one
	 * POST, and delete them only after a 201.
	 */
	private void sendAnalyticDownload() {		
		try {
			JSONObject logsDownload;
			//get download log from database
        	ArrayList<String> tableNamesLogDownload = new ArrayList<String>();
        	tableNamesLogDownload.add(DatabasePersistentData.getTableName(DatabasePersistentData.PersistentTable.logs_download));
        	ArrayList<String> fieldNamesLogDownload = DatabasePersistentData.getFieldNames(DatabasePersistentData.PersistentTable.logs_download);
        	for (int i=0; i<fieldNamesLogDownload.size(); i++) {
        		fieldNamesLogDownload.set(i, "logs_download." + fieldNamesLogDownload.get(i));
        	}
        	fieldNamesLogDownload.add("logs_download._id");
        	
        	JSONObject dataLogsDownload = DatabasePersistentData.loadInnerJoinDataWithCustomJoin(
        													_context, tableNamesLogDownload, fieldNamesLogDownload, "", "", "");
        	JSONObject responseLogsDownload = dataLogsDownload.getJSONObject("response");
        	ArrayList<Integer> dataSendLogsDownload = new ArrayList<Integer>();

        	Logging.setLog(Logging.LOGTYPE.debug,"data log download from db","data log download from db : " + dataLogsDownload.getJSONObject("response").toString(),null);

        	// This outer check and the inner one test the same code, so when this block runs the
        	// row-building block inside it always runs too.
        	if (dataLogsDownload.getJSONObject("response").getInt("code") == 200) {
            	JSONArray batchLogsDownload = new JSONArray();
	            if (responseLogsDownload.getInt("code") == 200) {
	            	JSONArray dataLogsDownload2 = new JSONArray(responseLogsDownload.getString("data"));
		            	
	            	
	            	JSONObject tempLogsDownload;
	            	int maximum = dataLogsDownload2.length();
	            	// At most 10 download rows per cycle; a table of 3 rows sends all 3, and an
	            	// empty table posts an empty batch.
	            	if (10 < dataLogsDownload2.length()) {
	            		maximum = 10;
	            	}
	            	for (int i=0; i < maximum; i++) {
	            		tempLogsDownload = dataLogsDownload2.getJSONObject(i);
	                	
			            // Each stored row is converted into its request object with the shared
			            // preferences available to the parser.
			            logsDownload = AnalyticDownloadParser.buildRequestForDownloads(_context, preferences, tempLogsDownload);          			            	
	            		
	            		batchLogsDownload.put(logsDownload);
	            		dataSendLogsDownload.add(tempLogsDownload.getInt("_id"));
	                }

            		try {
	            		//clean unused object to reduce memory
	            		System.gc();
	                 }catch(Exception ex) {
	                   Logging.setLog(Logging.LOGTYPE.error,"","Clean json object in savelog.",ex);
	                   ex.printStackTrace();
	                 }
	            }

            	// The request is built and posted after the loop; the ids list stays empty when
            	// there were no rows, so nothing is deleted.
            	StringBuilder requestLogsDownload = new StringBuilder(AnalyticDownloadParser.buildInfoDownload(_context, batchLogsDownload));

            	Logging.setLog(Logging.LOGTYPE.debug,"requestLogsDownload","requestLogsDownload : " + requestLogsDownload.toString(),null);

            	HttpService serviceLogsDownload = new HttpService();        		
            	CustomHttpResponse serviceResponseAnalyticDownload = serviceLogsDownload.connectToServiceWithHeader("application/json",Global.COR_ANALYTIC_SCOOP, requestLogsDownload.toString(), "POST",null, true, userAuth.getAuthorization());
            		
            	Logging.setLog(Logging.LOGTYPE.debug,"analytic download response code from back end","analytic download response code from back end : " + serviceResponseAnalyticDownload.getResponseCode(),null);
			        
		        // Rows are removed only on 201; on any other outcome they remain and are retried
		        // 30 seconds later.
		        if (serviceResponseAnalyticDownload.getResponseCode() == 201) {
		        	//delete data that already sended to server
		        	for (int i=0; i<dataSendLogsDownload.size(); i++) {
		        		synchronized (serviceResponseAnalyticDownload) {
		        			DatabasePersistentData.deleteData(_context, DatabasePersistentData.PersistentTable.logs_download, "_id = '" + dataSendLogsDownload.get(i) +"'");
		        		}
		        	}
		        }
		            
		            try {
		            	//Clean view data after send.		            	
		            	requestLogsDownload.delete(0, requestLogsDownload.length());
		            	dataSendLogsDownload.clear();
		            	dataLogsDownload.remove("data");
		              		
		              		
		            } catch (Exception ex) {
		            	Logging.setLog(Logging.LOGTYPE.error,"","Clean view data after send.",ex);
		              	ex.printStackTrace();
		            }
				}
			} catch (Exception ex) {
	        	if (Global.DEBUG_MODE) {Logging.setLog(Logging.LOGTYPE.error,"","send batch log.download ",ex);}

				ex.printStackTrace();
	        }
	}
	
	/**
	 * Uploads logs_pageview the same way: up to 10 rows per POST, and deletion only after the
	 * server answers 201.
	 */
	private void sendAnalyticPageView() {
		try {
			//get pageview from database
        	ArrayList<String> tableNamesPageView = new ArrayList<String>();
        	tableNamesPageView.add(DatabasePersistentData.getTableName(DatabasePersistentData.PersistentTable.logs_pageview));
        	ArrayList<String> fieldNamesPageView = DatabasePersistentData.getFieldNames(DatabasePersistentData.PersistentTable.logs_pageview);
        	for (int i=0; i<fieldNamesPageView.size(); i++) {
        		fieldNamesPageView.set(i, "logs_pageview." + fieldNamesPageView.get(i));
        	}
        	fieldNamesPageView.add("logs_pageview._id");
        	
        	JSONObject dataLogsPageView = DatabasePersistentData.loadInnerJoinDataWithCustomJoin(
        													_context, tableNamesPageView, fieldNamesPageView, "", "", "");
        	JSONObject responseLogsPageView = dataLogsPageView.getJSONObject("response");
        	ArrayList<Integer> dataSendLogsPageView = new ArrayList<Integer>();

        	Logging.setLog(Logging.LOGTYPE.debug,"data log pageview from db","data log pageview from db : " + dataLogsPageView.getJSONObject("response").toString(),null);

        	// Same code tested twice, as in the download upload; a non-200 result leaves the page
        	// views queued and sends nothing.
        	if (dataLogsPageView.getJSONObject("response").getInt("code") == 200) {
            	JSONArray batchPageViews = new JSONArray();
	            if (responseLogsPageView.getInt("code") == 200) {
	            	JSONArray dataPageViews = new JSONArray(responseLogsPageView.getString("data"));
		            
	            	
	            	
	            	JSONObject pageView;
	            	JSONObject tempPageView;
	            	int maximum = dataPageViews.length();
	            	// Batch limited to the first 10 rows returned; with 12 stored, rows 0 to 9 go
	            	// now and the other 2 wait for the next cycle.
	            	if (10 < dataPageViews.length()) {
	            		maximum = 10;
	            	}
	            	for (int i=0; i < maximum; i++) {
	            		tempPageView = dataPageViews.getJSONObject(i);
		                    	
		                pageView = AnalyticPageviewParser.buildRequestForPageViews(_context, preferences, tempPageView);           			            	
	            		
	            		batchPageViews.put(pageView);
	            		// Each id is added right after its row joins the batch, keeping both lists
	            		// the same length.
	            		dataSendLogsPageView.add(tempPageView.getInt("_id"));
	                }

            		try {
	            		//clean unused object to reduce memory
	            		System.gc();
	                 }catch(Exception ex) {
	                   Logging.setLog(Logging.LOGTYPE.error,"","Clean json object in savelog.",ex);
	                   ex.printStackTrace();
	                 }
	            }

	            	StringBuilder requestLogsPageview = new StringBuilder(AnalyticPageviewParser.buildInfoPageViews(_context, batchPageViews));
	            	Logging.setLog(Logging.LOGTYPE.debug,"requestLogsPageview","requestLogsPageview : " + requestLogsPageview.toString(),null);

	            	HttpService servicePageView = new HttpService();        		
	            	CustomHttpResponse serviceResponseAnalyticPageView = servicePageView.connectToServiceWithHeader("application/json",Global.COR_ANALYTIC_SCOOP, requestLogsPageview.toString(), "POST",null, true, userAuth.getAuthorization());
	            		
	            	Logging.setLog(Logging.LOGTYPE.debug,"pageview response code from back end","pageview response code from back end : " + serviceResponseAnalyticPageView.getResponseCode(),null);
			       
			       // A 201 deletes every page view sent in this batch; other codes keep them for
			       // resending.
			       if (serviceResponseAnalyticPageView.getResponseCode() == 201) {
			        	//delete data that already sended to server
			        	for (int i=0; i<dataSendLogsPageView.size(); i++) {
			        		synchronized (serviceResponseAnalyticPageView) {
			        			DatabasePersistentData.deleteData(_context, DatabasePersistentData.PersistentTable.logs_pageview, "_id = '" + dataSendLogsPageView.get(i) +"'");
			        		}
			        	}
			        }
			            
			            try {
			            	//Clean view data after send.		            	
			            	requestLogsPageview.delete(0, requestLogsPageview.length());
			            	dataSendLogsPageView.clear();
			            	dataLogsPageView.remove("data");
			              		
			              		
			            } catch (Exception ex) {
			            	Logging.setLog(Logging.LOGTYPE.error,"","Clean view data after send.",ex);
			              	ex.printStackTrace();
			            }
				}
			} catch (Exception ex) {
	        	if (Global.DEBUG_MODE) {Logging.setLog(Logging.LOGTYPE.error,"","send batch log.pageview ",ex);}

				ex.printStackTrace();
	        }
	}
}
