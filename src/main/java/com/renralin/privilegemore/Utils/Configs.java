/*
 * Defines the app's shared constants: SharedPreferences file names and keys, intent and
 * notification keys, server status strings, request codes, ID card type codes and sort
 * identifiers. All members are static, so callers read them through the class name, and the
 * non-final ones can be reassigned from anywhere at runtime. The one piece of logic is
 * newInstance(), which reloads the three request timeouts from the system prefs exposed by
 * BaseActivity. It must therefore run after those prefs are opened. Until it runs, the timeouts
 * keep their compiled defaults.
 */
package com.renralin.privilegemore.Utils;

import com.renralin.privilegemore.BaseActivity;

//Configs
public class Configs {

    /**
     * Has no initializer, so it stays null until some caller assigns it; readers must handle null.
     */
    public static String FCM_TOKEN;
    /**
     * Key for a flag under which the FCM subscription state is stored.
     */
    public static String IS_SUBSCRIBE_FCM                = "is_subscribe_fcm";
    public static String IS_NEW_NOTI_C                   = "IS_NEW_NOTI_C";
    public static String IS_NEW_NOTI_S                   = "IS_NEW_NOTI_S";
    public static String IS_NEW_NOTI_CHECK_C             = "IS_NEW_NOTI_CHECK_C";

    /**
     * IMEI and COMPANY_ID start as null and are only filled by runtime assignment.
     */
    public static String IMEI;
    public static String COMPANY_ID;
    public static String APP_TYPE			             = "app_type";
    public static String TOKENACCESS		             = "token_access";
    public static String PHONENUMBER		             = "phone_number";
    public static String USERID				             = "user_id";
    public static String USERNAME			             = "username";
    public static String PASSWORD			             = "password";
    /**
     * Error, Success and Warnning hold the result strings compared with the server's result field.
     * DialogFlashPromo, for example, shows the promotion only when the result equals Success
     * ("SUCCESS") exactly, case included.
     */
    public static String Error                           = "ERROR";
    public static String Success                         = "SUCCESS";
    public static String Warnning                        = "WARNNIG";
    public static String VERSION_APP 		             = "version_app";
    /**
     * Key under which the customer login flag is kept; the key text itself differs from the field
     * name.
     */
    public static String ISLOGIN				         = "isLogin_Customer";
    public static String ISHomeSelectKOL                 = "ISHomeSelectKOL";
    public static String THEME_STATUS                    = "th";
    public static String ISHaveKOL				         = "ISHaveKOL";
    /**
     * These four are pref keys, not durations. newInstance() looks up the first three of them in
     * the system prefs to fill the matching *_MINUTES fields.
     */
    public static String TIMEOUT_SALES_VERIFY            = "TIMEOUT_SALES_VERIFY";
    public static String TIMEOUT_ION_MAIN                = "TIMEOUT_ION_MAIN";
    public static String TIMEOUT_ION_REGISTER            = "TIMEOUT_ION_REGISTER";
    public static String TIMEOUT_ALERT_REQUEST           = "TIMEOUT_ALERT_REQUEST";
    public static String IMAGE_PROFILE                   = "image_profile";
    public static String FirstName				         = "first_name";
    public static String LastName 				         = "last_name";
    public static String USER_TYPE					     = "user_type";
    public static String SALES_NUMBER			         = "user_sa_number";
    /**
     * Has the same value as USERNAME ("username"), so both names read and write the same entry in
     * a given prefs file.
     */
    public static String SALES_ID				         = "username";
    public static String SALES_NAME				         = "user_name";
    public static String SALES_DEALER			         = "user_branch";
    /**
     * DEVICE_NAME and DEVICE_TOKEN have no default and stay null until assigned, unlike
     * DEVICE_NUMBER and DEVICE_MODEL, which are key strings.
     */
    public static String DEVICE_NAME;
    public static String DEVICE_NUMBER			         = "device_number";
    public static String DEVICE_MODEL                    = "device_model";
    public static String DEVICE_TOKEN;
    public static String SMS_CODE                        = "sms_code";
    public static String IS_FROM_HOME                    = "is_from_home";

    /**
     * A mutable global int, starting at 0, that any screen can change; its value is shared across
     * the whole process.
     */
    public static  int isPager = 0;
    public static String IS_FROM_TRANS                  = "trans_from_trans";
    public static String IS_FROM_HISTORY                = "trans_from_history";
    public static String IS_FROM_GET_TRANS              = "trans_from_get_trans";
    public static String IS_FROM_VERIFY                 = "is_from_verify";

