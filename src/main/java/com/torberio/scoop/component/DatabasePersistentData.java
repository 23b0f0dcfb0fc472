/*
 * Stores and reads app data in a local SQLite database through DatabaseHelper, with one table per
 * PersistentTable constant. getTableName turns a constant into its table name, and getFieldNames
 * lists the columns that insertData fills from each JSON object and that loadData reads back into
 * one. The join loaders, isRowExist, updateData, deleteData and getCountRowTable instead take
 * column names and SQL fragments straight from the caller. Each database method builds its own
 * helper, opens the database once up front so it exists (getCountRowTable with
 * getReadableDatabase, the others with getWritableDatabase), does its work and closes the helper.
 * The readers wrap rows in a JSONObject whose "response" holds code 200 or 400, an empty message,
 * total_rows and a data array. The load, update, delete, insert and count methods are static
 * synchronized, so they run one at a time on the class lock, while isRowExist is not.
 */
package com.torberio.scoop.component;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.torberio.scoop.config.Logging;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class untuk menangani database, terutama untuk insert, update dan load data
 */
public class DatabasePersistentData {

	/**
	 * Each constant stands for one SQLite table; getTableName gives its table string and
	 * getFieldNames its column list, which the load and insert methods use to move values between
	 * JSON and rows.
	 */
	public enum PersistentTable {
		downloads, magazines, feature_tab, countries, filter_categories, filter_languages, also_viewed, show_store, show_feature, featured_title, finnet_temporary, transaction_success, bookmarks, user_library, store_front, purchase_temporary, owned_buffet, logs_pageview, logs_download, logs_openapp, scoopcor_response_cache,
	}

	/**
	 * Maps every constant to a string equal to its own name(), e.g. store_front gives
	 * "store_front"; a null argument makes the switch throw NullPointerException.
	 */
	public static String getTableName(PersistentTable ptname) {
		String tablename = "";
		switch (ptname) {
		case downloads:
			tablename = "downloads";
			break;
		case magazines:
			tablename = "magazines";
			break;
		case feature_tab:
			tablename = "feature_tab";
			break;
		case countries:
			tablename = "countries";
			break;
		case filter_categories:
			tablename = "filter_categories";
			break;
		case filter_languages:
			tablename = "filter_languages";
			break;
		case also_viewed:
			tablename = "also_viewed";
			break;
		case show_store:
			tablename = "show_store";
			break;
		case show_feature:
			tablename = "show_feature";
			break;
		case featured_title:
			tablename = "featured_title";
			break;
		case finnet_temporary:
			tablename = "finnet_temporary";
			break;
		case transaction_success:
			tablename = "transaction_success";
			break;
		case bookmarks:
			tablename = "bookmarks";
			break;
		case user_library:
			tablename = "user_library";
			break;
		case store_front:
			tablename = "store_front";
			break;
		case purchase_temporary:
			tablename = "purchase_temporary";
			break;
		case owned_buffet:
			tablename = "owned_buffet";
			break;
		case logs_pageview:
			tablename = "logs_pageview";
			break;
		case logs_download:
			tablename = "logs_download";
			break;
		case logs_openapp:
			tablename = "logs_openapp";
			break;
		case scoopcor_response_cache:
			tablename = "scoopcor_response_cache";
			break;
		// A constant without a case above would land here and leave the empty name, which would
		// then be placed into the SQL as the table.
		default:
			break;
		}
		return tablename;
	}

