/*
 * Gathers the server endpoint names, the response code strings and the base URLs that the endpoint
 * names are appended to. The endpoint and code fields are fixed strings. URL, URLCo and
 * URL_Booking are filled only by newInstance, which builds them from the stored API addresses in
 * BaseActivity.sharePreSystem. Those three stay null until newInstance is called, and they pick up
 * a changed preference only on its next call.
 */
package com.renralin.privilegemore.Utils;

import android.content.Context;

import com.renralin.privilegemore.BaseActivity;

public class HttpRequestCode {
    /**
     * Null until newInstance runs, then rebuilt on every call to it.
     */
    public static String URL;
    public static String URLCo;
    public static String URL_Booking;
    /**
     * The result codes are kept as strings, so "003" keeps its leading zeros and matches only that
     * exact text.
     */
    public static String SUCCESS = "100";
    public static String WARNNIG = "200";
    public static String WARNNIG_FORCELOGOUT = "003";
    private static HttpRequestCode httpRequestCode;

    /**
     * Each name is a path segment appended to a base URL, as GetDataApiCustomer does with
     * GETTRANSACTION and GETPRIVILEGE. These fields are public, static and not final, so an
     * assignment anywhere changes every later request built from them.
     */
    public static String LOGIN = "login";
    public static String CHECKIDCARD = "checkidcard";
    public static String REGISTERCHECKER = "registerchecker";
    public static String CHECKCODE = "checkcode";
    public static String GETPRIVACY = "getprivacy";
    public static String ACCEPTPRIVACY = "acceptprivacy";

    public static String LOGOUT = "logout";
    public static String LOGINPHONE = "loginphone";
    public static String FORCELOGOUT = "forcelogout";

    public static String GETMENU = "getmenu";
    public static String GETMODEL = "getmodel";
    public static String GETANNOUNCE = "getannounce";

    public static String CHECKFGF = "checkfgf";
    public static String CREATETRANSFER = "createtransferpermission";
    public static String CHECKTRADEIN = "checktradein";
    public static String CREATEFRIENDCODE = "createfriendcode";
    public static String GETFRIENDCODE = "getfriendcode";

    public static String HISTORYDATA = "historydata";

    public static String REGISTRANSACTION = "registertransaction";
    public static String CREATETRANSACTION = "createtransaction";
    public static String GETTRANSACTION = "gettransaction";
    public static String DELETETRANSACTION = "deletetransaction";
    public static String SCANIDCARD = "scanidcard";
    public static String SCANBOOKCAR = "scanbookcar";
    public static String SCANSELFIE = "scanselfie";
    public static String TRADEINCAMPAIGN = "tradeincampaign";

    public static String GETCAMPAIGN = "getcampaign";
    public static String GETSUPCAMPAIGN = "getsupcampaign";
    public static String GETPROMOTION = "getpromotion";
    public static String GETSERIES = "getseries";
    public static String GETPRIVILEGE = "getprivilege";

    /**
     * The lower-case names have the same role as the upper-case ones above.
     */
    public static String getfgftransaction = "getfgftransaction";
    public static String createfgftransaction = "createfgftransaction";
    public static String updatefgftransaction = "updatefgftransaction";
    public static String viewfgftransaction = "viewfgftransaction";
    public static String deletefgftransaction = "deletefgftransaction";

    public static String getreward = "getreward";
    public static String viewreward = "viewreward";
    public static String getevent = "getevent";
    public static String viewevent = "viewevent";

    public static String getuploadtransaction = "getuploadtransaction";
    public static String createuploadtransaction = "createuploadtransaction";
    public static String updateuploadtransaction = "updateuploadtransaction";
    public static String viewuploadtransaction = "viewuploadtransaction";
    public static String deleteuploadtransaction = "deleteuploadtransaction";

    public static String geteventtransaction = "geteventtransaction";
    public static String vieweventtransaction = "vieweventtransaction";
    public static String createeventtransaction = "createeventtransaction";
    public static String updateeventtransaction = "updateeventtransaction";
    public static String gettransactionsale = "gettransactionsale";
    public static String registertransactionsale = "registertransactionsale";
    public static String getrewardtransaction = "getrewardtransaction";
    public static String viewrewardtransaction = "viewrewardtransaction";
    public static String createrewardtransaction = "createrewardtransaction";

    public static String getcotransaction = "getcotransaction";
    public static String createcotransaction = "createcotransaction";
    public static String deletecotransaction = "deletecotransaction";
    public static String createcotransactionsale = "createcotransactionsale";
    public static String deletecotransactionsale = "deletecotransactionsale";

    public static HttpRequestCode newInstance(Context context) {
        // The single instance is created on the first call and holds no instance state. What later
        // calls add is the URL rebuild below.
        if (httpRequestCode == null) {
            httpRequestCode = new HttpRequestCode();
        }
        // The URLs are built by plain concatenation. A stored base "B/" gives "B/sales/" and
        // "B/cobranding/", and a missing URL_API gives just "sales/" and "cobranding/".
        // BaseActivity.sharePreSystem must be set before this runs.
        URL = BaseActivity.sharePreSystem.getString("URL_API", "") + "sales/";
        URLCo = BaseActivity.sharePreSystem.getString("URL_API", "") + "cobranding/";
        URL_Booking = BaseActivity.sharePreSystem.getString("URL_API_BOOKING", "");
        return httpRequestCode;
    }
}
