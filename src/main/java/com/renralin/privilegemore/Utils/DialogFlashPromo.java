/*
 * Fetches the current promotion from the server and, when one exists, shows its HTML in a WebView
 * dialog. showFlashPromotion() stores the caller's activity and loading dialog in static fields,
 * then calls getPromotionApi(). That method reads the app type from the transaction prefs and
 * copies credentials from the customer or sales prefs into static fields. It then posts them with
 * Ion while the loading dialog is shown. The Ion callback dismisses the loader, then shows the
 * promotion dialog, an alert or a retry, depending on the response. All state is static, so a
 * second call overwrites the activity and dialog used by a pending callback.
 */
package com.renralin.privilegemore.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.renralin.privilegemore.BaseActivity;
import com.renralin.privilegemore.HomeSales.model.CMGetPromotion;
import com.renralin.privilegemore.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.Objects;

/**
 * Extends BaseActivity to reach its static prefs handles and helpers (isLog, isTextNoEmpty,
 * isJsonType, showDialogAlert, getVersionOS, sentErrorToSlack) from static methods; it is never
 * used as a running activity here.
 */
public class DialogFlashPromo extends BaseActivity {
    /**
     * These start empty and keep their values between calls. phoneNumber is set only in the
     * Customer branch and userNumber only in the Sales branch, so each is sent with whatever an
     * earlier call left, which is empty at first. If the app type matches neither value, urlAPI
     * stays empty or keeps its previous value.
     */
    public static String urlAPI        = "";
    public static String deviceModel   = "";
    public static String deviceNumber  = "";
    public static String phoneNumber   = "";
    public static String tokenAccess   = "";
    public static String typeUser      = "";
    public static String userNumber    = "";
    public static String userId        = "";
    /**
     * Set by showFlashPromotion() and read later inside the asynchronous callback, so they must
     * not be cleared while a request is pending.
     */
    public static Dialog showLoading;
    public static Activity activity;

    /**
     * The only entry point: it fills activity and showLoading before getPromotionApi()
     * dereferences them.
     */
    public static void showFlashPromotion(Activity activity_, Dialog showLoading_) {
        showLoading = showLoading_;
        activity = activity_;
        getPromotionApi();
    }