	/**
	 * Ambil sebuah field berdasarkan nama table yang akan dibaca
	 * 
	 * @param ptname
	 * @return daftar nama field
	 */
	public static ArrayList<String> getFieldNames(PersistentTable ptname) {
		// The order of adds is the order in which insertData fills ContentValues and loadData adds
		// keys to each JSON object. A null ptname matches no branch, and the list comes back
		// empty.
		ArrayList<String> fields = new ArrayList<String>();

		// -----------------------------------------------------
		// table downloads, to store data from database on SCOOP server
		// ------------------------------------------------------
		if (ptname == PersistentTable.downloads) {
			// Each name here must be a real column of the table, because loadData looks every one
			// up with getColumnIndex and insertData writes every one.
			fields.add("edition_id");
			fields.add("magazine_name");
			fields.add("download_status");
			fields.add("downloaded_byte");
			fields.add("content_length");
			fields.add("media_id");
			fields.add("edition_name");
			fields.add("edition_code");
			fields.add("description");
			fields.add("publish_date");
			fields.add("cover_url");
			fields.add("media_type");
			fields.add("content_type");
			fields.add("media_already_open");

			fields.add("file_version_info");
			fields.add("edition_file_version_info");
			fields.add("parental_control_id");

		}

		// -----------------------------------------------------
		// table magazines, to store data from database on SCOOP server
		// ------------------------------------------------------
		else if (ptname == PersistentTable.magazines) {
			fields.add("edition_id");

			fields.add("magazine_thumb_folder");
			fields.add("last_accessed");

			fields.add("media_id");
			fields.add("edition_name");
			fields.add("edition_code");
			fields.add("description");
			fields.add("publish_date");
			fields.add("cover_url");
			fields.add("media_type");
			fields.add("content_type");

			fields.add("file_version_info");
			fields.add("edition_file_version_info");
			fields.add("offer_id");
			fields.add("item_purchase_type");

			fields.add("parental_control_id");
		}

		// -----------------------------------------------------
		// table feature_tab, to store data from database on SCOOP server
		// ------------------------------------------------------
		else if (ptname == PersistentTable.feature_tab) {
			fields.add("feature_type");
			fields.add("feature_name");
			fields.add("feature_id");
		}

		// -----------------------------------------------------
		// table countries, to store data from database on SCOOP server
		// ------------------------------------------------------
		else if (ptname == PersistentTable.countries) {
			fields.add("country_id");
			fields.add("country_code");
			fields.add("country_name");
			fields.add("country_icon");
		}

		// -----------------------------------------------------
		// table filter_categories, to store data from database on SCOOP server
		// ------------------------------------------------------
		else if (ptname == PersistentTable.filter_categories) {
			fields.add("category_id");
			fields.add("category_name");
			fields.add("category_icon");
			fields.add("media_type_id");
			fields.add("media_type_name");
		}

		// -----------------------------------------------------
		// table filter_languages, to store data from database on SCOOP server
		// ------------------------------------------------------
		else if (ptname == PersistentTable.filter_languages) {
			fields.add("language_id");
			fields.add("language_code");
			fields.add("language_name");
			fields.add("language_icon");
		}

		// -----------------------------------------------------
		// table show_feature, also_viewed and show store
		// ------------------------------------------------------
		else if (ptname == PersistentTable.show_feature || ptname == PersistentTable.also_viewed || ptname == PersistentTable.show_store) {
			// also_viewed rows carry one extra column ahead of the shared list; otherwise the
			// three tables use the same columns in the same order.
			if(ptname == PersistentTable.also_viewed) {
				fields.add("viewed_edition_id");	
			}
			fields.add("code");
			fields.add("brand_name");
			fields.add("brand_id");
			fields.add("id");
			fields.add("media_category");
			fields.add("magazine_name");
			fields.add("big_cover");
			fields.add("content_apple_inappstore_code");
			fields.add("detail_store_name");
			fields.add("store_name");
			fields.add("is_bought");
			fields.add("web_upload_address");
			fields.add("small_cover");
			fields.add("magazine_id");
			fields.add("description");
			fields.add("price");
			fields.add("link");
			fields.add("web_upload_alias");
			fields.add("name");
			fields.add("cover");
			fields.add("token");
			// insertData writes an empty string for this column whatever the JSON holds, so
			// loadData always reads it back empty.
			fields.add("currency_prices");
			fields.add("currency_code");
			fields.add("download_status");
			fields.add("download_percentage");
			fields.add("payment_gateways");
			fields.add("currencies");
			fields.add("formatted_price");
			fields.add("discount_label");
			fields.add("info_label");

		}
		// -----------------------------------------------------
		// table featured_title, to store data from database on SCOOP server
		// ------------------------------------------------------
		else if (ptname == PersistentTable.featured_title) {
			fields.add("language_id");
			fields.add("brand_id");
			fields.add("brand_name");
			fields.add("magazine_id");
			fields.add("magazine_name");
			fields.add("language_name");
			fields.add("media_category_id");
			fields.add("magazine_code");

		}

		// -----------------------------------------------------
		// table finnet_temporary, to store data from database on SCOOP server
		// ------------------------------------------------------
		else if (ptname == PersistentTable.finnet_temporary) {
			fields.add("purchase_status_message");
			fields.add("name");
			fields.add("edition_codes");
			fields.add("price");
			fields.add("purchase_status");
			fields.add("formatted_price");
			fields.add("type");
			fields.add("currency_code");
			fields.add("transaction_code");

		}

		// -----------------------------------------------------
		// table transaction_success, to store data from database on SCOOP server
		// ------------------------------------------------------
		else if (ptname == PersistentTable.transaction_success) {
			fields.add("name");
			fields.add("code");
			fields.add("download_status");
			fields.add("download_percentage");

		}

		// -----------------------------------------------------
		// table bookmarks, to store data from database on SCOOP server
		// ------------------------------------------------------
		else if (ptname == PersistentTable.bookmarks) {
			fields.add("edition_id");
			fields.add("page_number");
		}

		// -----------------------------------------------------
		// table user_library, to store data from database on SCOOP server
		// ------------------------------------------------------

		else if (ptname == PersistentTable.user_library) {

			fields.add("item_id");

		}
		
		else if (ptname == PersistentTable.store_front) {

			fields.add("id");
			fields.add("name");
			fields.add("media_base_url");
			fields.add("thumb_image_highres");
			fields.add("item_type_id");
			// insertData stores this as "1" or "0" from a JSON boolean, and loadData turns it back
			// into a boolean by comparing with "1".
			fields.add("is_latest");
			fields.add("author");
			fields.add("issue_number");
			fields.add("storeTypeValue");
			fields.add("is_available");
			fields.add("is_buffet");
			fields.add("is_free");
			fields.add("is_user_item");
			fields.add("publication_price_usd");
			fields.add("publication_price_idr");
			fields.add("offer_ids");

			fields.add("discount_tag");
			fields.add("discount_name");
			fields.add("discount_price_idr");
			fields.add("discount_price_usd");

			fields.add("vendor_id");
			fields.add("vendor_name");
			
			fields.add("parental_control_id");
			fields.add("parental_control_name");

		}
		
		else if (ptname == PersistentTable.purchase_temporary) {

			fields.add("id");
			fields.add("offer_id");
			fields.add("payment_gateway_name");
			fields.add("offer_type_id");

		}
		
		else if (ptname == PersistentTable.owned_buffet) {

			fields.add("offer_id");
			fields.add("offer_name");
			fields.add("expired_date");

		}
		// -----------------------------------------------------
		// table logs_pageview, to store data from database on SCOOP server
		// ------------------------------------------------------

		else if (ptname == PersistentTable.logs_pageview) {

			fields.add("device_id");
			fields.add("user_id");
			fields.add("item_id");
			fields.add("session_name");
			fields.add("ip_address");
			fields.add("page_orientation");
			fields.add("page_number");
			fields.add("duration");
			fields.add("online_status");
			fields.add("location");
			fields.add("client_version");
			fields.add("os_version");
			fields.add("device_model");
			fields.add("datetime");

		}

		// -----------------------------------------------------
		// table logs_download, to store data from database on SCOOP server
		// ------------------------------------------------------

		else if (ptname == PersistentTable.logs_download) {

			fields.add("device_id");
			fields.add("user_id");
			fields.add("item_id");
			fields.add("session_name");
			fields.add("ip_address");
			fields.add("download_status");
			fields.add("location");
			fields.add("client_version");
			fields.add("os_version");
			fields.add("device_model");
			fields.add("datetime");

		}

		// -----------------------------------------------------
		// table logs_openapp, to store data from database on SCOOP server
		// ------------------------------------------------------

		else if (ptname == PersistentTable.logs_openapp) {

			fields.add("client_id");
			fields.add("device_id");
			fields.add("user_id");
			fields.add("session_name");
			fields.add("ip_address");
			fields.add("client_version");
			fields.add("os_version");
			fields.add("device_model");
			fields.add("datetime");

		}
		// ============================================
		// SCOOPCOR reader cache
		// --------------------------------------------
		else if (ptname == PersistentTable.scoopcor_response_cache) {

			fields.add("url");
			fields.add("last_modified");
			fields.add("last_request");
			fields.add("etag");
			fields.add("json_response");

		}
		return fields;
	}

