/*
 * Sends an error report to a webhook whose URL is read from shared preferences. sentErrorToSlack
 * first starts an asynchronous last-known-location lookup that writes the static latitude and
 * longitude strings. It then waits 1.5 seconds before building a text message from the app
 * version, stored user and device settings, the request and the response, and posting that message
 * as JSON. The request is parsed into JsonSlackTrans when it is valid JSON. The delay is the only
 * ordering between the lookup and the message, so a lookup that finishes later affects only the
 * next report.
 */
package com.renralin.toyotabooking.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.renralin.privilegemore.BaseActivity;
import com.renralin.toyotabooking.BookingBaseActivity;
import com.renralin.toyotabooking.Utils.Model.JsonSlackTrans;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * These are shared by all reports and change only on a non-null location, so they hold "0" until a
 * first fix arrives and after that keep the last coordinates received.
 */
public class SentErrorToWebHook {private static String isLat = "0", isLong = "0";
    /**
     * The Handler is created on the calling thread, which must have a Looper, and the runnable
     * runs on that thread 1500 ms later.
     */
    public static void sentErrorToSlack(final Context context, final String api_req, final String userResponse) {getLastLocation(context);new Handler().postDelayed(new Runnable() {@Override
    public void run() {JsonSlackTrans req = null;if (BookingBaseActivity.isJSONValid(api_req)) {Gson gson = new GsonBuilder().serializeNulls().create();req = gson.fromJson(api_req, JsonSlackTrans.class);}
        String isDeviceInfo = "\nDevice : Android (V" + BookingBaseActivity.getVersionApp(context) + ")";
        // A request that parses as JSON is shown by its api_req field; anything else, including
        // invalid JSON, is shown as the raw string.
        String isApiRequest = (BookingBaseActivity.isJSONValid(api_req) && req != null) ? req.getApi_req() : api_req;
        // Any missing preference becomes an empty string, and the access token is passed through
        // maskValue before it is added.
        String isRequestData = "\n\n>>> Request data <<<<<\n" + "api_url : " + BookingBaseActivity.sharePreSystem.getString("URL_API_BOOKING", "") +
                "\napi_request : " + isApiRequest + "\napp_type : Sales" + "\nuser_id : " + BookingBaseActivity.sharePreSales.getString(Configs.USERID, "") +
                "\nuser_number : " + BookingBaseActivity.sharePreSales.getString(Configs.USERNAME, "") +
                "\ntoken_access : " + BaseActivity.maskValue(BookingBaseActivity.sharePreSales.getString(Configs.TOKENACCESS, "")) +
                "\ndevice_number : " + BookingBaseActivity.sharePreSales.getString(Configs.DEVICE_NUMBER, "") +
                "\ndevice_model : " + BookingBaseActivity.sharePreSales.getString(Configs.DEVICE_MODEL, "") +
                "\nos_version : " + BookingBaseActivity.getVersionOS() + "\ndevice_type : android\nlatitude : " + isLat + "\nlongitude : " + isLong;
        // A parsed request adds one line per JsonSlackTrans field, each passed through
        // defTextEmpty, and the ID card, phone and OTP values are passed through maskValue first.
        if (BookingBaseActivity.isJSONValid(api_req) && req != null) {String isRequestReplace = "\napi_req : " + BookingBaseActivity.defTextEmpty(req.getApi_req()) +
                "\nname_card : " + BookingBaseActivity.defTextEmpty(req.getName_card()) +
                "\nid_card : " + BookingBaseActivity.defTextEmpty(BaseActivity.maskValue(req.getId_card())) +
                "\ncus_phone : " + BookingBaseActivity.defTextEmpty(BaseActivity.maskValue(req.getCus_phone())) +
                "\nsales_phone : " + BookingBaseActivity.defTextEmpty(BaseActivity.maskValue(req.getSales_phone())) +
                "\ntrans_id : " + BookingBaseActivity.defTextEmpty(req.getTrans_id()) +
                "\ntrans_code : " + BookingBaseActivity.defTextEmpty(req.getTrans_code()) +
                "\ntrans_otp : " + BookingBaseActivity.defTextEmpty(BaseActivity.maskValue(req.getTrans_otp())) +
                "\npayment_type : " + BookingBaseActivity.defTextEmpty(req.getPayment_type()) +
                "\nbooking_id : " + BookingBaseActivity.defTextEmpty(req.getBooking_id()) +
                "\nbooking_date : " + BookingBaseActivity.defTextEmpty(req.getBooking_date()) +
                "\ncar_series : " + BookingBaseActivity.defTextEmpty(req.getCar_series()) +
                "\ncar_model : " + BookingBaseActivity.defTextEmpty(req.getCar_model()) +
                "\ncar_color : " + BookingBaseActivity.defTextEmpty(req.getCar_color());
            isRequestData += isRequestReplace;
        }
        String isResponseData = "\n\nResponse data >>>>>\n" + userResponse + "\n\n";
        // The webhook body is a single JSON object whose text property holds the whole report
        // behind a fixed app label.
        JsonObject json_depo = new JsonObject();json_depo.addProperty("text", "App : Demo Reservations (Production)" + isDeviceInfo + isRequestData + isResponseData);
        // The completion callback ignores both the result and any exception, so a failed post is
        // neither reported nor retried.
        Ion.with(context).load(BookingBaseActivity.sharePreSystem.getString("URL_SLACK_HOOK", "")).setJsonObjectBody(json_depo).asJsonObject().setCallback(new FutureCallback<JsonObject>() {@Override
        public void onCompleted(Exception e, JsonObject  result) {     }});}},1500);}
    /**
     * The lint warning for missing location permission is suppressed, and the context must be an
     * Activity or the cast on the next line throws ClassCastException.
     */
    @SuppressLint("MissingPermission") private static void getLastLocation(Context mContext) {FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
        mFusedLocationClient.getLastLocation().addOnSuccessListener((Activity) mContext, new OnSuccessListener<Location>() {@Override
        public void onSuccess(Location location) {if (location != null) {isLat = String.valueOf(location.getLatitude());isLong =String.valueOf(location.getLongitude());}}});}
}