    public static String IS_FROM_HISTORY_EDIT_PIC       = "trans_from_history_edit_pic";
    public static String IS_FROM_USSD                   = "trans_from_ussd";
    public static String IS_CO_BRANDING                 = "IS_CO_BRANDING";
    public static String IS_SENT_LOG                    = "IS_SENT_LOG";
    public static String DETAIL_TYPE                    = "detail_type";
    public static String DETAIL_TRANS                   = "detail_trans";
    public static String IS_DETAIL_TRANS                = "is_detail_trans";
    public static String IS_SELECT_MENU                 = "is_select_menu";
    public static String SHOWCONDITION                  = "is_show_condition";

    /**
     * Compile-time int constants, so they can be used as case labels in a switch on a request or
     * result code.
     */
    public static final int REQUEST_DETAIL              = 100;
    public static final int RESULT_GPS                  = 777;

    /**
     * Status words compared against values the server returns; they are lower case, unlike
     * Success/Error above.
     */
    public static final String STATUS_WARNING           = "warning";
    public static final String STATUS_FORCE             = "force";
    public static final String STATUS_ALLOW             = "allow";

    /**
     * LOGIN and PROFILE are final string identifiers; IS_TYPE_TT below is a reassignable key.
     */
    public static final String LOGIN                    = "login";
    public static final String PROFILE                  = "profile";
    public static String IS_TYPE_TT               = "is_type_privi";

    /**
     * Endpoint names for announcements, privileges and car models, kept as non-final strings.
     */
    public static String API_ANNOUNCE                  = "getAnnounce";
    public static String API_GETPRIVILEGE              = "getPrivilege";
    public static String API_MODELCAR                  = "getModelCar";


    //LOG
    public static final String LOG_FB_FS                 = "FireBaseFireStore ->>";
    /**
     * Lazily created single instance returned by newInstance(); it carries no instance state,
     * because every field here is static.
     */
    private static Configs configs             = null;
    /**
     * isShowLog is a compile-time constant, while isLog is a boxed Boolean that can be flipped, or
     * set to null, at runtime.
     */
    public static final boolean isShowLog                = true;
    public static Boolean isLog                          = true;


    // SHARE PREFS
    public static final String PREFS_SYSTEM             = "toyota_system_prefs";
    /**
     * Keys within the system prefs file for server URLs, the paging count and the hook address
     * used for error reporting.
     */
    public static final String URL_API                  = "URL_API";
    public static final String URL_API_BOOKING          = "URL_API_BOOKING";
    public static final String URL_DOWNLOAD             = "URL_DOWNLOAD";
    public static final String URL_PAGING_COUNT         = "URL_PAGING_COUNT";
    public static final String URL_SLACK_HOOK           = "URL_SLACK_HOOK";
    /**
     * Prefs file name for sales data, paired with PREFS_CUSTOMER for customer data; the same key
     * names (user_id, token_access) are read from whichever file matches the app type.
     */
    public static final String PREFS_SALES              = "toyota_sales_prefs";

    /**
     * Customer prefs file name; the Selfie* keys below store captured images and their upload URLs
     * for the ID card, book car, transfer and relation pictures.
     */
    public static final String PREFS_CUSTOMER           = "toyota_customer_prefs";
    public static final String isShowMenuCustomer       = "isShowMenuCustomer";
    public static final String SelfieIDCard             = "SelfieIDCard";
    public static final String SelfieIDCardFriend_Url   = "SelfieIDCardFriend_Url";
    public static final String SelfieIDCard_Url         = "SelfieIDCard_Url";
    public static final String SelfieIDCardTF           = "SelfieIDCardTF";
    public static final String SelfieIDCardTF_Url       = "SelfieIDCardTF_Url";
    public static final String SelfieRelationTF         = "SelfieRelationTF";
    public static final String SelfieRelationTF_Url     = "SelfieRelationTF_Url";
    public static final String SelfieBookCar            = "SelfieBookCar";
    public static final String SelfieBookCarFriend_Url  = "SelfieBookCarFriend_Url";
    public static final String SelfieBookCar_Url        = "SelfieBookCar_Url";
    public static final String BOOKCAR                  = "book_car";
    public static final String IDCARD                   = "id_card";
    public static final String ID_CARD_TYPE_FRIEND      = "id_card_type_friend";
    public static final String ID_CARD_TYPE             = "id_card_type";
    /**
     * ID card type codes stored as strings: "0" for MY and "2" for JURISTIC; FOREIGNER and ANY
     * further down are both "1".
     */
    public static final String ID_CARD_TYPE_MY          = "0";
    public static final String ID_CARD_TYPE_JURISTIC    = "2";
    public static final String ID_CARD_TYPE_TF          = "id_card_type_tf";
    public static final String IDCARD_TF                = "id_card_tf";
    public static final String SERIES_ID                = "series_id";
    public static final String SERIES_NAME              = "series_name";

