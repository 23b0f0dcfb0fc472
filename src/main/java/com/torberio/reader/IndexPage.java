/*
 * Maps a landscape spread index to its two page numbers and back. getPage rebuilds the spread list
 * each time it is called. getPageLandscape only searches the list that getPage last built.
 */
package com.torberio.reader;

import java.util.ArrayList;
import java.util.List;

public class IndexPage{
	
	private List<Helper> _listpage = new ArrayList<Helper>();
	private int total_page;
	
	public void setTotalPage(int p){
		this.total_page = p;
	}
	
	public int[] getPage(int pageNumber){
		
		// Entry 0 is (-1, 0); entry i is (2i-1, 2i). For example, getPage(3) returns {5, 6}.
		_listpage.clear();
		for(int i=0;i< total_page;i++){
			if(i==0){
				_listpage.add(i, new Helper(i-1, i));
			}
			else{
				_listpage.add(i, new Helper((i*2)-1,i*2));
			}
		}
		
		// pageNumber must be below total_page, or get throws IndexOutOfBoundsException.
		int num[] = {_listpage.get(pageNumber).page1,_listpage.get(pageNumber).page2};
		return num;
	}
	
	/**
	 * Page 6 maps back to spread 3. If no pair matches, the input is returned unchanged.
	 */
	public int getPageLandscape(int pageNumber){
		
		for(int i=0;i< total_page;i++){
			if(_listpage.get(i).page1 == pageNumber || _listpage.get(i).page2 == pageNumber){
				pageNumber = i;
				break;
			}
		}

		return pageNumber;
	}
	
	
}
