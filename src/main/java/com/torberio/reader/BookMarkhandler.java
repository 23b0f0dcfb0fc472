/*
 * Stores and removes page bookmarks for an edition in the bookmarks table through
 * DatabasePersistentData. In portrait the given number is saved as is. In landscape it is treated
 * as a spread index, mapped to a left and right page with calculateLeftPage, and the first and
 * last spreads store only one page. setContext must run before any add or delete, because the
 * static context is what the database calls receive. setTotalPage feeds the last-spread check.
 */
package com.torberio.reader;

import android.content.Context;

import com.torberio.scoop.component.DatabasePersistentData;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookMarkhandler{
	private int totalPage;
	private static Context mcontext;
	
	public static void setContext(Context context){
		BookMarkhandler.mcontext = context;
	}
	
	/**
	 * Appended after the edition condition. The page value is wrapped in single quotes by each
	 * caller.
	 */
	private String additionalQuery = " AND page_number = ";

	
	public void saveBookmarkToDB(boolean isLandcape, long edition_id,int pageNumber){

		ConfigurationPDF.Log_Message("page Number to save :"+String.valueOf(pageNumber));
		ConfigurationPDF.Log_Message("Total page to save :"+String.valueOf(totalPage));
		
		//singlePageMode
		if(!isLandcape){
			addBookmark(edition_id, pageNumber);
		}
		
		//doublePageMode				
		else{
			// Spread 3 gives pages 5 and 6. Spread 0 gives -1 and 0.
			int leftPageNumber = calculateLeftPage(pageNumber);
			int rightPageNumber = leftPageNumber + 1;
			
			ConfigurationPDF.Log_Message("save Page : "+String.valueOf(leftPageNumber));
			
			// Spread 0 has no real left page (-1), so only page 0 is stored.
			if(pageNumber == 0){   // first Page
				ConfigurationPDF.Log_Message("page number == 0 : "+String.valueOf(pageNumber));
				deleteBookmark(edition_id, additionalQuery+"'"+String.valueOf(rightPageNumber)+"'");
				addBookmark(edition_id, rightPageNumber);	
			}
			else if(pageNumber == (totalPage-1)){ //last page
				deleteBookmark(edition_id, additionalQuery+"'"+String.valueOf(leftPageNumber)+"'");
				addBookmark(edition_id, leftPageNumber);
			}
			else{
				//delete previous bookmark if same page exist
				deleteBookmark(edition_id, additionalQuery+"'"+String.valueOf(leftPageNumber)+"'");
				deleteBookmark(edition_id, additionalQuery+"'"+String.valueOf(rightPageNumber)+"'");
				
				//add new bookmark
				addBookmark(edition_id, leftPageNumber);
				addBookmark(edition_id, rightPageNumber);	
				ConfigurationPDF.Log_Message("save left page : "+String.valueOf(leftPageNumber));
				ConfigurationPDF.Log_Message("save right page : "+String.valueOf(rightPageNumber));
			}
		}	
	}
	
	/**
	 * Landscape deletes both pages of the spread. For spread 0 that means pages -1 and 0.
	 */
	public void deleteBookmarkFromDB(boolean isLandcape, long edition_id,int pageNumber){
		
		if(isLandcape){
			int leftPageNumber = calculateLeftPage(pageNumber);
			int rightPageNumber = leftPageNumber + 1;
			
			deleteBookmark(edition_id, additionalQuery+"'"+String.valueOf(leftPageNumber)+"'");
			deleteBookmark(edition_id, additionalQuery+"'"+String.valueOf(rightPageNumber)+"'");
		}
		else{
			deleteBookmark(edition_id, additionalQuery+"'"+String.valueOf(pageNumber)+"'");
		}
		
	}
	
	/**
	 * Wraps a single {edition_id, page_number} object in an array for insertData. Any exception is
	 * printed and swallowed, so callers get no failure signal.
	 */
	public void addBookmark(long edition_id, int pageNumber){

		JSONArray dataArray = new JSONArray();
		JSONObject data = new JSONObject();
		try {
			data.put("edition_id", edition_id);
			data.put("page_number", pageNumber);
			dataArray.put(data);
			DatabasePersistentData.insertData(mcontext, DatabasePersistentData.PersistentTable.bookmarks, dataArray, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * The parameter shadows the field. For edition 7 and suffix " AND page_number = '5'" the
	 * clause is "edition_id = '7' AND page_number = '5'".
	 */
	public void deleteBookmark(long edition_id, String additionalQuery){
		
		String whereClause = "edition_id = '"+ String.valueOf(edition_id) +"'" + additionalQuery;
		
		try {
			DatabasePersistentData.deleteData(mcontext, DatabasePersistentData.PersistentTable.bookmarks, whereClause);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Spread index to left page: 2p-1, so 0→-1, 1→1, 2→3.
	 */
	public int calculateLeftPage(int pageNumber){
		return (pageNumber * 2) -1 ;
	}
	
	public void setTotalPage(int totalPage){
		this.totalPage = totalPage;
	}

}
