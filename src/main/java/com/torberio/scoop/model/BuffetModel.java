/*
 * Plain holder for an offer's id, name and expiry date text.
 */
package com.torberio.scoop.model;

public class BuffetModel {

	public int OFFER_ID;
	public String OFFER_NAME;
	public String EXPIRED_DATE;
}
