/*
 * Shows the result screen after a booking transaction is created. The screen parses the result
 * JSON passed in the intent, picks one of three layouts, and fills it from the parsed transaction
 * and the sales preferences. About a second later it draws the shown frame into a bitmap, saves it
 * as a JPEG, and keeps its URI in fileUri for the share buttons to attach. createTrans must be
 * assigned before any setView method runs, and fileUri stays null until saveImage has finished.
 * The home buttons clear the transaction preferences before leaving, and back navigation does
 * nothing.
 */
package com.renralin.toyotabooking.TransBooking

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.renralin.toyotabooking.BookingBaseActivity
import com.renralin.toyotabooking.HomeBooking.HomeBookingActivity
import com.renralin.toyotabooking.R
import com.renralin.toyotabooking.TransBooking.Model.CMCreateTransaction
import com.renralin.toyotabooking.TransBooking.Model.CreateTransaction
import com.renralin.toyotabooking.Utils.Configs
import com.google.gson.GsonBuilder

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * Shows the outcome of a booking transaction parsed from the "result" JSON in the "data" bundle. A
 * trans_status of "s" shows a success layout, and any other one the warning layout.
 */
class RegisBookingActivity :BookingBaseActivity() {

    /**
     * Assigned only in getIntentV, just before one of the setView methods runs. If the data bundle
     * or its result string is missing, no layout is set and this stays uninitialized.
     */
    private lateinit var createTrans : CreateTransaction
    /**
     * Holds the transaction's otp, copied by each setView method. saveImage appends it to the JPEG
     * file name, and the fallback passes it to getLocalBitmapUri, so it must be set before the
     * delayed capture fires.
     */
    private var  isTransCode = ""
    private var isIDCardOther = false
    /**
     * Starts as null and is set only by saveImage, either to a provider or file URI for the saved
     * JPEG or to whatever getLocalBitmapUri returns. The share buttons attach this URI.
     */
    private var fileUri : Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All layout selection happens inside getIntentV, so an intent with no usable data leaves
        // the activity without a content view.
        getIntentV()
    }

    private fun getIntentV() {
        // This runs before the extras are checked, so it happens on every launch of the screen,
        // including launches that carry no data.
        deleteRecursive(File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), ""))
        if (intent.extras != null){
            val bundle: Bundle? = intent.extras!!.getBundle("data")
            if (bundle != null){
                // APP_TYPE is written whenever a data bundle is present, even if its result string
                // later turns out to be empty.
                sharePreTransact.edit().putString(Configs.APP_TYPE, "Sales").apply()
                if (bundle.getString("result","").isNotEmpty()){
                    // Gson's fromJson throws on malformed JSON, and nothing here catches it. The
                    // data field of the parsed wrapper becomes createTrans, which all three
                    // layouts read.
                    val cmCreateTransaction = GsonBuilder().serializeNulls()
                        .create().fromJson(bundle.getString("result", ""), CMCreateTransaction::class.java)
                    createTrans = cmCreateTransaction.data

                    // Any trans_status other than "s" shows the warning layout. For "s", a
                    // deliver_type of "1" selects the delivery variant of the success layout.
                    when(cmCreateTransaction.data.trans_status){
                        "s"-> if(bundle.getString("deliver_type","") == "1") setViewSuccessDeliver() else setViewSuccess()
                        else -> setViewWarning()
                    }
                }
            }
        }
    }

    /**
     * Fills the warning layout, whose view ids end in R. Sales name, ID and dealer come from
     * sharePreSales, and transaction fields go through defTextEmpty. Unlike the success layouts,
     * it shows the server's alert text and omits quota_date and transaction_code.
     */
    private fun setViewWarning(){
        setContentView(R.layout.activity_regis_warning)
        changeStatusBarColor(this@RegisBookingActivity,R.color.bgYellow)
        findViewById<TextView>(R.id.tvSalesNameR).text = sharePreSales.getString(Configs.SALES_NAME,"")
        findViewById<TextView>(R.id.tvSalesIDR).text = sharePreSales.getString("user_sa_number","")
        findViewById<TextView>(R.id.tvSalesDealerR).text = sharePreSales.getString(Configs.SALES_DEALER,"")
        findViewById<TextView>(R.id.tvNameR).text = defTextEmpty(createTrans.cus_name)
        findViewById<TextView>(R.id.tvPhoneR).text = defTextEmpty(createTrans.cus_phone)
        findViewById<TextView>(R.id.tvIDCardR).text = defTextEmpty(createTrans.cus_id_card)
        findViewById<TextView>(R.id.tvIDBookingR).text = defTextEmpty(createTrans.book_code)
        findViewById<TextView>(R.id.tvDateBookingR).text = defTextEmpty(createTrans.book_date)
        findViewById<TextView>(R.id.tvPaymentTypeR).text = defTextEmpty(createTrans.payment_type)
        findViewById<TextView>(R.id.tvCarModelR).text = defTextEmpty(createTrans.series_name)
        findViewById<TextView>(R.id.tvCarSubModelR).text = defTextEmpty(createTrans.model_name)
        findViewById<TextView>(R.id.tvCarExColorR).text = defTextEmpty(createTrans.color_name)
        findViewById<TextView>(R.id.tvDateTimeR).text = defTextEmpty(createTrans.update_date)
        findViewById<TextView>(R.id.tvAlertR).text = defTextEmpty(createTrans.text)

        // The otp is stored here, before the delayed capture below, so the saved file name carries
        // it.
        isTransCode = createTrans.otp
        // When scan_type is exactly "other", the ID card row gets a different title string. Any
        // other value, null included, keeps the layout's default title.
        if (createTrans.scan_type == "other") {
            isIDCardOther = true
            findViewById<TextView>(R.id.tvTitleIDCardR).text = getString(R.string.bi_card_number_other_def)
        }

        // Clearing sharePreTransact drops all the transaction state, including the APP_TYPE set in
        // getIntentV. The warning screen sends isMenu 1 to HomeBookingActivity, while both success
        // screens send 3.
        findViewById<Button>(R.id.btnGoHomeR).setOnClickListener {
            sharePreTransact.edit().clear().apply()
            val bundle = Bundle()
            bundle.putInt("isMenu", 1)
            openActivityClearWithBundle(HomeBookingActivity::class.java, bundle)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
        // The line and message icons both call shareSendMessage, so they open the same image
        // chooser.
        findViewById<ImageView>(R.id.shareLineR).setOnClickListener {
            if (isTextNoEmpty(fileUri.toString())){
                shareSendMessage()
            }
        }
        findViewById<ImageView>(R.id.shareMessageR).setOnClickListener {
            if (isTextNoEmpty(fileUri.toString())){
                shareSendMessage()
            }
        }
        findViewById<ImageView>(R.id.shareEmailR).setOnClickListener {
            if (isTextNoEmpty(fileUri.toString())){
               shareEmail()
            }
        }

        // Capture the laid-out screen as an image once it has been drawn
        Handler().postDelayed({
            // The frame's current width and height set the bitmap size, so the capture depends on
            // the layout having been measured within the one-second delay.
            val view = findViewById<FrameLayout>(R.id.frameFullR)
            val bm = loadBitmapFromView(view, view.width, view.height)
            saveImage(bm)
        }, 1000)
    }

    /**
     * Fills the standard success layout, whose view ids end in S. Compared with the warning
     * layout, it adds the quota date and the transaction code and has no alert text.
     */
    private fun setViewSuccess(){
        setContentView(R.layout.activity_regis_success)
        changeStatusBarColor(this@RegisBookingActivity,R.color.bgBlueRegister)
        findViewById<TextView>(R.id.tvSalesNameS).text = sharePreSales.getString(Configs.SALES_NAME,"")
        findViewById<TextView>(R.id.tvSalesIDS).text = sharePreSales.getString("user_sa_number","")
        findViewById<TextView>(R.id.tvSalesDealerS).text = sharePreSales.getString(Configs.SALES_DEALER,"")
        findViewById<TextView>(R.id.tvDateDeliverS).text = defTextEmpty(createTrans.quota_date)
        findViewById<TextView>(R.id.tvTranIDS).text = defTextEmpty(createTrans.transaction_code)
        findViewById<TextView>(R.id.tvNameS).text = defTextEmpty(createTrans.cus_name)
        findViewById<TextView>(R.id.tvPhoneS).text = defTextEmpty(createTrans.cus_phone)
        findViewById<TextView>(R.id.tvIDCardS).text = defTextEmpty(createTrans.cus_id_card)
        findViewById<TextView>(R.id.tvIDBookingS).text = defTextEmpty(createTrans.book_code)
        findViewById<TextView>(R.id.tvDateBookingS).text = defTextEmpty(createTrans.book_date)
        findViewById<TextView>(R.id.tvPaymentTypeS).text = defTextEmpty(createTrans.payment_type)
        findViewById<TextView>(R.id.tvCarModelS).text = defTextEmpty(createTrans.series_name)
        findViewById<TextView>(R.id.tvCarSubModelS).text = defTextEmpty(createTrans.model_name)
        findViewById<TextView>(R.id.tvCarExColorS).text = defTextEmpty(createTrans.color_name)
        findViewById<TextView>(R.id.tvDateTimeS).text = defTextEmpty(createTrans.update_date)

        isTransCode = createTrans.otp
        if (createTrans.scan_type == "other") {
            isIDCardOther = true
            findViewById<TextView>(R.id.tvTitleIDCardS).text = getString(R.string.bi_card_number_other_def)
        }

        findViewById<Button>(R.id.btnGoHomeS).setOnClickListener {
            sharePreTransact.edit().clear().apply()
            val bundle = Bundle()
            bundle.putInt("isMenu", 3)
            openActivityClearWithBundle(HomeBookingActivity::class.java, bundle)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
        findViewById<ImageView>(R.id.shareLineS).setOnClickListener {
            if (isTextNoEmpty(fileUri.toString())){
                shareSendMessage()
            }
        }
        findViewById<ImageView>(R.id.shareMessageS).setOnClickListener {
            if (isTextNoEmpty(fileUri.toString())){
                shareSendMessage()
            }
        }
        findViewById<ImageView>(R.id.shareEmailS).setOnClickListener {
            if (isTextNoEmpty(fileUri.toString())){
                shareEmail()
            }
        }
        // Same one-second delayed capture as the warning screen, but of frameFullS.
        Handler().postDelayed({
            val view = findViewById<FrameLayout>(R.id.frameFullS)
            val bm = loadBitmapFromView(view, view.width, view.height)
            saveImage(bm)
        }, 1000)
    }

    /**
     * Uses the same S view ids, listeners and capture as setViewSuccess. Only the layout file and
     * the status bar color differ, so a change to one of these two methods usually belongs in
     * both.
     */
    private fun setViewSuccessDeliver(){
        setContentView(R.layout.activity_regis_success_deliver)
        changeStatusBarColor(this@RegisBookingActivity,R.color.bgBlueRegisterDeliver)
        findViewById<TextView>(R.id.tvSalesNameS).text = sharePreSales.getString(Configs.SALES_NAME,"")
        findViewById<TextView>(R.id.tvSalesIDS).text = sharePreSales.getString("user_sa_number","")
        findViewById<TextView>(R.id.tvSalesDealerS).text = sharePreSales.getString(Configs.SALES_DEALER,"")
        findViewById<TextView>(R.id.tvDateDeliverS).text = defTextEmpty(createTrans.quota_date)
        findViewById<TextView>(R.id.tvTranIDS).text = defTextEmpty(createTrans.transaction_code)
        findViewById<TextView>(R.id.tvNameS).text = defTextEmpty(createTrans.cus_name)
        findViewById<TextView>(R.id.tvPhoneS).text = defTextEmpty(createTrans.cus_phone)
        findViewById<TextView>(R.id.tvIDCardS).text = defTextEmpty(createTrans.cus_id_card)
        findViewById<TextView>(R.id.tvIDBookingS).text = defTextEmpty(createTrans.book_code)
        findViewById<TextView>(R.id.tvDateBookingS).text = defTextEmpty(createTrans.book_date)
        findViewById<TextView>(R.id.tvPaymentTypeS).text = defTextEmpty(createTrans.payment_type)
        findViewById<TextView>(R.id.tvCarModelS).text = defTextEmpty(createTrans.series_name)
        findViewById<TextView>(R.id.tvCarSubModelS).text = defTextEmpty(createTrans.model_name)
        findViewById<TextView>(R.id.tvCarExColorS).text = defTextEmpty(createTrans.color_name)
        findViewById<TextView>(R.id.tvDateTimeS).text = defTextEmpty(createTrans.update_date)

        isTransCode = createTrans.otp
        if (createTrans.scan_type == "other") {
            isIDCardOther = true
            findViewById<TextView>(R.id.tvTitleIDCardS).text = getString(R.string.bi_card_number_other_def)
        }

        findViewById<Button>(R.id.btnGoHomeS).setOnClickListener {
            sharePreTransact.edit().clear().apply()
            val bundle = Bundle()
            bundle.putInt("isMenu", 3)
            openActivityClearWithBundle(HomeBookingActivity::class.java, bundle)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }

        findViewById<ImageView>(R.id.shareLineS).setOnClickListener {
            if (isTextNoEmpty(fileUri.toString())){
                shareSendMessage()
            }
        }
        findViewById<ImageView>(R.id.shareMessageS).setOnClickListener {
            if (isTextNoEmpty(fileUri.toString())){
                shareSendMessage()
            }
        }
        findViewById<ImageView>(R.id.shareEmailS).setOnClickListener {
            if (isTextNoEmpty(fileUri.toString())){
                shareEmail()
            }
        }
        Handler().postDelayed({
            val view = findViewById<FrameLayout>(R.id.frameFullS)
            val bm = loadBitmapFromView(view, view.width, view.height)
            saveImage(bm)
        }, 1000)
    }

    /**
     * Creates an ARGB_8888 bitmap, which takes four bytes per pixel, so a 1080×1920 frame needs
     * about 8.3 MB. The view is laid out again at the origin with its measured size so that it
     * draws from canvas point 0,0, whatever its position in its parent.
     */
    private fun loadBitmapFromView(v: View, width: Int, height: Int): Bitmap {
        val b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
        v.draw(c)
        return b
    }

    @SuppressLint("SimpleDateFormat")
    private fun saveImage(finalBitmap: Bitmap) {
        // The pattern ends with an underscore so the otp follows it directly. For example, an otp
        // of "123456" gives a name of the form yyyyMMdd_HHmmss_123456.jpg.
        val timestamp: String = SimpleDateFormat("yyyyMMdd_HHmmss_").format(Date())
        // The folder sits under the shared public Pictures directory and takes its name from the
        // getCodeBooking string resource.
        val myDir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            getString(R.string.getCodeBooking)
        )
        val file = File(myDir.path + File.separator + "$timestamp$isTransCode.jpg")
        // If the folder is missing and cannot be created, the method returns before anything is
        // written, and fileUri keeps its previous value.
        if (!myDir.exists() && !myDir.mkdirs()) return
        try {
            val out = FileOutputStream(file)
            // JPEG at quality 100, which keeps the most detail the format allows. JPEG has no
            // alpha channel, so any transparency in the captured frame is lost.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
            // The media scanner broadcast asks the system to index the new file so that gallery
            // apps can list it.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = Uri.fromFile(file)
            sendBroadcast(intent)

            // On API 24 and later, a content URI is built through FileProvider, so the authority
            // string must match the provider declared for the app. Older versions get a plain file
            // URI.
            fileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(this, "com.renralin.toyotabooking.provider", file) else Uri.fromFile(file)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception in the write, the broadcast or the FileProvider lookup lands here.
            // fileUri is then filled from getLocalBitmapUri, which receives the otp and the same
            // bitmap.
            fileUri = getLocalBitmapUri(isTransCode, finalBitmap, this@RegisBookingActivity)
        }
    }

    /**
     * Sends a list holding at most the one saved image as EXTRA_STREAM. The chooser lists the apps
     * that accept multiple items of type image/jpg.
     */
    private fun shareSendMessage() {
        val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
        val uri = ArrayList<Uri>()
        if (fileUri != null) uri.add(fileUri!!)
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.type = "image/jpg"
        startActivity(Intent.createChooser(shareIntent, "Send Massage"))
    }

    /**
     * Builds the same single-image list as shareSendMessage, but declares the type as text/email,
     * so the chooser offers the apps registered for that type instead of image apps.
     */
    private fun shareEmail() {
        val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
        val uri = ArrayList<Uri>()
        if (fileUri != null) uri.add(fileUri!!)
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.type = "text/email"
        startActivity(Intent.createChooser(shareIntent, "Send Email"))
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }
}