	/**
	 * check apakah row yang dimaksud sudah ada atau belum
	 * 
	 * @param context
	 * @param ptname
	 * @param whereadditional
	 * @return true jika row sudah ada
	 */

	public static boolean isRowExist(Context context, PersistentTable ptname, String whereadditional) {
		// whereadditional is placed after WHERE verbatim, so it is a bare SQL condition such as
		// edition_id = 5, without its own keyword.
		DatabaseHelper dbhelper = new DatabaseHelper(context);
		boolean isrowexist = false;
		try {
			// Try to create database if it's not yet created
			dbhelper.getWritableDatabase();
		} catch (SQLException e1) {
			e1.printStackTrace();
			// Closes the helper before the SQLException propagates, so a failed open does not
			// leave the helper open.
			dbhelper.close();
			throw e1;
		}

		String selectquery = "SELECT * FROM " + DatabasePersistentData.getTableName(ptname) + " WHERE " + whereadditional;
		Cursor cursor = dbhelper.getReadableDatabase().rawQuery(selectquery, null);
		// True once at least one row matches the condition; zero rows gives false.
		if (cursor.getCount() > 0)
			isrowexist = true;
		cursor.close();

		dbhelper.close();

		return isrowexist;
	}
	
	/**
	 * Builds "SELECT fields FROM t1 INNER JOIN t2 ...". It then appends having, whereadditional
	 * and orderby as raw SQL with no separators added, so each must carry its own leading space
	 * and keyword, e.g. " ON t1._id = t2._id", " WHERE ...", " ORDER BY ...". Any exception,
	 * including a SQL error, is logged with the query built so far. An empty JSONObject with no
	 * "response" key is then returned instead of throwing.
	 */
	public synchronized static JSONObject loadInnerJoinDataWithCustomJoin(Context context, ArrayList<String> ptnames, ArrayList<String> fieldnames, String having, String whereadditional, String orderby) {
		JSONArray jsonarray = new JSONArray();

		JSONObject datareturn = new JSONObject();
		StringBuilder selectquery = new StringBuilder();
		
		try {
			
			DatabaseHelper dbhelper = new DatabaseHelper(context);
			try {
				// Try to create database if it's not yet created
				dbhelper.getWritableDatabase();
			} catch (SQLException e1) {
				dbhelper.close();
				throw e1;
			}

			int index;
			int a;
			selectquery.append("SELECT ");
			for (a = 0; a < fieldnames.size(); a++) {
				// A comma goes before every entry after the first unless that entry is blank, e.g.
				// ["downloads.edition_id", "magazines.cover_url"] gives "downloads.edition_id,
				// magazines.cover_url".
				if (!fieldnames.get(a).trim().equals("") && a > 0) {
					selectquery.append(", ");
				}
				selectquery.append(fieldnames.get(a));
			}
			selectquery.append(" FROM ");
			for (a = 0; a < ptnames.size(); a++) {
				if (a > 0) {
					selectquery.append(" INNER JOIN ");
				}
				selectquery.append(ptnames.get(a));
			}
			
			// The join condition comes only from the caller and is used only when two or more
			// tables are joined; with a single table, having is dropped.
			if (ptnames.size() > 1) {
				selectquery.append(having);
			}
			
			
			selectquery.append(whereadditional);
			selectquery.append(orderby);
			Cursor cursor = null;
			try {
			cursor = dbhelper.getReadableDatabase().rawQuery(selectquery.toString(), null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						JSONObject contentValue = new JSONObject();
						for (String fn : fieldnames) {
							try {
								// Strips every "table." prefix so the name matches the cursor's
								// column label. For example, with ptnames [downloads, magazines],
								// "downloads.edition_id" becomes "edition_id", which is both the
								// lookup name and the JSON key. Two qualified fields with the same
								// bare name end up under one key, the later put replacing the
								// earlier.
								for (a = 0; a < ptnames.size(); a++) {
									fn = fn.replace(ptnames.get(a) + ".", "");
								}

							} catch (Exception e) {
								e.printStackTrace();
								throw e;
							}
							index = cursor.getColumnIndex(fn);
							String value = cursor.getString(index);
							// Every column is returned through getString, so numbers reach the
							// JSON as text.
							contentValue.put(fn, value);
						}
						jsonarray.put(contentValue);

					} while (cursor.moveToNext());
				}
			}
			} finally {
				// The cursor and helper are closed whether reading succeeds or throws, and this
				// happens before the response object is built.
				if (cursor != null) {
					cursor.close();
				}
				dbhelper.close();
			}

