/*
 * Constant JSON field names, plus one currency code, that JsonBuilder and the request code use to
 * build checkout, confirmation, offer and download bodies. Keeping the names here lets writers and
 * readers of the same payload agree on the spelling.
 */
package com.torberio.scoop.cor;

public class KeyMappingConfig {

    /**
     * This and LOCALIZED_FINAL_PRICE_KEY are written into the confirmation order line and read
     * from additionalParam for gateway 15.
     */
    public final static String LOCALIZED_CURRENCY_CODE_KEY = "localized_currency_code";

    public final static String LOCALIZED_FINAL_PRICE_KEY = "localized_final_price";

    /**
     * This is a currency value, not a field name. getRequestConfirm compares the order's currency
     * code against it to decide whether to strip separators and decimals.
     */
    public final static String CURRENCY_IDR_KEY = "IDR";

    /**
     * Used for the item name inside each order line and in the download record.
     */
    public final static String NAME_KEY = "name";

    public final static String ID_KEY = "id";

    public final static String USER_ID_KEY = "user_id";

    /**
     * Unlike the other fields, this one is not final, so any code can reassign it at runtime.
     * getJsonOrderRedeemCoupon writes the product name under it.
     */
    public static String FILED_NAME_PRODUCT_NAME_KEY = "product_name";

    /**
     * Holds the same string as NAME_KEY.
     */
    public final static String  TEMP_ITEM_NAME_KEY = "name";

    public final static String  LOCALIZED_CURRENCY_PARAM = "price_currency_code";

    public final static String  LOCALIZED_AMOUNT_PARAM = "price_amount_micros";


    /* Display offers KEY */
    public final static String CLIENT_ID_KEY = "client_id";

    public final static String DISPLAY_OFFERS_KEY = "display_offers";

    public final static String PLATFORM_ID_KEY = "platform_id";

    public final static String VENDOR_KEY = "vendor";




    /*checkout key*/

    public final static String ORDER_LINE_KEY = "order_lines";

    public final static String USER_COUNTRY_KEY = "user_country";

    public final static String USER_STATE_KEY = "user_state";

    public final static String LATITUDE_KEY = "latitude";

    public final static String LONGITUDE_KEY = "longitude";

    public final static String IP_ADDRESS_KEY = "ip_address";

    public final static String ORDER_ID_KEY = "order_id";

    /**
     * Read as an int. getRequestConfirm branches on its value, treating 15 and 3 specially.
     */
    public final static String PAYMENT_GATEWAY_ID_KEY = "payment_gateway_id";

    public final static String USER_EMAIL_KEY = "user_email";

    public final static String USER_NAME_KEY = "user_name";

    public final static String FIRST_NAME_KEY = "first_name";

    public final static String  LAST_NAME_KEY = "last_name";

    public final static String PHONE_KEY = "phone";

    public final static String OS_VERSION_KEY = "os_version";

    public final static String DEVICE_MODEL_KEY = "device_model";

    public final static String CLIENT_VERSION_KEY = "client_version";

    public final static String PARTNER_ID_KEY = "partner_id";

    public final static String DISCOUNT_CODE_KEY = "discount_code";

    public final static String USER_ZIP_CODE_KEY = "user_zipcode";

    public final static String USER_ADDRESS_KEY = "user_address";

    public final static String OFFER_ID_KEY = "offer_id";

    public final static String SAVE_TOKEN_KEY = "save_token";

    public final static String TIER_CODE_KEY = "tier_code";

    public final static String  PAYER_ID_KEY = "payer_id";

    public final static String RESPONSE_TOKEN_KEY = "response_token";

    public final static String CURRENCY_CODE_KEY = "currency_code";

    public final static String FINAL_AMOUNT_KEY = "final_amount";

    /**
     * Read and written as a long, unlike the int temp order id.
     */
    public final static String ORDER_NUMBER = "order_number";

    public final static String TEMP_ORDER_ID_KEY = "temp_order_id";

    public final static String PAYMENT_GATEWAY_KEY = "payment_gateway";

    public final static String CHALLENGE_CODE3_KEY = "challenge_code3";

    public final static String CANCEL_URL_KEY = "cancel_url";

    public final static String CARD_NO_KEY = "card_no";

    public final static String COUNTRIES_KEY = "countries";

    public final static String BILLING_ADDRESS_KEY ="billing_address";

    public final static String CLIENT_IP_KEY = "client_ip";

    public final static String ORDER_ID_KEY_TEMP_FOR_IAB = "order_id_iab";

    public final static String RETURN_URL_KEY = "return_url";

    public final static String PAYMENT_CODE_KEY = "payment_code";

    public final static String PAYMENT_ID_KEY = "payment_id";

    /**
     * Holds the output of getDownloadSignature in the download body.
     */
    public final static String SIGNATURE_KEY = "signature";

    public final static String PARENTAL_CONTROL_ID = "parental_control_id";

}
