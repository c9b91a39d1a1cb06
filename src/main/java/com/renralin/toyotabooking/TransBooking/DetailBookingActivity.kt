/*
 * Drives the booking form screen. Page 1 picks a card type and launches CameraActivity, page 3 is
 * page 1 without the skip link and is used to recapture from page 2, and page 2 holds the
 * customer, booking, car and attachment fields. The launch bundle's "isFrom" value sets the new,
 * draft or success mode flags. Draft and success modes fetch the stored transaction and fill the
 * form through setViewFromAPI. Camera results write image paths into the image1..image6 fields and
 * the two AttachFile lists, and delete flags mark server images to drop. Submitting validates the
 * form, confirms, optionally runs checkBooking, then creates or updates the transaction and opens
 * RegisBookingActivity.
 */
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
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.InputType
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import com.renralin.toyotabooking.CameraDetector.CameraActivity
import com.renralin.toyotabooking.HomeBooking.HomeBookingActivity
import android.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import com.renralin.toyotabooking.TransBooking.Adapter.ListIDCardOtherBookingAdapter
import com.renralin.privilegemore.Utils.RecyclerItemClickListener as RecyclerItemClickListenerBI
import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.ImageButton
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import android.annotation.SuppressLint
import android.app.DatePickerDialog
import com.renralin.toyotabooking.TransBooking.Adapter.ListSeriesAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import android.widget.RadioButton
import android.widget.RadioGroup
import com.renralin.toyotabooking.HomeBooking.Model.GetTransaction
import android.os.Handler
import com.renralin.toyotabooking.HomeBooking.Model.CMGetTransaction
import com.renralin.toyotabooking.TransBooking.Model.CMGetSeries
import com.renralin.toyotabooking.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.Model.Command
import com.renralin.toyotabooking.Utils.SentErrorToWebHook
import com.google.android.gms.location.LocationServices
import com.google.gson.GsonBuilder
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import org.json.JSONObject
import com.renralin.toyotabooking.BuildConfig
import com.renralin.toyotabooking.TransBooking.Model.CMCreateTransaction
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.koushikdutta.async.http.body.FilePart

// Screen for creating, viewing and editing a booking.
/**
 * Two-page flow: page 1 picks the card type and launches the camera, and page 2 shows the scanned
 * card details and attachments.
 * Handles attachment callbacks from both the regular and the delivery attachment adapters.
 */
