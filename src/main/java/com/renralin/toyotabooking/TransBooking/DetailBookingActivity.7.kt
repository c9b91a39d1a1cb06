package com.renralin.toyotabooking.TransBooking

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import com.renralin.toyotabooking.BookingBaseActivity
import com.renralin.toyotabooking.HomeBooking.HomeBookingActivity
import com.renralin.toyotabooking.HomeBooking.Model.CMGetTransaction
import com.renralin.toyotabooking.R
import com.renralin.toyotabooking.TransBooking.Model.CMGetSeries
import com.renralin.toyotabooking.TransBooking.Model.CarSeries
import com.renralin.toyotabooking.Utils.Configs
import com.renralin.toyotabooking.Utils.HttpRequestCode
import com.renralin.toyotabooking.Utils.Model.Command
import com.renralin.toyotabooking.Utils.SentErrorToWebHook
import com.renralin.toyotabooking.Utils.attachfile.AttachFileAdapter
import com.renralin.toyotabooking.Utils.attachfile.AttachFileDeliverAdapter
import com.google.android.gms.location.LocationServices
import com.google.gson.GsonBuilder
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import org.json.JSONObject

/**
 * Handles attachment callbacks from both the regular and the delivery attachment adapters.
 */
class DetailBookingActivity : BookingBaseActivity(), AttachFileAdapter.OnAttachFileListener, AttachFileDeliverAdapter.OnAttachFileListener {

    /**
     * Holds the list from the last successful series response and stays null until one arrives.
     */
    private var carSeries: List<CarSeries>? = null

    lateinit var loadDialog: Dialog
    lateinit var loadingNotC: Dialog

    private var isStatusDraft = false
    private var isStatusSuccess = false
    private var isStatusNoEdit = false
    private var isStatusNew = false

    private var strNameCard: String? = null
    private var strIDCard: String? = null
    private var strCusPhone: String? = null
    private var strSalesPhone: String? = null
    private var strNumBooking: String? = null
    private var strDateBookingApi: String? = null
    private var strOTP: String? = null

    private var strIDCarSeries: String? = null
    private var strIDCarModel: String? = null
    private var strIDCarExColor: String? = null
    private var paymentType: String? = null

    private var isTransID: String? = null
    private var isTransCode: String? = null
    /**
     * Stored as text. Either value may be null or the literal "null" depending on whether a
     * location was returned.
     */
    private var isLat: String? = null
    private var isLong: String? = null

    @SuppressLint("MissingPermission")
    private fun getLastLocation() {
        val mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // Runs asynchronously and only on success. A null location still assigns, because
        // toString() on a null Double? yields the text "null" rather than leaving the field null.
        mFusedLocationClient.lastLocation.addOnSuccessListener { location ->
            isLat = location?.latitude.toString()
            isLong = location?.longitude.toString()
        }
    }

    /**
     * org.json drops a key when put() receives null, so any of these fields still unset is omitted
     * from the report rather than sent as null.
     */
    private fun setErrorTransToJson(isMethod: String, result: String) {
        val paramJson = JSONObject()
        paramJson.put("api_req", isMethod)
        paramJson.put("name_card", strNameCard)
        paramJson.put("id_card", strIDCard)
        paramJson.put("cus_phone", strCusPhone)
        paramJson.put("sales_phone", strSalesPhone)
        paramJson.put("trans_id", isTransID)
        paramJson.put("trans_code", isTransCode)
        paramJson.put("trans_otp", strOTP)
        paramJson.put("payment_type", paymentType)
        paramJson.put("booking_id", strNumBooking)
        paramJson.put("booking_date", strDateBookingApi)
        paramJson.put("car_series", strIDCarSeries)
        paramJson.put("car_model", strIDCarModel)
        paramJson.put("car_color", strIDCarExColor)
        SentErrorToWebHook.sentErrorToSlack(this,paramJson.toString(),result)
    }

