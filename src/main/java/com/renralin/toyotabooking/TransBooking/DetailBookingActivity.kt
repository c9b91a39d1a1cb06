package com.renralin.toyotabooking.TransBooking

import android.os.Bundle
import android.os.Environment
import android.support.v4.widget.NestedScrollView
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.app.Dialog
import com.renralin.toyotabooking.BookingBaseActivity
import com.renralin.toyotabooking.HomeBooking.Model.ImageDeliver
import com.renralin.toyotabooking.HomeBooking.Model.ImagePayment
import com.renralin.toyotabooking.R
import com.renralin.toyotabooking.TransBooking.Model.CarSeries
import com.renralin.toyotabooking.Utils.Configs
import com.renralin.toyotabooking.Utils.attachfile.AttachFileAdapter
import com.renralin.toyotabooking.Utils.attachfile.AttachFileDeliverAdapter
import com.renralin.toyotabooking.Utils.attachfile.model.AttachFile
import java.io.File

// Screen for creating, viewing and editing a booking.
class DetailBookingActivity : BookingBaseActivity(),
    AttachFileAdapter.OnAttachFileListener, AttachFileDeliverAdapter.OnAttachFileListener{

    /**
     * These request codes differ so results from the camera and the two file pickers can be told
     * apart.
     */
    private val REQUEST_CAMERA = 1000
    private val REQUEST_CHOOSE_FILE = 2000
    private val REQUEST_CHOOSE_FILE_TRANSFER = 3000

    private val REQUEST_CAMERA_PERMISSION = 1

    private var listFile: ArrayList<String>? = null

    private var attachFileList: ArrayList<AttachFile>? = null
    private var attachFileDeliverList: ArrayList<AttachFile>? = null

    private var evidencePath: String? = null
    private var evidencePathDeliver: String? = null

    private var isIDCardOther: Boolean = false
    private var isMaxFile: Boolean = false
    private var isMaxFileDeliver: Boolean = false

    private var isSkipP1: Boolean = false
    private var isPage: Int = 0

    private var isStatusNew: Boolean = false
    private var isStatusDraft: Boolean = false
    private var isStatusSuccess: Boolean = false
    private var isStatusNoEdit: Boolean = false

    private var image1: String = ""
    private var image2: String = ""
    private var image3: String = ""
    private var image4: String = ""
    private var image5: String = ""
    private var image6: String = ""

    private var isImageFileImg: String = "0"
    private var isImageFileImgDeliver: String = "0"

    private var img_click1: String = ""
    private var img_click2: String = ""
    private var img_click3: String = ""
    private var img_click4: String = ""
    private var img_click5: String = ""
    private var img_click6: String = ""

    private var isMaxPic: Int = 3
    private var isMaxPicDeliver: Int = 3

    private var strIDCard: String = ""
    private var strNameCard: String = ""
    private var strFileName: String = ""
    private var strFileURL: String = ""
    private var strFileID: String = ""

    private var strDateBookingApi: String = ""
    private var strOTP: String = ""
    private var strCusPhone: String = ""
    private var strSalesPhone: String = ""
    private var strNumBooking: String = ""

    private var paymentType: String = "i"
    private var deliverType: String = "0"
    private var deliver_type_click: String = "0"

    private var isTransID: String = ""
    private var isTransCode: String = ""
    private var isIDCardType: String = "0"
    private var isCardOtherType: String = ""

    private var isLat: String = "0"
    private var isLong: String = "0"

    lateinit var loadDialog: Dialog
    lateinit var loadingNotC: Dialog

    private lateinit var carSeries: List<CarSeries>

    /**
     * -1 means no series or model has been picked yet.
     */
    private var indexCarSeries:Int = -1
    private var indexCarModel:Int = -1

    private var imageDeliver:List<ImageDeliver>? = null
    private var imagePayment:List<ImagePayment>? = null

    private var strIDCarSeries:String = ""
    private var strIDCarModel:String = ""
    private var strIDCarExColor:String = ""

    private var attachFileAdapter: AttachFileAdapter? = null
    private var attachFileDeliverAdapter: AttachFileDeliverAdapter? = null

    private var isFirstSerial: Boolean = true

    private var image1Del: String = ""
    private var image2Del: String = ""
    private var image3Del: String = ""
    private var image4Del: String = ""
    private var image5Del: String = ""
    private var image6Del: String = ""
    private var image7Del: String = ""
    private var image4DelDeliver: String = ""
    private var image5DelDeliver: String = ""
    private var image6DelDeliver: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_detail_booking)
        changeStatusBarColor(this,R.color.blueGray)

        loadDialog = LoadingDialog(this)
        loadingNotC = LoadingDialogNoCancel(this)

        findViewById<TextView>(R.id.tvSalesName).text = sharePreSales.getString(Configs.SALES_NAME,"")
        findViewById<TextView>(R.id.tvSalesID).text = sharePreSales.getString("user_sa_number","")
        findViewById<TextView>(R.id.tvSalesDealer).text = sharePreSales.getString(Configs.SALES_DEALER,"")

        getSeriesCarAPI()
        setAttachFileList()
        setattachFileDeliverList()

        getIntentV()

    }

    private fun getIntentV() {

        // Assigning filters replaces any filters already set on this field, including one declared
        // in the layout.
        findViewById<EditText>(R.id.edtNumBooking).filters = arrayOf<InputFilter>( InputFilter.AllCaps() )

        val tempDir = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "")

        // Clears the app's external pictures folder each time the screen opens, so captured files
        // from an earlier booking are not picked up again.
        BookingBaseActivity.deleteRecursive(tempDir)

        if (intent.extras != null) {

            val args = intent.extras!!.getBundle("data")
            if (args != null) {
                // isFrom picks the mode. "CheckOtp" starts a new booking on page 1, "Draft" and
                // "Success" load an existing transaction on page 2. Any other value sets no status
                // flag and leaves isPage at 0.
                when (args.getString("isFrom", "")) {
                    "CheckOtp" -> {

                        strOTP = args.getString("isOTP", "")
                        findViewById<EditText>(R.id.edtCusPhone).setText(args.getString("isCusPhone", ""))

                        if (args.getString("isSalesPhone", "").isNotEmpty()) {
                            findViewById<EditText>(R.id.edtSalesPhone).setText(args.getString("isSalesPhone", ""))
                        }

                        isStatusNew = true
                        findViewById<TextView>(R.id.tvOTPDraft).text = strOTP

                        showPage(1)

                    }
                    "Draft" -> {

                        isTransID = args.getString("isTransID", "")

                        isStatusDraft = true


                        showPage(2)
                        getTransactionData(isTransID)
                    }
                    "Success" -> {
                        isTransID = args.getString("isTransID", "")

                        isStatusSuccess = true
                        // Success opens read-only: the car series, model and colour pickers ignore
                        // taps while isStatusNoEdit is true.
                        isStatusNoEdit = true

                        getTransactionData(isTransID)
                        showPage(2)

                        findViewById<LinearLayout>(R.id.blockBottomConfirm).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.blockHeaderDetail).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.blockHeaderEdit).visibility = View.VISIBLE

                        getTransactionData(isTransID)

                        findViewById<LinearLayout>(R.id.blockLayoutDeliver).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * On page 0 (no mode chosen) back does nothing. Page 3 returns to page 2 rather than leaving.
     */
    override fun onBackPressed() {
        when(isPage){
            1 -> { showCancelTransaction(1) }
            2 -> { onClickBackP2(rootView) }
            3 -> { showPage(2) }
        }
    }

    fun onClickBackP1(view: View) {

        when (isPage) {
            1 -> {
                showCancelTransaction(1)
            }
            else -> {
                showPage(2)
            }
        }
    }

    fun onClickCaptureP1(view: View) {
        // pic_type and id_card_type are stored before the camera starts, so the kind of capture is
        // known when the result comes back. id_card_type is "0" here and "1" in
        // onClickCaptureOtherP1.
        sharePreTransact.edit().putString("pic_type", "IDCard").apply()
        sharePreTransact.edit().putString("id_card_type", "0").apply()

        startCameraForResult()
    }

    fun onClickCaptureOtherP1(view: View) {
        sharePreTransact.edit().putString("pic_type", "IDCard").apply()
        sharePreTransact.edit().putString("id_card_type", "1").apply()

        startCameraForResult()
    }

    fun onClickSkipP1(view: View) {
        isSkipP1 = true

        showPage(2)
    }

    /**
     * The flags are checked in this order. If none is set, the tap does nothing.
     */
    fun onClickBackP2(view: View) {

        when {
            isStatusDraft -> { showCancelTransaction(1) }
            isStatusSuccess -> { showCancelTransaction(3) }
            isStatusNew -> {
                // Clears the skip so page 1 is shown normally when the user returns to it.
                isSkipP1 = false

                showPage(1)
            }
        }
    }

    fun onClickPicIDCardP2(view: View) {
        // With no ID card picture yet, go to page 3 to take one. Otherwise the picture is shown,
        // and recapture is offered only for new and draft bookings.
        if (strFileURL.isEmpty()){
            showPage(3)
        }else{
            if(isStatusSuccess){
                showPicFullScreenReCapture(strFileURL,false)
            }else if (isStatusNew || isStatusDraft){
                showPicFullScreenReCapture(strFileURL,true)
            }
        }
    }

    fun onClickCancelP2(view: View) {
        // Uses the same code as onClickMenuSuccess for completed bookings and the same code as
        // onClickMenuDraft otherwise.
        if (isStatusSuccess) {
            showCancelTransaction(3)
        } else {
            showCancelTransaction(1)
        }
    }

    fun onClickSubmitP2(view: View) {

        checkValueEditText()
    }

    fun onClickEditP2(view:View) {
        setSuccessEditView(true)
        findViewById<NestedScrollView>(R.id.scrollView).fullScroll(View.FOCUS_DOWN)
    }

    fun onClickCarSerialP2(view: View){
        if(!isStatusNoEdit)
            setListSeriesCar(1)
    }
    fun onClickCarModelP2(view: View){
        if(!isStatusNoEdit){
            // For a completed booking, changing the model first goes through a confirmation dialog
            // instead of opening the list directly.
            if(isStatusSuccess)
                showDialogAlertEditModelCar()
            else
                setListSeriesCar(2)
        }

    }
    fun onClickCarExColorP2(view: View){
        if(!isStatusNoEdit)
            setListSeriesCar(3)
    }

    fun onClickPaymentCashP2(view:View){
        // paymentType is "c" for cash and "i" for installment, with "i" as the default. Each
        // choice relabels the first two attachment slots. The third slot keeps the same caption.
        paymentType = "c"
        findViewById<LinearLayout>(R.id.blockAttachFile).visibility = View.VISIBLE

        findViewById<TextView>(R.id.imgName1).text = "ใบจอง"
        findViewById<TextView>(R.id.imgName2).text = "ใบเสร็จ"
        findViewById<TextView>(R.id.imgName3).text = "หลักฐานเพิ่มเติม"
    }

    fun onClickInstallmentP2(view:View){
        paymentType = "i"
        findViewById<LinearLayout>(R.id.blockAttachFile).visibility = View.VISIBLE

        findViewById<TextView>(R.id.imgName1).text = "ใบเสร็จมัดจำ"
        findViewById<TextView>(R.id.imgName2).text = "เอกสารคำร้องไฟแนนซ์"
        findViewById<TextView>(R.id.imgName3).text = "หลักฐานเพิ่มเติม"
    }

    fun onClickDeliverNo(view: View){
        // deliverType is "0" or "1" and only toggles the delivery attachment block. Files already
        // attached there are not cleared.
        deliverType = "0"

        findViewById<LinearLayout>(R.id.blockAttachFileDeliver).visibility = View.GONE
    }

    fun onClickDeliverYes(view: View){
        deliverType = "1"
        findViewById<LinearLayout>(R.id.blockAttachFileDeliver).visibility = View.VISIBLE
    }

    fun onClickDateBookingP2(view:View){
        // Clears an earlier validation error before the date picker opens.
        findViewById<EditText>(R.id.edtDateBooking).error = null
        setDateBooking()
    }

    fun onClickMenuDraft(view:View){
        showCancelTransaction(1)
    }

    fun onClickMenuAddTrans(view:View){
        showCancelTransaction(2)
    }
    fun onClickMenuSuccess(view:View){
        showCancelTransaction(3)
    }




}
