/*
 * Tests the path from a store reply into the local product table and back, the country-restriction
 * check and the item-detail parser. A JSON item builder makes replies that differ only in id, item
 * type, offer type and restricted countries. Parsed models are inserted, queried by media type and
 * buffet flag, and parsed again from the database fetch. The restriction test depends on the
 * country code saved in the location preference.
 */
package com.torberio.scoop.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.model.EditionProductModel;
import com.torberio.scoop.model.StoreDetailModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreItemsTest {

	/**
	 * Builds one item as lenient JSON text; the offer id is id times ten (item 12 gets offer 120),
	 * and offer type 4 is what puts item 12 in the buffet result below.
	 */
	private static String item(int id, int type, int offerType, String restricted) {
		return "{id:" + id + ",name:'Item " + id + "',media_base_url:'http://localhost/media/',thumb_image_highres:'" + id + ".jpg',"
				+ "item_type_id:" + type + ",storeTypeValue:2,is_latest:true,vendor:{id:7,name:'Vendor'},restricted_countries:" + restricted + ","
				+ "display_offers:[{offer_id:" + (id * 10) + ",offer_type_id:" + offerType + ",is_free:false,offer_name:'Single',price_usd:'1.99',price_idr:'19000'}]}";
	}

	@Test
	public void itemsReplyIsSavedAndReadBackByTypeAndBuffetFlag() throws Exception {
		// Items 11 and 12 are type 1 with offer types 1 and 4, and item 13 is type 2, so each of
		// the three queries below should match exactly one item.
		JSONArray reply = new JSONArray("[" + item(11, 1, 1, "[]") + "," + item(12, 1, 4, "[]") + "," + item(13, 2, 1, "[]") + "]");
		ArrayList<EditionProductModel> models = EditionProductResponseParser.parsedArrayFromArray(reply);
		assertTrue(EditionProductModel.insertStoreProductToDB(models));

		ArrayList<EditionProductModel> magazines = EditionProductDatabaseParser.parsedArrayFromDatabaseFetch(
				EditionProductModel.getAllProductByMediaTypeMagazine(1, 2, false));
		assertEquals(1, magazines.size());
		assertEquals("11", magazines.get(0).getProductID());
		assertEquals("Item 11", magazines.get(0).getProductName());

		ArrayList<EditionProductModel> buffet = EditionProductDatabaseParser.parsedArrayFromDatabaseFetch(
				EditionProductModel.getAllProductByMediaTypeMagazine(1, 2, true));
		assertEquals(1, buffet.size());
		assertEquals("12", buffet.get(0).getProductID());

		ArrayList<EditionProductModel> books = EditionProductDatabaseParser.parsedArrayFromDatabaseFetch(
				EditionProductModel.getAllProductByMediaType(2, 2));
		assertEquals(1, books.size());
		assertEquals("13", books.get(0).getProductID());

		// saving the same item again replaces its row
		assertTrue(EditionProductModel.insertStoreProductToDB(EditionProductResponseParser.parsedArrayFromArray(new JSONArray("[" + item(11, 1, 1, "[]") + "]"))));
		// The raw fetch still has length 1 after reinsertion, so item 11 was replaced rather than
		// duplicated.
		assertEquals(1, EditionProductModel.getAllProductByMediaTypeMagazine(1, 2, false).length());
	}

	@Test
	public void itemRestrictedInTheDeviceCountryIsNotAvailable() throws Exception {
		// Sets the device country to ID before availability is checked.
		AppDelegate.getContext().getSharedPreferences("com.torberio.scoop", 0).edit()
				.putString("pref.scoop.json.location", "{country:{code_alpha2:'ID'}}").commit();
		assertTrue(EditionProductResponseParser.isEditionAvailable(new JSONObject(item(1, 1, 1, "['MY']"))));
		// An item listing ID among its restricted countries is unavailable, while one listing only
		// MY stays available.
		assertEquals(false, EditionProductResponseParser.isEditionAvailable(new JSONObject(item(1, 1, 1, "['ID']"))));
	}

	@Test
	public void detailReplyIsParsedWithItsOffers() throws Exception {
		JSONObject detail = new JSONObject("{id:21,name:'Detail',edition_code:'ED21',media_base_url:'http://localhost/media/',"
				+ "release_date:'2015-06-01T10:00:00+0000',description:'About it',brand:{id:3,name:'Brand'},vendor:{id:7,name:'Vendor'},"
				+ "countries:[{id:1,name:'Indonesia'}],item_type_id:1,"
				+ "display_offers:[{offer_id:210,offer_type_id:1,is_free:false,offer_name:'Single',price_usd:'2.99',price_idr:'29000'},"
				+ "{offer_id:43103,offer_type_id:4,is_free:false,offer_name:'Premium',price_usd:'9.99',price_idr:'99000'}]}");
		StoreDetailModel model = StoreDetailParserResponse.parserStoreDetailJSON(detail, AppDelegate.getContext());
		// The detail model's getProductID compares against an int, unlike the string id of
		// EditionProductModel.
		assertEquals(21, model.getProductID());
		assertEquals("ED21", model.getEditionCode());
		assertEquals("Brand", model.getBrand_name());
		assertEquals("Vendor", model.getVendor_name());
		assertEquals("Indonesia", model.getCountry_name());
		assertEquals(2, model.getListOfferId().size());
		// Both offer ids are collected, including 43103 from the offer of type 4.
		assertTrue(model.getListOfferId().contains(43103));
	}
}