    /**
     * true unlocks the car series, model, color and delivery choice and shows the confirm block.
     * false locks the customer, booking and car fields plus both payment choices, and swaps their
     * icons to the lock. Both branches hide the remove buttons and show all three attachment
     * images, so attachments cannot be removed in either mode.
     */
    private fun setSuccessEditView(get: Boolean) {
        if (get) {
            findViewById<ImageButton>(R.id.btn_remove1).visibility = View.GONE
            findViewById<ImageButton>(R.id.btn_remove2).visibility = View.GONE
            findViewById<ImageButton>(R.id.btn_remove3).visibility = View.GONE
            findViewById<ImageView>(R.id.image_attach1).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.image_attach2).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.image_attach3).visibility = View.VISIBLE

            // Cleared only in the editable branch. The locked branch leaves isStatusNoEdit as it
            // was.
            isStatusNoEdit = false
            findViewById<LinearLayout>(R.id.blockBottomConfirm).visibility = View.VISIBLE

            findViewById<EditText>(R.id.edtCarSerialP2).isEnabled = true
            findViewById<EditText>(R.id.edtCarModelP2).isEnabled = true
            findViewById<EditText>(R.id.edtCarExColorP2).isEnabled = true

            findViewById<RadioButton>(R.id.rbDeliverYes).isClickable = true