			// make some characteristic for returnvalue, eg: response code,
			// message and data
			JSONObject returnvalue = new JSONObject();
			try {
				// An empty result is still a normal return, marked by code 400 and total_rows 0;
				// callers tell an empty result from a filled one by this code.
				if (jsonarray.length() < 1) {
					returnvalue.put("code", 400);
					returnvalue.put("message", "");
				} else {
					returnvalue.put("code", 200);
					returnvalue.put("message", "");
				}
				returnvalue.put("total_rows", jsonarray.length());
				returnvalue.put("data", jsonarray);
				datareturn.put("response", returnvalue);
			} catch (JSONException e) {
				
				e.printStackTrace();
				throw e;
			}

		} catch (Exception e) {
			
			// Errors are logged, not rethrown, so the caller receives the empty datareturn built
			// at the start.
			Logging.setLog(Logging.LOGTYPE.error, "", "load raw data: " + selectquery.toString(), e);
			
		}
		return datareturn;
	}

	/**
	 * Works like the custom-join variant, but derives the join itself from _id equality between
	 * adjacent tables. It always appends " ORDER BY orderby DESC", so orderby must be a bare
	 * column expression, and whereadditional, when not empty, must begin with its own " WHERE ".
	 * Errors are logged and an empty JSONObject is returned.
	 */
	public synchronized static JSONObject loadInnerJoinData(Context context, ArrayList<String> ptnames, ArrayList<String> fieldnames, String whereadditional, String orderby) {
		JSONArray jsonarray = new JSONArray();

		JSONObject datareturn = new JSONObject();
		StringBuilder selectquery = new StringBuilder();
		try {
			

			DatabaseHelper dbhelper = new DatabaseHelper(context);
			try {
				// Try to create database if it's not yet created
				dbhelper.getWritableDatabase();
			} catch (SQLException e1) {
				dbhelper.close();
				throw e1;
			}

			int index;
			int a;
			selectquery.append("SELECT ");
			for (a = 0; a < fieldnames.size(); a++) {
				if (!fieldnames.get(a).trim().equals("") && a > 0) {
					selectquery.append(", ");
				}
				selectquery.append(fieldnames.get(a));
			}
			selectquery.append(" FROM ");
			for (a = 0; a < ptnames.size(); a++) {
				if (a > 0) {
					selectquery.append(" INNER JOIN ");
				}
				selectquery.append(ptnames.get(a));
			}
			// For ptnames [a, b, c] this gives " ON a._id = b._id AND b._id = c._id". From the
			// third table on, the loop first repeats the previous table's _id after AND, then adds
			// " = " and the current table's _id, so each table is tied by _id to the one before
			// it.
			if (ptnames.size() > 1) {
				selectquery.append(" ON ");
				for (a = 0; a < ptnames.size(); a++) {
					if (a > 1) {
						selectquery.append(" AND " + ptnames.get(a - 1) + "._id");
					}
					if (a > 0) {
						selectquery.append(" = ");
					}
					selectquery.append(ptnames.get(a) + "._id");
				}
			}
			selectquery.append(whereadditional);
			selectquery.append(" ORDER BY " + orderby + " DESC");
			Cursor cursor = null;
			try {
			cursor = dbhelper.getReadableDatabase().rawQuery(selectquery.toString(), null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						JSONObject contentValue = new JSONObject();
						for (String fn : fieldnames) {
							try {
								for (a = 0; a < ptnames.size(); a++) {
									fn = fn.replace(ptnames.get(a) + ".", "");
								}

							} catch (Exception e) {
								e.printStackTrace();
								throw e;
							}
							index = cursor.getColumnIndex(fn);
							String value = cursor.getString(index);
							contentValue.put(fn, value);
						}
						jsonarray.put(contentValue);

					} while (cursor.moveToNext());
				}
			}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				dbhelper.close();
			}

			// make some characteristic for returnvalue, eg: response code,
			// message and data
			JSONObject returnvalue = new JSONObject();
			try {
				if (jsonarray.length() < 1) {
					returnvalue.put("code", 400);
					returnvalue.put("message", "");
				} else {
					returnvalue.put("code", 200);
					returnvalue.put("message", "");
				}
				returnvalue.put("total_rows", jsonarray.length());
				returnvalue.put("data", jsonarray);
				datareturn.put("response", returnvalue);
			} catch (JSONException e) {
				e.printStackTrace();
				throw e;
			}

		} catch (Exception e) {
			Logging.setLog(Logging.LOGTYPE.error, "", "load raw data: " + selectquery.toString(), e);
			e.printStackTrace();
		}
		return datareturn;
	}

	/**
	 * load data dari table berdasarkan where dan order by
	 * 
	 * @param ptname
	 * @return response berisi code, message, total_rows dan data
	 * @throws JSONException
	 */
	public synchronized static JSONObject loadData(Context context, PersistentTable ptname, String whereadditional, String orderby) throws Exception {
		// Unlike the join loaders, errors propagate to the caller. whereadditional is a bare
		// selection without WHERE and orderby a bare ORDER BY term; passing null for both returns
		// every row in the table's default order.
		JSONArray jsonarray = new JSONArray();

		DatabaseHelper dbhelper = new DatabaseHelper(context);
		if (ptname == PersistentTable.also_viewed) {
			Util.log("also viewed load data");
		}
		try {
			// Try to create database if it's not yet created
			dbhelper.getWritableDatabase();
		} catch (SQLException e1) {
			Util.log("sql exception write database");
			dbhelper.close();
			throw e1;
		}
		if (ptname == PersistentTable.also_viewed) {
			Util.log("load store cache");
		}
		
		//  	load where with key and value eg. "name = john"
		Cursor cursor = dbhelper.getReadableDatabase().query(DatabasePersistentData.getTableName(ptname), new String[]{"*"}, whereadditional, null, null, null, orderby);
		
		
		try {
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// The field list is built once per call, and only when the cursor has at least one
				// row.
				ArrayList<String> fieldnames = DatabasePersistentData.getFieldNames(ptname);
				do {
					JSONObject contentValue = new JSONObject();
					for (String fn : fieldnames) {
						int index = cursor.getColumnIndex(fn);
						String value = cursor.getString(index);
						try {
							// "1" maps to true and any other stored text to false, matching the
							// "1"/"0" that insertData writes for this column.
							if(fn.equals("is_latest")) {
								contentValue.put(fn, value.equals("1"));
							} else if(fn.equals("display_offers")) {
								contentValue.put(fn, new JSONArray(value));
							} else {
								contentValue.put(fn, value);
							}
						} catch (JSONException e) {
							Util.log("error json exception put value = "+e.getMessage());
							throw e;
						}
					}
					jsonarray.put(contentValue);

				} while (cursor.moveToNext());
			}
		}
		} finally {
			// Cleanup runs even when a JSONException escapes the row loop, so the cursor and
			// helper are never left open by a bad value.
			if (cursor != null) {
				cursor.close();
			}
			dbhelper.close();
		}

		// make some characteristic for returnvalue, eg: response code, message
		// and data
		JSONObject returnvalue = new JSONObject();
		JSONObject datareturn = new JSONObject();
		try {
			// Uses the same envelope as the join loaders: code 400 for zero rows, 200 otherwise,
			// plus total_rows and the data array under "response".
			if (jsonarray.length() < 1) {
				returnvalue.put("code", 400);
				returnvalue.put("message", "");
			} else {
				returnvalue.put("code", 200);
				returnvalue.put("message", "");
			}
			returnvalue.put("total_rows", jsonarray.length());
			returnvalue.put("data", jsonarray);
			datareturn.put("response", returnvalue);
		} catch (JSONException e) {
			Util.log("error json response");
			throw e;
		}
		if (ptname == PersistentTable.also_viewed) {
			Util.log("finish load store cache");
		}

		return datareturn;
	}

	/**
	 * update row pada table berdasarkan where
	 * 
	 * @param ptname
	 * @param jsondata
	 * @param whereadditional
	 * @throws JSONException
	 */
	public synchronized static void updateData(Context context, PersistentTable ptname, JSONObject jsondata, String whereadditional) throws Exception {
		// Each key of jsondata is written as a column of every matching row, so every key must
		// name a real column of the table. whereadditional is a bare condition, and null updates
		// all rows.
		DatabaseHelper dbhelper = new DatabaseHelper(context);
		
		try {
			// Try to create database if it's not yet created
			dbhelper.getWritableDatabase();
		} catch (SQLException e1) {
			dbhelper.close();
			throw e1;
		}

		ContentValues values = new ContentValues();

		Iterator<String> iter = jsondata.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			try {
				
				// getString gives numbers and booleans in text form, so each column receives a
				// string value, e.g. 3 is stored as "3".
				values.put(key, jsondata.getString(key).replace("'", "\'"));
			} catch (JSONException e) {
				e.printStackTrace();
				throw e;
			}

		}
		// While the helper stays open, getWritableDatabase returns the same database, so these
		// calls share one transaction. setTransactionSuccessful makes endTransaction commit;
		// ending without it rolls the update back.
		dbhelper.getWritableDatabase().beginTransaction();
		try {
			dbhelper.getWritableDatabase().update(DatabasePersistentData.getTableName(ptname), values, whereadditional, null);
			dbhelper.getWritableDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			// Ends the unmarked transaction first, which rolls the update back, then closes the
			// helper and rethrows.
			dbhelper.getWritableDatabase().endTransaction();
			dbhelper.close();
			throw e;
		}
		dbhelper.getWritableDatabase().endTransaction();		
		
		dbhelper.close();
	}

	/**
	 * hapus row pada table berdasarkan where
	 * 
	 * @param ptname
	 * @param whereadditional
	 * @return jumlah row yang dihapus
	 */
	public synchronized static int deleteData(Context context, PersistentTable ptname, String whereadditional) throws Exception {
		// Returns the number of rows removed. whereadditional is a bare condition, and null
		// deletes every row of the table. On failure the transaction ends without being marked, so
		// nothing is removed, and the exception is rethrown.
		DatabaseHelper dbhelper = new DatabaseHelper(context);
		try {
			// Try to create database if it's not yet created
			dbhelper.getWritableDatabase();
		} catch (SQLException e1) {
			dbhelper.close();
			throw e1;
		}
		dbhelper.getWritableDatabase().beginTransaction();
		int rows;
		try {
			rows = dbhelper.getWritableDatabase().delete(DatabasePersistentData.getTableName(ptname), whereadditional, null);
			dbhelper.getWritableDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			dbhelper.getWritableDatabase().endTransaction();
			dbhelper.close();
			throw e;
		}
		dbhelper.getWritableDatabase().endTransaction();
		dbhelper.close();

		// Logged only after the delete has committed, so a failed delete leaves no success entry.
		Logging.setLog(Logging.LOGTYPE.info, "Success delete table", "Success delete table " + ptname.name(), null);
		return rows;
	}

	/**
	 * insert data to database based statement query
	 * 
	 * @param ptname
	 * @param jsonarray
	 * @param extraquery
	 * @throws JSONException
	 */
	public synchronized static void insertData(Context context, PersistentTable ptname, JSONArray jsonarray, String extraquery) throws Exception {
		// Writes each JSON object in the array as one row. Only the columns listed by
		// getFieldNames are read, and any other keys are ignored. A null or empty array is only
		// logged, and no database is opened.
		if(ptname == PersistentTable.also_viewed) {
			Util.log("start insert table store");
		}
		if (jsonarray == null) {
			Logging.setLog(Logging.LOGTYPE.info, "", "data is null", null);
		} else if (jsonarray.toString().equals("[]")) {
			Logging.setLog(Logging.LOGTYPE.info, "", "insert data empty", null);
		} else {
			JSONObject jsondata;
			DatabaseHelper dbhelper = new DatabaseHelper(context);
			try {
				// Try to create database if it's not yet created
				dbhelper.getWritableDatabase();
			} catch (SQLException e1) {
				dbhelper.close();
				Util.log("error sql insert");
				throw e1;
			}

			// A non-object element closes the helper and rethrows. Rows inserted before it stay in
			// place, since each was committed on its own.
			for (int a = 0; a < jsonarray.length(); a++) {
				try {
					jsondata = jsonarray.getJSONObject(a);
				} catch (JSONException e) {
					Util.log("error json insert :"+e.getMessage());
					dbhelper.close();
					throw e;
				}

				ContentValues values = new ContentValues();
				ArrayList<String> fieldnames = getFieldNames(ptname);
				for (String f : fieldnames) {
					String value = "";
					// currency_prices is always stored empty
					if (!f.equals("currency_prices")) {
						// A missing key, or an is_latest that is not a boolean, lands in the catch
						// and stores the empty string, so absent fields never stop the insert.
						try {
							if(f.equals("is_latest")) {
								// true becomes "1" and false "0"; org.json's getBoolean also
								// accepts the strings "true" and "false".
								value =  String.valueOf(jsondata.getBoolean(f) ? 1 : 0);
							} else {
								// Values that are not strings are stored as their toString text,
								// e.g. 12 becomes "12" and a nested array becomes its JSON text.
								value = jsondata.get(String.valueOf(f)).toString();
							}
							
						} catch (JSONException e) {
							value = "";
						}
					}
					values.put(f, value.replace("'", "\'"));
				}
				// Each row gets its own transaction, so a later failure does not undo earlier
				// rows. SQLiteDatabase.insert returns -1 for a row it cannot write instead of
				// throwing, and the loop goes on to the next object.
				dbhelper.getWritableDatabase().beginTransaction();
				dbhelper.getWritableDatabase().insert(DatabasePersistentData.getTableName(ptname), null, values);				
				dbhelper.getWritableDatabase().setTransactionSuccessful();
				dbhelper.getWritableDatabase().endTransaction();
			}

			Logging.setLog(Logging.LOGTYPE.info, "success insert table", "table=" + ptname.name(), null);
			dbhelper.close();
		}
	}



	/**
	 * get row from database based on extraquery
	 * 
	 * @param context
	 * @param ptname
	 * @param extraquery
	 * @return jumlah row
	 */
	public synchronized static int getCountRowTable(Context context, PersistentTable ptname, String extraquery) {
		// extraquery is a bare selection without WHERE, and null counts every row. The long that
		// queryNumEntries returns is narrowed to int.
		DatabaseHelper dbhelper = new DatabaseHelper(context);
		dbhelper.getReadableDatabase();
		long row = DatabaseUtils.queryNumEntries(dbhelper.getReadableDatabase(), DatabasePersistentData.getTableName(ptname), extraquery);
		dbhelper.close();
		return (int) row;
	}
}
