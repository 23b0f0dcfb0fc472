/*
 * Defines the SQLite schema of the app's local database and brings an existing database up to the
 * current version. A fresh database gets the base tables from DB_CREATE and then every migration
 * group in DB_UPDATE in order, so a new install ends with the same schema as an old database
 * upgraded step by step. An existing database at an older version gets only the groups between its
 * stored version and the one passed to the constructor, one group per version step. On first
 * creation it also deletes and recreates the app's SCOOP folder under the download path, while the
 * fresh tables still hold no rows.
 */
package com.torberio.scoop.component;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;

import java.io.File;

/**
 * SQLiteOpenHelper calls onCreate when the database has no version yet and onUpgrade when the
 * stored version is below the one given to super; both receive the database handle the framework
 * opened, not mDatabase.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Base schema, run in array order by onCreate only. Each CREATE is preceded by a DROP TABLE IF
	 * EXISTS for the same table, which does nothing on a new file but keeps the pair runnable if
	 * the table is already there. Columns added in later versions are not here but in DB_UPDATE,
	 * and onUpgrade never runs this array, so a change to a table's shape made only here would
	 * reach new installs but never upgraded databases.
	 */
	private static final String[] DB_CREATE = {
												"DROP TABLE IF EXISTS \"downloads\";",
												"CREATE TABLE \"downloads\" " +
											    "(\"_id\" INTEGER PRIMARY KEY  " +
											    "AUTOINCREMENT " +
											    "NOT NULL, " +
												"\"edition_id\" INTEGER NOT NULL , " +
												"\"magazine_name\" VARCHAR NOT NULL , " +
												
												"\"download_status\" TINYINT DEFAULT(0), " +
												"\"downloaded_byte\" INTEGER DEFAULT(0), " +
												"\"content_length\" INTEGER DEFAULT(0), " +
												
												"\"media_id\" INTEGER DEFAULT(0), " +

												"\"edition_name\" VARCHAR NOT NULL, " +
												"\"edition_code\" VARCHAR NOT NULL, " +
												"\"description\" TEXT NOT NULL, " +
												"\"publish_date\" VARCHAR NOT NULL, " +
												"\"cover_url\" VARCHAR NOT NULL, " +
												"\"media_type\" INTEGER DEFAULT(0));",
												
												"DROP TABLE IF EXISTS \"magazines\";",
												"CREATE TABLE \"magazines\" " +
											    "(\"_id\" INTEGER PRIMARY KEY  " +
											    "AUTOINCREMENT " +
											    "NOT NULL, " +
												"\"edition_id\" INTEGER NOT NULL, " +
												"\"magazine_thumb_folder\" VARCHAR NOT NULL, " +
												"\"last_accessed\" DATETIME DEFAULT (CURRENT_TIMESTAMP), " +

												"\"media_id\" INTEGER DEFAULT(0), " +
												"\"edition_name\" VARCHAR NOT NULL, " +
												"\"edition_code\" VARCHAR NOT NULL, " +
												"\"description\" TEXT NOT NULL, " +
												"\"publish_date\" VARCHAR NOT NULL, " +
												"\"cover_url\" VARCHAR NOT NULL, " +
												"\"media_type\" INTEGER DEFAULT(0));",
												
												"DROP TABLE IF EXISTS \"feature_tab\";",
												"CREATE TABLE \"feature_tab\" " +
											    "(\"_id\" INTEGER " +  
												"PRIMARY KEY " +
											    "AUTOINCREMENT " +
											    "NOT NULL, " +
												"\"feature_type\" VARCHAR NOT NULL, " +
												"\"feature_name\" VARCHAR NOT NULL, " +
												"\"feature_id\" VARCHAR NOT NULL);",
												
												"DROP TABLE IF EXISTS \"countries\";",
												"CREATE TABLE \"countries\" " +
											    "(\"_id\" INTEGER " +  
												"PRIMARY KEY " +
											    "AUTOINCREMENT " +
											    "NOT NULL, " +
												"\"country_id\" VARCHAR NOT NULL, " +
												"\"country_code\" VARCHAR NOT NULL, " +
												"\"country_name\" VARCHAR NOT NULL, " +
												"\"country_icon\" VARCHAR NOT NULL);",
																								
												"DROP TABLE IF EXISTS \"filter_categories\";",
												"CREATE TABLE \"filter_categories\" " +
											    "(\"_id\" INTEGER " +  
												"PRIMARY KEY " +
											    "AUTOINCREMENT " +
											    "NOT NULL, " +
												"\"category_id\" VARCHAR NOT NULL, " +
												"\"media_type_id\" VARCHAR NOT NULL, " +
												"\"media_type_name\" VARCHAR NOT NULL, " +
												"\"category_name\" VARCHAR NOT NULL, " +
												"\"category_icon\" VARCHAR NOT NULL);",
																								
												"DROP TABLE IF EXISTS \"filter_languages\";",
												"CREATE TABLE \"filter_languages\" " +
											    "(\"_id\" INTEGER " +  
												"PRIMARY KEY " +
											    "AUTOINCREMENT " +
											    "NOT NULL, " +
												"\"language_id\" VARCHAR NOT NULL, " +
												"\"language_code\" VARCHAR NOT NULL, " +
												"\"language_name\" VARCHAR NOT NULL, " +
												"\"language_icon\" VARCHAR NOT NULL);",
												
												"DROP TABLE IF EXISTS \"show_store\";",
												"CREATE TABLE \"show_store\" (" +  
												"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
												"\"id\" VARCHAR NOT NULL," +
												"\"code\" VARCHAR NOT NULL, " +
												"\"brand_name\" TEXT NOT NULL, " +
												"\"brand_id\" VARCHAR NOT NULL, " +
												"\"media_category\" VARCHAR NOT NULL, " +
												"\"magazine_name\" VARCHAR NOT NULL, " +
												"\"big_cover\" VARCHAR NOT NULL, " +
												"\"content_apple_inappstore_code\" VARCHAR NOT NULL, " +
												"\"detail_store_name\" VARCHAR NOT NULL, " +
												"\"store_name\" VARCHAR NOT NULL, " +
												"\"is_bought\" VARCHAR NOT NULL, " +
												"\"web_upload_address\" VARCHAR NOT NULL, " +
												"\"small_cover\" VARCHAR NOT NULL, " +
												"\"magazine_id\" VARCHAR NOT NULL, " +
												"\"description\" VARCHAR NOT NULL, " +
												"\"price\" VARCHAR NOT NULL, " +
												"\"link\" VARCHAR NOT NULL, " +
												"\"web_upload_alias\" VARCHAR NOT NULL, " +
												"\"name\" VARCHAR NOT NULL, " +
												"\"cover\" VARCHAR NOT NULL,  " +
												"\"token\" VARCHAR NOT NULL,  " +
												"\"currency_prices\" VARCHAR NOT NULL,  " +
												"\"currency_code\" VARCHAR NOT NULL,  " +
												"\"download_status\" VARCHAR NOT NULL, " +
												"\"download_percentage\" VARCHAR NOT NULL);",
												
												"DROP TABLE IF EXISTS \"also_viewed\";",
												"CREATE TABLE \"also_viewed\" (" +  
												"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
												"\"viewed_edition_id\" VARCHAR NOT NULL," +
												"\"id\" VARCHAR NOT NULL," +
												"\"code\" VARCHAR NOT NULL, " +
												"\"brand_name\" TEXT NOT NULL, " +
												"\"brand_id\" VARCHAR NOT NULL, " +
												"\"media_category\" VARCHAR NOT NULL, " +
												"\"magazine_name\" VARCHAR NOT NULL, " +
												"\"big_cover\" VARCHAR NOT NULL, " +
												"\"content_apple_inappstore_code\" VARCHAR NOT NULL, " +
												"\"detail_store_name\" VARCHAR NOT NULL, " +
												"\"store_name\" VARCHAR NOT NULL, " +
												"\"is_bought\" VARCHAR NOT NULL, " +
												"\"web_upload_address\" VARCHAR NOT NULL, " +
												"\"small_cover\" VARCHAR NOT NULL, " +
												"\"magazine_id\" VARCHAR NOT NULL, " +
												"\"description\" VARCHAR NOT NULL, " +
												"\"price\" VARCHAR NOT NULL, " +
												"\"link\" VARCHAR NOT NULL, " +
												"\"web_upload_alias\" VARCHAR NOT NULL, " +
												"\"name\" VARCHAR NOT NULL, " +
												"\"cover\" VARCHAR NOT NULL,  " +
												"\"token\" VARCHAR NOT NULL,  " +
												"\"currency_prices\" VARCHAR NOT NULL,  " +
												"\"currency_code\" VARCHAR NOT NULL,  " +
												"\"download_status\" VARCHAR NOT NULL, " +
												"\"download_percentage\" VARCHAR NOT NULL);",
												
												"DROP TABLE IF EXISTS \"show_feature\";",
												"CREATE TABLE \"show_feature\" (" +  
												"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
												"\"id\" VARCHAR NOT NULL," +
												"\"code\" VARCHAR NOT NULL, " +
												"\"brand_name\" TEXT NOT NULL, " +
												"\"brand_id\" VARCHAR NOT NULL, " +
												"\"media_category\" VARCHAR NOT NULL, " +
												"\"magazine_name\" VARCHAR NOT NULL, " +
												"\"big_cover\" VARCHAR NOT NULL, " +
												"\"content_apple_inappstore_code\" VARCHAR NOT NULL, " +
												"\"detail_store_name\" VARCHAR NOT NULL, " +
												"\"store_name\" VARCHAR NOT NULL, " +
												"\"is_bought\" VARCHAR NOT NULL, " +
												"\"web_upload_address\" VARCHAR NOT NULL, " +
												"\"small_cover\" VARCHAR NOT NULL, " +
												"\"magazine_id\" VARCHAR NOT NULL, " +
												"\"description\" VARCHAR NOT NULL, " +
												"\"price\" VARCHAR NOT NULL, " +
												"\"link\" VARCHAR NOT NULL, " +
												"\"web_upload_alias\" VARCHAR NOT NULL, " +
												"\"name\" VARCHAR NOT NULL, " +
												"\"cover\" VARCHAR NOT NULL,  " +
												"\"token\" VARCHAR NOT NULL,  " +
												"\"currency_prices\" VARCHAR NOT NULL,  " +
												"\"currency_code\" VARCHAR NOT NULL,  " +
												"\"download_status\" VARCHAR NOT NULL, " +
												"\"download_percentage\" VARCHAR NOT NULL);",
												
												"DROP TABLE IF EXISTS \"featured_title\";",
												"CREATE TABLE \"featured_title\" (" +  
												"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
												"\"language_id\" VARCHAR NOT NULL, " +
												"\"brand_id\" VARCHAR NOT NULL, " +
												"\"brand_name\" VARCHAR NOT NULL," +
												"\"magazine_id\" VARCHAR NOT NULL," +
												"\"magazine_name\" VARCHAR NOT NULL," +
												"\"language_name\" VARCHAR NOT NULL, " +
												"\"media_category_id\" VARCHAR NOT NULL, " +
												"\"magazine_code\" VARCHAR NOT NULL);" ,
											
												"DROP TABLE IF EXISTS \"logs\";",
												"CREATE TABLE \"logs\" (" +  
												"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
												"\"edition_id\" INTEGER NOT NULL, " +
												"\"session_name\" VARCHAR NOT NULL, " +
												"\"page_orientation\" VARCHAR NOT NULL, " +
												"\"page_number\" VARCHAR NOT NULL, " +
												"\"title\" VARCHAR NOT NULL, " +
												"\"second\" VARCHAR NOT NULL, " +
												"\"is_online\" VARCHAR NOT NULL, " +
												"\"status\" TINYINT DEFAULT(0), " +
												"\"datetime\" VARCHAR NOT NULL);",
												
												"DROP TABLE IF EXISTS \"zoom_logs\";",
												"CREATE TABLE \"zoom_logs\" (" +  
												"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
												"\"edition_id\" INTEGER NOT NULL, " +
												"\"session_name\" VARCHAR NOT NULL, " +
												"\"page_orientation\" VARCHAR NOT NULL, " +
												"\"page_number\" VARCHAR NOT NULL, " +
												"\"title\" VARCHAR NOT NULL, " +
												"\"second\" VARCHAR NOT NULL, " +
												"\"is_online\" VARCHAR NOT NULL, " +
												"\"status\" TINYINT DEFAULT(0), " +
												"\"datetime\" VARCHAR NOT NULL);",
												
												"DROP TABLE IF EXISTS \"finnet_temporary\";",
												"CREATE TABLE \"finnet_temporary\" (" +  
												"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
												"\"purchase_status_message\" VARCHAR NOT NULL, " +
												"\"name\" VARCHAR NOT NULL, " +
												"\"edition_codes\" VARCHAR NOT NULL, " +
												"\"price\" VARCHAR NOT NULL, " +
												"\"purchase_status\" VARCHAR NOT NULL, " +
												"\"formatted_price\" VARCHAR NOT NULL, " +
												"\"type\" VARCHAR NOT NULL, " +
												"\"currency_code\" VARCHAR NOT NULL, " +
												"\"transaction_code\" VARCHAR NOT NULL);"
												
	};
	
	/**
	 * Migration groups indexed by version: group k (zero-based) moves the schema from version k +
	 * 1 to k + 2, so the constructor's version must equal the array length plus one, here 12
	 * groups for version 13. Groups depend on earlier ones, e.g. the last group alters
	 * store_front, which exists only once the tenth group has run. ALTER TABLE ADD throws on a
	 * column that already exists, so a group cannot run twice on one database. SQLite requires a
	 * non-null default when adding a NOT NULL column, hence DEFAULT '' on such columns.
	 */
	private static final String[][] DB_UPDATE = {
												{
													"ALTER TABLE \"show_store\" ADD \"payment_gateways\" VARCHAR NOT NULL DEFAULT ''",
													"ALTER TABLE \"also_viewed\" ADD \"payment_gateways\" VARCHAR NOT NULL DEFAULT ''",
													"ALTER TABLE \"show_feature\" ADD \"payment_gateways\" VARCHAR NOT NULL DEFAULT ''",
													"ALTER TABLE \"show_store\" ADD \"currencies\" VARCHAR NOT NULL DEFAULT ''",
													"ALTER TABLE \"also_viewed\" ADD \"currencies\" VARCHAR NOT NULL DEFAULT ''",
													"ALTER TABLE \"show_feature\" ADD \"currencies\" VARCHAR NOT NULL DEFAULT ''"
												},
												{
													"DROP TABLE IF EXISTS \"transaction_success\";",
													"CREATE TABLE \"transaction_success\" (" +  
													"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
													"\"name\" VARCHAR NOT NULL, " +
													"\"code\" VARCHAR NOT NULL, " +
													"\"download_status\" VARCHAR NOT NULL, " +
													"\"download_percentage\" VARCHAR NOT NULL);"
												},
												{
													"ALTER TABLE \"show_store\" ADD \"formatted_price\" VARCHAR NOT NULL DEFAULT ''",
													"ALTER TABLE \"also_viewed\" ADD \"formatted_price\" VARCHAR NOT NULL DEFAULT ''",
													"ALTER TABLE \"show_feature\" ADD \"formatted_price\" VARCHAR NOT NULL DEFAULT ''",
													"ALTER TABLE \"show_store\" ADD \"discount_label\" VARCHAR NOT NULL DEFAULT ''",
													"ALTER TABLE \"also_viewed\" ADD \"discount_label\" VARCHAR NOT NULL DEFAULT ''",
													"ALTER TABLE \"show_feature\" ADD \"discount_label\" VARCHAR NOT NULL DEFAULT ''",
													"ALTER TABLE \"show_store\" ADD \"info_label\" VARCHAR NOT NULL DEFAULT ''",
													"ALTER TABLE \"also_viewed\" ADD \"info_label\" VARCHAR NOT NULL DEFAULT ''",
													"ALTER TABLE \"show_feature\" ADD \"info_label\" VARCHAR NOT NULL DEFAULT ''"
												},
												{
													"ALTER TABLE \"downloads\" ADD \"content_type\" INTEGER DEFAULT 1",
													"ALTER TABLE \"magazines\" ADD \"content_type\" INTEGER DEFAULT 1"
												},
												{
													"ALTER TABLE downloads ADD media_already_open BIT DEFAULT 0",
													"UPDATE downloads SET media_already_open = 1",
												},
												{
													"ALTER TABLE \"downloads\" ADD \"file_version_info\" INTEGER DEFAULT 1",
													"ALTER TABLE \"magazines\" ADD \"file_version_info\" INTEGER DEFAULT 1"
												},
												{
													"ALTER TABLE \"downloads\" ADD \"edition_file_version_info\" VARCHAR NOT NULL DEFAULT ''",
													"ALTER TABLE \"magazines\" ADD \"edition_file_version_info\" VARCHAR NOT NULL DEFAULT ''"
												},
												{
													"DROP TABLE IF EXISTS \"bookmarks\";",
													"CREATE TABLE \"bookmarks\" ("+
														"\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT NOT NULL, "+
														"\"edition_id\" INTEGER NOT NULL, "+
														"\"page_number\" INTEGER NOT NULL);"
												},
												{
													"DROP TABLE IF EXISTS \"user_library\";",
													"CREATE TABLE \"user_library\" ("+
														"\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT NOT NULL, "+
														"\"item_id\" INTEGER NOT NULL);"
												},
												{
													"DROP TABLE IF EXISTS \"store_front\";",
													"CREATE TABLE \"store_front\" ("+
														"\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT NOT NULL, "+
														"\"id\" INTEGER NOT NULL, "+
														"\"media_base_url\" VARCHAR NOT NULL, "+
														"\"thumb_image_normal\" VARCHAR NOT NULL,"+
														"\"item_type_id\" INTEGER NOT NULL,"+
														"\"display_offers\" VARCHAR NOT NULL,"+
														"\"name\" VARCHAR NOT NULL,"+
														"\"is_latest\" INTEGER NOT NULL,"+
														"\"author\" VARCHAR NOT NULL,"+
														"\"issue_number\" VARCHAR NOT NULL);",
														
														"ALTER TABLE \"magazines\" ADD \"offer_id\" INTEGER DEFAULT 1",
														"ALTER TABLE \"magazines\" ADD \"item_purchase_type\" INTEGER DEFAULT 1",
														
														"DROP TABLE IF EXISTS \"logs\";",
														"DROP TABLE IF EXISTS \"zoom_logs\";",
														
														"DROP TABLE IF EXISTS \"owned_buffet\";",
														"CREATE TABLE \"owned_buffet\" (" +  
														"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
														"\"offer_id\" INTEGER NOT NULL, " +
														"\"offer_name\" VARCHAR NOT NULL, " +
														"\"expired_date\" VARCHAR NOT NULL);",
														
														"DROP TABLE IF EXISTS \"logs_pageview\";",
														"CREATE TABLE \"logs_pageview\" (" +  
														"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
														"\"device_id\" VARCHAR NOT NULL, " +
														"\"user_id\" INTEGER NOT NULL, " +
														"\"item_id\" INTEGER NOT NULL, " +
														"\"session_name\" VARCHAR NOT NULL, " +
														"\"ip_address\" VARCHAR NOT NULL, " +
														"\"page_orientation\" VARCHAR NOT NULL, " +
														"\"page_number\" VARCHAR NOT NULL, " +
														"\"duration\" REAL NOT NULL, " +
														"\"online_status\" VARCHAR NOT NULL, " +
														"\"location\" VARCHAR NOT NULL, " +
														"\"client_version\" VARCHAR NOT NULL, " +
														"\"os_version\" VARCHAR NOT NULL, " +
														"\"device_model\" VARCHAR NOT NULL, " +
														"\"datetime\" VARCHAR NOT NULL);",
														
														"DROP TABLE IF EXISTS \"logs_download\";",
														"CREATE TABLE \"logs_download\" (" +  
														"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
														"\"device_id\" INTEGER NOT NULL, " +
														"\"user_id\" INTEGER NOT NULL, " +
														"\"item_id\" INTEGER NOT NULL, " +
														"\"session_name\" VARCHAR NOT NULL, " +
														"\"ip_address\" VARCHAR NOT NULL, " +
														"\"download_status\" VARCHAR NOT NULL, " +
														"\"location\" VARCHAR NOT NULL, " +
														"\"client_version\" VARCHAR NOT NULL, " +
														"\"os_version\" VARCHAR NOT NULL, " +
														"\"device_model\" VARCHAR NOT NULL, " +
														"\"datetime\" VARCHAR NOT NULL);",
														
														"DROP TABLE IF EXISTS \"logs_openapp\";",
														"CREATE TABLE \"logs_openapp\" (" +  
														"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
														"\"client_id\" INTEGER NOT NULL, " +
														"\"device_id\" INTEGER NOT NULL, " +
														"\"user_id\" INTEGER NOT NULL, " +
														"\"session_name\" VARCHAR NOT NULL, " +
														"\"ip_address\" VARCHAR NOT NULL, " +
														"\"client_version\" VARCHAR NOT NULL, " +
														"\"os_version\" VARCHAR NOT NULL, " +
														"\"device_model\" VARCHAR NOT NULL, " +
														"\"datetime\" VARCHAR NOT NULL);",

													"DROP TABLE IF EXISTS store_front;",
													"CREATE TABLE store_front ("
													+"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
													+"id INTEGER NOT NULL,"
													+"media_base_url VARCHAR NOT NULL,"
													+"thumb_image_highres VARCHAR NOT NULL,"
													+"item_type_id INTEGER NOT NULL,"
													+"name VARCHAR NOT NULL,"
													+"is_latest INTEGER NOT NULL,"
													+"author VARCHAR NOT NULL, "
													+"issue_number VARCHAR NOT NULL,"
													+"storeTypeValue INTEGER NOT NULL, "
													+"is_available INTEGER NOT NULL,"
													+"offer_ids INTEGER NOT NULL,"
													+"publication_price_idr INTEGER NOT NULL,"
													+"publication_price_usd INTEGER NOT NULL,"
													+"is_buffet INTEGER,"
													+"is_user_item INTEGER,"
													+"is_free INTEGER,"
													+"discount_tag VARCHAR,"
													+"discount_name VARCHAR,"
													+"discount_price_idr VARCHAR,"
													+"discount_price_usd VARCHAR,"
													+"vendor_id VARCHAR,"
													+"vendor_name VARCHAR);",

													"DROP TABLE IF EXISTS purchase_temporary;",
													"CREATE TABLE purchase_temporary ("
													+"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
													+"id INTEGER NOT NULL,"
													+"offer_id int NOT NULL,"
													+"payment_gateway_name VARCHAR NOT NULL,"
													+"offer_type_id int NOT NULL);"
												},
												{
													"DROP TABLE IF EXISTS \"scoopcor_response_cache\";",
													"CREATE TABLE \"scoopcor_response_cache\" (" +  
													"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
													"\"url\" VARCHAR NOT NULL, " +
													"\"last_modified\" INTEGER, " +
													"\"last_request\" INTEGER, " +
													"\"etag\" VARCHAR NOT NULL, " +
													"\"json_response\" VARCHAR NOT NULL);",
												},
												{
													"ALTER TABLE \"downloads\" ADD \"parental_control_id\" INTEGER DEFAULT(0)",
													"ALTER TABLE \"magazines\" ADD \"parental_control_id\" INTEGER DEFAULT(0)",
													
													"ALTER TABLE \"store_front\" ADD \"parental_control_id\" INTEGER DEFAULT(0)",
													"ALTER TABLE \"store_front\" ADD \"parental_control_name\" VARCHAR DEFAULT ''"
												}
	};
	
	/**
	 * Extra handle that close() shuts when it is non-null; the database the helper opens itself is
	 * closed by super.close().
	 */
	private SQLiteDatabase mDatabase;

	/**
	 * Does not open the database; SQLiteOpenHelper opens it on the first getReadableDatabase or
	 * getWritableDatabase call, which is when onCreate or onUpgrade runs.
	 */
	public DatabaseHelper(Context context) {		
		// File scoop.db in the app's database directory, default cursor factory, schema version
		// 13. Raising this number needs a matching new DB_UPDATE group: with version 14 and still
		// 12 groups, onUpgrade would reach DB_UPDATE[12] and throw ArrayIndexOutOfBoundsException.
		super(context, "scoop.db", null, 13);
	}

	/**
	 * Runs inside the framework's transaction; if any statement throws, the exception propagates,
	 * the work is rolled back and the version stays unset, so the next open runs onCreate again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Logging here and in the loops is skipped entirely when DEBUG_MODE is false.
		if (Global.DEBUG_MODE)
			Logging.setLog(Logging.LOGTYPE.info, "", "onCreate DatabaseHelper", null);
		// Base tables first, because the DB_UPDATE statements below alter downloads, magazines,
		// show_store, also_viewed and show_feature, which must already exist.
		for (int i = 0; i < DB_CREATE.length; i++)
		{
			if (Global.DEBUG_MODE)
				Logging.setLog(Logging.LOGTYPE.info, "", "onCreate first DB_CREATE["+ i +"]" + DB_CREATE[i], null);
			db.execSQL(DB_CREATE[i]);
		}
		
		// Then every migration group from index 0, the same sequence onUpgrade runs for a database
		// going from version 1 to 13, so both paths end at one schema. Because of this, the logs
		// and zoom_logs tables created above are dropped again by the tenth group, and store_front
		// is created twice in that group, the second definition replacing the first.
		for (int i = 0; i<DB_UPDATE.length; i++) {
			String[] updateString = DB_UPDATE[i];
			for (int j = 0; j< updateString.length; j++) {
				if (Global.DEBUG_MODE)
					Logging.setLog(Logging.LOGTYPE.info, "", "onCreate second DB_UPDATE["+ i +"]["+ j +"]" + updateString[j], null);
				// The fifth group's UPDATE that sets media_already_open = 1 matches no rows here,
				// because downloads is still empty at this point.
				db.execSQL(updateString[j]);
			}
		}
		
		// Folder cleanup runs only after the schema is built; any exception is caught and logged
		// only in debug mode, so it does not abort database creation or undo the tables.
		try {
			// SCOOP/ folder under the configured download path; the new tables have no rows, so
			// none of them points at files kept in this folder.
			File apps = new File(Global.DEFAULT_DOWNLOAD_PATH+"SCOOP/");
			// Delete comes before the create call; in the reverse order the default folders would
			// be removed right after being made.
			FileUtil.deleteDir(apps);
			FileUtil.defaultCreateFolder();
		} catch (Exception e) {
			// The exception is dropped without a log when DEBUG_MODE is false.
			if (Global.DEBUG_MODE)
				Logging.setLog(Logging.LOGTYPE.error, "", "delete dirs. ", e);
			
		}
	}
	
	private void onUpdateDatabase() {
	}

	/**
	 * Closes mDatabase when it is set, then lets the helper close its own database, so neither
	 * handle is left open; synchronized like the SQLiteOpenHelper method it overrides.
	 */
	@Override
	public synchronized void close() {
		if (mDatabase != null) {
			mDatabase.close();
		}
		super.close();
	}
	
	/**
	 * Called when the stored version is below 13; runs one group per step from oldVersion up to
	 * newVersion - 1 inside the framework's transaction, so a failing statement rolls back the
	 * whole upgrade, the stored version stays unchanged, and the next open tries the same steps
	 * again. Example: a database at version 11 runs i = 11 and i = 12, that is DB_UPDATE[10] (the
	 * response cache table) and DB_UPDATE[11] (the parental control columns).
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// DB_UPDATE[v - 1] moves the schema from version v to v + 1
		for (int i = oldVersion; i < newVersion; i++){
			// The minus one turns the version number into a zero-based index; oldVersion is at
			// least 1 here, because a database with version 0 goes through onCreate instead.
			String[] updateString = DB_UPDATE[i - 1];
			for (int j = 0; j< updateString.length; j++) {
				// This log call runs for every statement whatever DEBUG_MODE is, unlike the
				// Logging call below.
				Util.log("=====update db="+updateString[j]);
				if (Global.DEBUG_MODE)
					Logging.setLog(Logging.LOGTYPE.info, "", "onUpgrade second DB_UPDATE["+ (i - 1) +"]["+ j +"]" + updateString[j], null);
				// Statements inside a group run in array order, and some rely on it: the fifth
				// group adds media_already_open before its UPDATE sets it to 1 on every row
				// already in downloads, while rows inserted later get the column default 0.
				db.execSQL(updateString[j]);
			}
		}
	}
}
