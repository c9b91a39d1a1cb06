/*
 * Fragment where a six-character code is typed and checked against the server. It first shows the
 * name, number and dealer stored in sharePreSales. On submit it checks the code length, asks the
 * fused location provider for the last known location, and posts the code after a one-second
 * delay. The post carries account, device and location fields and goes to the CHECKOTP endpoint. A
 * reply with result Success and code "100" opens DetailBookingActivity through the host
 * HomeBookingActivity. Otherwise an alert is shown, and a reply that is empty or not JSON is also
 * sent to a webhook. isLat and isLong are shared by the location callback and the request.
 */
package com.renralin.toyotabooking.HomeBooking

import android.annotation.SuppressLint
import android.app.Dialog
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.renralin.toyotabooking.BookingBaseActivity
import com.renralin.toyotabooking.HomeBooking.Model.CMCheckOTP
import com.renralin.toyotabooking.R
import com.renralin.toyotabooking.TransBooking.DetailBookingActivity
import com.renralin.toyotabooking.Utils.Configs
import com.renralin.toyotabooking.Utils.HttpRequestCode
import com.renralin.toyotabooking.Utils.SentErrorToWebHook
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.GsonBuilder
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion

class HomeCheckOtpFragment : Fragment(), View.OnClickListener {

    /**
     * Assigned in onCreateView. Reading it before then throws.
     */
    private lateinit var v: View
    private lateinit var btnSubmit : Button
    private var edtCode : EditText? = null
    /**
     * Shown on a valid submit and dismissed in the request callback, whatever the outcome.
     */
    lateinit var loadDialog: Dialog

    /**
     * Both start as "0" and are overwritten only by the location callback. The request sends
     * whatever they hold when it is built.
     */
    private var isLat = "0"
    private var isLong = "0"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        v = inflater.inflate(R.layout.fragment_home_check_otp, container, false)
        loadDialog = BookingBaseActivity.LoadingDialog(activity)

        v.findViewById<TextView>(R.id.tvSalesName).text = BookingBaseActivity.sharePreSales.getString(Configs.SALES_NAME, "")
        v.findViewById<TextView>(R.id.tvSalesID).text = BookingBaseActivity.sharePreSales.getString("user_sa_number", "")
        v.findViewById<TextView>(R.id.tvSalesDealer).text = BookingBaseActivity.sharePreSales.getString(Configs.SALES_DEALER, "")

        // The filters run in order: letters are upper-cased, then any input beyond six characters
        // is refused.
        v.findViewById<EditText>(R.id.edtCode).filters = arrayOf<InputFilter>(InputFilter.AllCaps(), InputFilter.LengthFilter(6))
        v.findViewById<EditText>(R.id.edtCode).requestFocus()
        BookingBaseActivity.showKeyboard(activity)

        edtCode = v.findViewById(R.id.edtCode)
        btnSubmit = v.findViewById(R.id.btnSubmit)
        btnSubmit.setOnClickListener(this)

        return v
    }

    // เมธิอด Click ที่เรียกใช้งานใส่ View ที่จะให้ click
    override fun onClick(v: View) {
        // The fragment itself is the click listener, so the sender is compared with the stored
        // button.
        if(v == btnSubmit) {
            val edtOTP = edtCode?.text.toString()
            // Only exactly six characters pass. For example, "AB12C" (five characters) sets the
            // error. If edtCode were null, toString() of the null text gives "null", which is four
            // characters and also fails.
            if(edtOTP.isNotEmpty() && edtOTP.length == 6) {
                loadDialog.show()
                getLastLocation()
                // The delay gives the location lookup time to update isLat and isLong. If it has
                // not finished, the earlier values are sent, which are "0" on the first submit.
                // Handler() posts to the looper of the current thread.
                Handler().postDelayed({
                    checkCode(edtOTP)
                }, 1000)
            }else {
                edtCode?.error = getString(R.string.input_otp_6_digit)
            }
        }

    }

    // เมธอดสำหรับ Check OTP
    private fun checkCode(code: String) {
        // The fields are sent as a multipart form. Any preference that is missing is sent as an
        // empty string.
        Ion.with(this)
                .load(HttpRequestCode.URL_BOOKING + HttpRequestCode.CHECKOTP)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id", BookingBaseActivity.sharePreSales.getString(Configs.USERID, ""))
                .setMultipartParameter("user_number", BookingBaseActivity.sharePreSales.getString(Configs.USERNAME, ""))
                .setMultipartParameter("token_access", BookingBaseActivity.sharePreSales.getString(Configs.TOKENACCESS, ""))
                .setMultipartParameter("device_number", BookingBaseActivity.sharePreSales.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("device_model", BookingBaseActivity.sharePreSales.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("os_version", BookingBaseActivity.getVersionOS())
                .setMultipartParameter("latitude", isLat)
                .setMultipartParameter("longitude", isLong)
                .setMultipartParameter("otp", code)
                .setMultipartParameter("series_id", BookingBaseActivity.sharePreSales.getString("series_id", ""))
                .asString().setCallback(object : FutureCallback<String> {
                    // Runs on success and on failure alike. e is not read, so a failed request
                    // reaches the else branch through an empty or non-JSON s.
                    override fun onCompleted(e: Exception?, s: String?) {
                        BookingBaseActivity.isLog(HttpRequestCode.CHECKOTP, "->>" + s)
                        loadDialog.dismiss()
                        // Gson parses s only after it is non-empty and looks like JSON.
                        if(BookingBaseActivity.isTextNoEmpty(s) && BookingBaseActivity.isJsonType(s)) {
                            val gson = GsonBuilder().serializeNulls().create()
                            val otp = gson.fromJson(s, CMCheckOTP::class.java)
                            // Both conditions are needed. For example, result Success with code
                            // "200" shows otp.message instead.
                            if(otp.result == Configs.Success && otp.code == "100") {
                                // ส่งค่าไปเปิดหน้า Booking Detail
                                val bundle = Bundle()
                                // The bundle carries the source tag, the entered code and the two
                                // phone numbers from otp.data.
                                bundle.putString("isFrom", "CheckOtp")
                                bundle.putString("isOTP", code)
                                bundle.putString("isCusPhone", otp.data.customer_phone)
                                bundle.putString("isSalesPhone", otp.data.history_phone)
                                (activity as HomeBookingActivity).openActivityWithBundle(DetailBookingActivity::class.java, bundle)
                            }else {
                                BookingBaseActivity.showDialogAlert(activity, otp.message)
                            }
                        }else {
                            BookingBaseActivity.showDialogAlert(activity, getString(R.string.alert_connect_retry))
                            // Guarded so that an error while reporting does not escape the
                            // callback. The alert has already been shown by then.
                            try {
                                SentErrorToWebHook.sentErrorToSlack(activity, HttpRequestCode.CHECKOTP, s)
                            }catch (e1: java.lang.Exception) {
                                e1.printStackTrace()
                            }
                        }
                    }
                })
    }

    @SuppressLint("MissingPermission")
    private fun getLastLocation(){
        // activity!! throws if the fragment is no longer attached.
        val mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity!!)
        mFusedLocationProviderClient.lastLocation.addOnSuccessListener(object : OnSuccessListener<Location> {
            override fun onSuccess(location: Location?) {
                // A null location makes these the string "null", not "0", because toString() on a
                // null Double? gives "null".
                isLat = location?.latitude.toString()
                isLong = location?.longitude.toString()
            }
        })
    }

    override fun onStop() {
        super.onStop()
        // Matches the showKeyboard call in onCreateView, so the keyboard does not stay open after
        // this screen stops.
        BookingBaseActivity.hideKeyboard(activity)
    }

}