    public static final String PAYMENT_TYPE             = "payment_type";
    public static final String PRIVI_GET                = "privi_get";
    public static final String PRIVI_TRANSFER           = "privi_transfer";
    public static final String PRIVI_FRIEND             = "privi_friend";
    public static final String FRIEND                   = "friend";
    public static final String IS_LONG_SCREEN           = "is_long_screen";


    /**
     * FOREIGNER and ANY share the value "1", so a stored "1" matches both constants and cannot
     * tell them apart.
     */
    public static final String ID_CARD_TYPE_FOREIGNER   = "1";
    public static final String ID_CARD_TYPE_ANY         = "1";
    /**
     * Values that choose what a scan targets: "idcard" for the ID card, "other" for any other
     * card.
     */
    public static final String SCAN_ID_CARD             = "idcard";
    public static final String SCAN_CARD_OTHER          = "other";
    public static final String TRANS_CARD_OTHER_TYPE_TF = "card_other_type_tf";
    public static final String TRANS_CARD_OTHER_TYPE    = "card_other_type";
    public static final String TRANS_FRIEND_CARD_OTHER_TYPE = "card_other_type_friend";

    /**
     * Identifiers for the history sort orders: date, channel, status, car model and letters.
     */
    public static final String ID_SORT_DATE              = "order_by_date";
    public static final String ID_SORT_CHANNEL           = "order_by_channel";
    public static final String ID_SORT_STATUS            = "order_by_status";
    public static final String ID_SORT_MODEL_CAR         = "order_by_car";
    public static final String ID_SORT_LETTERS           = "order_by_character";

    public static final String TRANS_NAME_CUSTOMER      = "trans_name_customer";
    /**
     * TRANS_ID, TRANS_GET_CODE and TRANS_GET_CODE_EX are mixed-case keys such as "TransactID".
     * Their case must match exactly wherever they are read back as extras or JSON fields.
     */
    public static final String TRANS_ID                 = "TransactID";
    public static final String TRANS_FRIEND_CODE        = "trans_friend_code";
    public static final String TRANS_GET_CODE           = "TransactCode";
    public static final String TRANS_GET_CODE_EX        = "TransactExCode";
    public static final String TRANS_FRIEND_PHONE       = "trans_friend_phone";
    public static final String TRANS_PHONE_TF           = "trans_phone_tf";
    public static final String TRANS_PHONE              = "trans_phone";
    public static final String TRANS_SKIP_OFFER         = "trans_skip_offer";
    public static final String TRANS_FRIEND_NAME_CARD   = "trans_friend_name_card";
    public static final String TRANS_FRIEND_BODY_NUMBER = "trans_friend_body_number";
    public static final String TRANS_FRIEND_CAR_BRAND   = "trans_friend_car_brand";
    public static final String TRANS_INDEX_NEW_CAR      = "trans_index_new_car";
    public static final String TRANS_ID_NEW_CAR         = "trans_id_new_car";
    public static final String TRANS_NAME_NEW_CAR       = "trans_name_new_car";
    /**
     * Unlike its final neighbours this key is reassignable, so code can change which extra name
     * the source page is passed under.
     */
    public static String TRANS_TYPE_FROM_PAGE           = "trans_type_from_page";
    public static final String TRANS_ID_PRIVI           = "trans_id_privi";
    public static final String TRANS_NAME_PRIVI         = "trans_name_privi";
    public static final String TRANS_VIN_NUMBER         = "trans_vin_number";
    public static final String TRANS_NAME_CARD          = "trans_name_card";
    public static final String TRANS_VIN_CAR_BRAND      = "trans_vin_car_brand";
    public static final String TRANS_NAME_CARD_TF       = "trans_name_card_tf";
    public static final String TRANS_NAME_RELATION_TF   = "trans_name_relation_tf";
    /**
     * Keys named in the style of server picture URL fields ("CardPic_Url", "CarBookPic_Url") for
     * the ID card, book car and transfer pictures.
     */
    public static final String TRANS_ID_CARD_URL        = "CardPic_Url";
    public static final String TRANS_BOOK_CAR_URL       = "CarBookPic_Url";
    public static final String TRANS_ID_CARD_URL_TF     = "CardPicTransfer_Url";
    public static final String TRANS_RELATION_URL_TF    = "RelationPicTransfer_Url";
    public static final String TRANS_ID_CARD_TF         = "trans_id_card_tf";
    public static final String TRANS_ID_CARD            = "trans_id_card";
    public static final String TRANS_TYPE_RELATION_TF   = "trans_type_relation_tf";
    public static final String TRANS_IS_FROM_HOME       = "trans_is_from_home";
    public static final String TRANS_TITLE_HEADER       = "trans_title_header";
    public static final String TRANS_HISTORY_CODE       = "trans_history_code";
    public static final String TRANS_DATE_UPDATE        = "trans_date_update";

