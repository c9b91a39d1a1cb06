/*
 * Starts the customer sign-in by first getting READ_PHONE_STATE, then storing a device identifier
 * in Configs.IMEI, then taking one of two paths. When isLogin() reports a stored session, the
 * splash layout is shown and postLogin sends the saved user id and access token with the FCM
 * token. On success it writes the returned profile through the shared editor, clears
 * sharePreTransact and hands off to GetDataApiCustomer. Otherwise the login layout is bound, and a
 * valid phone number is posted to the OTP endpoint, which opens OTPActivity on success. Each
 * permission refusal leads either to a new request or to a dialog that asks again.
 */
package com.renralin.privilegemore

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.telephony.TelephonyManager
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.renralin.privilegemore.BaseActivity.getVersionOS
import com.renralin.privilegemore.BaseActivity.isJsonType
import com.renralin.privilegemore.BaseActivity.isLog
import com.renralin.privilegemore.BaseActivity.isTextNoEmpty
import com.renralin.privilegemore.BaseActivity.sentErrorToSlack
import com.renralin.privilegemore.BaseActivity.sharePreCustomer
import com.renralin.privilegemore.BaseActivity.sharePreTransact
import com.renralin.privilegemore.BaseActivity.showDialogAlert
import com.renralin.privilegemore.BaseActivity.showDialogOnDismiss
import com.renralin.privilegemore.Utils.API
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.DialogError
import com.renralin.privilegemore.Utils.DialogProgressBar
import com.renralin.privilegemore.Utils.GetDataApiCustomer
import com.renralin.privilegemore.Utils.Model.postLogin
import com.renralin.privilegemore.Utils.Model.postOTP
import com.renralin.privilegemore.Utils.listener.OnDialogDismissListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.GsonBuilder
import com.koushikdutta.ion.Ion
import kotlin.system.exitProcess

/**
 * The activity is its own View.OnClickListener, so onClick tells the two clickable views apart by
 * reference against the fields set in bindView.
 */
class LoginCustomer : BaseCustomer(), View.OnClickListener {
    /**
     * Request code sent with every READ_PHONE_STATE request here; onRequestPermissionsResult
     * ignores results that carry any other code.
     */
    val REQUEST_PERMISSION_READ_PHONE_STATE = 2900
    /**
     * These three views are set only by bindView on the manual path and stay null on the
     * auto-login path, so onClick and postOTP depend on bindView having run first.
     */
    private var bntOtp: Button? = null
    private var edtNumberPhone: EditText? = null
    private var login: LinearLayout? = null
    /**
     * Both are assigned in onCreate before any other method reads them; editor is one shared
     * Editor, so the writes in postLogin and the clear in showDialogAlertAutoLogin go through the
     * same instance.
     */
    private var sharedPreferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null


    /**
     * No content view is set here; getUUID picks the layout once the device id is known, so
     * nothing is shown until the permission step is settled.
     */
    @SuppressLint("CommitPrefEdits", "NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarFullScreen(this, false)
        sharedPreferences = this.getSharedPreferences("toyota_customer_prefs", 0)
        editor = sharedPreferences!!.edit()
        requestAppPermissionCall()
    }

