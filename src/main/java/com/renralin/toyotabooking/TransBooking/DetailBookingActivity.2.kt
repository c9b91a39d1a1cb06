package com.renralin.toyotabooking.TransBooking

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renralin.toyotabooking.BookingBaseActivity
import com.renralin.toyotabooking.CameraDetector.CameraActivity
import com.renralin.toyotabooking.HomeBooking.HomeBookingActivity
import com.renralin.toyotabooking.R
import com.renralin.toyotabooking.Utils.attachfile.AttachFileAdapter
import com.renralin.toyotabooking.Utils.attachfile.AttachFileDeliverAdapter

/**
 * Two-page flow: page 1 picks the card type and launches the camera, and page 2 shows the scanned
 * card details and attachments.
 */
class DetailBookingActivity : BookingBaseActivity(), AttachFileAdapter.OnAttachFileListener, AttachFileDeliverAdapter.OnAttachFileListener{

    /**
     * Holds 1, 2 or 3, as set by showPage.
     */
    private var isPage = 0
    private var isIDCardOther: Boolean = false
    private var isStatusNoEdit = false
    private var isStatusSuccess = false
    private val REQUEST_CAMERA: Int
    private val REQUEST_CHOOSE_FILE: Int
    private val REQUEST_CHOOSE_FILE_TRANSFER: Int
    private var strIDCard:String = ""
    private var strNameCard:String = ""
    private var strFileName:String = ""
    private var strFileURL:String = ""
    private var strFileID:String = ""
    /**
     * Read back from "card_other_type" in shared preferences: "1" for a foreigner card, "2" for a
     * juristic card.
     */
    private var isCardOtherType: String? = ""
    private val REQUEST_CAMERA_PERMISSION: Int

