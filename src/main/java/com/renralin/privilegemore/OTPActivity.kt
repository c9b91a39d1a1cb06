/*
 * Runs the phone-number OTP login screen: four single-digit boxes collect the code, either typed
 * or filled from an SMS relayed through a local broadcast, and a 90-second countdown gates the
 * resend button. Submitting joins the boxes into OTP, starts a last-location lookup, and a second
 * later posts the login with that code and whatever position has arrived by then. A successful
 * login is saved in the toyota_customer_prefs preferences and handed to GetDataApiCustomer to load
 * the main data. A force-logout reply offers to end the other session and then retries the login.
 * OTP and the isLat/isLong pair are shared state: input and location callbacks write them, and the
 * network calls read them.
 */
package com.renralin.privilegemore

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity.getVersionOS
import com.renralin.privilegemore.BaseActivity.isJsonType
import com.renralin.privilegemore.BaseActivity.isLog
import com.renralin.privilegemore.BaseActivity.isTextNoEmpty
import com.renralin.privilegemore.BaseActivity.sharePreDefault
import com.renralin.privilegemore.BaseActivity.sharePreTransact
import com.renralin.privilegemore.BaseActivity.showDialogAlert
import com.renralin.privilegemore.Utils.API
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.DialogError
import com.renralin.privilegemore.Utils.DialogProgressBar
import com.renralin.privilegemore.Utils.GetDataApiCustomer
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.Model.Command
import com.renralin.privilegemore.Utils.Model.postLogin
import com.renralin.privilegemore.Utils.Model.postOTP
import com.google.android.gms.location.LocationServices
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.GsonBuilder
import com.koushikdutta.ion.Ion

/**
 * Acts as the click listener for both the next button and the resend row, and onClick tells them
 * apart.
 */