    /**
     * When the permission is already granted it goes straight to getUUID; otherwise the system
     * dialog is shown and the flow resumes in onRequestPermissionsResult. Both rationale branches
     * make the same request.
     */
    private fun requestAppPermissionCall() {
        val permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), REQUEST_PERMISSION_READ_PHONE_STATE)
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), REQUEST_PERMISSION_READ_PHONE_STATE)
            }
        } else {
            //เชคสถานะ มือถือผ่านการ อนุญาติการใช้งานข้อมูลเเล้ว
            getUUID()
        }
    }

    /**
     * Configs.IMEI is sent as device_number by both postOTP and postLogin, so this must run before
     * either request. On SDK 29 or higher the ANDROID_ID branch runs; on SDK 28 (P) or lower,
     * TelephonyManager.deviceId is read, which needs the permission requested above.
     */
    @SuppressLint("HardwareIds", "MissingPermission")
    private fun getUUID() {
        val deviceId: String?// ดึง ไอดีเครื่อง เนื่องจาก android 10 ดึง IMEI ไม่ได้ จึง ต้อง ดึงเเบบ android id เอาเเทน
        deviceId = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        } else {
            val mTelephony: TelephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            mTelephony.deviceId
        }
        Configs.IMEI = deviceId
        if (isLogin()) {
            setContentView(R.layout.activity_splash_screen)
            // Auto-login needs the FCM token. When none is held yet, it is fetched first.
            if (!isTextEmpty(Configs.FCM_TOKEN)) {
                postLogin()
            } else {
                Configs.FCM_TOKEN = FirebaseInstanceId.getInstance().token
                // FirebaseInstanceId.getToken() can return null before a token has been generated;
                // in that case no request is made and the splash layout stays up with nothing more
                // started from this class.
                if (!isTextEmpty(Configs.FCM_TOKEN)) postLogin()
            }
        } else {
            // The login layout must be set before bindView, because its findViewById calls look up
            // views in this layout.
            setContentView(R.layout.activity_login_customer)
            bindView()
        }
    }


    private fun bindView() {
        login = findViewById<View>(R.id.btnLoginSales) as LinearLayout
        bntOtp = findViewById<View>(R.id.bnt_otp) as Button
        edtNumberPhone = findViewById<View>(R.id.edti_number_phone) as EditText

        setView()
    }

    @SuppressLint("SetTextI18n")
    private fun setView() {
        login!!.setOnClickListener(this)
        bntOtp!!.setOnClickListener(this)
        // The version label prefix depends on the build type, compared ignoring case: with version
        // 1.2, a debug build shows "(Debug)V1.2", demotest shows "(Demo)V1.2" and any other type
        // shows "V1.2".
        if (BuildConfig.BUILD_TYPE.equals("demotest", ignoreCase = true)) {
            val tvVersionApp = findViewById<View>(R.id.tvVersionApp) as TextView
            tvVersionApp.text = "(Demo)V" + getVersionApp()
        } else if (BuildConfig.BUILD_TYPE.equals("debug", ignoreCase = true)) {
            val tvVersionApp = findViewById<View>(R.id.tvVersionApp) as TextView
            tvVersionApp.text = "(Debug)V" + getVersionApp()
        } else {
            val tvVersionApp = findViewById<View>(R.id.tvVersionApp) as TextView
            tvVersionApp.text = "V" + getVersionApp()
        }
    }

    override fun onClick(v: View) {
        // The login row opens LoginActivity with a fade transition instead of the OTP flow.
        if (v === login) {
            openActivityLoginSales(LoginActivity::class.java)
            overridePendingTransition(R.anim.fade_in_real, R.anim.fade_out_real)
        } else if (v === bntOtp) {
            // Empty input and input that fails isNumber get different field errors; only input
            // that passes both checks reaches postOTP.
            if (edtNumberPhone!!.text.toString() == "") {
                edtNumberPhone!!.error = getString(R.string.hint_number)
            } else {
                if (isNumber(edtNumberPhone!!.text.toString())) {
                    postOTP()
                } else {
                    edtNumberPhone!!.error = getString(R.string.number_no_digit)
                }
            }
        }
    }

    private fun postOTP() {
        // The progress dialog is shown only while the activity is not finishing, but the callback
        // dismisses it on every outcome.
        val dialogRead = DialogProgressBar(this)
        if (!this.isFinishing)
            dialogRead.show()
        val postData = Ion.with(applicationContext)
                .load(API.URL + API.RequestOTP)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("device_number", Configs.IMEI)
                .setMultipartParameter("device_model", isDeviceModel())
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("os_version", getVersionOS())
                .setMultipartParameter("phone_number", edtNumberPhone!!.text.toString())
        // There are three outcomes: a non-empty JSON body is parsed with Gson; an empty body with
        // no exception sends the same request again; anything else, such as a non-JSON body or a
        // failed request, shows the no-connection alert and reports the raw result.
        postData.asString()
                .setCallback { e, result ->
                    dialogRead.dismiss()
                    isLog(API.RequestOTP, "->>$result")
                    if (isTextNoEmpty(result) && isJsonType(result)) {
                        val gson = GsonBuilder()
                                .serializeNulls()
                                .create()

                        val map = gson.fromJson(result, postOTP::class.java)
                        // The !! assertions require the parsed body to carry result, and message
                        // when the status is not Configs.Success; otherwise the callback throws.
                        val status = map.result!!
                        if (status == Configs.Success) {
                            val bundle = Bundle()
                            // The phone number is read from the field again when the response
                            // arrives and is passed to OTPActivity under the key "numberphone".
                            bundle.putString("numberphone", edtNumberPhone!!.text.toString())
                            openActivityWithBundle(OTPActivity::class.java, bundle)
                        } else {

                            DialogError(this, map.message!!)

                        }
                    } else if (!isTextNoEmpty(result) && e == null) {
                        postOTP() // ทวนการ เรียกข้อมูลใหม่ อัตโนมัติ
                    } else {
                        showDialogAlert(this, getString(R.string.alert_no_connect_server))
                        sentErrorToSlack(API.RequestOTP, result)
                    }
                }
    }


    private fun postLogin() {
        // The user id and access token come from preferences, defaulting to empty strings when
        // missing; the phone comes from dataProfile, and latitude and longitude are always sent as
        // "0".
        val postData = Ion.with(applicationContext)
                .load(API.URL + API.LoginPhone)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("device_number", Configs.IMEI)
                .setMultipartParameter("token_notification", Configs.FCM_TOKEN)
                .setMultipartParameter("phone_number", dataProfile().phone)
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("device_model", isDeviceModel())
                .setMultipartParameter("os_version", getVersionOS())
                .setMultipartParameter("user_id", sharedPreferences!!.getString(Configs.USERID, ""))
                .setMultipartParameter("token_access", sharedPreferences!!.getString(Configs.TOKENACCESS, ""))
                .setMultipartParameter("latitude", "0")
                .setMultipartParameter("longitude", "0")

        postData.asString()
                .setCallback { e, result ->
                    isLog(API.LoginPhone, "->>$result")
                    if (isTextNoEmpty(result) && isJsonType(result)) {
                        val gson = GsonBuilder()
                                .serializeNulls()
                                .create()

                        val map = gson.fromJson(result, postLogin::class.java)
                        val status = map.result!!
                        if (status == Configs.Success) {

                            // Only the first element of data is read. The raw JSON is stored under
                            // "login", and the phone number is copied from sharePreCustomer rather
                            // than from the response.
                            editor!!.putString("login", result)
                            editor!!.putBoolean(Configs.ISLOGIN, true)
                            editor!!.putString(Configs.IMAGE_PROFILE, map.data!![0].imageProfile)
                            editor!!.putString(Configs.USERID, map.data!![0].customerId)
                            editor!!.putString(Configs.USERNAME, map.data!![0].firstName)
                            editor!!.putString(Configs.PHONENUMBER, sharePreCustomer.getString(Configs.PHONENUMBER, ""))
                            editor!!.putString(Configs.TOKENACCESS, map.data!![0].tokenAccess)
                            editor!!.putString(Configs.DEVICE_MODEL, isDeviceModel())
                            val type = map.data!![0].userType

                            // This is an exact, case-sensitive match: userType "kol" sets both KOL
                            // flags to true, and any other value, including "KOL" or null, sets
                            // both to false.
                            val isKOL = type == "kol"
                            editor!!.putBoolean(Configs.ISHaveKOL, isKOL)
                            editor!!.putBoolean(Configs.ISHomeSelectKOL, isKOL)
                            // commit writes synchronously, so the new session is stored before the
                            // transaction preferences are cleared and GetDataApiCustomer starts
                            // loading.
                            editor!!.commit()
                            //refreshPreTransact
                            sharePreTransact.edit().clear().apply()

                            GetDataApiCustomer.getLoadMainApi(this, DialogProgressBar(this))
                        } else {
                            // A rejected auto-login ends in a dialog whose only visible button
                            // wipes the stored session.
                            showDialogAlertAutoLogin(this, map.message!!)
                        }
                    } else if (!isTextNoEmpty(result) && e == null) {
                        postLogin() // ทวนการ เรียกข้อมูลใหม่ อัตโนมัติ
                    } else {
                        showDialogAlert(this, getString(R.string.alert_no_connect_server))
                        sentErrorToSlack(API.LoginPhone, result)
                    }
                }
    }


    /**
     * A touch outside the dialog does not close it. Submit clears every key in the preferences
     * behind editor, commits, and reopens LoginCustomer through openActivityFinish, so the restart
     * begins without the stored session.
     */
    private fun showDialogAlertAutoLogin(context: Context, message: String) {

        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirm)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        val tvHead = dialog.findViewById<TextView>(R.id.tv_head)
        val tvMessage = dialog.findViewById<TextView>(R.id.tv_message)
        val btnSubmit = dialog.findViewById<Button>(R.id.btn_submit)
        val btnCancle = dialog.findViewById<Button>(R.id.btn_cancle)
        // The shared confirm layout has two buttons; cancel is hidden here, leaving submit as the
        // only button.
        btnCancle.visibility = View.GONE

        tvHead.setText(R.string.alert_head)
        tvMessage.text = message
        btnSubmit.setOnClickListener {
            dialog.dismiss()
            editor!!.clear()
            editor!!.commit()
            openActivityFinish(LoginCustomer::class.java)
        }
        dialog.show()

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSION_READ_PHONE_STATE) {
            // Empty grantResults, which occur when the request is interrupted, count as a refusal.
            val readPhoneStateAccepted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            if (readPhoneStateAccepted) {
                getUUID()
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                // The refusal still allows a rationale, meaning "don't ask again" was not chosen,
                // so the request is made again at once.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), REQUEST_PERMISSION_READ_PHONE_STATE)
            } else {
                // Refused for good: the system would refuse again at once, so the user is told
                // first and asked again after tapping OK, as the splash screen does.
                showDialogOnDismiss(this, R.string.alert_head, R.string.request_permission, OnDialogDismissListener { requestAppPermissionCall() })
            }
        }
    }

    override fun onBackPressed() {
        // finishAffinity closes this task's activities and exitProcess(0) then ends the process,
        // so pressing back here never returns to an earlier screen.
        finishAffinity()
        exitProcess(0)
    }


}