class DetailBookingActivity : BookingBaseActivity(),
    AttachFileAdapter.OnAttachFileListener, AttachFileDeliverAdapter.OnAttachFileListener{

    /**
     * Request codes matched in onActivityResult. Every capture and pick in this screen goes
     * through CameraActivity under REQUEST_CAMERA, and that result's extras decide whether it is
     * an ID card, a payment attachment or a delivery attachment. The two file-choose codes are
     * handled there as plain URI results.
     */
    private val REQUEST_CAMERA = 1000
    private val REQUEST_CHOOSE_FILE = 2000
    private val REQUEST_CHOOSE_FILE_TRANSFER = 3000

    /**
     * Code passed to requestPermissions for the camera prompt. onRequestPermissionsResult compares
     * against it before starting the camera, and other codes go to the superclass.
     */
    private val REQUEST_CAMERA_PERMISSION = 1

    /**
     * Set to a fresh empty list by setAttachFileList during onCreate.
     */
    private var listFile: ArrayList<String>? = null

    //Lay Out Adapter
    private lateinit var attachFileList: ArrayList<AttachFile>
    /**
     * This must be initialised before onimageDeliverClick is called. The position passed to it
     * must be a valid index into this list.
     */
    // Lateinit: setattachFileDeliverList must run before any add or remove, or access throws
    // UninitializedPropertyAccessException.
    private lateinit var attachFileDeliverList: ArrayList<AttachFile>

    /**
     * Cleared to "" by onRemoveClick once the payment attachment list is down to a single entry,
     * the add tile.
     */
    private var evidencePath: String? = null
    /**
     * Cleared to "" by onRemoveTransferClick once the delivery list holds a single entry.
     */
    private var evidencePathDeliver: String? = null

    /**
     * True when CameraActivity reports "typeOther" or a loaded transaction has scan_type "other".
     * setFormatBlockIDCard then makes the ID field free text limited to 30 characters, validation
     * skips the 13-digit check, and create/update send scan_other "1" instead of "0".
     */
    private var isIDCardOther: Boolean = false
    /**
     * True when the payment attachment list reached isMaxPic during a load, which means no add
     * tile was appended. onRemoveClick uses it to put an add tile back after removing an entry, so
     * the user can attach again.
     */
    private var isMaxFile: Boolean = false
    private var isMaxFileDeliver: Boolean = false

    /**
     * Set when page 1 is skipped and reset when the user goes back from page 2 in new mode.
     */
    private var isSkipP1: Boolean = false
    /**
     * Currently shown page (1, 2 or 3), written only by showPage. onBackPressed dispatches on it.
     * While it is still 0, before any showPage call, the back key does nothing and does not reach
     * the superclass.
     */
    private var isPage: Int = 0

    /**
     * Mode flags chosen in getIntentV. New comes from the OTP check, draft and success from a
     * stored transaction. They decide update versus create, the confirm text and which home menu a
     * cancel returns to.
     */
    private var isStatusNew: Boolean = false
    private var isStatusDraft: Boolean = false
    private var isStatusSuccess: Boolean = false
    /**
     * Set together with isStatusSuccess and cleared by setSuccessEditView(true). While true, every
     * picker, attach and remove handler returns early, and leaving the screen skips the
     * confirmation dialog.
     */
    private var isStatusNoEdit: Boolean = false

    /**
     * image1..image3 hold the payment attachment for slots 1..3, and image4..image6 hold the
     * delivery attachment for slots 1..3. Each is a local file path after a capture or a server
     * URL after setViewFromAPI. An empty string means the slot is not uploaded.
     */
    private var image1: String = ""
    private var image2: String = ""
    private var image3: String = ""
    private var image4: String = ""
    private var image5: String = ""
    private var image6: String = ""

    //Logic Evidence Image Adapter
    private var isImageFileImg: String = "0"
    /**
     * Delivery slot "1".."3" chosen before the camera opens. setPathPicFileTransferArray reads it
     * when the result arrives to pick image4, image5 or image6. The payment counterpart above does
     * the same for image1..image3, and its "" value set by onAttachClick matches no slot, so
     * nothing is stored.
     */
    private var isImageFileImgDeliver: String = "0"

    private var img_click1: String = ""
    private var img_click2: String = ""
    private var img_click3: String = ""
    private var img_click4: String = ""
    private var img_click5: String = ""
    private var img_click6: String = ""

    /**
     * Cap on payment list entries when rebuilt from the server. Two images give size 2, which is
     * below 3, so an add tile is appended. Three images give size 3, which is not below 3, so
     * isMaxFile becomes true and no tile is added.
     */
    private var isMaxPic: Int = 3
    private var isMaxPicDeliver: Int = 3

    /**
     * Card number and name as read by CameraActivity. The create and update calls overwrite them
     * with the edited field text just before sending.
     */
    private var strIDCard: String = ""
    private var strNameCard: String = ""
    private var strFileName: String = ""
    /**
     * URL of the scanned card image, set by the camera result or by idcard_img from the server. A
     * non-empty value is required by isCheckDataNotEmpty and makes tapping the card picture open
     * full screen instead of page 3.
     */
    private var strFileURL: String = ""
    /**
     * Identifier of the scanned card image, sent as idcard_img_id. Only the camera result sets it.
     */
    private var strFileID: String = ""

    /**
     * Booking date in yyyy-MM-dd form for the API. It is filled by the date picker or by
     * book_date_format, and both validators require it to be non-empty alongside the visible date
     * field.
     */
    private var strDateBookingApi: String = ""
    /**
     * OTP from the launch bundle in new mode or from the transaction otherwise. It is sent as
     * "otp" on create and update.
     */
    private var strOTP: String = ""
    private var strCusPhone: String = ""
    private var strSalesPhone: String = ""
    private var strNumBooking: String = ""

    /**
     * Payment type: "i" for installment (the default), "c" for cash, or "" when the server returns
     * something else. isCheckDataNotEmpty accepts only "i" and "c".
     */
    private var paymentType: String = "i"
    /**
     * Delivery choice, "0" for no and "1" for yes. In editable success mode it decides whether
     * checkValueEditText requires all three delivery images. It is sent as deliver_type on update
     * and passed on to RegisBookingActivity.
     */
    private var deliverType: String = "0"
    /**
     * Copy of the server's deliver_type, written by setViewFromAPI.
     */
    private var deliver_type_click: String = "0"

    /**
     * Transaction id and code from the launch bundle or the server. The id is sent with update,
     * checkBooking and the transaction fetch.
     */
    private var isTransID: String = ""
    private var isTransCode: String = ""
    /**
     * "1" for another card type, otherwise "0". It is recomputed from isIDCardOther just before
     * create or update and sent as scan_other.
     */
    private var isIDCardType: String = "0"
    /**
     * Other-card subtype: "1" after choosing the first list entry in showTypeCardOther or the
     * foreigner button, "2" after the second entry or the juristic button. A value of "0" makes
     * checkValueEditText ask for a subtype. It is nullable because it can be copied from
     * SharedPreferences.getString.
     */
    private var isCardOtherType: String? = ""

    /**
     * Coordinates as text, sent with create and update. getLastLocation overwrites them
     * asynchronously, and a null last location turns both into "null".
     */
    private var isLat: String = "0"
    private var isLong: String = "0"

    /**
     * Loading dialogs built in onCreate before any request. loadDialog covers checkBooking and
     * loadingNotC covers the other calls.
     */
    lateinit var loadDialog: Dialog
    lateinit var loadingNotC: Dialog

    /**
     * Assigned only when getSeriesCarAPI succeeds. setListSeriesCar checks isInitialized first and
     * shows an alert instead of a picker until then.
     */
    private lateinit var carSeries: List<CarSeries>

    /**
     * Positions of the chosen series and model in carSeries. They are -1 after clearBlockCar and
     * are used to decide whether the next picker field is enabled.
     */
    private var indexCarSeries:Int = -1
    private var indexCarModel:Int = -1

    /**
     * Server delivery images, assigned only by setViewFromAPI. onRemoveTransferClick reads them in
     * success mode to map a removed entry to its delete flag.
     */
    private lateinit var imageDeliver: List<ImageDeliver>
    //user data array
    private lateinit var imagePayment: List<ImagePayment>

    /**
     * Chosen series, model and colour ids. The model and colour pickers pass them through
     * Integer.parseInt, so they must hold numeric text when those pickers open.
     */
    private var strIDCarSeries:String = ""
    private var strIDCarModel:String = ""
    private var strIDCarExColor:String = ""

    /**
     * Replaced by a new adapter each time the payment list is rebuilt, rather than being notified
     * of changes.
     */
    private var attachFileAdapter: AttachFileAdapter? = null
    /* Attach File of Deliver */
    private var attachFileDeliverAdapter: AttachFileDeliverAdapter? = null

    private var isFirstSerial: Boolean = true

    /**
     * Server images flagged for deletion with "1". Update sends image1Del..image3Del as
     * image1_del..image3_del and image5Del..image7Del as image4_del..image6_del. image4Del and the
     * *DelDeliver fields keep their "" value.
     */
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

    /**
     * The order matters. The layout must exist before any findViewById, the dialogs before
     * getSeriesCarAPI shows loadingNotC, and both attachment lists before getIntentV starts a
     * transaction load that replaces them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_detail_booking)
        changeStatusBarColor(this,R.color.blueGray)

        loadDialog = LoadingDialog(this)
        loadingNotC = LoadingDialogNoCancel(this)

        // Header shows the signed-in sales user's name, number and dealer from sharePreSales, with
        // "" when a key is missing.
        findViewById<TextView>(R.id.tvSalesName).text = sharePreSales.getString(Configs.SALES_NAME,"")
        findViewById<TextView>(R.id.tvSalesID).text = sharePreSales.getString("user_sa_number","")
        findViewById<TextView>(R.id.tvSalesDealer).text = sharePreSales.getString(Configs.SALES_DEALER,"")

        // Starts the asynchronous series fetch. carSeries stays uninitialized until the callback
        // succeeds, so the car pickers are unavailable during that time.
        getSeriesCarAPI()
        setAttachFileList()
        setattachFileDeliverList()

        getIntentV()

    }

    /**
     * Reads the "data" bundle from the launch intent and chooses the mode from its "isFrom" value.
     * With no bundle or an unknown value, no mode flag is set and no page is shown.
     */
    private fun getIntentV() {

        // Upper-cases the booking code as it is typed.
        findViewById<EditText>(R.id.edtNumBooking).filters = arrayOf<InputFilter>( InputFilter.AllCaps() )

        val tempDir = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "")

        // Deletes the contents of this app's external Pictures directory, which clears files left
        // by earlier captures before new ones are taken.
        BookingBaseActivity.deleteRecursive(tempDir)

        if (intent.extras != null) {

            val args = intent.extras!!.getBundle("data")
            if (args != null) {
                when (args.getString("isFrom", "")) {
                    "CheckOtp" -> {

                        // New booking coming from OTP verification. The OTP and customer phone are
                        // copied, and the sales phone is filled only when one was passed, so a
                        // layout default is not overwritten with "".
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

                        // Draft opens page 2 at once and fills it when the transaction fetch
                        // returns.
                        isTransID = args.getString("isTransID", "")

                        isStatusDraft = true


                        showPage(2)
                        getTransactionData(isTransID)
                    }
                    "Success" -> {
                        // Success opens locked. The confirm bar and detail header are hidden, the
                        // edit header is shown, and the delivery block becomes visible so delivery
                        // images can be reviewed.
                        isTransID = args.getString("isTransID", "")

                        isStatusSuccess = true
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
     * Hardware back: page 1 asks to leave to home menu 1, page 2 behaves like the on-screen back
     * button, and page 3 (recapture) returns to page 2. The superclass is never called, so the
     * activity never closes directly from here.
     */
    override fun onBackPressed() {
        when(isPage){
            1 -> { showCancelTransaction(1) }
            2 -> { onClickBackP2(rootView) }
            3 -> { showPage(2) }
        }
    }

    /**
     * On page 1 this asks to leave. On page 3 it abandons the recapture and shows page 2 again.
     */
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

    /**
     * Stores the capture kind in sharePreTransact before launching CameraActivity: "IDCard" with
     * id_card_type "0" here, and "1" for the other-card variant below. The camera is started
     * without the permission check that requestForCamera does.
     */
    fun onClickCaptureP1(view: View) {
        sharePreTransact.edit().putString("pic_type", "IDCard").apply()
        sharePreTransact.edit().putString("id_card_type", "0").apply()

        startCameraForResult()
    }

    fun onClickCaptureOtherP1(view: View) {
        sharePreTransact.edit().putString("pic_type", "IDCard").apply()
        sharePreTransact.edit().putString("id_card_type", "1").apply()

        startCameraForResult()
    }

    /**
     * Goes to page 2 with no card scanned, so strFileURL stays empty and validation will not pass
     * until a card image exists.
     */
    fun onClickSkipP1(view: View) {
        isSkipP1 = true

        showPage(2)
    }

    /**
     * Draft and success leave through the cancel dialog, to home menus 1 and 3 respectively. New
     * mode returns to page 1 and clears isSkipP1. Draft is checked first, so a draft never falls
     * through to the success branch.
     */
    fun onClickBackP2(view: View) {

        when {
            isStatusDraft -> { showCancelTransaction(1) }
            isStatusSuccess -> { showCancelTransaction(3) }
            isStatusNew -> {
                isSkipP1 = false

                showPage(1)
            }
        }
    }

    /**
     * With no card image yet, it opens page 3 to capture one. Otherwise it shows the image full
     * screen, with the recapture button only in new or draft mode. In success mode the button is
     * hidden.
     */
    fun onClickPicIDCardP2(view: View) {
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

    /**
     * Success mode cancels to home menu 3, and every other mode cancels to menu 1.
     */
    fun onClickCancelP2(view: View) {
        if (isStatusSuccess) {
            showCancelTransaction(3)
        } else {
            showCancelTransaction(1)
        }
    }

    fun onClickSubmitP2(view: View) {

        checkValueEditText()
    }

    /**
     * Unlocks a success booking for editing and scrolls to the bottom, where the confirm bar is
     * shown again.
     */
    fun onClickEditP2(view:View) {
        setSuccessEditView(true)
        findViewById<NestedScrollView>(R.id.scrollView).fullScroll(View.FOCUS_DOWN)
    }

    /**
     * All three car pickers are ignored while isStatusNoEdit is set. In editable success mode, the
     * model picker first shows a warning dialog whose button then opens the picker.
     */
    fun onClickCarSerialP2(view: View){
        if(!isStatusNoEdit)
            setListSeriesCar(1)
    }
    fun onClickCarModelP2(view: View){
        if(!isStatusNoEdit){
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

    /**
     * Switches to cash and relabels the three payment slots. Files already attached stay in place.
     */
    fun onClickPaymentCashP2(view:View){
        paymentType = "c"
        findViewById<LinearLayout>(R.id.blockAttachFile).visibility = View.VISIBLE

        findViewById<TextView>(R.id.imgName1).text = "ใบจอง"
        findViewById<TextView>(R.id.imgName2).text = "ใบเสร็จ"
        findViewById<TextView>(R.id.imgName3).text = "หลักฐานเพิ่มเติม"
    }

    /**
     * Switches back to installment with the same labels that setAttachFileList starts with.
     */
    fun onClickInstallmentP2(view:View){
        paymentType = "i"
        findViewById<LinearLayout>(R.id.blockAttachFile).visibility = View.VISIBLE

        findViewById<TextView>(R.id.imgName1).text = "ใบเสร็จมัดจำ"
        findViewById<TextView>(R.id.imgName2).text = "เอกสารคำร้องไฟแนนซ์"
        findViewById<TextView>(R.id.imgName3).text = "หลักฐานเพิ่มเติม"
    }

    /**
     * Hides the delivery attachments. Chosen delivery files stay in image4..image6 and are still
     * uploaded on update if they exist.
     */
    fun onClickDeliverNo(view: View){
        deliverType = "0"

        findViewById<LinearLayout>(R.id.blockAttachFileDeliver).visibility = View.GONE
    }

    /**
     * Shows the delivery attachment block. In editable success mode, checkValueEditText then
     * requires all three delivery images.
     */
    fun onClickDeliverYes(view: View){
        deliverType = "1"
        findViewById<LinearLayout>(R.id.blockAttachFileDeliver).visibility = View.VISIBLE
    }

    /**
     * Clears any validation error on the date before the picker opens.
     */
    fun onClickDateBookingP2(view:View){
        findViewById<EditText>(R.id.edtDateBooking).error = null
        setDateBooking()
    }

    /**
     * Menu buttons leave the screen to home menu 1, 2 or 3, with the same confirmation as cancel.
     */
    fun onClickMenuDraft(view:View){
        showCancelTransaction(1)
    }

    fun onClickMenuAddTrans(view:View){
        showCancelTransaction(2)
    }
    fun onClickMenuSuccess(view:View){
        showCancelTransaction(3)
    }





    /**
     * Leaves to HomeBookingActivity with "isMenu" set to idMenu and clears sharePreTransact. A
     * locked success booking leaves at once. Any other state first asks with a yes/no dialog, and
     * "no" only dismisses it.
     */
    private fun showCancelTransaction(idMenu:Int){

        if(isStatusSuccess && isStatusNoEdit){
            sharePreTransact!!.edit().clear().apply()
            val bundle = Bundle()
            bundle.putInt("isMenu",idMenu)
            openActivityClearWithBundle(HomeBookingActivity::class.java,bundle)
        }else{
            val dialog = Dialog(this@DetailBookingActivity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_confirm_bi)
            // Transparent window background so only the dialog layout's own drawing is visible.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Not cancelable, so back and outside taps do nothing and only the two buttons close
            // it.
            dialog.setCancelable(false)

            val tvHead = dialog.findViewById(R.id.tv_head) as TextView
            val tvMesg = dialog.findViewById(R.id.tv_message) as TextView
            val btnSubmit = dialog.findViewById(R.id.btn_submit) as Button
            val btnCancle = dialog.findViewById(R.id.btn_cancle) as Button

            tvHead.text = getString(R.string.alert_head)
            tvMesg.text = getString(R.string.exit_transection)
            btnSubmit.text = "ใช่"
            btnCancle.text = "ไม่ใช่"

            btnSubmit.setOnClickListener {
                dialog.dismiss()
                sharePreTransact!!.edit().clear().apply()
                val bundle = Bundle()
                bundle.putInt("isMenu",idMenu)
                openActivityClearWithBundle(HomeBookingActivity::class.java,bundle)
            }

            btnCancle.setOnClickListener { dialog.dismiss() }

            dialog.show()
        }

    }

    /**
     * Hides both page containers and then shows the requested one. Page 3 reuses the page 1
     * container with the skip link hidden, so a recapture cannot skip. Any other number leaves
     * both hidden.
     */
    private fun showPage(page:Int){

        isPage = page

        findViewById<LinearLayout>(R.id.page1).visibility = View.GONE
        findViewById<LinearLayout>(R.id.page2).visibility = View.GONE

        if(page == 1){
            findViewById<LinearLayout>(R.id.page1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvSkipP1).visibility = View.VISIBLE
        }else if(page == 2){
            findViewById<LinearLayout>(R.id.page2).visibility = View.VISIBLE
        }else if(page == 3){
            findViewById<LinearLayout>(R.id.page1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvSkipP1).visibility = View.GONE
        }

    }

    /**
     * Thai card: sets pic_type "IDCard" and id_card_type "0", then goes through the permission
     * check. card_other_type is read back from preferences, so it holds whatever an earlier
     * foreigner or juristic choice stored, or "" if none.
     */
    fun onClickCardTypeThaiP1(view: View?) {
        sharePreTransact!!.edit().putString("pic_type", "IDCard").apply()
        sharePreTransact!!.edit().putString("id_card_type", "0").apply()
        isCardOtherType = sharePreTransact!!.getString("card_other_type", "")
        requestForCamera()
    }

    /**
     * Foreigner and juristic buttons store card_other_type "1" and "2", mirror it into
     * isCardOtherType, then set the other-card capture kind and request the camera.
     */
    fun onClickCardForeignerP1(view: View?) {
        sharePreTransact!!.edit().putString("card_other_type", "1").apply()
        isCardOtherType = sharePreTransact!!.getString("card_other_type", "")
        setSharePrePicTypeScanOther(false)

    }

    fun onClickCardTypeJuristicP1(view: View?) {
        sharePreTransact!!.edit().putString("card_other_type", "2").apply()
        isCardOtherType = sharePreTransact!!.getString("card_other_type", "")
        setSharePrePicTypeScanOther(false)
    }

    /**
     * Starts the camera at once only when permission is already granted. Both rationale branches
     * send the same request, and onRequestPermissionsResult starts the camera after the user
     * grants it.
     */
    fun requestForCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) { requestForPermission(Manifest.permission.CAMERA)  }
            else { requestForPermission(Manifest.permission.CAMERA)  }
        }else {

            startCameraForResult()
        }
    }

    private fun requestForPermission(permission:String) {// Request permissions
        ActivityCompat.requestPermissions(this,
            arrayOf(permission), REQUEST_CAMERA_PERMISSION)
    }

    /**
     * With true it writes the "IDCardTF" kind and the id_card_type_tf key. With false it writes
     * "IDCard" and id_card_type "1". Both callers here pass false.
     */
    private fun setSharePrePicTypeScanOther(isTF:Boolean){
        if(isTF){
            sharePreTransact!!.edit().putString("pic_type", "IDCardTF").apply()
            sharePreTransact!!.edit().putString("id_card_type_tf", "1").apply()
        }else{
            sharePreTransact!!.edit().putString("pic_type", "IDCard").apply()
            sharePreTransact!!.edit().putString("id_card_type", "1").apply()
        }

        requestForCamera()
    }

    override fun onRequestPermissionsResult(requestCode:Int, permissions:Array<String>, grantResults:IntArray) {
        when (requestCode) {
            // Starts the camera only when exactly one result came back and it is a grant. A denial
            // does nothing, so the user has to tap again.
            REQUEST_CAMERA_PERMISSION -> if (grantResults.size == 1 && grantResults[grantResults.size - 1] == PackageManager.PERMISSION_GRANTED) {
                startCameraForResult()
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Single entry point into CameraActivity for card scans and both kinds of attachment. The
     * pic_type stored in sharePreTransact just before the call is what differs between them.
     */
    private fun startCameraForResult() {
        val intent = Intent(this, CameraActivity::class.java)
        startActivityForResult(intent, REQUEST_CAMERA)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Any result other than RESULT_OK returns before the superclass call, so cancelled captures
     * change nothing. Camera results branch on the typeAttach or typeAttachTransfer extras. A
     * result with neither is treated as an ID card scan.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == REQUEST_CAMERA) {
            data!!.data
            // Payment attachment: the returned fileURI string is parsed and stored in the slot
            // held in isImageFileImg.
            if(data.extras!!.getBoolean("typeAttach",false)) {
                val fileURI = data.extras!!.getString("fileURI","")
                setPathPicFileArray(Uri.parse(fileURI))
            }else if(data.extras!!.getBoolean("typeAttachTransfer",false)) {
                val fileURI = data.extras!!.getString("fileURI", "")
                setPathPicFileTransferArray(Uri.parse(fileURI))
            }
            else {
                // ID card result: copies number, name and image data from the extras and clears
                // old field errors. Other-card scans leave both fields empty for manual entry, and
                // Thai scans fill them. Both then load the card image and set the field format.
                isIDCardOther = data.extras!!.getBoolean("typeOther", false)

                strIDCard =  data.extras!!.getString("strIDCard","")
                strNameCard = data.extras!!.getString("strIDName","")
                strFileName = data.extras!!.getString("strFileName","")
                strFileURL = data.extras!!.getString("strFileURL","")
                strFileID = data.extras!!.getString("strFileID","")

                findViewById<EditText>(R.id.edtIDCard).error = null
                findViewById<EditText>(R.id.edtNameCard).error = null

                if(isIDCardOther){
                    findViewById<EditText>(R.id.edtIDCard).setText("")
                    findViewById<EditText>(R.id.edtNameCard).setText("")
                    setFormatBlockIDCard(true)
                }else{
                    findViewById<EditText>(R.id.edtIDCard).setText(strIDCard)
                    findViewById<EditText>(R.id.edtNameCard).setText(strNameCard)
                    setFormatBlockIDCard(true)
                }
            }

            // Every camera result ends on page 2, including attachment captures started from page
            // 2 itself.
            showPage(2)
        } else if ( requestCode == REQUEST_CHOOSE_FILE) {
            setPathPicFileArray(data!!.data!!)
        }else if ( requestCode == REQUEST_CHOOSE_FILE_TRANSFER) {
            setPathPicFileTransferArray(data!!.data!!)
        }

        super .onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the card picture only when asked and a URL exists. It then sets the ID field to
     * numeric with 13 characters for Thai cards, or free text with 30 characters for other cards.
     * Assigning filters replaces the whole filter array, including any earlier length limit.
     */
    private fun setFormatBlockIDCard(isSetPic:Boolean){
        if(isSetPic && strFileURL.isNotEmpty())
            setPicGlide(strFileURL, findViewById<ImageView>(R.id.imgIDCard))

        if(isIDCardOther){
            findViewById<EditText>(R.id.edtIDCard).inputType = InputType.TYPE_CLASS_TEXT
            findViewById<EditText>(R.id.edtIDCard).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
            findViewById<TextView>(R.id.tvTitleIDCard).text = getString(R.string.bi_card_number_other)
            findViewById<TextView>(R.id.tvTitleImgIDCard).text = getString(R.string.detail_id_card_other)
        }else{
            findViewById<EditText>(R.id.edtIDCard).inputType = InputType.TYPE_CLASS_NUMBER
            findViewById<EditText>(R.id.edtIDCard).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(13))
            findViewById<TextView>(R.id.tvTitleIDCard).text = getString(R.string.bi_card_number)
            findViewById<TextView>(R.id.tvTitleImgIDCard).text = getString(R.string.detail_id_card)
        }

    }

    // Validates the booking form and shows the confirm, return-check and card-type selection dialogs.
    private fun checkValueEditText(){
        // An other-type card whose subtype is still "0" (for example a scan_other_type of "0"
        // copied by setViewFromAPI) opens the subtype chooser first. That chooser calls this
        // method again after a pick.
        if (isCardOtherType == "0" && isIDCardOther){
            showTypeCardOther()
        } else if (isStatusSuccess && !isStatusNoEdit) {
            if (deliverType == "1") {
                if (image4.isNotEmpty() && image5.isNotEmpty() && image6.isNotEmpty()) {
                    if (isCheckDataNotEmpty()) {
                        showDialogConfirmTrans()
                    } else {
                        showDialogAlert(
                            this,
                            getString(R.string.please_input_all)
                        )
                    }
                } else showDialogAlert(this, getString(R.string.please_attach_deliver))
            } else if (deliverType == "0") {
                if (isCheckDataNotEmpty()) {
                    showDialogConfirmTrans()
                } else {
                    showDialogAlert(
                        this,
                        getString(R.string.please_input_all)
                    )
                }
            }
        } else {
            // New and draft mode check one field at a time and stop at the first failure, focusing
            // it and setting its error. For a Thai card, "12345" fails the 13-character test and
            // gets the 13-digit hint, while a 13-digit value that fails isIDCardNumber gets the
            // pattern hint. Other cards need only a non-empty ID and booking code, with no date
            // check.
            if (findViewById<EditText>(R.id.edtNameCard).text.isNotEmpty()) {
                if (!isIDCardOther) {
                    if (findViewById<EditText>(R.id.edtIDCard).text.isNotEmpty() && findViewById<EditText>(R.id.edtIDCard).text.length == 13) {
                        if (isIDCardNumber(findViewById<EditText>(R.id.edtIDCard).text.toString())) {
                            if (findViewById<EditText>(R.id.edtNumBooking).text.isNotEmpty()) {
                                if (findViewById<EditText>(R.id.edtDateBooking).text.isNotEmpty() && strDateBookingApi.isNotEmpty()) {
                                    showDialogConfirmTrans()
                                } else {
                                    findViewById<EditText>(R.id.edtDateBooking).error = getString(R.string.hint_date_booking)
                                    showDialogAlert(
                                        this,
                                        "กรุณาเพิ่มวันที่จองรถ\nของข้อมูลใบจองด้วยนะคะ"
                                    )
                                }
                            } else {
                                findViewById<EditText>(R.id.edtNumBooking).isFocusableInTouchMode = true
                                findViewById<EditText>(R.id.edtNumBooking).requestFocus()
                                findViewById<EditText>(R.id.edtNumBooking).error = getString(R.string.hint_id_booking)
                            }
                        } else {
                            findViewById<EditText>(R.id.edtIDCard).isFocusableInTouchMode = true
                            findViewById<EditText>(R.id.edtIDCard).requestFocus()
                            findViewById<EditText>(R.id.edtIDCard).error = getString(R.string.hint_id_card_no_patten)
                        }
                    } else {
                        findViewById<EditText>(R.id.edtIDCard).isFocusableInTouchMode = true
                        findViewById<EditText>(R.id.edtIDCard).requestFocus()
                        findViewById<EditText>(R.id.edtIDCard).error = getString(R.string.hint_id_card_13_digit)
                    }
                } else {
                    if (findViewById<EditText>(R.id.edtIDCard).text.isNotEmpty()) {
                        if (findViewById<EditText>(R.id.edtNumBooking).text.isNotEmpty()) {
                            showDialogConfirmTrans()
                        } else {
                            findViewById<EditText>(R.id.edtNumBooking).isFocusableInTouchMode = true
                            findViewById<EditText>(R.id.edtNumBooking).requestFocus()
                            findViewById<EditText>(R.id.edtNumBooking).error = getString(R.string.hint_id_booking)
                        }
                    } else {
                        findViewById<EditText>(R.id.edtIDCard).isFocusableInTouchMode = true
                        findViewById<EditText>(R.id.edtIDCard).requestFocus()
                        findViewById<EditText>(R.id.edtIDCard).error = getString(R.string.hint_id_card)
                    }
                }
            } else {
                findViewById<EditText>(R.id.edtNameCard).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.edtNameCard).requestFocus()
                findViewById<EditText>(R.id.edtNameCard).error = getString(R.string.hint_id_name)
            }
        }
    }

    /**
     * Confirmation before saving. The text is the edit message for draft and success modes and the
     * create message for new mode. Dismissing it with the edit button changes nothing.
     */
    private fun showDialogConfirmTrans(){
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirm_gray_bi)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        val btn_submit = dialog.findViewById(R.id.btn_submit) as Button
        val btn_edit = dialog.findViewById(R.id.btn_edit) as Button
        val tvContent = dialog.findViewById(R.id.tvContent) as TextView

        if (isStatusDraft || isStatusSuccess) tvContent.text = getString(R.string.alert_edit_confirm)
        else if (isStatusNew) tvContent.text = getString(R.string.alert_create_confirm)

        btn_submit.setOnClickListener {
            dialog.dismiss()
            // A fully filled form is first checked on the server with checkBooking. A form with
            // gaps is saved directly, as an update in draft or success mode or as a create in new
            // mode, without that check.
            if (isStatusDraft || isStatusSuccess){
                if (isCheckDataNotEmpty()){
                    checkBooking()
                }else{
                    setCreateUpdateTrans(false)
                }
            } else if (isStatusNew){
                if (isCheckDataNotEmpty()){
                    checkBooking()
                }else{
                    setCreateUpdateTrans(true)
                }
            }
        }

        btn_edit.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * True only when every text field is non-empty, the date has an API value, the card image URL
     * exists, paymentType is "i" or "c", and the payment list has more than one entry. The list
     * counts the add tile, so [tile] gives size 1 and fails, while [image, tile] gives size 2 and
     * passes.
     */
    private fun isCheckDataNotEmpty() : Boolean{
        if (findViewById<EditText>(R.id.edtIDCard).text.isNotEmpty()){
            if (findViewById<EditText>(R.id.edtNameCard).text.isNotEmpty()){
                if (findViewById<EditText>(R.id.edtCusPhone).text.isNotEmpty()){
                    if (findViewById<EditText>(R.id.edtNumBooking).text.isNotEmpty()){
                        if (findViewById<EditText>(R.id.edtDateBooking).text.isNotEmpty() && strDateBookingApi.isNotEmpty()){
                            if (findViewById<EditText>(R.id.edtSalesPhone).text.isNotEmpty()){
                                if (findViewById<EditText>(R.id.edtCarSerialP2).text.isNotEmpty()){
                                    if (findViewById<EditText>(R.id.edtCarModelP2).text.isNotEmpty()){
                                        if (findViewById<EditText>(R.id.edtCarExColorP2).text.isNotEmpty()){
                                            if (strFileURL.isNotEmpty()){
                                                if ((paymentType == "i" && attachFileList.isNotEmpty() && attachFileList.size != 1) ||
                                                    (paymentType == "c" && attachFileList.isNotEmpty() && attachFileList.size != 1)) {
                                                    return true
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Shows the checkBooking result. A Warning offers "continue", which saves anyway (an update in
     * draft or success mode, a create in new mode), and an edit button. An Error hides the
     * continue button and leaves only OK. Other statuses keep the layout's default buttons.
     */
    private fun showDialogReturnCheckBooking(msg: String?, status: String?){
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirm_gray_bi)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        val btn_submit = dialog.findViewById(R.id.btn_submit) as Button
        val btn_edit = dialog.findViewById(R.id.btn_edit) as Button
        val tvHead = dialog.findViewById(R.id.tvHead) as TextView
        val tvContent = dialog.findViewById(R.id.tvContent) as TextView

        tvHead.text = getString(R.string.alert_head)
        tvContent.text = msg
        if (status == Configs.Warnning) {
            btn_edit.text = "แก้ไขข้อมูล"
            btn_submit.visibility = View.VISIBLE
        } else if (status == Configs.Error) {
            btn_edit.text = getString(R.string.dialog_ok)
            btn_submit.visibility = View.GONE
        }
        btn_submit.setOnClickListener {
            dialog.dismiss()
            if (isStatusDraft || isStatusSuccess){
                setCreateUpdateTrans(false)
            } else if (isStatusNew) {
                setCreateUpdateTrans(true)
            }
        }

        btn_edit.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Lets the user pick an other-card subtype from two entries: position 0 gives "1" and position
     * 1 gives "2". It then runs validation again, which now passes the first branch. Closing with
     * the X leaves the subtype unchanged, so the next submit asks again.
     */
    private fun showTypeCardOther(){
        val mBuilder = AlertDialog.Builder(this)
        val mView = layoutInflater.inflate(R.layout.dialog_select_list_booking, null)
        mBuilder.setView(mView)
        val rv_list = mView.findViewById(R.id.rv_list) as RecyclerView
        val tv_head = mView.findViewById(R.id.tv_head) as TextView
        val iv_icon = mView.findViewById(R.id.iv_icon_car) as ImageView
        val btn_close = mView.findViewById(R.id.btn_close) as ImageView
        iv_icon.setImageResource(R.drawable.icon_profile05)
        tv_head.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20F)
        rv_list.setHasFixedSize(true)
        rv_list.layoutManager = LinearLayoutManager(this)
        tv_head.text = getString(R.string.select_type_card_other_tf)
        val listCardIDOther : MutableList<String> = ArrayList()
        listCardIDOther.add(getString(R.string.id_card_foreigner))
        listCardIDOther.add(getString(R.string.id_card_company))

        val adapter = ListIDCardOtherBookingAdapter(listCardIDOther)
        rv_list.adapter = adapter
        val dialog = mBuilder.create()
        dialog.show()
        btn_close.setOnClickListener{
            dialog.dismiss()
        }
        rv_list.addOnItemTouchListener(RecyclerItemClickListenerBI(this, rv_list, object :
            RecyclerItemClickListenerBI.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                dialog.dismiss()
                when (position) {
                    0 -> {
                        isCardOtherType = "1"
                    }
                    1 -> {
                        isCardOtherType = "2"
                    }
                }
                checkValueEditText()
            }
            override fun onLongItemClick(view: View, position: Int) {
            }
        }))
    }

    /**
     * Shows the tapped payment entry's path full screen without a recapture button. The position
     * comes from the adapter and indexes attachFileList directly.
     */
    override fun onImageClick(position: Int) {
        showPicFullScreenReCapture(attachFileList[position].path.toString(), false)
    }

    /**
     * In draft or success mode, finds the server image whose seq equals the removed entry's
     * evidence id and flags image1Del..image3Del by that image's position in imagePayment. For
     * example, seqs "1","2","3" and removing the entry with id "2" gives i=1 and sets image2Del.
     */
    override fun onRemoveClick(position: Int) {
        if(!isStatusNoEdit) {
            if (isStatusDraft || isStatusSuccess) {
                val eviList = imagePayment.size
                for (i in 0 until eviList) {
                    val seq = imagePayment[i].seq
                    if(seq == attachFileList[position].getEvidanceId()) {
                        when (i) {
                            0 -> image1Del = "1"
                            1 -> image2Del = "1"
                            2 -> image3Del = "1"
                        }
                    }
                }
            }

            // When the list had reached its cap there was no add tile, so one is appended after
            // the removal to let the user attach again. Otherwise only the entry is removed.
            if (isMaxFile) {
                this.isMaxFile = false
                this.attachFileList.removeAt(position)
                this.attachFileList.add(AttachFile(1, "", "" ,""))
            } else {
                this.attachFileList.removeAt(position)
            }
            // A new adapter is built from the changed list instead of notifying the old one, and
            // the listener is reattached to it.
            attachFileAdapter = AttachFileAdapter(this, this.attachFileList, true)
            attachFileAdapter!!.setOnAttachFileListener(this)
            findViewById<RecyclerView>(R.id.rvAttachFile).adapter = attachFileAdapter
            if (attachFileList.size == 1) {
                this.evidencePath = ""
            }
        }
    }

    /**
     * Opens the camera with an empty slot id. When the result arrives, setPathPicFileArray matches
     * no slot, so the capture is neither stored nor added to the list.
     */
    override fun onAttachClick() {
        if(!isStatusNoEdit) {
            isImageFileImg = ""
            showFileChooser()
        }
    }

    /**
     * The slot is recorded after launching the camera. This works because the result is only
     * delivered later through onActivityResult, which then reads the slot.
     */
    fun onFile1Click(view : View){
        if(!isStatusNoEdit) {
            showFileChooser()
            isImageFileImg = "1"
        }
    }
    fun onFile2Click(view : View){
        if(!isStatusNoEdit) {
            showFileChooser()
            isImageFileImg = "2"
        }
    }
    fun onFile3Click(view : View){
        if(!isStatusNoEdit) {
            showFileChooser()
            isImageFileImg = "3"
        }
    }
    /**
     * Opens the slot's current path or URL full screen. An empty slot gives Glide an empty model.
     */
    fun onImgFile1Click(view : View){
        showPicFullScreenReCapture(image1.toString(), false)
    }
    fun onImgFile2Click(view : View){
        showPicFullScreenReCapture(image2.toString(), false)
    }
    fun onImgFile3Click(view : View){
        showPicFullScreenReCapture(image3.toString(), false)
    }
    /**
     * Flags server image 1 for deletion on update and clears the path so it is not uploaded, then
     * hides the thumbnail and remove button. The same steps follow for slots 2 and 3.
     * attachFileList is left as it is.
     */
    fun onDelImg1Click(view : View){
        image1Del = "1"
        image1 = ""
        val imgAdd = findViewById<ImageView>(R.id.image_attach1)
        imgAdd.visibility = View.GONE
        val btnRemove = findViewById<ImageButton>(R.id.btn_remove1)
        btnRemove.visibility = View.GONE
    }
    fun onDelImg2Click(view : View){
        image2Del = "1"
        image2 = ""
        val imgAdd = findViewById<ImageView>(R.id.image_attach2)
        imgAdd.visibility = View.GONE
        val btnRemove = findViewById<ImageButton>(R.id.btn_remove2)
        btnRemove.visibility = View.GONE
    }
    fun onDelImg3Click(view : View){
        image3Del = "1"
        image3 = ""
        val imgAdd = findViewById<ImageView>(R.id.image_attach3)
        imgAdd.visibility = View.GONE
        val btnRemove = findViewById<ImageButton>(R.id.btn_remove3)
        btnRemove.visibility = View.GONE
    }
    /**
     * Delivery slot pickers follow the payment pattern: open the camera, then record which of
     * image4..image6 the result should fill.
     */
    fun onFile1DeliverClick(view :View){
        if(!isStatusNoEdit) {
            showFileTransferChooser()
            isImageFileImgDeliver = "1"
            Log.e("testtest1","1")
        }
    }
    fun onFile2DeliverClick(view :View){
        if(!isStatusNoEdit) {
            showFileTransferChooser()
            isImageFileImgDeliver = "2"
        }
    }
    fun onFile3DeliverClick(view :View){
        if(!isStatusNoEdit) {
            showFileTransferChooser()
            isImageFileImgDeliver = "3"
        }
    }
    /**
     * Delivery thumbnails open full screen only in success mode. In other modes the tap is
     * ignored.
     */
    fun onImgFile1DeliverClick(view :View){
        if(isStatusSuccess){
            showPicFullScreenReCapture(image4, false)
        }
    }
    fun onImgFile2DeliverClick(view :View){
        if(isStatusSuccess){
            showPicFullScreenReCapture(image5, false)
        }
    }
    fun onImgFile3DeliverClick(view :View){
        if(isStatusSuccess){
            showPicFullScreenReCapture(image6, false)
        }
    }

    /**
     * Delivery slot 1 sets image5Del, which update sends as image4_del. Slot 2 sets image6Del,
     * sent as image5_del, and slot 3 sets image7Del, sent as image6_del.
     */
    fun onDelImg1DeliverClick(view: View){
        image5Del = "1"
        image4 = ""
        val imgAdd = findViewById<ImageView>(R.id.image_attach1_deliver)
        imgAdd.visibility = View.GONE
        val btnRemove = findViewById<ImageButton>(R.id.btn_remove1_deliver)
        btnRemove.visibility = View.GONE
    }

    fun onDelImg2DeliverClick(view: View){
        image6Del = "1"
        image5 = ""
        val imgAdd = findViewById<ImageView>(R.id.image_attach2_deliver)
        imgAdd.visibility = View.GONE
        val btnRemove = findViewById<ImageButton>(R.id.btn_remove2_deliver)
        btnRemove.visibility = View.GONE
    }

    fun onDelImg3DeliverClick(view: View){
        image7Del = "1"
        image6 = ""
        val imgAdd = findViewById<ImageView>(R.id.image_attach3_deliver)
        imgAdd.visibility = View.GONE
        val btnRemove = findViewById<ImageButton>(R.id.btn_remove3_deliver)
        btnRemove.visibility = View.GONE
    }

    /**
     * Marks the next capture as a payment attachment, so CameraActivity's result comes back with
     * typeAttach set.
     */
    private fun showFileChooser() {
        BookingBaseActivity.sharePreTransact.edit().putString("pic_type", "AttachFile").apply()
        startCameraForResult()
    }

    /**
     * Resolves the returned URI to a file path, shows it in the slot named by isImageFileImg, and
     * appends an AttachFile of type 2 carrying that slot id. The adapter is not rebuilt here.
     */
    private fun setPathPicFileArray(uri: Uri) {
        val path = BookingBaseActivity.getFilePathFromURI(this, uri)

        BookingBaseActivity.isLog("path : ", path)
        if(isImageFileImg.equals("1")){
            image1 = path
            val imgAdd = findViewById<ImageView>(R.id.image_attach1)
            imgAdd.visibility = View.VISIBLE
            val btnRemove = findViewById<ImageButton>(R.id.btn_remove1)
            btnRemove.visibility = View.VISIBLE
            Glide.with(this).asBitmap().load(image1).into(findViewById<ImageView>(R.id.image_attach1))
        }else if(isImageFileImg.equals("2")){
            image2 = path
            val imgAdd = findViewById<ImageView>(R.id.image_attach2)
            imgAdd.visibility = View.VISIBLE
            val btnRemove = findViewById<ImageButton>(R.id.btn_remove2)
            btnRemove.visibility = View.VISIBLE
            Glide.with(this).asBitmap().load(image2).into(findViewById<ImageView>(R.id.image_attach2))
        }else if(isImageFileImg.equals("3")){
            image3 = path
            val imgAdd = findViewById<ImageView>(R.id.image_attach3)
            imgAdd.visibility = View.VISIBLE
            val btnRemove = findViewById<ImageButton>(R.id.btn_remove3)
            btnRemove.visibility = View.VISIBLE
            Glide.with(this).asBitmap().load(image3).into(findViewById<ImageView>(R.id.image_attach3))
        }
        // Only slot ids "1" to "3" add a list entry, matching the three branches above. Every
        // other value leaves the list untouched.
        if (isImageFileImg in arrayOf("1", "2", "3")) attachFileList.add(AttachFile(2, path, isImageFileImg, ""))
    }

    /**
     * Loads the card image center-cropped with a placeholder while it loads. The listener returns
     * false from both callbacks, so Glide's own handling applies.
     */
    private fun setPicGlide(url : String? ,iv: ImageView) {
        Glide.with(this)
            .load(url)
            .apply(RequestOptions())
            .listener(PicGlideRequestListener())
            .placeholder(R.drawable.icon_load_pic)
            .centerCrop()
            .into(iv)
    }

    /**
     * Full-screen image viewer with the sales watermark from setWaterMarkSalesID. The footer with
     * the recapture button is shown only when isReCapture is true, and its button closes the
     * viewer and opens page 3.
     */
    private fun showPicFullScreenReCapture( url: String?, isReCapture: Boolean) {
        val dialog = Dialog(this, R.style.DialogPicFullScreen)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.view_img_fullscreen_booking)
        BookingBaseActivity.setWaterMarkSalesID(dialog)
        val iv = dialog.findViewById(R.id.profile_img_popup) as ImageView
        val btnReCapture = dialog.findViewById(R.id.btnReCapture) as Button
        val blockFooter = dialog.findViewById(R.id.blockFooter) as LinearLayout

        if (!isReCapture) {
            blockFooter.visibility = View.GONE
        }

        iv.scaleType = ImageView.ScaleType.FIT_CENTER
        btnReCapture.setOnClickListener {
            dialog.dismiss()
            this.showPage(3)
        }

        Glide.with(this).asBitmap().load(url).apply(RequestOptions()).into(iv)

        dialog.show()
    }

    /**
     * Single-button warning shown before changing the car model of a success booking. Its cancel
     * button and center divider are hidden, and the remaining button closes the dialog and opens
     * the model picker.
     */
    private fun showDialogAlertEditModelCar() {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(1)
        dialog.setContentView(R.layout.dialog_confirm_gray_bi)
        val window = dialog.getWindow()!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        val lineCenter = dialog.findViewById(R.id.lineCenter) as RelativeLayout
        val btnSubmit = dialog.findViewById(R.id.btn_submit) as Button
        val btnCancel = dialog.findViewById(R.id.btn_edit) as Button
        val tvHead = dialog.findViewById(R.id.tvHead) as TextView
        val tvContent = dialog.findViewById(R.id.tvContent) as TextView
        btnCancel.visibility = View.GONE
        lineCenter.visibility = View.GONE
        tvHead.text = getString(R.string.alert_head)
        tvContent.text = getString(R.string.alert_edit_car_model)

        btnSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                setListSeriesCar(2)
            }
        })

        btnCancel.setOnClickListener(EditCarModelCancelListener(dialog))

        dialog.show()
    }

    /**
     * Sets up the horizontal payment list with a single type-1 entry, the add tile, and the
     * installment labels that match the default paymentType "i".
     */
    private fun setAttachFileList() {
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvAttachFile).layoutManager = linearLayoutManager

        this.attachFileList = ArrayList()
        listFile = ArrayList()
        findViewById<TextView>(R.id.imgName1).text = "ใบเสร็จมัดจำ"
        findViewById<TextView>(R.id.imgName2).text = "เอกสารคำร้องไฟแนนซ์"
        findViewById<TextView>(R.id.imgName3).text = "หลักฐานเพิ่มเติม"
        this.attachFileList.add(AttachFile(1, "" ,"" ,""))

        attachFileAdapter = AttachFileAdapter(this, this.attachFileList, true)
        attachFileAdapter!!.setOnAttachFileListener(this)
        findViewById<RecyclerView>(R.id.rvAttachFile).adapter = attachFileAdapter
    }

    /**
     * Sets the process default locale and this context's resource configuration to Thai before
     * building the picker. This changes the default for every later locale-dependent call in the
     * app, not just this dialog.
     */
    private fun setDateBooking() {
        val locale = Locale("th") // Type country code

        Locale.setDefault(locale)

        val config = baseContext.resources.configuration

        config.locale = locale

        baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
        val c = Calendar.getInstance()
        val mYear = c.get(Calendar.YEAR) // current year
        val mMonth = c.get(Calendar.MONTH) // current month
        val mDay = c.get(Calendar.DAY_OF_MONTH) // current day
        // date picker dialog
        val datePickerDialog = DatePickerDialog(this,
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

                    val c = Calendar.getInstance()
                    c.set(year, monthOfYear, dayOfMonth)
                    // Accepts today or an earlier date. The field shows the date built with the
                    // year plus 543, while strDateBookingApi keeps the unshifted date, so picking
                    // 5 March 2024 stores "2024-03-05". A future date leaves both values unchanged
                    // and shows an alert.
                    if (isCheckDate(c.time)) {
                        // Shown date uses the Buddhist era year
                        val cal = Calendar.getInstance()
                        cal.set(year + 543, monthOfYear, dayOfMonth)
                        findViewById<EditText>(R.id.edtDateBooking).setText(getDateFormatShow(cal.time, 1))
                        strDateBookingApi = getDateFormatShow(c.time,0)
                    }else{
                        showDialogAlert(this, "กรุณาเลือกวันที่จองให้ถูกต้องนะคะ..")
                    }

                }, mYear, mMonth, mDay)
        datePickerDialog.show()
    }

    /**
     * Returns true for any moment before now or for the same calendar day. The same-day test is
     * needed because the picked Calendar keeps the current time of day and is created after
     * calToday, so today is slightly later than calToday and fails before().
     */
    private fun isCheckDate(date: Date): Boolean {
        val calToday = Calendar.getInstance()
        val calSelect = Calendar.getInstance()
        calSelect.time = date

        return when {
            calSelect.before(calToday) -> true
            calToday.get(Calendar.DATE) == calSelect.get(Calendar.DATE) && calToday.get(Calendar.MONTH) == calSelect.get(Calendar.MONTH) && calToday.get(Calendar.YEAR) == calSelect.get(Calendar.YEAR) -> true
            else -> false
        }

    }

    /**
     * Status 1 gives "dd MMM yyyy" in the Thai locale for display. Any other status gives
     * "yyyy-MM-dd" in Locale.US, which keeps the API value in a fixed Gregorian form with ASCII
     * digits.
     */
    private fun getDateFormatShow(date: Date, status: Int): String {
        var sdf = SimpleDateFormat("dd MMM yyyy", Locale("th", "TH"))

        return if (status == 1) {
            sdf.format(date)
        } else {
            sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            sdf.format(date)
        }
    }

    /**
     * Opens the picker for series (type 1), model within strIDCarSeries (type 2), or colour within
     * the chosen series and model (type 3). Each choice clears the fields below it and opens the
     * next picker. An uninitialized or empty carSeries shows an alert, and an unknown type does
     * nothing.
     */
    @SuppressLint("InflateParams")
    private fun setListSeriesCar(type: Int) {
        if (::carSeries.isInitialized && carSeries.isNotEmpty()) {
            when (type) {
                1 -> {
                    val context = this@DetailBookingActivity
                    val dialog = AlertDialog.Builder(context)
                    @SuppressLint("InflateParams") val dialogView = layoutInflater.inflate(R.layout.dialog_select_list_booking, null)
                    dialog.setView(dialogView)
                    val dRvList = dialogView.findViewById(R.id.rv_list) as RecyclerView
                    val dTvHead = dialogView.findViewById(R.id.tv_head) as TextView
                    val dBtnClose = dialogView.findViewById(R.id.btn_close) as ImageView

                    dTvHead.text = "ข้อมูลรถ (รุ่นรถ)"
                    dRvList.setHasFixedSize(true)
                    val gridLayoutManager = LinearLayoutManager(context)
                    dRvList.layoutManager = gridLayoutManager

                    // Series list. The adapter receives the full carSeries and the type, and the
                    // chosen position indexes carSeries directly.
                    val adapter = ListSeriesAdapter(carSeries, type)
                    dRvList.adapter = adapter
                    val alertDialog = dialog.create()
                    alertDialog.show()

                    dBtnClose.setOnClickListener { alertDialog.dismiss() }
                    val mItemClick = object : RecyclerItemClickListenerBI.OnItemClickListener {
                        override fun onItemClick(view: View, position: Int) {
                            alertDialog.dismiss()
                            isFirstSerial = true
                            findViewById<EditText>(R.id.edtCarSerialP2).setText(carSeries[position].series_name)
                            strIDCarSeries = carSeries[position].series_id
                            indexCarSeries = position
                            // A new series empties the model and colour. The model field is
                            // enabled only if the series has models, and the exception handler
                            // disables it on any failure while reading them.
                            clearBlockCar(2)
                            try {
                                findViewById<EditText>(R.id.edtCarModelP2).isEnabled = carSeries[indexCarSeries].data.isNotEmpty()
                                // In editable success mode, the warning dialog opens the model
                                // picker. In other modes the model picker opens at once.
                                if(isStatusSuccess&&!isStatusNoEdit){
                                    showDialogAlertEditModelCar()
                                }else {
                                    setListSeriesCar(2)
                                }
                            }catch (e: Exception){
                                findViewById<EditText>(R.id.edtCarModelP2).isEnabled = false
                            }

                        }

                        override fun onLongItemClick(view: View, position: Int) {

                        }

                    }

                    dRvList.addOnItemTouchListener(RecyclerItemClickListenerBI(context,
                            dRvList, mItemClick))
                }

                2 -> {
                    val context = this@DetailBookingActivity
                    val dialog = AlertDialog.Builder(context)
                    @SuppressLint("InflateParams") val dialogView = layoutInflater.inflate(R.layout.dialog_select_list_booking, null)
                    dialog.setView(dialogView)
                    val dRvList = dialogView.findViewById(R.id.rv_list) as RecyclerView
                    val dTvHead = dialogView.findViewById(R.id.tv_head) as TextView
                    val dBtnClose = dialogView.findViewById(R.id.btn_close) as ImageView

                    dTvHead.text = "ข้อมูลรถ (แบบรถ)"
                    dRvList.setHasFixedSize(true)
                    val gridLayoutManager = LinearLayoutManager(context)
                    dRvList.layoutManager = gridLayoutManager

                    // Model list filtered by the chosen series id. When the filter leaves no
                    // items, no dialog is shown and the click does nothing.
                    val adapter = ListSeriesAdapter(carSeries, type, Integer.parseInt(strIDCarSeries))
                    dRvList.adapter = adapter
                    if (adapter.itemCount > 0) {
                        val alertDialog = dialog.create()
                        alertDialog.show()

                        dBtnClose.setOnClickListener { alertDialog.dismiss() }
                        val mItemClick = object : RecyclerItemClickListenerBI.OnItemClickListener {
                            override fun onItemClick(view: View, position: Int) {
                                alertDialog.dismiss()
                                // Searches carSeries for the chosen series id so the clicked
                                // position indexes that series' own model list, and updates both
                                // indexes from the result. The colour is cleared for the new
                                // model.
                                for ((i, itemCarLi) in carSeries.withIndex()) {
                                    if (itemCarLi.series_id == strIDCarSeries) {
                                        val data = itemCarLi.data[position]
                                        findViewById<EditText>(R.id.edtCarModelP2).setText(data.model_name)
                                        strIDCarModel = data.model_id
                                        indexCarSeries = i
                                        indexCarModel = position
                                        clearBlockCar(3)
                                    }
                                }
                                try {
                                    // Enables colour selection only when the chosen model has
                                    // colours, then opens the colour picker. Any failure leaves
                                    // the colour field disabled.
                                    findViewById<EditText>(R.id.edtCarExColorP2).isEnabled = carSeries[indexCarSeries].data[indexCarModel].data.isNotEmpty()
                                    setListSeriesCar(3)
                                }catch (e: Exception){
                                    findViewById<EditText>(R.id.edtCarExColorP2).isEnabled = false
                                }

                            }

                            override fun onLongItemClick(view: View, position: Int) {

                            }

                        }

                        dRvList.addOnItemTouchListener(RecyclerItemClickListenerBI(context,
                                dRvList, mItemClick))
                    }
                }

                3 -> {
                    val context = this@DetailBookingActivity
                    val dialog = AlertDialog.Builder(context)
                    @SuppressLint("InflateParams") val dialogView = layoutInflater.inflate(R.layout.dialog_select_list_booking, null)
                    dialog.setView(dialogView)
                    val dRvList = dialogView.findViewById(R.id.rv_list) as RecyclerView
                    val dTvHead = dialogView.findViewById(R.id.tv_head) as TextView
                    val dBtnClose = dialogView.findViewById(R.id.btn_close) as ImageView

                    dTvHead.text = "ข้อมูลรถ (สีภายนอก)"
                    dRvList.setHasFixedSize(true)
                    val gridLayoutManager = LinearLayoutManager(context)
                    dRvList.layoutManager = gridLayoutManager

                    // Colour list filtered by both numeric ids. As with models, an empty list
                    // shows no dialog.
                    val adapter = ListSeriesAdapter(carSeries, type, Integer.parseInt(strIDCarSeries), Integer.parseInt(strIDCarModel))
                    dRvList.adapter = adapter

                    if (adapter.itemCount > 0) {
                        val alertDialog = dialog.create()
                        alertDialog.show()

                        dBtnClose.setOnClickListener { alertDialog.dismiss() }
                        val mItemClick = object : RecyclerItemClickListenerBI.OnItemClickListener {
                            override fun onItemClick(view: View, position: Int) {
                                alertDialog.dismiss()
                                // Finds the chosen series and model by id and takes the clicked
                                // position from that model's colour list. Nothing after the colour
                                // is chained.
                                for (i in carSeries.indices) {
                                    if (carSeries[i].series_id == strIDCarSeries) {
                                        for (y in carSeries[i].data.indices) {
                                            if (carSeries[i].data[y].model_id == strIDCarModel) {
                                                val data = carSeries[i].data[y].data[position]
                                                findViewById<EditText>(R.id.edtCarExColorP2).setText(data.color_name)
                                                strIDCarExColor = data.color_id
                                            }
                                        }
                                    }
                                }
                            }

                            override fun onLongItemClick(view: View, position: Int) {

                            }

                        }

                        dRvList.addOnItemTouchListener(RecyclerItemClickListenerBI(context, dRvList, mItemClick))

                    }
                }
            }
        } else {
            showDialogAlert(this@DetailBookingActivity, "ไม่พบข้อมูลรุ่นรถ !!")
        }
    }

    /**
     * Clearing levels: 1 resets series, model and colour, 2 resets model and colour, and 3 resets
     * only colour. Each level disables the fields, empties their text and resets the matching ids
     * and indexes.
     */
    private fun clearBlockCar(type: Int) {
        when (type) {
            1 -> {
                findViewById<EditText>(R.id.edtCarSerialP2).isEnabled = false
                findViewById<EditText>(R.id.edtCarModelP2).isEnabled = false
                findViewById<EditText>(R.id.edtCarExColorP2).isEnabled = false
                findViewById<EditText>(R.id.edtCarSerialP2).setText("")
                findViewById<EditText>(R.id.edtCarModelP2).setText("")
                findViewById<EditText>(R.id.edtCarExColorP2).setText("")
                indexCarSeries = -1
                indexCarModel = -1
                strIDCarSeries = ""
                strIDCarModel = ""
                strIDCarExColor = ""
            }
            2 -> {
                findViewById<EditText>(R.id.edtCarModelP2).isEnabled = false
                findViewById<EditText>(R.id.edtCarExColorP2).isEnabled = false
                findViewById<EditText>(R.id.edtCarModelP2).setText("")
                findViewById<EditText>(R.id.edtCarExColorP2).setText("")
                indexCarModel = -1
                strIDCarModel = ""
                strIDCarExColor = ""
            }
            3 -> {
                findViewById<EditText>(R.id.edtCarExColorP2).isEnabled = false
                findViewById<EditText>(R.id.edtCarExColorP2).setText("")
                strIDCarExColor = ""
            }
        }
    }

    // Fills the booking screen from the first transaction returned by the API.
    private fun setViewFromAPI(getTrans: List<GetTransaction>) {
        // Reads only element 0 of the list. An empty list throws on the first getTrans[0] access.
        // All three car fields are enabled before they are filled.
        isFirstSerial = false
        findViewById<EditText>(R.id.edtCarSerialP2).setEnabled(true)
        findViewById<EditText>(R.id.edtCarModelP2).setEnabled(true)
        findViewById<EditText>(R.id.edtCarExColorP2).setEnabled(true)
        // The OTP goes to the draft label or the success label. Success also shows the transaction
        // code.
        if (isStatusDraft == true) {
            findViewById<TextView>(R.id.tvOTPDraft).text = defTextEmpty(getTrans[0].otp)
        } else if (isStatusSuccess == true) {
            findViewById<TextView>(R.id.tvOTPSuccess).text = getTrans[0].otp
            findViewById<TextView>(R.id.tvTransCodeSuccess).text = defTextEmpty(getTrans[0].transaction_code)
        }
        // The card kind must be set before setFormatBlockIDCard(false), so the ID field gets the
        // right type and length before its text is filled. The picture is loaded further down from
        // idcard_img.
        if (getTrans[0].scan_type == "other") {
            isIDCardOther = true
        }
        setFormatBlockIDCard(false)

        strOTP = getTrans[0].otp
        findViewById<EditText>(R.id.edtNameCard).setText(getTrans[0].cus_name)
        findViewById<EditText>(R.id.edtIDCard).setText(getTrans[0].cus_id_card)
        findViewById<EditText>(R.id.edtCusPhone).setText(getTrans[0].cus_phone)
        findViewById<EditText>(R.id.edtNumBooking).setText(getTrans[0].book_code)
        findViewById<EditText>(R.id.edtDateBooking).setText(getTrans[0].book_date)
        findViewById<EditText>(R.id.edtSalesPhone).setText(getTrans[0].sale_phone)
        findViewById<EditText>(R.id.edtCarSerialP2).setText(getTrans[0].series_name)
        findViewById<EditText>(R.id.edtCarModelP2).setText(getTrans[0].model_name)
        findViewById<EditText>(R.id.edtCarExColorP2).setText(getTrans[0].color_name)
        strIDCarSeries = getTrans[0].series_id
        strIDCarModel = getTrans[0].model_id
        strIDCarExColor = getTrans[0].color_id
        // The field shows book_date exactly as the server sends it, while the API value comes from
        // book_date_format.
        strDateBookingApi = getTrans[0].book_date_format
        if (getTrans[0].idcard_img.length > 0) {
            strFileURL = getTrans[0].idcard_img
            setPicGlide(getTrans[0].idcard_img, findViewById<ImageView>(R.id.imgIDCard))
        }
        isTransID = getTrans[0].transaction_id
        isTransCode = getTrans[0].transaction_code

        // Restores the payment radio, slot labels and attachment block from payment_type. Any
        // value other than "i" or "c" clears the radio, hides the block and stores "", which later
        // fails isCheckDataNotEmpty.
        paymentType = when (getTrans[0].payment_type) {
            "i" -> {
                findViewById<TextView>(R.id.imgName1).text = "ใบเสร็จมัดจำ"
                findViewById<TextView>(R.id.imgName2).text = "เอกสารคำร้องไฟแนนซ์"
                findViewById<TextView>(R.id.imgName3).text = "หลักฐานเพิ่มเติม"
                findViewById<RadioGroup>(R.id.rgPayment).check(R.id.rbInstallment)
                findViewById<LinearLayout>(R.id.blockAttachFile).visibility = View.VISIBLE
                getTrans[0].payment_type
            }
            "c" -> {
                findViewById<TextView>(R.id.imgName1).text = "ใบจอง"
                findViewById<TextView>(R.id.imgName2).text = "ใบเสร็จ"
                findViewById<TextView>(R.id.imgName3).text = "หลักฐานเพิ่มเติม"
                findViewById<RadioGroup>(R.id.rgPayment).check(R.id.rbPaymentCash)
                findViewById<LinearLayout>(R.id.blockAttachFile).visibility = View.VISIBLE
                getTrans[0].payment_type
            }
            else -> {
                findViewById<LinearLayout>(R.id.blockAttachFile).visibility = View.GONE
                findViewById<RadioGroup>(R.id.rgPayment).clearCheck()
                ""
            }
        }

        // Payment images are matched to slots 1..3 by their seq value and loaded from the server
        // URL into the fixed thumbnails. The URL is also kept in image1..image3.
        attachFileList = ArrayList()
        imagePayment = getTrans[0].image
        for (i in imagePayment.indices) {
            if (getTrans[0].image[i].seq == "1" && getTrans[0].image[i].image != null && getTrans[0].image[i].image.length > 0) {
                Log.e("testtest", getTrans[0].image[i].image + "testtest")
                findViewById<ImageView>(R.id.image_attach1).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.btn_remove1).visibility = View.VISIBLE
                image1 = getTrans[0].image[i].image
                Glide.with(this).asBitmap().load(getTrans[0].image[i].image).into(findViewById<ImageView>(R.id.image_attach1))
            } else if (getTrans[0].image[i].seq == "2") {
                findViewById<ImageView>(R.id.image_attach2).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.btn_remove2).visibility = View.VISIBLE
                image2 = getTrans[0].image[i].image
                Glide.with(this).asBitmap().load(getTrans[0].image[i].image).into(findViewById<ImageView>(R.id.image_attach2))
            } else if (getTrans[0].image[i].seq == "3") {
                findViewById<ImageView>(R.id.image_attach3).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.btn_remove3).visibility = View.VISIBLE
                image3 = getTrans[0].image[i].image
                Glide.with(this).asBitmap().load(getTrans[0].image[i].image).into(findViewById<ImageView>(R.id.image_attach3))
            }
        }

        // Rebuilds the payment list from the non-empty server images and appends an add tile below
        // isMaxPic. The adapter is editable except in success mode. With no payment images the
        // list stays empty and the previous adapter remains on screen.
        if (imagePayment.isNotEmpty()) {
            for (i in imagePayment.indices) {
                if (imagePayment[i].image.isNotEmpty()) {
                    attachFileList.add(AttachFile(2,imagePayment[i].image,imagePayment[i].seq,""))
                }
            }
            if (attachFileList.size < isMaxPic) {
                isMaxFile = false
                attachFileList.add(AttachFile(1,"","",""))
            } else {
                isMaxFile = true
            }
            attachFileAdapter = AttachFileAdapter(this, attachFileList, !isStatusSuccess)
            attachFileAdapter!!.setOnAttachFileListener(this)
            findViewById<RecyclerView>(R.id.rvAttachFile).adapter = attachFileAdapter
        }

        // The loop stops at the first delivery image with content. At that point the list holds
        // every non-empty delivery image, the adapter is read-only when deliver_type is "1", and
        // deliverType is restored. When no delivery image has content, deliverType and its radio
        // keep their earlier values.
        attachFileDeliverList = ArrayList()
        imageDeliver = getTrans[0].deliver_image
        var isDeliverEditable = true
        for (i in imageDeliver.indices) {
            if (getTrans[0].deliver_image[i].image != null && getTrans[0].deliver_image[i].image.length > 0) {
                if (imageDeliver.isNotEmpty()) {
                    for (j in imageDeliver.indices) {
                        if (imageDeliver[j].image.isNotEmpty()) {
                            attachFileDeliverList.add(AttachFile(2,imageDeliver[j].image,imageDeliver[j].seq,""))
                        }
                    }
                    if (getTrans[0].deliver_type == "1") {
                        isDeliverEditable = false
                    }
                    attachFileDeliverAdapter = AttachFileDeliverAdapter(this, attachFileDeliverList, isDeliverEditable)
                    attachFileDeliverAdapter!!.setOnAttachFileListener(this)
                    findViewById<RecyclerView>(R.id.rvAttachFileDeliver).adapter = attachFileDeliverAdapter
                }

                deliver_type_click = getTrans[0].deliver_type
                deliverType = when (getTrans[0].deliver_type) {
                    "0" -> {
                        findViewById<RadioGroup>(R.id.rgDeliver).check(R.id.rbDeliverNo)
                        findViewById<LinearLayout>(R.id.blockAttachFileDeliver).visibility = View.GONE
                        getTrans[0].deliver_type
                    }
                    "1" -> {
                        // Delivery type "1" reads deliver_image entries 0, 1 and 2 directly into
                        // image4..image6 and the three delivery thumbnails. Fewer than three
                        // entries throws here.
                        image4 = getTrans[0].deliver_image[0].image
                        image5 = getTrans[0].deliver_image[1].image
                        image6 = getTrans[0].deliver_image[2].image
                        Glide.with(this).asBitmap().load(getTrans[0].deliver_image[0].image).into(findViewById<ImageView>(R.id.image_attach1_deliver))
                        Glide.with(this).asBitmap().load(getTrans[0].deliver_image[1].image).into(findViewById<ImageView>(R.id.image_attach2_deliver))
                        Glide.with(this).asBitmap().load(getTrans[0].deliver_image[2].image).into(findViewById<ImageView>(R.id.image_attach3_deliver))
                        findViewById<ImageView>(R.id.image_attach1_deliver).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.image_attach2_deliver).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.image_attach3_deliver).visibility = View.VISIBLE

                        findViewById<RadioGroup>(R.id.rgDeliver).check(R.id.rbDeliverYes)
                        findViewById<LinearLayout>(R.id.blockAttachFileDeliver).visibility = View.VISIBLE
                        getTrans[0].deliver_type
                    }
                    else -> {
                        findViewById<LinearLayout>(R.id.blockAttachFileDeliver).visibility = View.GONE
                        findViewById<RadioGroup>(R.id.rgDeliver).clearCheck()
                        ""
                    }
                }
                // The attachment list already holds every delivery image
                break
            }
        }

        // A success booking opened in locked mode has all its fields disabled after filling.
        if (isStatusNoEdit) {
            setSuccessEditView(false)
        }

        // Once delivered ("1"), the edit button is hidden and both delivery radios are locked.
        // With "0" only "No" stays clickable, and setSuccessEditView(true) later enables "Yes".
        if (getTrans[0].deliver_type == "1") {
            findViewById<Button>(R.id.btn_edit).visibility = View.GONE
            findViewById<RadioButton>(R.id.rbDeliverNo).isClickable = false
            findViewById<RadioButton>(R.id.rbDeliverYes).isClickable = false
        } else if (getTrans[0].deliver_type == "0") {
            findViewById<RadioButton>(R.id.rbDeliverNo).isClickable = true
            findViewById<RadioButton>(R.id.rbDeliverYes).isClickable = false
        }
        // Taken from the server as is. A "0" here makes the next submit of an other-type card open
        // the subtype chooser.
        isCardOtherType = getTrans[0].scan_other_type

    }

    /**
     * Asks the fused location client for the last known location. The result arrives later on a
     * success listener, and a null location writes "null" into both fields.
     */
    @SuppressLint("MissingPermission")
    private fun getLastLocation() {
        val mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        mFusedLocationClient.lastLocation.addOnSuccessListener { location ->
            isLat = location?.latitude.toString()
            isLong = location?.longitude.toString()
        }
    }

    /**
     * Collects the form state and the raw server response into a JSON error report for the webhook
     * reporter. The phone, booking and name fields hold the values copied at send time by
     * createTransactionBooking or updateTransactionBooking.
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
     * true unlocks a success booking: it clears isStatusNoEdit, shows the confirm bar, enables the
     * car pickers and delivery "Yes", and restores the picker arrows. The name, ID, booking, date
     * and phone fields keep whatever enabled state they had.
     */
    private fun setSuccessEditView(get: Boolean) {
        if (get) {
            findViewById<ImageButton>(R.id.btn_remove1).visibility = View.GONE
            findViewById<ImageButton>(R.id.btn_remove2).visibility = View.GONE
            findViewById<ImageButton>(R.id.btn_remove3).visibility = View.GONE
            findViewById<ImageView>(R.id.image_attach1).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.image_attach2).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.image_attach3).visibility = View.VISIBLE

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
            // false locks the form. Text fields and car fields are disabled, lock icons replace
            // the field icons, and the payment and delivery "Yes" radios stop responding.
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
     * Runs after checkBooking succeeds: draft and success modes update, new mode creates. With no
     * mode flag set it does nothing.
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

    private fun setCreateUpdateTrans(isNewCreate:Boolean) {

            // Shows the loader and requests the location, then waits 1000 ms on the main thread
            // before sending. A location that arrives after the delay is not included in this
            // request.
            val handler = Handler()
            loadingNotC.show()
            getLastLocation()

            // give the location request a moment before sending
            handler.postDelayed({
                // true creates a transaction and false updates one. Either call shows loadingNotC
                // again, which is already showing.
                if (isNewCreate) {
                    createTransactionBooking()
                } else {
                    updateTransactionBooking()
                }
            }, 1000)
        }

    /**
     * Fetches the car series catalogue for the stored series_id. On success it keeps the list in
     * carSeries and enables the series field. A non-success result shows the server message and
     * leaves carSeries uninitialized.
     */
    private fun getSeriesCarAPI() {
        loadingNotC.show()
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
            // An empty or null response without a request error sends the same request again right
            // away. A failed request or a non-empty body that is not JSON shows the retry alert
            // instead.
            override fun onCompleted(e: Exception?, json: String?) {
                isLog(HttpRequestCode.GETSERIES, "->>$json")
                loadingNotC.dismiss()

                // Parses with Gson only when the body is non-empty and passes isJsonType.
                if (isTextNoEmpty(json) && isJsonType(json)) {
                    val gson = GsonBuilder().serializeNulls().create()
                    val carSeries = gson.fromJson(json, CMGetSeries::class.java)
                    if (carSeries.result == Configs.Success) {
                        val list = carSeries.data
                        this@DetailBookingActivity.carSeries = list

                        findViewById<EditText>(R.id.edtCarSerialP2).isEnabled = true

                    } else {
                        showDialogAlert(this@DetailBookingActivity, carSeries.message)
                    }

                } else if (!isTextNoEmpty(json) && e == null) {
                    getSeriesCarAPI()

                } else showDialogAlert(this@DetailBookingActivity, getString(R.string.alert_connect_retry))

            }
        })
    }

    /**
     * Fetches one transaction by id. A success result fills the form. Any other result clears
     * sharePreTransact and returns to home menu 1. strIDCarSeries is sent as series_id and is
     * still "" on the first load.
     */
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
                                // A stored transaction that cannot be loaded ends the screen
                                // instead of leaving an empty form.
                                sharePreTransact.edit().clear().apply()
                                val bundle = Bundle()
                                bundle.putInt("isMenu", 1)
                                openActivityClearWithBundle(HomeBookingActivity::class.java, bundle)
                            }

                        }else{
                            // Only an empty or null body without a request error is re-requested. Anything else
                            // only dismisses the loading dialog.
                            if(json.isNullOrEmpty() && e == null){
                                getTransactionData(transID)
                            }
                        }
                    }
                })
        } catch (e: Exception) {

        }
    }

    /**
     * Server-side check of booking code, car ids and date before saving. Success continues to
     * create or update. Warning and Error open showDialogReturnCheckBooking, and any other status
     * shows the message. A body that is not JSON shows the retry alert and reports the raw
     * response to the webhook.
     */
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
                        // The report is wrapped in try/catch so a failure while reporting cannot
                        // stop the callback after the alert is shown.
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

    /**--------------Func CreateTransactionBooking -----------------*/

    private fun createTransactionBooking() {

        //Show Loading
        loadingNotC.show()

        // Copies the form fields at send time into the str* fields that the error report and log
        // map read. Unlike update, name and ID are not trimmed here.
        strCusPhone = findViewById<EditText>(R.id.edtCusPhone).text.toString()
        strSalesPhone = findViewById<EditText>(R.id.edtSalesPhone).text.toString()
        strNumBooking = findViewById<EditText>(R.id.edtNumBooking).text.toString()
        strNameCard = findViewById<EditText>(R.id.edtNameCard).text.toString()
        strIDCard = findViewById<EditText>(R.id.edtIDCard).text.toString()

        // scan_other is "1" for another card and "0" for a Thai card.
        isIDCardType = if(isIDCardOther){
            "1"
        }else{
            "0"
        }

        // Collects the payment images as multipart parts named image1..image3. The list is typed
        // as List and cast back to ArrayList to add. Only non-empty slots are included.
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

        // Multipart create request with the customer, booking, car, card type, OTP and location
        // fields plus the payment files. The callback dismisses the loader first in every case.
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
                    loadingNotC.dismiss()
                    if (isTextNoEmpty(result) && isJsonType(result)) {
                        val gson = GsonBuilder().serializeNulls().create()
                        val itemCreateSO = gson.fromJson(result, CMCreateTransaction::class.java)

                        // On success the raw response and deliverType are passed to
                        // RegisBookingActivity. Any other result shows the server message, and the
                        // form stays as it was.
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
                            setErrorTransToJson(HttpRequestCode.CREATETRANSACTION, result.toString())
                        } catch (e1: Exception) {
                        }

                    }
                }

    }

    /**--------------Func UpdateTransactionBooking -----------------*/

    private fun updateTransactionBooking() {

        //Show Loading
        loadingNotC.show()

        // Same field copy as create, except that name and ID are trimmed.
        strCusPhone = findViewById<EditText>(R.id.edtCusPhone).text.toString()
        strSalesPhone = findViewById<EditText>(R.id.edtSalesPhone).text.toString()
        strNumBooking = findViewById<EditText>(R.id.edtNumBooking).text.toString()
        strNameCard = findViewById<EditText>(R.id.edtNameCard).text.toString().trim()
        strIDCard = findViewById<EditText>(R.id.edtIDCard).text.toString().trim()

        isIDCardType = if(isIDCardOther){
            "1"
        }else{
            "0"
        }

        val dataImagesTransfer: List<FilePart> = ArrayList()

        // Only slots whose value is an existing local file are uploaded. Server URLs restored by
        // setViewFromAPI fail File.exists and are not sent again.
        if (!image1.isNullOrEmpty() && File(image1).exists()) {
            (dataImagesTransfer as ArrayList<FilePart>).add(FilePart("image1", File(image1!!)))
        }
        if (!image2.isNullOrEmpty() && File(image2).exists()) {
            (dataImagesTransfer as ArrayList<FilePart>).add(FilePart("image2", File(image2!!)))
        }
        if (!image3.isNullOrEmpty() && File(image3).exists()) {
            (dataImagesTransfer as ArrayList<FilePart>).add(FilePart("image3", File(image3!!)))
        }

        // Delivery files share the part name "deliver_image[]" and are added in slot order 4, 5, 6
        // for those that exist locally.
        val dataImagesDeliver: List<FilePart> = ArrayList()

        if (!image4.isNullOrEmpty() && File(image4).exists()) {
            (dataImagesDeliver as ArrayList<FilePart>).add(FilePart("deliver_image[]", File(image4!!)))
        }
        if (!image5.isNullOrEmpty() && File(image5).exists()) {
            (dataImagesDeliver as ArrayList<FilePart>).add(FilePart("deliver_image[]", File(image5!!)))
        }
        if (!image6.isNullOrEmpty() && File(image6).exists()) {
            (dataImagesDeliver as ArrayList<FilePart>).add(FilePart("deliver_image[]", File(image6!!)))
        }

        // The update request adds trans_id, the six delete flags, deliver_type and both file lists
        // to the create fields. Its callback has the same success and failure handling as create.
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
                .setMultipartParameter("image4_del", image5Del)
                .setMultipartParameter("image5_del", image6Del)
                .setMultipartParameter("image6_del", image7Del)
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

        // Writes a log document only when the IS_SENT_LOG preference is true and the build type is
        // "release". It is stored under zLogsConfigs, then a collection named after apiRequest,
        // then a document named by the timestamp text.
        if (sharePreSystem.getBoolean(Configs.IS_SENT_LOG, false) && BuildConfig.BUILD_TYPE == "release") {

            // Both stamps come from one Date, so the document id and its "datetime_stamp" field
            // always match.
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

            // Firestore's own logging is switched off, and the write's success and failure
            // callbacks are empty, so a failed write is silent.
            val db = FirebaseFirestore.getInstance()
            FirebaseFirestore.setLoggingEnabled(false)
            db.collection("zLogsConfigs").document("ToyotaBooking").collection(apiRequest).document(dateTimeStamp)
                    .set(stdUser)
                    .addOnSuccessListener {
                    }
                    .addOnFailureListener {
                    }

        }

    }

    /**
     * Opens the camera for a delivery attachment without setting isImageFileImgDeliver. The result
     * fills whichever slot was last chosen, or none while the value is still "0".
     */
    override fun onAttachTransferClick() {
        if(!isStatusNoEdit){
            showFileTransferChooser()
        }
    }

    /**
     * Shows the tapped delivery entry full screen without a recapture button.
     */
    override fun onimageDeliverClick(position: Int) {
        showPicFullScreenReCapture(attachFileDeliverList[position].path.toString(), false)

    }

    /* Attach File of Deliver */

    override fun onRemoveTransferClick(position: Int) {
        if (!isStatusNoEdit) {
            // Only success mode has server delivery images to flag. The index i in imageDeliver of
            // the entry whose seq matches selects image5Del, image6Del or image7Del.
            if (isStatusSuccess) {
                // Mark the matching delivered image as deleted
                for (i in imageDeliver.indices) {
                    if (imageDeliver[i].seq == attachFileDeliverList[position].evidanceId) {
                        when (i) {
                            0 -> image5Del = "1"
                            1 -> image6Del = "1"
                            2 -> image7Del = "1"
                        }
                    }
                }
            }
            // Removes the entry and rebuilds an always-editable delivery adapter. No add tile is
            // added back here.
            attachFileDeliverList.removeAt(position)
            attachFileDeliverAdapter = AttachFileDeliverAdapter(this, attachFileDeliverList, true)
            attachFileDeliverAdapter!!.setOnAttachFileListener(this)
            findViewById<RecyclerView>(R.id.rvAttachFileDeliver).adapter = attachFileDeliverAdapter
            // A single remaining entry clears the delivery evidence path.
            if (attachFileDeliverList.size == 1) evidencePathDeliver = ""
        }
    }

    /**
     * Marks the next capture as a delivery attachment, so CameraActivity's result comes back with
     * typeAttachTransfer set.
     */
    private fun showFileTransferChooser() {
        sharePreTransact.edit().putString("pic_type", "AttachFileTransfer").apply()
        startCameraForResult()
    }

    /**
     * Resolves the URI to a path, appends an entry tagged with the slot id, stores the path in
     * image4, image5 or image6, and shows it. A slot id other than "1" to "3" changes nothing.
     */
    private fun setPathPicFileTransferArray(uri: Uri) {
        val path = getFilePathFromURI(this, uri)
        isLog("path : ", path)
        when {
            isImageFileImgDeliver == "1" -> {
                attachFileDeliverList.add(AttachFile(2, path, isImageFileImgDeliver, ""))
                image4 = path
                findViewById<ImageView>(R.id.image_attach1_deliver).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.btn_remove1_deliver).visibility = View.VISIBLE
                Glide.with(this)
                        .asBitmap()
                        .load(image4)
                        .into(findViewById<ImageView>(R.id.image_attach1_deliver))
            }
            isImageFileImgDeliver == "2" -> {
                attachFileDeliverList.add(AttachFile(2, path, isImageFileImgDeliver, ""))
                image5 = path
                findViewById<ImageView>(R.id.image_attach2_deliver).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.btn_remove2_deliver).visibility = View.VISIBLE
                Glide.with(this)
                        .asBitmap()
                        .load(image5)
                        .into(findViewById<ImageView>(R.id.image_attach2_deliver))
            }
            isImageFileImgDeliver == "3" -> {
                attachFileDeliverList.add(AttachFile(2, path, isImageFileImgDeliver, ""))
                image6 = path
                findViewById<ImageView>(R.id.image_attach3_deliver).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.btn_remove3_deliver).visibility = View.VISIBLE
                Glide.with(this)
                        .asBitmap()
                        .load(image6)
                        .into(findViewById<ImageView>(R.id.image_attach3_deliver))

            }
        }
    }

    /**
     * Sets up the horizontal delivery list with one add tile and an editable adapter. It must run
     * in onCreate before any delivery add or remove touches the list.
     */
    private fun setattachFileDeliverList() {
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvAttachFileDeliver).layoutManager = mLayoutManager
        attachFileDeliverList = ArrayList()
        attachFileDeliverList.add(AttachFile(1, "", "", ""))
        attachFileDeliverAdapter = AttachFileDeliverAdapter(this, attachFileDeliverList, true)
        attachFileDeliverAdapter!!.setOnAttachFileListener(this)
        findViewById<RecyclerView>(R.id.rvAttachFileDeliver).adapter = attachFileDeliverAdapter
    }
}

/**
 * Click handler attached to the car model warning's cancel button.
 */
private class EditCarModelCancelListener(private val dialog: Dialog) : View.OnClickListener {

    /**
     * Only dismisses the dialog. No picker opens and no selection changes.
     */
    override fun onClick(v: View) {
        dialog.dismiss()
    }

}

// Lets Glide handle load results itself.
private class PicGlideRequestListener : RequestListener<Drawable> {

    /**
     * Returning false lets Glide carry on with its normal failure handling for the target.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        return false
    }

    /**
     * Returning false lets Glide put the loaded drawable into the ImageView itself.
     */
    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        return false
    }

}