    public static final String TRANS_GETFRIEND_CODE     = "trans_getfriend_code";
    public static final String TRANS_GETFRIEND_TEXT     = "trans_getfriend_text";
    public static final String TRANS_GETFRIEND_CODE_EX  = "trans_getfriend_code_ex";
    public static final String TRANS_FRIEND_ID_CARD_URL = "trans_friend_id_card_url";
    public static final String TRANS_FRIEND_BOOK_CAR_URL= "trans_friend_book_car_url";
    public static final String TRANS_FRIEND_ID_CARD     = "trans_friend_id_card";
    /**
     * Key "DataFriend" for the friend data passed between screens.
     */
    public static final String TRANS_FRIEND_DATA        = "DataFriend";

    public static final String HISTORY_SALE_NAME        = "HISTORY_SALE_NAME";
    public static final String HISTORY_SALE_DATE        = "HISTORY_SALE_DATE";
    public static final String HISTORY_SALE_PHONE       = "HISTORY_SALE_PHONE";
    public static final String HISTORY_SALE_DEALER      = "HISTORY_SALE_DEALER";
    public static final String TRANSFER_ID              = "TransferID";

    public static final String TRADE_IN_STATUS          = "TRADE_IN_STATUS";
    public static final String TRADE_IN_CAMPAIGN_NAME   = "TRADE_IN_CAMPAIGN_NAME";
    public static final String TRADE_IN_CAMPAIGN_ID     = "TRADE_IN_CAMPAIGN_ID";
    public static final String TRADE_IN_STATUS_SELECT   = "TRADE_IN_STATUS_SELECT";

    public static final String PicType                  = "pic_type";
    public static final String RELATION                 = "relation_pic";
    public static final String RELATION_TF              = "relation_tf";

    /**
     * Prefs file holding the transaction state. DialogFlashPromo opens it by this name and reads
     * APP_TYPE from it to decide between the customer and sales credentials.
     */
    public static final String PREFS_TRANSACTION        = "toyota_transaction";
    /**
     * Default of 2*60000 = 120000; DialogFlashPromo passes this to Ion's setTimeout, which takes
     * milliseconds, so the default is two minutes.
     */
    public static       int TIMEOUT_ION_MAIN_MINUTES    = 2*60000;
    /**
     * Default 10, with no multiplier, unlike the two Ion timeouts around it; newInstance()
     * replaces it with the stored TIMEOUT_SALES_VERIFY value, falling back to 10.
     */
    public static       int TIMEOUT_SALES_VERIFY_MINUTES= 10;
    /**
     * Default of 4*60000 = 240000, so four minutes when used as an Ion timeout in milliseconds.
     */
    public static       int TIMEOUT_ION_REGISTER_MINUTES= 4*60000;

    //Type API
    public static final String DEVICE_TYPE              = "android";
    /**
     * Values of APP_TYPE; DialogFlashPromo compares them case-insensitively, so a stored
     * "customer" still selects the customer branch.
     */
    public static final String Customer                 = "Customer";
    public static final String Sales                    = "Sales";
    public static String NOTI_SEND_RESUME_APP           = "send_resume_app";

