/*
 * Holds one promotional banner record as public mutable fields. Public static strings give the
 * JSON key for each field and for the banner array. Nothing in this class fills or reads the
 * fields, so callers assign them directly.
 */
package com.torberio.scoop.model;

public class CurrentPromoModel {
    public static String	SCOOP_SERVICE_TAG_BANNERS           = "banners";

    public static String    SCOOP_SERVICE_ID                    = "id";
    public static String    SCOOP_SERVICE_BANNER_TYPE           = "banner_type";
    public static String    SCOOP_SERVICE_MEDIA_BASE_URL        = "media_base_url";
    public static String    SCOOP_SERVICE_ICON_IMAGE_NORMAL     = "image_normal";
    public static String    SCOOP_SERVICE_TITLE_NAME            = "name";
    public static String    SCOOP_SERVICE_DESCRIPTION           = "description";
    public static String    SCOOP_SERVICE_VALID_TO              = "valid_to";
    public static String    SCOOP_SERVICE_TERM_AND_CONDITION    = "term_and_condition";
    public static String    SCOOP_SERVICE_PAYLOAD               = "payload";

    /**
     * The two int fields start at 0 and the String fields start at null until a caller sets them.
     */
    public int      BANNER_ID;
    public int      BANNER_TYPE_ID;
    public String   MEDIA_BASE_URL;
    public String   ICON_IMAGE_NORMAL;
    public String   TITLE_NAME;
    public String   DESCRIPTION;
    public String   VALID_TO;
    public String   TERM_AND_CONDITION;
    public String   PAYLOAD;
}
