/*
 * Runs a two-step startup load for an activity and then moves the user to the next screen.
 * getLoadMainApi stores the activity and progress dialog in static fields and posts the
 * transaction request. On Success or Warnning that callback records the outcome in the customer
 * preferences and posts the privilege-menu request. That request's success saves the raw response
 * and opens Home or Privacy. Any other result, a failed request or a non-JSON body dismisses the
 * dialog and shows an alert. An empty body repeats the same request. Both callbacks read the
 * shared static fields, so getLoadMainApi must run first.
 */
package com.renralin.privilegemore.Utils;

import android.app.Activity;

import com.renralin.privilegemore.BaseActivity;
import com.renralin.privilegemore.HomeCustomer.HomeActivity;
import com.renralin.privilegemore.HomeCustomer.PrivacyActivity;
import com.renralin.privilegemore.MenuDetail.Model.CMGetTransaction;
import com.renralin.privilegemore.OTPActivity;
import com.renralin.privilegemore.R;
import com.renralin.privilegemore.Utils.Model.GetPrivilegeMenuCM;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class GetDataApiCustomer extends BaseActivity {
    /**
     * Set by getLoadMainApi and read by both response callbacks. Because these fields are static,
     * a second call before a chain ends makes that chain's remaining callbacks dismiss the new
     * dialog and act on the new activity.
     */
    public static DialogProgressBar loadingDialog;
    public static Activity activity;

    /**
     * The dialog is never shown here, only dismissed. Every ending of the chain dismisses it,
     * success or error, while a retry leaves it up.
     */
    public static void getLoadMainApi(Activity act, DialogProgressBar dia) {
        loadingDialog = dia;
        activity = act;
        checkDetailTransaction();
    }

    private static void checkDetailTransaction() {
        // Session and device values come from the customer preferences, and a missing key is sent
        // as an empty string. transaction_id 0, start_row 0 and count_row 1 are fixed for this
        // call.
        Ion.with(activity).load(API.URL + HttpRequestCode.GETTRANSACTION)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id", sharePreCustomer.getString(Configs.USERID, ""))
                .setMultipartParameter("token_access", sharePreCustomer.getString(Configs.TOKENACCESS, ""))
                .setMultipartParameter("device_model", sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("device_number", sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("phone_number", sharePreCustomer.getString(Configs.PHONENUMBER, ""))
                .setMultipartParameter("os_version", getVersionOS())
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("transaction_id", "0")
                .setMultipartParameter("start_row", "0")
                .setMultipartParameter("count_row", "1")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        isLog(HttpRequestCode.GETTRANSACTION, "->>" + result);
                        // Only a non-empty body that passes isJsonType reaches Gson. Everything
                        // else falls to the retry-or-alert branch below.
                        if (isTextNoEmpty(result) && isJsonType(result)) {
                            Gson gson = new GsonBuilder().serializeNulls().create();
                            CMGetTransaction json = gson.fromJson(result, CMGetTransaction.class);
                            // The result code picks the branch: Success and Warnning both go on to
                            // the privilege menu, and any other code stops with the server's
                            // message.
                            if (json.getResult().equals(Configs.Success)) {
                                // The flag and the full response text are stored under separate
                                // keys, each with its own edit.
                                sharePreCustomer.edit().putBoolean(Configs.IS_DETAIL_TRANS, true).apply();
                                sharePreCustomer.edit().putString(Configs.DETAIL_TRANS, result).apply();
                                getPrivilegeMenu();
                            } else {
                                if (json.getResult().equals(Configs.Warnning)) {
                                    // Only the flag is reset. A DETAIL_TRANS text stored by an
                                    // earlier successful run stays in preferences.
                                    sharePreCustomer.edit().putBoolean(Configs.IS_DETAIL_TRANS, false).apply();
                                    getPrivilegeMenu();
                                } else {
                                    // The dialog is dismissed before the alert, and no further
                                    // request is made.
                                    loadingDialog.dismiss();
                                    showDialogAlert(activity, json.getMessage());
                                }
                            }
                        } else {
                            // An empty body repeats the same request at once, with the dialog
                            // still showing. A failed request, or a non-empty body that is not
                            // JSON, ends the chain with the no-connection alert.
                            if (e == null && !isTextNoEmpty(result)) {
                                checkDetailTransaction();
                            } else {
                                loadingDialog.dismiss();
                                showDialogAlert(activity, activity.getString(R.string.alert_no_connect_server));
                            }
                        }
                    }
                });
    }

    private static void getPrivilegeMenu() {
        // Unlike the transaction request, this one sends only device and phone values, with no
        // user_id or token_access.
        Ion.with(activity).load(API.URL + HttpRequestCode.GETPRIVILEGE)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("device_model", sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("device_number", sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("phone_number", sharePreCustomer.getString(Configs.PHONENUMBER, ""))
                .setMultipartParameter("os_version", getVersionOS())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        isLog(HttpRequestCode.GETPRIVILEGE, "->>" + result);
                        if (isTextNoEmpty(result) && isJsonType(result)) {
                            Gson gson = new GsonBuilder().serializeNulls().create();
                            GetPrivilegeMenuCM json = gson.fromJson(result, GetPrivilegeMenuCM.class);
                            if (json.getResult().equals(Configs.Success)) {
                                loadingDialog.dismiss();
                                sharePreCustomer.edit().putString(Configs.API_GETPRIVILEGE, result).apply();
                                // Home opens only when the calling activity is not OTPActivity and
                                // isPrivacyAccept is true. For example, coming from OTPActivity
                                // with the flag true, or from any screen with it false,
                                // PrivacyActivity opens. The class is compared exactly, so a
                                // subclass of OTPActivity counts as not OTPActivity.
                                if ((activity.getClass() != OTPActivity.class) && sharePreCustomer.getBoolean("isPrivacyAccept", false)) {
                                    openActivityFinish(activity, HomeActivity.class);
                                } else {
                                    openActivityFinish(activity, PrivacyActivity.class);
                                }
                            } else {
                                loadingDialog.dismiss();
                                showDialogAlert(activity, json.getMessage());
                            }
                        } else {
                            // Same rule as the transaction check: an empty body retries, and a
                            // failed request or other non-JSON text stops with the alert.
                            if (e == null && !isTextNoEmpty(result)) {
                                getPrivilegeMenu();
                            } else {
                                loadingDialog.dismiss();
                                showDialogAlert(activity, activity.getString(R.string.alert_no_connect_server));
                            }
                        }
                    }
                });
    }
}
