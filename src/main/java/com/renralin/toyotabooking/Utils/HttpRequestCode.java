/*
 * Builds server addresses from stored preferences and names the endpoint paths and response codes
 * used with them. newInstance keeps one lazily created object and, on every call, recomputes URL
 * from the URL_API preference plus "sales/" and URL_BOOKING from URL_API_BOOKING, so both stay
 * null until it has run once.
 */
package com.renralin.toyotabooking.Utils;

import android.content.Context;

import com.renralin.toyotabooking.BookingBaseActivity;

public class HttpRequestCode {
    public static String URL, URL_BOOKING;
    private static HttpRequestCode httpRequestCode;

    public static HttpRequestCode newInstance(Context context) {
        if (httpRequestCode == null) {
            httpRequestCode = new HttpRequestCode();
        }
        // With no stored URL_API value the result is just "sales/"; a stored base such as abc/
        // gives abc/sales/, while a base without a trailing slash gets no separator.
        URL = BookingBaseActivity.sharePreSystem.getString(Configs.URL_API, "") + "sales/";
        // Defaults to an empty string rather than null when the key is missing.
        URL_BOOKING = BookingBaseActivity.sharePreSystem.getString(Configs.URL_API_BOOKING, "");
        return httpRequestCode;
    }

    public static String LOGIN = "login";
    public static String GETANNOUNCE = "getannounce";
    public static String GETPRIVILEGE = "getprivilege";
    public static String SCANIDCARD = "scanidcard";
    public static String CHECKCODE = "checkcode";
    public static String GETSUPCAMPAIGN = "getsupcampaign";
    public static String CHECKIDCARD = "checkidcard";
    public static String CREATETRANSACTION = "createtransaction";
    public static String UPDATETRANSACTION = "updatetransaction";
    public static String FORCELOGOUT = "forcelogout";
    /**
     * Kept as a string like SUCCESS and WARNNIG below, so it must be compared as text, leading
     * zeros included.
     */
    public static String WARNNIG_FORCELOGOUT = "003";

    public static String HISTORYDATA = "historydata";

    public static String GETTRANSACTION = "gettransaction";
    public static String DELETETRANSACTION = "deletetransaction";
    public static String CHECKOTP = "checkotp";
    public static String GETPROMOTION = "getpromotion";
    public static String CHECKTRADEIN = "checktradein";
    public static String GETMODEL = "getmodel";
    public static String GETCAMPAIGN = "getcampaign";
    public static String REGISTRANSACTION = "registertransaction";
    public static String GETSERIES = "getseries";
    public static String CHECKBOOKING = "checkbooking";
    public static String CREATEFRIENDCODE = "createfriendcode";
    public static String GETFRIENDCODE = "getfriendcode";
    public static String SCANBOOKCAR = "scanbookcar";
    public static String CREATETRANSFER = "createtransferpermission";
    public static String GETPRIVACY = "getprivacy";
    public static String TRADEINCAMPAIGN = "tradeincampaign";
    public static String LOGOUT = "logout";

    //Response Code
    public static String SUCCESS = "100";
    public static String WARNNIG = "200";


}
