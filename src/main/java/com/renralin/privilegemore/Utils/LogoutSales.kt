/*
 * Sends a logout request for the stored sales user and, on an accepted response, wipes the sales
 * preferences and opens LoginCustomer. The class extends BaseActivity but is used through
 * setLogoutSales with another Activity as the context, which receives the dialogs and navigation,
 * while the preferences and helpers come from BaseActivity. Without internet, the context is cast
 * to BaseActivity to show the connection prompt, so any other Activity type throws at that cast.
 */
package com.renralin.privilegemore.Utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.LoginCustomer
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.Model.Command
import com.google.gson.GsonBuilder
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion

@SuppressLint("Registered")
class LogoutSales: BaseActivity() {

    fun setLogoutSales(context: Activity) {
        if (isInternetAvailable()) {
            // Each user field comes from sharePreSales, with "" when missing, while latitude and
            // longitude are always sent as "0".
            Ion.with(context).load(HttpRequestCode.URL + HttpRequestCode.LOGOUT)
                    .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                    .setMultipartParameter("type", sharePreSales.getString(Configs.USER_TYPE, ""))
                    .setMultipartParameter("user_id", sharePreSales.getString(Configs.USERID, ""))
                    .setMultipartParameter("user_number", sharePreSales.getString(Configs.USERNAME, ""))
                    .setMultipartParameter("token_access", sharePreSales.getString(Configs.TOKENACCESS, ""))
                    .setMultipartParameter("device_number", sharePreSales.getString(Configs.DEVICE_NUMBER, ""))
                    .setMultipartParameter("device_model", sharePreSales.getString(Configs.DEVICE_MODEL, ""))
                    .setMultipartParameter("device_type", "android")
                    .setMultipartParameter("os_version", getVersionOS())
                    .setMultipartParameter("latitude", "0")
                    .setMultipartParameter("longitude", "0")
                    .asString()
                    .setCallback(object : FutureCallback<String> {
                        // Called on both success and failure; e is never inspected, and a failed
                        // request usually has no result, so it falls through to the retry alert.
                        override fun onCompleted(e: Exception?, result: String?) {
                            isLog(HttpRequestCode.LOGOUT, "->>" + result)

                            // The body must be non-empty and JSON before Gson parses it into
                            // Command.
                            if (isTextNoEmpty(result) && isJsonType(result)) {
                                val gson = GsonBuilder().serializeNulls().create()
                                val command = gson.fromJson(result, Command::class.java)
                                // SUCCESS and "004" are handled the same way: the sales session is
                                // cleared and the login screen opened.
                                if (command.code == HttpRequestCode.SUCCESS) {
                                    // commit writes synchronously, so the cleared state is saved
                                    // before the login screen starts.
                                    editorSales.clear()
                                    editorSales.commit()
                                    openLoginActivity(context, LoginCustomer::class.java)
                                } else if (command.code.equals("004", ignoreCase = true)) {
                                    editorSales.clear()
                                    editorSales.commit()
                                    openLoginActivity(context, LoginCustomer::class.java)
                                } else {
                                    // Any other code shows the server's own message and keeps the
                                    // user signed in.
                                    showDialogAlert(context, command.message)
                                }
                            } else {
                                showDialogAlert(context, context.getString(R.string.alert_connect_retry))
                            }
                        }
                    })
        } else {
            (context as BaseActivity).showConnectInternet()
        }
    }

    /**
     * CLEAR_TOP removes any activities above an existing login instance in the task; the calling
     * Activity is then finished.
     */
    private fun openLoginActivity(context: Activity, cls: Class<*>) {
        val intent = Intent(context, cls)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        context.startActivity(intent)
        context.finish()
        context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