    /**
     * Two-letter co-branding codes stored as strings.
     */
    public static final String CO_MC_CAMRY = "MC";
    public static final String CO_TC_CHR = "TC";
    public static final String CO_TM_YARIS = "TM";
    public static String CO_TRANS_MC_FORM_SUCCESS = "CO_TRANS_MC_FORM_SUCCESS";

    /**
     * Keys for two form URLs, one for "Res" and one for "Req".
     */
    public static final String urlGFormCamryRes = "urlGFormCamryRes";
    public static final String urlGFormCamryReq = "urlGFormCamryReq";




    /**
     * Creates the singleton on first call, then on every call re-reads the three timeouts.
     * BaseActivity.sharePreSystem must already be set, or the getInt calls throw a
     * NullPointerException.
     */
    public static Configs newInstance() {
        if(configs == null){
            configs = new Configs();
        }
        // Each getInt falls back to the compiled default when the key is absent. If
        // TIMEOUT_ION_MAIN was never stored, for example, the timeout stays 120000.
        TIMEOUT_SALES_VERIFY_MINUTES = BaseActivity.sharePreSystem.getInt(TIMEOUT_SALES_VERIFY,10);
        TIMEOUT_ION_MAIN_MINUTES = BaseActivity.sharePreSystem.getInt(TIMEOUT_ION_MAIN,2*60000);
        TIMEOUT_ION_REGISTER_MINUTES = BaseActivity.sharePreSystem.getInt(TIMEOUT_ION_REGISTER,4*60000);
        return configs;
    }

    //NOTI
    public static String NOTI_INTENT_CUSTOMER            = "NOTI_INTENT_CUSTOMER";
    public static String NOTI_INTENT_SALES               = "NOTI_INTENT_SALES";
    public static String NOTI_INTENT_CHECKER             = "NOTI_INTENT_CHECKER";
    public static String NOTI_KICK_USER                  = "kick";
    public static String NOTI_KICK_CLOSE                 = "kick_close";
    public static String NOTI_TIMEOUT_SALES              = "timeout_sales";

    public static String NOTI_REGIS_SALES                = "registersale";
    public static String NOTI_CHECKCODE_SALES            = "checkcode";
    public static String NOTI_DELETE_SALES               = "delete";
    public static String NOTI_EDIT_CUSTOMER              = "editcustomer";

    public static String NOTI_FRIEND_USE                 = "frienduse";
    public static String NOTI_FRIEND_CHECK               = "friendcheckcode";
    public static String NOTI_FRIEND_SUCCESS             = "friendsuccess";

    public static String NOTI_SEND_TO_SALES              = "sendtosales";
    public static String NOTI_SEND_TO_CUSTOMER           = "sendtocustomer";
    public static String NOTI_SEND_CHECKER               = "sendchecker";

    //GUIDE
    //HOME
    public static String GUIDE_CHECK_01 = "HomeActivity";
    public static String GUIDE_CHECK_02 = "ProfileActivity";
    public static String GUIDE_CHECK_03 = "EditProfile";
    public static String GUIDE_CHECK_04 = "OCRActivityP1";
    public static String GUIDE_CHECK_05 = "OCRActivityP2";
    public static String GUIDE_CHECK_06 = "MainActivity";

    /**
     * Keys for sales and KOL menu actions and alerts.
     */
    public static String MENU_SALES_ACTION_PRIVILEGE = "MENU_SALES_ACTION_PRIVILEGE";
    public static String MENU_SALES_ACTION_BOOKING = "MENU_SALES_ACTION_BOOKING";
    public static String MENU_SALES_ACTION_CO_BRANDING = "MENU_SALES_ACTION_CO_BRANDING";
    public static String MENU_SALES_ALERT_PRIVILEGE = "MENU_SALES_ALERT_PRIVILEGE";
    public static String MENU_SALES_ALERT_KOL = "MENU_SALES_ALERT_KOL";
    public static String MENU_SALES_ALERT_CO_BRANDING = "MENU_SALES_ALERT_CO_BRANDING";
    public static String MENU_SALES_ALERT_BOOKING = "MENU_SALES_ALERT_BOOKING";

    public static String MENU_KOL_ACTION_REWARD_EVENT = "MENU_KOL_ACTION_REWARD_EVENT";
    public static String MENU_KOL_ACTION_FGF_MEDIA = "MENU_KOL_ACTION_FGF_MEDIA";



}
