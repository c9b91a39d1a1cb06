package com.renralin.toyotabooking.TransBooking

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import com.renralin.toyotabooking.BookingBaseActivity
import com.renralin.toyotabooking.BuildConfig
import com.renralin.toyotabooking.R
import com.renralin.toyotabooking.TransBooking.Model.CMCreateTransaction
import com.renralin.toyotabooking.Utils.Configs
import com.renralin.toyotabooking.Utils.HttpRequestCode
import com.renralin.toyotabooking.Utils.attachfile.AttachFileAdapter
import com.renralin.toyotabooking.Utils.attachfile.AttachFileDeliverAdapter
import com.renralin.toyotabooking.Utils.attachfile.model.AttachFile
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.GsonBuilder
import com.koushikdutta.async.http.body.FilePart
import com.koushikdutta.ion.Ion
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class DetailBookingActivity : BookingBaseActivity(),  AttachFileAdapter.OnAttachFileListener, AttachFileDeliverAdapter.OnAttachFileListener{

    /**
     * This must be assigned before createTransactionBooking or updateTransactionBooking runs,
     * because both call show() on it first.
     */
    lateinit var loadingNotC: Dialog

    private var strFileID: String? = null

    private var strCusPhone: String? = null
    private var strSalesPhone: String? = null
    private var strNumBooking: String? = null
    private var strIDCard: String? = null


    private var strNameCard: String? = null

    private var isIDCardOther: Boolean = false
    private var isIDCardType: String? = null
    private var isCardOtherType: String? = null
    private var isLat: String? = null
    private var isLong: String? = null


    private var image1 : String? = null
    private var image2 : String? = null
    private var image3 : String? = null


    /**--------------Func CreateTransactionBooking -----------------*/

    private fun createTransactionBooking() {

        //Show Loading
        loadingNotC.show()

        // Fields are re-read from the form on each submit, so the request always matches what is
        // on screen at that moment.
        strCusPhone = findViewById<EditText>(R.id.edtCusPhone).text.toString()
        strSalesPhone = findViewById<EditText>(R.id.edtSalesPhone).text.toString()
        strNumBooking = findViewById<EditText>(R.id.edtNumBooking).text.toString()
        strNameCard = findViewById<EditText>(R.id.edtNameCard).text.toString()
        strIDCard = findViewById<EditText>(R.id.edtIDCard).text.toString()

        // scan_other is sent as the string "1" when an alternative ID card type is used and "0"
        // otherwise.
        isIDCardType = if(isIDCardOther){
            "1"
        }else{
            "0"
        }

        // This is declared as a List but is built as an ArrayList, so the casts below can add to
        // it. If image1 and image3 are set and image2 is null or empty, exactly two parts are
        // sent, named "image1" and "image3".
        val dataImagesTransfer: List<FilePart> = ArrayList()

        if (!image1.isNullOrEmpty()) {
            (dataImagesTransfer as ArrayList<FilePart>).add(FilePart("image1", File(image1!!)))
        }
        if (!image2.isNullOrEmpty()) {
            (dataImagesTransfer as ArrayList<FilePart>).add(FilePart("image2", File(image2!!)))
        }
        if (!image3.isNullOrEmpty()) {
            (dataImagesTransfer as ArrayList<FilePart>).add(FilePart("image3", File(image3!!)))
        }

        // The create request sends no trans_id, delete flags or delivery photos. Every field is
        // read from the current state at call time.
        Ion.with(this)
                .load(HttpRequestCode.URL_BOOKING + HttpRequestCode.CREATETRANSACTION)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("os_version", getVersionOS())
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("user_id", sharePreSales.getString(Configs.USERID, ""))
                .setMultipartParameter("user_number", sharePreSales.getString(Configs.USERNAME, ""))
                .setMultipartParameter("token_access", sharePreSales.getString(Configs.TOKENACCESS, ""))
                .setMultipartParameter("device_number", sharePreSales.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("device_model", sharePreSales.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("phone_number", strSalesPhone)
                .setMultipartParameter("cus_name", strNameCard)
                .setMultipartParameter("cus_id_card", strIDCard)
                .setMultipartParameter("idcard_img_id", strFileID)
                .setMultipartParameter("cus_phone", strCusPhone)
                .setMultipartParameter("sale_phone", strSalesPhone)
                .setMultipartParameter("payment_type", paymentType)
                .setMultipartParameter("book_code", strNumBooking)
                .setMultipartParameter("book_date", strDateBookingApi)
                .setMultipartParameter("series_id", strIDCarSeries)
                .setMultipartParameter("model_id", strIDCarModel)
                .setMultipartParameter("color_id", strIDCarExColor)
                .setMultipartParameter("otp", strOTP)
                .setMultipartParameter("scan_other", isIDCardType)
                .setMultipartParameter("scan_other_type", isCardOtherType)
                .setMultipartParameter("latitude", isLat)
                .setMultipartParameter("longitude", isLong)
                .addMultipartParts(dataImagesTransfer)
                .asString()
                .setCallback { e, result ->
                    isLog(HttpRequestCode.CREATETRANSACTION, "->>$result")
                    // The loading dialog is dismissed before any checks, so it closes on every
                    // outcome, including a failed request where the error argument is ignored and
                    // result may be null.
                    loadingNotC.dismiss()
                    // Gson parsing is only tried when the response is non-empty JSON. Anything
                    // else, including a null result, goes to the retry alert.
                    if (isTextNoEmpty(result) && isJsonType(result)) {
                        val gson = GsonBuilder().serializeNulls().create()
                        val itemCreateSO = gson.fromJson(result, CMCreateTransaction::class.java)

                        // Only a result equal to Configs.Success moves on. Any other result shows
                        // the server's own message and keeps the user on this screen.
                        if (itemCreateSO.result == Configs.Success) {

                            val bundle = Bundle()
                            bundle.putString("result",result)
                            bundle.putString("deliver_type",deliverType)
                            // The raw response and deliverType are passed on, and the back stack
                            // is cleared, so back navigation cannot return to this form after a
                            // successful submit.
                            openActivityClearWithBundle(RegisBookingActivity::class.java,bundle)

                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

                        } else {
                            showDialogAlert(this, itemCreateSO.message)
                        }

                    } else {
                        showDialogAlert(this, getString(R.string.alert_connect_retry))
                        try {
                            // Recording the failure must never crash the callback, so its
                            // exceptions are swallowed. With a null result, toString() records the
                            // text "null".
                            setErrorTransToJson(HttpRequestCode.CREATETRANSACTION, result.toString())
                        } catch (e1: Exception) {
                        }

                    }
                }

    }

    /**
     * This must be initialised before onimageDeliverClick is called. The position passed to it
     * must be a valid index into this list.
     */
    private lateinit var attachFileDeliverList: ArrayList<AttachFile>


    /**
     * These are sent only by the update request, as image1_del to image3_del.
     */
    private var image1Del : String? = null
    private var image2Del : String? = null
    private var image3Del : String? = null
    /**
     * These delivery photo paths are uploaded only by the update request. A null or empty path
     * sends nothing.
     */
    private var image4 : String? = null
    private var image5 : String? = null
    private var image6 : String? = null

    private var strDateBookingApi : String?= null
    private var strOTP: String? = null

    private var strIDCarSeries: String? = null
    private var strIDCarModel: String? = null
    private var strIDCarExColor: String? = null

    private var paymentType: String? = null
    private var deliverType: String? = null

    /**--------------Func UpdateTransactionBooking -----------------*/

    private fun updateTransactionBooking() {

        //Show Loading
        loadingNotC.show()

        strCusPhone = findViewById<EditText>(R.id.edtCusPhone).text.toString()
        strSalesPhone = findViewById<EditText>(R.id.edtSalesPhone).text.toString()
        strNumBooking = findViewById<EditText>(R.id.edtNumBooking).text.toString()
        // The update trims the customer name and ID card before sending them;
        // createTransactionBooking sends them untrimmed.
        strNameCard = findViewById<EditText>(R.id.edtNameCard).text.toString().trim()
        strIDCard = findViewById<EditText>(R.id.edtIDCard).text.toString().trim()

        isIDCardType = if(isIDCardOther){
            "1"
        }else{
            "0"
        }

        // This is declared as a List but is built as an ArrayList, so the casts below can add to
        // it. Each transfer photo keeps its own part name, so a missing slot leaves no gap.
        val dataImagesTransfer: List<FilePart> = ArrayList()

        if (!image1.isNullOrEmpty()) {
            (dataImagesTransfer as ArrayList<FilePart>).add(FilePart("image1", File(image1!!)))
        }
        if (!image2.isNullOrEmpty()) {
            (dataImagesTransfer as ArrayList<FilePart>).add(FilePart("image2", File(image2!!)))
        }
        if (!image3.isNullOrEmpty()) {
            (dataImagesTransfer as ArrayList<FilePart>).add(FilePart("image3", File(image3!!)))
        }


        // All three delivery photos share the part name "deliver_image[]", so the server receives
        // them as one array in the order image4, image5, image6. An empty slot is skipped rather
        // than sent blank, so if only image4 and image6 are set, two parts are sent.
        val dataImagesDeliver: List<FilePart> = ArrayList()

        if (!image4.isNullOrEmpty()) {
            (dataImagesDeliver as ArrayList<FilePart>).add(FilePart("deliver_image[]", File(image4!!)))
        }
        if (!image5.isNullOrEmpty()) {
            (dataImagesDeliver as ArrayList<FilePart>).add(FilePart("deliver_image[]", File(image5!!)))
        }
        if (!image6.isNullOrEmpty()) {
            (dataImagesDeliver as ArrayList<FilePart>).add(FilePart("deliver_image[]", File(image6!!)))
        }

        // Compared with the create request, this one also sends trans_id, the image*_del values,
        // deliver_type and the delivery photos, and it adds the transfer parts before the delivery
        // parts.
        Ion.with(this)
                .load(HttpRequestCode.URL_BOOKING + HttpRequestCode.UPDATETRANSACTION)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("os_version", getVersionOS())
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("user_id", sharePreSales.getString(Configs.USERID, ""))
                .setMultipartParameter("user_number", sharePreSales.getString(Configs.USERNAME, ""))
                .setMultipartParameter("token_access", sharePreSales.getString(Configs.TOKENACCESS, ""))
                .setMultipartParameter("device_number", sharePreSales.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("device_model", sharePreSales.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("phone_number", strSalesPhone)
                .setMultipartParameter("trans_id", isTransID)
                .setMultipartParameter("otp", strOTP)
                .setMultipartParameter("cus_name", strNameCard)
                .setMultipartParameter("cus_id_card", strIDCard)
                .setMultipartParameter("idcard_img_id", strFileID)
                .setMultipartParameter("cus_phone", strCusPhone)
                .setMultipartParameter("sale_phone", strSalesPhone)
                .setMultipartParameter("payment_type", paymentType)
                .setMultipartParameter("book_code", strNumBooking)
                .setMultipartParameter("book_date", strDateBookingApi)
                .setMultipartParameter("series_id", strIDCarSeries)
                .setMultipartParameter("model_id", strIDCarModel)
                .setMultipartParameter("scan_other", isIDCardType)
                .setMultipartParameter("scan_other_type", isCardOtherType)
                .setMultipartParameter("color_id", strIDCarExColor)
                .setMultipartParameter("image1_del", image1Del)
                .setMultipartParameter("image2_del", image2Del)
                .setMultipartParameter("image3_del", image3Del)
                .setMultipartParameter("latitude", isLat)
                .setMultipartParameter("longitude", isLong)
                .setMultipartParameter("deliver_type", deliverType)
                .addMultipartParts(dataImagesTransfer)
                .addMultipartParts(dataImagesDeliver)
                .asString()
                .setCallback { e, result ->
                    isLog(HttpRequestCode.UPDATETRANSACTION, "->>$result")
                    loadingNotC.dismiss()
                    if (isTextNoEmpty(result) && isJsonType(result)) {
                        val gson = GsonBuilder().serializeNulls().create()
                        val itemCreateSO = gson.fromJson(result, CMCreateTransaction::class.java)

                        if (itemCreateSO.result == Configs.Success) {

                            val bundle = Bundle()
                            bundle.putString("result",result)
                            bundle.putString("deliver_type",deliverType)
                            openActivityClearWithBundle(RegisBookingActivity::class.java,bundle)

                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

                        } else {
                            showDialogAlert(this, itemCreateSO.message)
                        }

                    } else {
                        showDialogAlert(this, getString(R.string.alert_connect_retry))
                        try {
                            setErrorTransToJson(HttpRequestCode.UPDATETRANSACTION, result.toString())
                        } catch (e1: Exception) {
                        }

                    }
                }

    }

    /*------------SET LOGS FIREBASE--------------*/
    private fun sentLogsDatabaseFireBase(apiRequest: String) {

        // Logs are written only when the stored IS_SENT_LOG flag is on and the build type is
        // "release". Debug builds never write here.
        if (sharePreSystem.getBoolean(Configs.IS_SENT_LOG, false) && BuildConfig.BUILD_TYPE == "release") {

            val date = Timestamp(Date()).toDate()
            val dateStamp = SimpleDateFormat("yyyy-MM-dd").format(date).toString()
            val dateTimeStamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:ms").format(date).toString()

            // Credentials and the ID card number are masked before being stored in the log
            val stdUser = hashMapOf(
                    "user_id" to sharePreSales.getString(Configs.USERID, ""),
                    "user_number" to sharePreSales.getString(Configs.USERNAME, ""),
                    "token_access" to "*************",
                    "device_number" to sharePreSales.getString(Configs.DEVICE_NUMBER, ""),
                    "device_model" to sharePreSales.getString(Configs.DEVICE_MODEL, ""),
                    "phone_number" to strSalesPhone,
                    "trans_id" to isTransID,
                    "otp" to "*************",
                    "cus_name" to strNameCard,
                    "cus_id_card" to "*************",
                    "idcard_img_id" to strFileID,
                    "cus_phone" to strCusPhone,
                    "sale_phone" to strSalesPhone,
                    "payment_type" to paymentType,
                    "book_code" to strNumBooking,
                    "book_date" to strDateBookingApi,
                    "series_id" to strIDCarSeries,
                    "model_id" to strIDCarModel,
                    "scan_other" to isIDCardType,
                    "scan_other_type" to isCardOtherType,
                    "color_id" to strIDCarExColor,
                    "image1_del" to image1Del,
                    "image2_del" to image2Del,
                    "image3_del" to image3Del,
                    "latitude" to isLat,
                    "longitude" to isLong,
                    "date_stamp" to dateStamp,
                    "datetime_stamp" to dateTimeStamp)

            val db = FirebaseFirestore.getInstance()
            // This turns off the Firestore SDK's own logging before the write.
            FirebaseFirestore.setLoggingEnabled(false)
            // The document path is zLogsConfigs/ToyotaBooking/<apiRequest>/<dateTimeStamp>.
            // Because set() replaces a document with the same ID, two writes with the same
            // formatted timestamp keep only the later one. The write outcome is ignored by the
            // empty listeners.
            db.collection("zLogsConfigs").document("ToyotaBooking").collection(apiRequest).document(dateTimeStamp)
                    .set(stdUser)
                    .addOnSuccessListener {
                    }
                    .addOnFailureListener {
                    }

        }

    }


    override fun onAttachTransferClick() {
        // When editing is locked, the tap does nothing and no chooser opens.
        if(!isStatusNoEdit){
            showFileTransferChooser()
        }
    }

    override fun onimageDeliverClick(position: Int) {
        showPicFullScreenReCapture(attachFileDeliverList[position].path.toString(), false)

    }

    private var isStatusNoEdit: Boolean = false
    /**
     * This identifies the transaction for the update request as trans_id, and it is also written
     * into the Firestore log.
     */
    private var isTransID: String? = null

}
