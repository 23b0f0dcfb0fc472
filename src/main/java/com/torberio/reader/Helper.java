/*
 * Package-private pair of page numbers, read directly by IndexPage.
 */
package com.torberio.reader;

class Helper {
    int page1;
    int page2;

    public Helper(int page1, int page2){
    	this.page1 = page1;
    	this.page2 = page2;
    }
}