    private static void getPromotionApi() {
        // Reassigns BaseActivity's shared sharePreTransact handle, which also affects any other
        // code reading it.
        sharePreTransact = activity.getSharedPreferences(Configs.PREFS_TRANSACTION,MODE_PRIVATE);
        String type = sharePreTransact.getString(Configs.APP_TYPE,"");
        if(type.equalsIgnoreCase(Configs.Customer)){
            userId = sharePreCustomer.getString(Configs.USERID, "");
            tokenAccess = sharePreCustomer.getString(Configs.TOKENACCESS, "");
            deviceModel = sharePreCustomer.getString(Configs.DEVICE_MODEL, "");
            deviceNumber = sharePreCustomer.getString(Configs.DEVICE_NUMBER, "");
            phoneNumber = sharePreCustomer.getString(Configs.PHONENUMBER, "");
            urlAPI = API.URL;
        }
        else if(type.equalsIgnoreCase(Configs.Sales)){
            userId = sharePreSales.getString(Configs.USERID, "");
            tokenAccess = sharePreSales.getString(Configs.TOKENACCESS, "");
            deviceModel = sharePreSales.getString(Configs.DEVICE_MODEL, "");
            deviceNumber = sharePreSales.getString(Configs.DEVICE_NUMBER, "");
            userNumber = sharePreSales.getString(Configs.USERNAME, "");
            urlAPI = HttpRequestCode.URL;
        }

        // Shown before the request starts. The callback dismisses it first thing, whatever the
        // outcome.
        showLoading.show();

        // The request URL is the chosen base URL plus the promotion path. The timeout comes from
        // Configs.TIMEOUT_ION_MAIN_MINUTES, in milliseconds (120000 unless Configs.newInstance()
        // loaded another value), and every credential goes as a multipart field.
        Ion.with(activity)
                .load(urlAPI + HttpRequestCode.GETPROMOTION)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter(Configs.USERID,userId)
                .setMultipartParameter(Configs.TOKENACCESS, tokenAccess)
                .setMultipartParameter(Configs.DEVICE_NUMBER, deviceNumber)
                .setMultipartParameter(Configs.DEVICE_MODEL, deviceModel)
                .setMultipartParameter(Configs.PHONENUMBER, phoneNumber)
                .setMultipartParameter("user_number",userNumber)
                .setMultipartParameter("os_version", getVersionOS())
                .setMultipartParameter("device_type", Configs.DEVICE_TYPE)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // result can be null here when the request failed; the exception e is then
                        // set.
                        isLog(HttpRequestCode.GETPROMOTION, "->>" + result);
                        showLoading.dismiss();
                        // The body must be non-empty and valid JSON before Gson parses it;
                        // anything else falls through to the error branches below.
                        if(isTextNoEmpty(result) && isJsonType(result)){
                            Gson gson = new GsonBuilder().serializeNulls().create();
                            CMGetPromotion res = gson.fromJson(result, CMGetPromotion.class);
                            // The comparison is case-sensitive against "SUCCESS"; any other result
                            // shows the server's message instead.
                            if(res.getResult().equals(Configs.Success)) {
                                // A success with empty data ends quietly, with no dialog shown.
                                if(isTextNoEmpty(res.getData())){
                                    showDialogPromotion(res.getData());
                                }
                            }
                            else{
                                showDialogAlert(activity, res.getMessage());
                            }
                        }
                        else {
                            // A failed request shows the retry alert. An empty body without an
                            // error re-runs the whole request, which re-reads prefs and shows the
                            // loader again.
                            if(e != null){
                                showDialogAlert(activity, activity.getString(R.string.alert_connect_retry));
                            }
                            else if(!isTextNoEmpty(result)){
                                getPromotionApi();
                            }
                            else {
                                showLoading.dismiss();
                                showDialogAlert(activity, activity.getString(R.string.alert_connect_retry));
                                // This branch is reached only when a non-empty, non-JSON body
                                // arrived without an exception; the raw body is reported along
                                // with the endpoint name.
                                sentErrorToSlack(HttpRequestCode.GETPROMOTION, result);
                            }
                        }
                    }
                });
    }

    /**
     * Builds a title-less dialog with a transparent background that ignores touches outside it, so
     * only btnClose dismisses it by touch. It loads the server's HTML into the WebView with
     * JavaScript, DOM storage, cache and database storage on. Those stores go under the app's
     * files directory, and http/https links are handed to an external viewer.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private static void showDialogPromotion(String message) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_promotion);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        ImageView btnClose = dialog.findViewById(com.renralin.toyota.privilegemore.R.id.btnClose);
        WebView tvContent = dialog.findViewById(R.id.tvContent);
        tvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for http/https links stops the WebView from navigating and opens
                // them through an ACTION_VIEW intent. Other schemes, and null, return false, so
                // the WebView loads them itself.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        });

        tvContent.getSettings().setJavaScriptEnabled(true);
        // Overview mode plus wide viewport fits wide content to the dialog's width. Pinch zoom
        // stays on, with the on-screen zoom buttons hidden.
        tvContent.getSettings().setLoadWithOverviewMode(true);
        tvContent.getSettings().setUseWideViewPort(true);
        tvContent.getSettings().setBuiltInZoomControls(true);
        tvContent.getSettings().setDisplayZoomControls(false);
        //zoom webview
        tvContent.getSettings().setDomStorageEnabled(true);
        tvContent.getSettings().setAppCacheEnabled(true);
        tvContent.getSettings().setAppCachePath(activity.getFilesDir().getAbsolutePath() + "/cache");
        tvContent.getSettings().setDatabaseEnabled(true);
        tvContent.getSettings().setDatabasePath(activity.getFilesDir().getAbsolutePath() + "/databases");
        // The empty base URL means relative links in the HTML have no base to resolve against, and
        // the content is treated as UTF-8 text/html.
        tvContent.loadDataWithBaseURL("", message, "text/html", "UTF-8", null);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