            findViewById<ImageView>(R.id.iconCarSerialP2).setImageResource(R.drawable.ic_list_arrow)
            findViewById<ImageView>(R.id.iconCarModelP2).setImageResource(R.drawable.ic_list_arrow)
            findViewById<ImageView>(R.id.iconCarExColorP2).setImageResource(R.drawable.ic_list_arrow)

        } else {
            findViewById<ImageButton>(R.id.btn_remove1).visibility = View.GONE
            findViewById<ImageButton>(R.id.btn_remove2).visibility = View.GONE
            findViewById<ImageButton>(R.id.btn_remove3).visibility = View.GONE
            findViewById<ImageView>(R.id.image_attach1).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.image_attach2).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.image_attach3).visibility = View.VISIBLE

            findViewById<EditText>(R.id.edtNameCard).isEnabled = false
            findViewById<EditText>(R.id.edtIDCard).isEnabled = false
            findViewById<EditText>(R.id.edtNumBooking).isEnabled = false
            findViewById<EditText>(R.id.edtDateBooking).isEnabled = false
            findViewById<EditText>(R.id.edtSalesPhone).isEnabled = false

            findViewById<EditText>(R.id.edtCarSerialP2).isEnabled = false
            findViewById<EditText>(R.id.edtCarModelP2).isEnabled = false
            findViewById<EditText>(R.id.edtCarExColorP2).isEnabled = false

            findViewById<RadioButton>(R.id.rbDeliverYes).isClickable = false

            findViewById<ImageView>(R.id.iconNameCard).setImageResource(R.drawable.ic_lock_gray)
            findViewById<ImageView>(R.id.iconIDCard).setImageResource(R.drawable.ic_lock_gray)
            findViewById<ImageView>(R.id.iconNumBooking).setImageResource(R.drawable.ic_lock_gray)
            findViewById<ImageView>(R.id.iconDateBooking).setImageResource(R.drawable.ic_lock_gray)
            findViewById<ImageView>(R.id.iconSalesPhone).setImageResource(R.drawable.ic_lock_gray)
            findViewById<ImageView>(R.id.iconCarSerialP2).setImageResource(R.drawable.ic_lock_gray)
            findViewById<ImageView>(R.id.iconCarModelP2).setImageResource(R.drawable.ic_lock_gray)
            findViewById<ImageView>(R.id.iconCarExColorP2).setImageResource(R.drawable.ic_lock_gray)

            findViewById<RadioButton>(R.id.rbPaymentCash).isClickable = false
            findViewById<RadioButton>(R.id.rbInstallment).isClickable = false
        }
    }

    /**
     * Draft or success status always wins over new, so a record flagged both ways is updated, not
     * created. If none of the three flags is set, nothing is sent.
     */
    private fun sentCreateUpdateTrans(){
        if (isStatusDraft || isStatusSuccess) {
            // update
            setCreateUpdateTrans(false)
        } else if (isStatusNew) {
            // create
            setCreateUpdateTrans(true)
        }
    }

    /**
     * Waits a fixed 1000 ms for the location listener instead of awaiting it. If the fix has not
     * arrived by then, isLat and isLong keep whatever they held before, which may be null or an
     * earlier reading. Handler() binds to the calling thread's looper, so the create or update
     * call runs on that same thread.
     */
    private fun setCreateUpdateTrans(isNewCreate:Boolean) {

            val handler = Handler()
            loadingNotC.show()
            getLastLocation()

            // give the location request a moment before sending
            handler.postDelayed({
                if (isNewCreate) {
                    createTransactionBooking()
                } else {
                    updateTransactionBooking()
                }
            }, 1000)
        }

    private fun getSeriesCarAPI() {
        loadingNotC.show()
        // Every request carries the same session fields from sharePreSales, each defaulting to an
        // empty string when missing. series_id here comes from preferences, not from
        // strIDCarSeries.
        val svc = Ion.with(this).load(HttpRequestCode.URL_BOOKING+ HttpRequestCode.GETSERIES)
        svc.setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES
        ).setMultipartParameter("os_version", getVersionOS()
        ).setMultipartParameter("device_type", "android"
        ).setMultipartParameter("user_id", sharePreSales.getString(Configs.USERID, "")
        ).setMultipartParameter("user_number", sharePreSales.getString(Configs.USERNAME, "")
        ).setMultipartParameter("token_access",sharePreSales.getString(Configs.TOKENACCESS, "")
        ).setMultipartParameter("device_number", sharePreSales.getString(Configs.DEVICE_NUMBER, "")
        ).setMultipartParameter("device_model", sharePreSales.getString(Configs.DEVICE_MODEL, "")
        ).setMultipartParameter("phone_number", sharePreSales.getString(Configs.PHONENUMBER, "")
        ).setMultipartParameter("series_id", sharePreSales.getString("series_id", "")
        ).asString().setCallback(object : FutureCallback<String?> {
            // An empty or null response sends the same request again right away. A non-empty body
            // that is not JSON shows the retry alert instead.
            override fun onCompleted(e: Exception?, json: String?) {
                isLog(HttpRequestCode.GETSERIES, "->>$json")
                loadingNotC.dismiss()

                if (isTextNoEmpty(json) && isJsonType(json)) {
                    // serializeNulls only affects output, so it does not change how the response
                    // is parsed here.
                    val gson = GsonBuilder().serializeNulls().create()
                    val carSeries = gson.fromJson(json, CMGetSeries::class.java)
                    if (carSeries.result == Configs.Success) {
                        val list = carSeries.data
                        // The series field is enabled only after the list is stored, so it is
                        // never selectable while carSeries is still null.
                        this@DetailBookingActivity.carSeries = list

                        findViewById<EditText>(R.id.edtCarSerialP2).isEnabled = true

                    } else {
                        showDialogAlert(this@DetailBookingActivity, carSeries.message)
                    }

                } else if (!isTextNoEmpty(json)) {
                    getSeriesCarAPI()

                } else showDialogAlert(this@DetailBookingActivity, getString(R.string.alert_connect_retry))

            }
        })
    }

    private fun getTransactionData(transID:String){
        loadingNotC.show()
        try {
            Ion.with(this@DetailBookingActivity).load(HttpRequestCode.URL_BOOKING+ HttpRequestCode.GETTRANSACTION)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES
                ).setMultipartParameter("user_id", sharePreSales.getString(Configs.USERID, "")
                ).setMultipartParameter("user_number", sharePreSales.getString(Configs.USERNAME, "")
                ).setMultipartParameter("token_access", sharePreSales.getString(Configs.TOKENACCESS, "")
                ).setMultipartParameter("device_model", sharePreSales.getString(Configs.DEVICE_MODEL, "")
                ).setMultipartParameter("device_number", sharePreSales.getString(Configs.DEVICE_NUMBER, "")
                ).setMultipartParameter("os_version", getVersionOS()
                ).setMultipartParameter("device_type", "android"
                ).setMultipartParameter("trans_id", transID
                ).setMultipartParameter("series_id", strIDCarSeries
                ).asString(
                ).setCallback(object : FutureCallback<String?> {
                    override fun onCompleted(e: Exception?, json: String?) {
                        isLog(HttpRequestCode.GETTRANSACTION, "->>$json")
                        loadingNotC.dismiss()
                        if (isTextNoEmpty(json) && isJsonType(json)) {
                            val gson = GsonBuilder().serializeNulls().create()
                            val dataReturnJson = gson.fromJson(json, CMGetTransaction::class.java)
                            if (dataReturnJson.result ==Configs.Success) {
                                setViewFromAPI(dataReturnJson.data)
                            } else {
                                sharePreTransact.edit().clear().apply()
                                val bundle = Bundle()
                                bundle.putInt("isMenu", 1)
                                openActivityClearWithBundle(HomeBookingActivity::class.java, bundle)
                            }

                        }else{
                            // Only an empty or null body is re-requested. A non-empty body that is
                            // not JSON only dismisses the loading dialog.
                            if(json.isNullOrEmpty()){
                                getTransactionData(transID)
                            }
                        }
                    }
                })
        } catch (e: Exception) {


        }
    }

    private fun checkBooking() {
        loadDialog.show()
        try {
            Ion.with(this).load(HttpRequestCode.URL_BOOKING+ HttpRequestCode.CHECKBOOKING
            ).setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES
            ).setMultipartParameter("user_id", sharePreSales.getString(Configs.USERID, "")
            ).setMultipartParameter("user_number", sharePreSales.getString(Configs.USERNAME, "")
            ).setMultipartParameter("token_access", sharePreSales.getString(Configs.TOKENACCESS, "")
            ).setMultipartParameter("device_model", sharePreSales.getString(Configs.DEVICE_MODEL, "")
            ).setMultipartParameter("device_number", sharePreSales.getString(Configs.DEVICE_NUMBER, "")
            ).setMultipartParameter("os_version", getVersionOS()
            ).setMultipartParameter("device_type", "android"
            ).setMultipartParameter("book_code", findViewById<EditText>(R.id.edtNumBooking).text.toString().trim()
            ).setMultipartParameter("trans_id", isTransID
            ).setMultipartParameter("series_id", strIDCarSeries
            ).setMultipartParameter("model_id", strIDCarModel
            ).setMultipartParameter("color_id", strIDCarExColor
            ).setMultipartParameter("book_date", strDateBookingApi
            ).asString().setCallback(object : FutureCallback<String?> {
                override fun onCompleted(e: Exception?, json: String?) {
                    isLog(HttpRequestCode.CHECKBOOKING, "->>$json")
                    loadDialog.dismiss()

                    // Success continues straight to create or update. Warning and Error both go to
                    // the check-booking dialog with the result code passed along. Any other result
                    // only shows the server message.
                    if (isTextNoEmpty(json) && isJsonType(json)) {
                        val gson = GsonBuilder().serializeNulls().create()
                        val dataReturnJson = gson.fromJson(json, Command::class.java)
                        if (dataReturnJson.result == Configs.Success) {
                            // เซนt Update
                            sentCreateUpdateTrans()

                        } else if (dataReturnJson.result == Configs.Warnning) {
                            showDialogReturnCheckBooking(dataReturnJson.message,dataReturnJson.result)
                        }else if(dataReturnJson.result == Configs.Error){
                            showDialogReturnCheckBooking(dataReturnJson.message,dataReturnJson.result)
                        } else {
                            showDialogAlert(this@DetailBookingActivity, dataReturnJson.message)
                        }

                        return
                    } else {
                        // Unreadable or empty responses are reported along with the raw body,
                        // which may be null. The report is wrapped so a failure there cannot
                        // escape the callback.
                        showDialogAlert(this@DetailBookingActivity, getString(R.string.alert_connect_retry))
                        try {
                            SentErrorToWebHook.sentErrorToSlack(this@DetailBookingActivity,HttpRequestCode.CHECKBOOKING,json)
                        }catch (e:Exception){

                        }
                        return
                    }
                }
            })
        } catch (e: Exception) {
        }
    }

}
