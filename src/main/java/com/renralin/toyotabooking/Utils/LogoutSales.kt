/*
 * Sends a sales-user logout request and, when the server accepts it, clears the sales preferences
 * and restarts the app at its launcher activity. setLogoutSales checks connectivity first. It
 * posts multipart fields read from sharePreSales to the "URL_API" preference plus "sales/" plus
 * the logout code, then parses the reply into a Command. A reply with the success code or "004"
 * clears editorSales and calls openLoginActivity, and any other code shows the server message.
 * openMenuSalesActivity restarts the launcher the same way but adds a bundle requesting the sales
 * menu.
 */
package com.renralin.toyotabooking.Utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.renralin.toyotabooking.BookingBaseActivity
import com.renralin.toyotabooking.R
import com.renralin.privilegemore.Utils.Model.Command
import com.google.gson.GsonBuilder
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion

@SuppressLint("Registered")
class LogoutSales : BookingBaseActivity() {

    /**
     * When offline, context is cast to BookingBaseActivity, so callers must pass that type or the
     * cast throws.
     */
    fun setLogoutSales(context: Activity) {
        if (isInternetAvailable()) {
            Ion.with(context)
                    .load(sharePreSystem.getString("URL_API", "") + "sales/" + HttpRequestCode.LOGOUT)
                    .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                    .setMultipartParameter("os_version", getVersionOS())
                    .setMultipartParameter("user_id", sharePreSales!!.getString(Configs.USERID, ""))
                    .setMultipartParameter("user_number", sharePreSales!!.getString(Configs.USERNAME, ""))
                    .setMultipartParameter("token_access", sharePreSales!!.getString(Configs.TOKENACCESS, ""))
                    .setMultipartParameter("device_number", sharePreSales!!.getString(Configs.DEVICE_NUMBER, ""))
                    .setMultipartParameter("device_model", sharePreSales!!.getString(Configs.DEVICE_MODEL, ""))
                    .setMultipartParameter("device_type", "android")
                    .setMultipartParameter("latitude", "0")
                    .setMultipartParameter("longitude", "0")
                    .asString()
                    .setCallback(object : FutureCallback<String> {
                        // e is never read: a failed request is handled through s, and an empty or
                        // non-JSON s reaches the retry alert.
                        override fun onCompleted(e: Exception?, s: String?) {
                            isLog(HttpRequestCode.LOGOUT, "->>$s")
                            val gson = GsonBuilder().serializeNulls().create()
                            val item: Command
                            if (isTextNoEmpty(s) && isJsonType(s)) {
                                item = gson.fromJson(s, Command::class.java)
                                if (item.code == HttpRequestCode.SUCCESS) {
                                    editorSales.clear()
                                    // commit writes synchronously, so the cleared values are
                                    // stored before the launcher activity restarts and reads them.
                                    editorSales.commit()
                                    openLoginActivity(context)
                                } else if (item.code.equals("004", ignoreCase = true)) {
                                    editorSales.clear()
                                    editorSales.commit()
                                    openLoginActivity(context)
                                } else {
                                    showDialogAlert(context, item.message)
                                }
                            } else {
                                showDialogAlert(context, context.getString(R.string.alert_connect_retry))
                            }
                        }
                    })
        } else {
            (context as BookingBaseActivity).showConnectInternet()
        }
    }


    fun openLoginActivity(context: Activity) {
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val intent = Intent(launchIntent)
        // NEW_TASK with CLEAR_TOP removes activities above an existing launcher instance instead
        // of stacking another copy on the back stack.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        context.startActivity(intent)
        context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    fun openMenuSalesActivity(context: Activity) {
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val intent = Intent(launchIntent)
        val extras = Bundle()
        extras.putString("action", "menuSales")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The action is nested in a Bundle under "data", so the receiver must read that bundle
        // before reading "action".
        intent.putExtra("data", extras)
        context.startActivity(intent)
        context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