class OTPActivity : BaseCustomer(), View.OnClickListener {
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor
    private lateinit var loading: DialogProgressBar
    /**
     * Request code passed with the SMS permission request.
     */
    var REQUEST_ID_MULTIPLE_PERMISSIONS = 1
    /**
     * Code built from the boxes or from an SMS. It stays null until first set, and postLogin
     * asserts it is non-null.
     */
    private var OTP: String? = null
    /**
     * Seconds shown in the countdown label. startTimer resets it to defaultTime and each tick
     * lowers it by one.
     */
    private var countTime = 0
    private lateinit var bntNext: Button
    private lateinit var editOTP1: EditText
    private lateinit var editOTP2: EditText
    private lateinit var editOTP3: EditText
    private lateinit var editOTP4: EditText
    private lateinit var tvNumber: EditText
    private lateinit var imeNumber: ImageView
    /**
     * Position as text, sent with login and force logout. Both stay "0" until the location
     * callback writes them.
     */
    private var isLat: String = "0"
    private var isLong: String = "0"
    private var defaultTime: Int = 90
    /**
     * Resend is honoured only while this is true. Every tick sets it false, and the end of the
     * countdown sets it true.
     */
    private var enabledRetryOTP: Boolean? = false
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        // The single editor is shared by postLogin, which writes the session, and
        // showDialogCancel, which clears it.
        sharedPreferences = getSharedPreferences("toyota_customer_prefs", Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
        // bindView has to run before setView, because setView and its listeners use the lateinit
        // views.
        bindView()
        setView()
        startTimer()
        checkAndRequestPermissions()
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, IntentFilter("otp"))
    }

    // MySMSBroadCastReceiver relays each incoming SMS body here, and its digits fill the boxes.
    private val smsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The intent and its "message" extra are asserted non-null here and again in setOTP,
            // so an "otp" broadcast without that extra throws.
            setOTP(intent!!.getStringExtra("message"))
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver)
        // Cancelling stops further ticks from writing to the views after the activity is gone.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    private fun startTimer() {
        countTime = defaultTime
        val btnRestOTP = findViewById<LinearLayout>(R.id.btnReSentOTP)
        btnRestOTP.setAlpha(0.5f)
        // Cancels any earlier countdown first, so a resend never leaves two timers lowering
        // countTime.
        countDownTimer?.cancel()
        // Runs for 90 seconds in one-second ticks. With countTime at 90, the first tick shows 89,
        // the next 88, and so on.
        countDownTimer = object : CountDownTimer(90 * 1000.toLong(), 1 * 1000.toLong()) {
            override fun onTick(millisUntilFinished: Long) {
                enabledRetryOTP = false
                countTime--

                findViewById<TextView>(R.id.tv_count_sent).setText("หากไม่ได้รับภายใน " + countTime + " วินาที")
            }

            // Re-enables resend, restores the full-length label and brings the resend row back to
            // full opacity.
            override fun onFinish() {
                enabledRetryOTP = true
                findViewById<TextView>(R.id.tv_count_sent).setText("หากไม่ได้รับภายใน " + defaultTime + " วินาที")
                btnRestOTP.setAlpha(1f)
            }
        }.start()
    }

    private fun bindView() {
        tvNumber = findViewById(R.id.tv_number)
        editOTP1 = findViewById(R.id.edit_otp_1)
        editOTP2 = findViewById(R.id.edit_otp_2)
        editOTP3 = findViewById(R.id.edit_otp_3)
        editOTP4 = findViewById(R.id.edit_otp_4)
        bntNext = findViewById(R.id.bnt_next)
        imeNumber = findViewById(R.id.ime_number)
    }

    @SuppressLint("NewApi")
    private fun setView() {
        this.bntNext.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnReSentOTP).setOnClickListener(this)

        loading = DialogProgressBar(this)
        // The extras are required, and the phone number is read from the nested "data" bundle
        // under "numberphone".
        val bundle = intent.extras!!
        val bundleExtra: Bundle? = bundle.getBundle("data")
        if (bundleExtra != null) {
            tvNumber.setText(bundleExtra["numberphone"].toString())
        }

        tvNumber.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                isNumber(s.toString())
            }

        })
        // Each box shows otp05 when empty and otp04 when filled. The first box has nowhere to go
        // back to, so it only moves focus forward.
        editOTP1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val otp1 = s.toString()
                if (isTextEmpty(otp1)) {
                    editOTP1.setBackgroundResource(R.drawable.otp05)
                } else {
                    editOTP1.setBackgroundResource(R.drawable.otp04)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (count != 0) {
                    editOTP2.setFocusableInTouchMode(true)
                    editOTP2.requestFocus()
                }
            }

        })
        editOTP2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val otp2 = s.toString()
                if (isTextEmpty(otp2)) {
                    editOTP2.setBackgroundResource(R.drawable.otp05)

                } else {
                    editOTP2.setBackgroundResource(R.drawable.otp04)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // count is the number of characters just inserted. Zero means a deletion, so focus
            // goes back a box; anything else moves it forward. For example, typing "7" here gives
            // count 1 and focuses box three.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (count == 0) {
                    editOTP1.setFocusableInTouchMode(true)
                    editOTP1.requestFocus()
                } else {
                    editOTP3.setFocusableInTouchMode(true)
                    editOTP3.requestFocus()
                }
            }

        })
        editOTP3.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val otp3 = s.toString()
                if (isTextEmpty(otp3)) {
                    editOTP3.setBackgroundResource(R.drawable.otp05)
                } else {
                    editOTP3.setBackgroundResource(R.drawable.otp04)

                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (count == 0) {
                    editOTP2.setFocusableInTouchMode(true)
                    editOTP2.requestFocus()
                } else {
                    editOTP4.setFocusableInTouchMode(true)
                    editOTP4.requestFocus()
                }
            }
        })
        editOTP4.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val otp4 = s.toString()
                if (isTextEmpty(otp4)) {
                    editOTP4.setBackgroundResource(R.drawable.otp05)
                } else {
                    editOTP4.setBackgroundResource(R.drawable.otp04)
                    // The code is joined only once the last box fills. For example, "1", "2", "3"
                    // and "4" give "1234", and a length of 4 only hides the keyboard; it does not
                    // submit.
                    OTP = editOTP1.text.toString()
                    OTP += editOTP2.text.toString()
                    OTP += editOTP3.text.toString()
                    OTP += editOTP4.text.toString()
                    if (OTP!!.length == 4) {
                        hideKeyboard()
                    }

                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (count == 0) {
                    editOTP3.setFocusableInTouchMode(true)
                    editOTP3.requestFocus()

                }
            }

        })
    }

    private fun checkDigitOTP(isAlert: Boolean) {
        OTP = editOTP1.text.toString()
        OTP += editOTP2.text.toString()
        OTP += editOTP3.text.toString()
        OTP += editOTP4.text.toString()
        val lengthpin = OTP?.length
        // True only when the joined code has exactly 4 characters. For example, "1", "2", "" and
        // "4" join to "124" with length 3, which takes the alert branch.
        if ((OTP == null || lengthpin != 4).not()) {
            // With an FCM token, it shows progress, starts the location lookup and posts the login
            // one second later. Without a token, it shows an error and fetches the token so a
            // later tap can get through.
            if (!isTextEmpty(Configs.FCM_TOKEN)) {
                loading.show()
                getLastLocation()
                // give the location lookup a moment before logging in
                Handler().postDelayed({ postLogin() }, 1000)
            } else {
                DialogError(this, "เกิดข้อผิดพลาดกรุณาลองใหม่อีกครั้ง!!")
                val refreshedToken = FirebaseInstanceId.getInstance().token
                Configs.FCM_TOKEN = refreshedToken
            }
        } else {
            // Both callers shown pass true, so an incomplete code always raises this alert.
            if (isAlert) DialogError(this, "กรุณาใส่รหัส OTP ให้ครบ 4 หลัก!!")
        }
    }

    @SuppressLint("NewApi")
    override fun onClick(v: View) {
        when (v) {
            bntNext -> {
                checkDigitOTP(true)
            }
            // The clicked view is compared with the resend row looked up afresh, after the bntNext
            // branch is checked first.
            findViewById<LinearLayout>(R.id.btnReSentOTP) -> {
                // Taps during the countdown do nothing. Once the countdown ends, the boxes are
                // cleared before a new code is requested.
                if (enabledRetryOTP!!) {
                    clearOtp()
                    postOTP()
                }
            }
        }
    }

    /**
     * Asks the server to send a new code to the number in tvNumber. On success, the countdown
     * restarts.
     */
    private fun postOTP() {
        loading.show()
        Ion.with(applicationContext).load(API.URL + API.RequestOTP)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("device_number", Configs.IMEI)
                .setMultipartParameter("device_model", isDeviceModel())
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("os_version", getVersionOS())
                .setMultipartParameter("phone_number", tvNumber.text.toString())
                .asString()
                .setCallback { e, result ->

                    isLog(API.RequestOTP, "->>" + result)
                    loading.dismiss()
                    // Only a non-empty JSON body is parsed. Anything else shows the no-connection
                    // alert.
                    if (isTextNoEmpty(result) && isJsonType(result)) {

                        val obj =
                                GsonBuilder().serializeNulls().create().fromJson(result, postOTP::class.java)
                        if (obj.result!! == Configs.Success) {
                            startTimer()
                        } else {
                            DialogError(this, obj.message!!)
                        }
                    } else {
                        showDialogAlert(this, getString(R.string.alert_no_connect_server))
                    }
                }
    }

    @SuppressLint("MissingPermission")
    private fun getLastLocation() {
        // The lookup is asynchronous, and its result lands in isLat and isLong. If there is no
        // last fix, location is null, and the safe call turns both into the text "null".
        LocationServices.getFusedLocationProviderClient(this).lastLocation.addOnSuccessListener { location: Location? ->
            isLat = location?.latitude.toString()
            isLong = location?.longitude.toString()
        }
    }

    /**
     * Progress is shown here. On success it stays up and is passed to getLoadMainApi, while every
     * failure branch dismisses it.
     */
    private fun postLogin() {
        loading.show()
        Ion.with(applicationContext).load(API.URL + API.LoginPhone)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("device_number", Configs.IMEI)
                .setMultipartParameter("token_notification", Configs.FCM_TOKEN)
                .setMultipartParameter("phone_number", tvNumber.text.toString())
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("device_model", isDeviceModel())
                .setMultipartParameter("os_version", getVersionOS())
                .setMultipartParameter("latitude", this.isLat)
                .setMultipartParameter("longitude", this.isLong)
                .setMultipartParameter("otp", OTP!!)
                .asString()
                .setCallback { e, result ->
                    // the response carries the access token, so only its size is logged
                    isLog(API.LoginPhone, "->>" + (result?.length ?: 0))
                    if (isTextNoEmpty(result) && isJsonType(result)) {
                        val obj =
                                GsonBuilder().serializeNulls().create().fromJson(result, postLogin::class.java)
                        if (obj.result!! == Configs.Success) {
                            // Stores the whole response under "login" plus fields from the first
                            // data entry. A userType of "kol" sets both KOL flags to true.
                            editor.putString("login", result)
                            editor.putBoolean(Configs.ISLOGIN, true)
                            editor.putString(Configs.IMAGE_PROFILE, obj.data!![0].imageProfile)
                            editor.putString(Configs.USERID, obj.data!![0].customerId)
                            editor.putString(Configs.USERNAME, obj.data!![0].firstName)
                            editor.putString(Configs.PHONENUMBER, tvNumber.text.toString())
                            editor.putString(Configs.TOKENACCESS, obj.data!![0].tokenAccess)
                            editor.putString(Configs.DEVICE_MODEL, isDeviceModel())
                            editor.putString(Configs.DEVICE_NUMBER, Configs.IMEI)
                            editor.putBoolean(Configs.ISHaveKOL, obj.data!![0].userType == "kol")
                            editor.putBoolean(Configs.ISHomeSelectKOL, obj.data!![0].userType == "kol")
                            // commit writes synchronously, so the session is saved before the main
                            // data load starts.
                            editor.commit()

                            // Empties the two other preference stores so nothing from an earlier
                            // session carries into this one.
                            sharePreTransact.edit().clear().apply()
                            sharePreDefault.edit().clear().apply()
                            GetDataApiCustomer.getLoadMainApi(this, loading)


                        } else {
                            // The force-logout code opens a dialog that carries the token and
                            // access id from this response. Any other failure shows the server
                            // message.
                            if (obj.code!! == HttpRequestCode.WARNNIG_FORCELOGOUT) {
                                loading.dismiss()
                                showDialogForceLogout(obj.token_access!!, obj.access_id!!, obj.message!!)
                            } else {
                                loading.dismiss()
                                DialogError(this, obj.message!!)
                            }
                        }
                    } else {
                        loading.dismiss()
                        showDialogAlert(this, getString(R.string.alert_no_connect_server))

                    }
                }

    }

    private fun setOTP(otp: String?) {
        // Strips every non-digit, so "Code: 4821." becomes "4821". Splitting on "(?!^)" then gives
        // the single characters "4", "8", "2" and "1".
        val rawRegionCode = otp!!.replace("[^0-9]".toRegex(), "")
        // split the digits into single characters
        val arrOTP = rawRegionCode.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Only the first four digits are used. OTP is set at once, while the boxes are filled at
        // 1000, 1200, 1400 and 1600 ms. A message with fewer digits leaves the later boxes
        // untouched and OTP shorter than four.
        var i = 1
        for (w in arrOTP) {
            if (i == 1) {
                Handler().postDelayed({ editOTP1.setText(w) }, 1000)
                OTP = w
            } else if (i == 2) {
                Handler().postDelayed({ editOTP2.setText(w) }, 1200)
                OTP += w
            } else if (i == 3) {
                Handler().postDelayed({ editOTP3.setText(w) }, 1400)
                OTP += w
            } else if (i == 4) {
                Handler().postDelayed({ editOTP4.setText(w) }, 1600)
                OTP += w
            }
            i++
        }
    }

    /**
     * Setting empty text fires the watchers, which move focus back box by box. Focus is therefore
     * cleared on all four afterwards, and the keyboard is kept hidden.
     */
    private fun clearOtp() {
        editOTP1.setText("")
        editOTP2.setText("")
        editOTP3.setText("")
        editOTP4.setText("")
        editOTP1.clearFocus()
        editOTP2.clearFocus()
        editOTP3.clearFocus()
        editOTP4.clearFocus()
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Confirming ends the other session through forceLogout. Cancelling goes to onBackPressed,
     * which opens the cancel-registration dialog.
     */
    private fun showDialogForceLogout(token: String, accessID: String, message: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirm)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        val tvHead = dialog.findViewById<TextView>(R.id.tv_head)
        val tvMassage = dialog.findViewById<TextView>(R.id.tv_message)
        val btnSubmit = dialog.findViewById<Button>(R.id.btn_submit)
        val btnCancel = dialog.findViewById<Button>(R.id.btn_cancle)
        tvHead.setText(R.string.alert_head)
        tvMassage.text = message
        btnSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                forceLogout(token, accessID)
            }
        })
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                onBackPressed()
            }
        })
        dialog.show()
    }

    /**
     * This call sends Configs.DEVICE_NAME as the model, while the other calls send
     * isDeviceModel(). On success it re-runs postLogin with the same OTP and position.
     */
    private fun forceLogout(token: String, accessID: String) {
        Ion.with(this).load(API.URL + HttpRequestCode.FORCELOGOUT)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("phone_number", tvNumber.text.toString())
                .setMultipartParameter("device_number", Configs.IMEI)
                .setMultipartParameter("device_model", Configs.DEVICE_NAME)
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("os_version", getVersionOS())
                .setMultipartParameter("access_id", accessID)
                .setMultipartParameter("latitude", isLat)
                .setMultipartParameter("longitude", isLong)
                .setMultipartParameter("token_access", token)
                .asString()
                .setCallback { e, result ->
                    isLog(HttpRequestCode.FORCELOGOUT, "->>$result")
                    if (isTextNoEmpty(result) && isJsonType(result)) {
                        val obj = GsonBuilder().serializeNulls().create().fromJson(result, Command::class.java)
                        if (obj.result == Configs.Success) {
                            postLogin()
                        } else {
                            showDialogAlert(this, obj.message)
                        }
                    } else {
                        // An empty, null or non-JSON result tells the user the server could not be
                        // reached.
                        showDialogAlert(this, getString(R.string.alert_no_connect_server))
                    }
                }
    }

    /**
     * Collects whichever of RECEIVE_SMS, READ_SMS and SEND_SMS are not yet granted and requests
     * them in one call. It returns false when a request was made, and onCreate ignores the return
     * value.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val sendSMSPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS)
        val receiveRSMSPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS)
        val readSMSPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)

        val listPermissionsNeeded = ArrayList<String>()
        if (receiveRSMSPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS)
        }
        if (readSMSPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS)
        }
        if (sendSMSPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.SEND_SMS)
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)
            return false
        }
        return true
    }

    /**
     * Back never leaves directly. It always asks first whether to cancel registration.
     */
    override fun onBackPressed() {
        showDialogCancel("คุณต้องการยกเลิกลงทะเบียนใช่หรือไม่ ?")
    }

    private fun showDialogCancel(message: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirm)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        val tvHead = dialog.findViewById<TextView>(R.id.tv_head)
        val tvMassage = dialog.findViewById<TextView>(R.id.tv_message)
        val btnSubmit = dialog.findViewById<Button>(R.id.btn_submit)
        val btnCancel = dialog.findViewById<Button>(R.id.btn_cancle)
        tvHead.setText(R.string.alert_head)
        tvMassage.text = message
        btnSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                // Confirming clears every key in toyota_customer_prefs through the shared editor,
                // then opens LoginCustomer.
                editor.clear()
                editor.commit()
                openActivityBackFinish(LoginCustomer::class.java)
            }
        })
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

}
