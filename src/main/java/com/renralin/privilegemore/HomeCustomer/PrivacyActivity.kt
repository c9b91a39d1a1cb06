/*
 * Shows condition and privacy text loaded from the server and makes the user accept or refuse it
 * before moving on. Back is ignored, so the only ways out are the two buttons. Accepting posts the
 * user and device fields and, on success, opens HomeActivity and records `isPrivacyAccept`.
 * Refusing posts the same fields to logout and, on success, wipes the local prefs file and returns
 * to LoginCustomer. Each of the three requests shows loadDialog, dismisses it in the callback, and
 * handles an empty or non-JSON body as a connection failure.
 */
package com.renralin.privilegemore.HomeCustomer

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View

import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.BaseActivity.LoadingDialog
import com.renralin.privilegemore.BaseActivity.getVersionOS
import com.renralin.privilegemore.BaseActivity.isJsonType
import com.renralin.privilegemore.BaseActivity.isLog
import com.renralin.privilegemore.BaseActivity.isTextNoEmpty
import com.renralin.privilegemore.BaseActivity.sharePreCustomer
import com.renralin.privilegemore.BaseActivity.showDialogAlert
import com.renralin.privilegemore.HomeCustomer.model.PrivacyModel
import com.renralin.privilegemore.LoginCustomer
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.API
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.Model.Command
import com.google.gson.GsonBuilder
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import kotlinx.android.synthetic.main.activity_condition.*

class PrivacyActivity : BaseCustomer() {

    // This is a named local prefs file. Logout clears every key in it, and acceptance writes the
    // accept flag to it. User credentials are read from sharePreCustomer instead.
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor
    private lateinit var loadDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_condition)
        sharedPreferences = getSharedPreferences("toyota_customer_prefs", Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
        // loadDialog must be built before getPrivacyText, which shows it at once.
        loadDialog = LoadingDialog(this)
        getPrivacyText()
    }

    // This method has the View-parameter signature that android:onClick handlers need; the View is
    // not used.
    fun onClickAccept(v: View) {
        acceptPrivacy()
    }

    fun onClickRefuse(v: View) {
        logOut()
    }

    override fun onBackPressed() {
        // Back navigation is disabled until the user accepts or refuses
    }

    // Sends a GET with no parameters and fills both text views from the parsed PrivacyModel. The
    // error `e` is never read, so failures are judged only by the body.
    private fun getPrivacyText() {
        loadDialog.show()
        Ion.with(this)
            .load(API.URL + HttpRequestCode.GETPRIVACY)
            .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
            .asString()
            .setCallback(FutureCallback { e, result ->
                run {
                    isLog(HttpRequestCode.GETPRIVACY, "->>$result")
                    loadDialog.dismiss()
                    // A null or empty body, like any other non-JSON body, shows the
                    // no-connection alert.
                    if (!isTextNoEmpty(result) || !isJsonType(result)) { //no connect
                        showDialogAlert(this, getString(R.string.alert_no_connect_server))
                    } else {//connect success
                        val obj =
                            GsonBuilder().serializeNulls().create().fromJson(result, PrivacyModel::class.java)
                        // A reply counts as successful only when its `result` field equals
                        // Configs.Success. Otherwise the server's message is shown and both text
                        // views keep their current content.
                        if (obj.result == Configs.Success) {
                            // From API 24 the flag-taking form of Html.fromHtml is used; older
                            // devices use the one-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                tvTextCondition!!.text = Html.fromHtml(obj.data, Html.FROM_HTML_MODE_COMPACT);
                            } else {
                                tvTextCondition!!.text = Html.fromHtml(obj.data);
                            }

                            // This applies the same version split to the `pdpa` field, which fills
                            // the privacy view.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                tvTextPrivacy!!.text = Html.fromHtml(obj.pdpa, Html.FROM_HTML_MODE_COMPACT);
                            } else {
                                tvTextPrivacy!!.text = Html.fromHtml(obj.pdpa);
                            }
                        } else {
                            showDialogAlert(this, obj.message)
                        }
                    }
                }
            })
    }

    // Each request field is read from sharePreCustomer, and a missing key is sent as an empty
    // string. Latitude and longitude are always sent as "0".
    private fun logOut() {
        loadDialog.show()
        Ion.with(this)
                .load(API.URL + HttpRequestCode.LOGOUT)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id", sharePreCustomer.getString(Configs.USERID, ""))
                .setMultipartParameter("token_access", sharePreCustomer.getString(Configs.TOKENACCESS, ""))
                .setMultipartParameter("device_model", sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("device_number", sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("phone_number", sharePreCustomer.getString(Configs.PHONENUMBER, ""))
                .setMultipartParameter("os_version", getVersionOS())
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("latitude", "0")
                .setMultipartParameter("longitude", "0")
                .asString()
                .setCallback(FutureCallback { e, result ->
                    run {
                        isLog(HttpRequestCode.LOGOUT, "->>$result")
                        loadDialog.dismiss()
                        // This uses the same rule as loading the text: an empty or non-JSON body
                        // shows the retry alert.
                        if (!isTextNoEmpty(result) || !isJsonType(result)) { //no connect
                            showDialogAlert(this, getString(R.string.alert_connect_retry))
                        } else {//connect success
                            val obj = GsonBuilder().serializeNulls().create().fromJson(result, Command::class.java)
                            // Logout is judged by the `code` field against
                            // HttpRequestCode.SUCCESS. Acceptance is judged by the `result` field
                            // instead.
                            if (obj.code == HttpRequestCode.SUCCESS) {
                                editor.clear()
                                // commit writes the cleared prefs synchronously, so they are empty
                                // before the login screen opens.
                                editor.commit()
                                openActivityBackFinish(LoginCustomer::class.java)
                            } else {
                                showDialogAlert(this, obj.message)
                            }
                        }
                    }
                })
    }

    // Posts the same user and device fields as logOut, to the accept endpoint instead.
    private fun acceptPrivacy() {
        loadDialog.show()
        Ion.with(this)
            .load(API.URL + HttpRequestCode.ACCEPTPRIVACY)
            .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
            .setMultipartParameter("user_id", sharePreCustomer.getString(Configs.USERID, ""))
            .setMultipartParameter("token_access", sharePreCustomer.getString(Configs.TOKENACCESS, ""))
            .setMultipartParameter("device_model", sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
            .setMultipartParameter("device_number", sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
            .setMultipartParameter("phone_number", sharePreCustomer.getString(Configs.PHONENUMBER, ""))
            .setMultipartParameter("os_version", getVersionOS())
            .setMultipartParameter("device_type", "android")
            .setMultipartParameter("latitude", "0")
            .setMultipartParameter("longitude", "0")
            .asString()
            .setCallback(FutureCallback { e, result ->
                run {
                    isLog(HttpRequestCode.ACCEPTPRIVACY, "->>$result")
                    loadDialog.dismiss()
                    if (!isTextNoEmpty(result) || !isJsonType(result)) { //no connect
                        showDialogAlert(this, getString(R.string.alert_connect_retry))
                    } else {//connect success
                        val obj = GsonBuilder().serializeNulls().create().fromJson(result, Command::class.java)
                        obj.result
                        if (obj.result == Configs.Success) {
                            // The home screen is opened first, and the accept flag is written
                            // afterwards with an asynchronous apply. Any other `result` value
                            // keeps the user on this screen and shows the server message.
                            openActivityFinish(HomeActivity::class.java)
                            editor.putBoolean("isPrivacyAccept",true).apply()
                        } else {
                            showDialogAlert(this, obj.message)
                        }
                    }
                }
            })
    }
}