    /**
     * A finished, non-editable transaction is discarded without asking. Any other state asks for
     * confirmation before the stored transaction data is cleared.
     */
    private fun showCancelTransaction(idMenu:Int){

        if(isStatusSuccess && isStatusNoEdit){
            // Clearing before navigating means HomeBookingActivity never sees this transaction's
            // stored values.
            sharePreTransact!!.edit().clear().apply()
            val bundle = Bundle()
            bundle.putInt("isMenu",idMenu)
            openActivityClearWithBundle(HomeBookingActivity::class.java,bundle)
        }else{
            val dialog = Dialog(this@DetailBookingActivity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_confirm_bi)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Not cancelable, so the dialog closes only through one of its two buttons.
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
     * Page 3 is page 1 without the skip link. Any other value leaves both pages hidden.
     */
    private fun showPage(page:Int){

        isPage = page

        findViewById<LinearLayout>(R.id.page1).visibility = View.GONE
        findViewById<LinearLayout>(R.id.page2).visibility = View.GONE

        if(page == 1){
            findViewById<LinearLayout>(R.id.page1).visibility = View.VISIBLE
            // Set back to visible because page 3 hides it.
            findViewById<TextView>(R.id.tvSkipP1).visibility = View.VISIBLE
        }else if(page == 2){
            findViewById<LinearLayout>(R.id.page2).visibility = View.VISIBLE
        }else if(page == 3){
            findViewById<LinearLayout>(R.id.page1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvSkipP1).visibility = View.GONE
        }

    }

    fun onClickCardTypeThaiP1(view: View?) {
        // Marks a Thai card with id_card_type "0". "card_other_type" is only read here, so it
        // keeps whatever an earlier choice stored.
        sharePreTransact!!.edit().putString("pic_type", "IDCard").apply()
        sharePreTransact!!.edit().putString("id_card_type", "0").apply()
        isCardOtherType = sharePreTransact!!.getString("card_other_type", "")
        requestForCamera()
    }

    fun onClickCardForeignerP1(view: View?) {
        // Written before being read back, so isCardOtherType is always "1" here.
        sharePreTransact!!.edit().putString("card_other_type", "1").apply()
        isCardOtherType = sharePreTransact!!.getString("card_other_type", "")
        setSharePrePicTypeScanOther(false)

    }

    fun onClickCardTypeJuristicP1(view: View?) {
        sharePreTransact!!.edit().putString("card_other_type", "2").apply()
        isCardOtherType = sharePreTransact!!.getString("card_other_type", "")
        setSharePrePicTypeScanOther(false)
    }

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
     * When isTF is true, writes the "IDCardTF" keys. Otherwise it writes "IDCard" and sets
     * id_card_type to "1". Either way the camera opens next.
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
            // The camera starts only when the single requested permission is granted. A denial
            // does nothing.
            REQUEST_CAMERA_PERMISSION -> if (grantResults.size == 1 && grantResults[grantResults.size - 1] == PackageManager.PERMISSION_GRANTED) {
                startCameraForResult()
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }


    private fun startCameraForResult() {
        val intent = Intent(this, CameraActivity::class.java)
        startActivityForResult(intent, REQUEST_CAMERA)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Results that are not RESULT_OK return before the super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // A camera result is one of three kinds: a file attachment, a transfer attachment, or a
        // card scan. All three end on page 2.
        if (requestCode == REQUEST_CAMERA) {
            data!!.data
            if(data.extras!!.getBoolean("typeAttach",false)) {
                val fileURI = data.extras!!.getString("fileURI","")
                setPathPicFileArray(Uri.parse(fileURI))
            }else if(data.extras!!.getBoolean("typeAttachTransfer",false)) {
                val fileURI = data.extras!!.getString("fileURI", "")
                setPathPicFileTransferArray(Uri.parse(fileURI))
            }
            else {
                // Missing extras default to false or "", so a partial scan result leaves empty
                // strings rather than nulls.
                isIDCardOther = data.extras!!.getBoolean("typeOther", false)

                strIDCard =  data.extras!!.getString("strIDCard","")
                strNameCard = data.extras!!.getString("strIDName","")
                strFileName = data.extras!!.getString("strFileName","")
                strFileURL = data.extras!!.getString("strFileURL","")
                strFileID = data.extras!!.getString("strFileID","")

                findViewById<EditText>(R.id.edtIDCard).error = null
                findViewById<EditText>(R.id.edtNameCard).error = null

                // For an "other" card the fields are cleared so the number and name are typed by
                // hand. A Thai card is filled from the scan.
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

            showPage(2)
        } else if ( requestCode == REQUEST_CHOOSE_FILE) {
            setPathPicFileArray(data!!.data!!)
        }else if ( requestCode == REQUEST_CHOOSE_FILE_TRANSFER) {
            setPathPicFileTransferArray(data!!.data!!)
        }

        super .onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The picture loads only when isSetPic is true and a file URL was returned.
     */
    private fun setFormatBlockIDCard(isSetPic:Boolean){
        if(isSetPic && strFileURL.isNotEmpty())
            setPicGlide(strFileURL, findViewById<ImageView>(R.id.imgIDCard))

        if(isIDCardOther){
            findViewById<EditText>(R.id.edtIDCard).inputType = InputType.TYPE_CLASS_TEXT
            // Assigning filters replaces any existing ones. Other cards accept free text up to 30
            // characters.
            findViewById<EditText>(R.id.edtIDCard).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
            findViewById<TextView>(R.id.tvTitleIDCard).text = getString(R.string.bi_card_number_other)
            findViewById<TextView>(R.id.tvTitleImgIDCard).text = getString(R.string.detail_id_card_other)
        }else{
            findViewById<EditText>(R.id.edtIDCard).inputType = InputType.TYPE_CLASS_NUMBER
            // A Thai card number is 13 digits, so input is numeric and capped at 13.
            findViewById<EditText>(R.id.edtIDCard).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(13))
            findViewById<TextView>(R.id.tvTitleIDCard).text = getString(R.string.bi_card_number)
            findViewById<TextView>(R.id.tvTitleImgIDCard).text = getString(R.string.detail_id_card)
        }

    }

}
