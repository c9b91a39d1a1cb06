package com.renralin.toyotabooking.TransBooking

import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.renralin.toyotabooking.BookingBaseActivity
import com.renralin.toyotabooking.HomeBooking.Model.GetTransaction
import com.renralin.toyotabooking.HomeBooking.Model.ImageDeliver
import com.renralin.toyotabooking.HomeBooking.Model.ImagePayment
import com.renralin.toyotabooking.R
import com.renralin.toyotabooking.Utils.attachfile.AttachFileAdapter
import com.renralin.toyotabooking.Utils.attachfile.AttachFileDeliverAdapter
import com.renralin.toyotabooking.Utils.attachfile.model.AttachFile
import com.bumptech.glide.Glide

class DetailBookingActivity : BookingBaseActivity(),
    AttachFileAdapter.OnAttachFileListener,
    AttachFileDeliverAdapter.OnAttachFileListener
{

    private var attachFileAdapter: AttachFileAdapter? = null
    private var attachFileDeliverAdapter: AttachFileDeliverAdapter? = null

    private var strOTP: String? = null

    private var strIDCarSeries: String? = null
    private var strIDCarModel: String? = null
    private var strIDCarExColor: String? = null
    private var strDateBookingApi: String? = null
    private var strFileURL: String? = null

    private var paymentType: String? = ""
    private var deliverType: String? = ""
    private var deliver_type_click: String? = null
    private var isTransID: String? = ""
    private var isTransCode: String? = ""
    private lateinit var imagePayment: List<ImagePayment>
    private lateinit var imageDeliver: List<ImageDeliver>
    private lateinit var attachFileList: ArrayList<AttachFile>
    private lateinit var attachFileDeliverList: ArrayList<AttachFile>
    private var isIDCardOther: Boolean = false
    private var isStatusDraft: Boolean = false
    private var isStatusNoEdit: Boolean = false
    private var isStatusSuccess: Boolean = false
    private var isMaxFile: Boolean = false
    private var isMaxPic: Int = 6
    private var image1: String? = null
    private var image2: String? = null
    private var image3: String? = null
    private var image4: String? = null
    private var image5: String? = null
    private var image6: String? = null
    private var isCardOtherType: String? = null
    private var isFirstSerial: Boolean = false


    // Fills the booking screen from the first transaction returned by the API.
    private fun setViewFromAPI(getTrans: List<GetTransaction>) {
        // The car fields are re-enabled and isFirstSerial is reset on every load, before the
        // values are filled in.
        isFirstSerial = false
        findViewById<EditText>(R.id.edtCarSerialP2).setEnabled(true)
        findViewById<EditText>(R.id.edtCarModelP2).setEnabled(true)
        findViewById<EditText>(R.id.edtCarExColorP2).setEnabled(true)
        // When both flags are set, only the draft OTP view is filled.
        if (isStatusDraft == true) {
            findViewById<TextView>(R.id.tvOTPDraft).text = defTextEmpty(getTrans[0].otp)
        } else if (isStatusSuccess == true) {
            findViewById<TextView>(R.id.tvOTPSuccess).text = getTrans[0].otp
            findViewById<TextView>(R.id.tvTransCodeSuccess).text = defTextEmpty(getTrans[0].transaction_code)
        }
        // isIDCardOther is only ever set to true here, so a true from an earlier load survives a
        // different scan_type.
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
        strDateBookingApi = getTrans[0].book_date_format
        // An empty idcard_img leaves strFileURL and the ID-card picture as they were, so a value
        // from an earlier load stays.
        if (getTrans[0].idcard_img.length > 0) {
            strFileURL = getTrans[0].idcard_img
            setPicGlide(getTrans[0].idcard_img, findViewById<ImageView>(R.id.imgIDCard))
        }
        isTransID = getTrans[0].transaction_id
        isTransCode = getTrans[0].transaction_code

        // paymentType keeps the raw code "i" or "c". Any other code is stored as "", with the
        // payment radio cleared and the attachment block hidden.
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

        // Both attachment lists are rebuilt on every call, so entries from an earlier load are
        // dropped.
        attachFileList = ArrayList()
        imagePayment = getTrans[0].image
        for (i in imagePayment.indices) {
            // Only seq "1" needs a non-null, non-empty image to be shown. Seq "2" and "3" are
            // shown with whatever image value they carry.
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

        // With no payment images, no adapter is built and rvAttachFile keeps whatever adapter it
        // had before.
        if (imagePayment.isNotEmpty()) {
            for (i in imagePayment.indices) {
                if (imagePayment[i].image.isNotEmpty()) {
                    // Each stored image becomes an entry built with 2, its URL and its seq. Empty
                    // URLs are skipped, so they never count toward the limit.
                    attachFileList.add(AttachFile(2,imagePayment[i].image,imagePayment[i].seq,""))
                }
            }
            // The trailing entry built with 1 and empty fields is added only while there is room.
            // For example, 4 images give 5 entries. With 6 images (isMaxPic), isMaxFile becomes
            // true and no trailing entry is added.
            if (attachFileList.size < isMaxPic) {
                isMaxFile = false
                attachFileList.add(AttachFile(1,"","",""))
            } else {
                isMaxFile = true
            }
            // The payment attachments stay editable unless the transaction is in the success
            // state.
            attachFileAdapter = AttachFileAdapter(this, attachFileList, !isStatusSuccess)
            attachFileAdapter!!.setOnAttachFileListener(this)
            findViewById<RecyclerView>(R.id.rvAttachFile).adapter = attachFileAdapter
        }

        attachFileDeliverList = ArrayList()
        imageDeliver = getTrans[0].deliver_image
        var isDeliverEditable = true
        // The loop runs its body at most once: the first non-empty delivery image triggers the
        // whole build, then the break ends it. If every delivery image is empty, deliverType,
        // deliver_type_click and the delivery adapter keep their previous values.
        for (i in imageDeliver.indices) {
            if (getTrans[0].deliver_image[i].image != null && getTrans[0].deliver_image[i].image.length > 0) {
                if (imageDeliver.isNotEmpty()) {
                    for (j in imageDeliver.indices) {
                        if (imageDeliver[j].image.isNotEmpty()) {
                            attachFileDeliverList.add(AttachFile(2,imageDeliver[j].image,imageDeliver[j].seq,""))
                        }
                    }
                    // Delivery type "1" makes the delivery attachment list read-only.
                    if (getTrans[0].deliver_type == "1") {
                        isDeliverEditable = false
                    }
                    attachFileDeliverAdapter = AttachFileDeliverAdapter(this, attachFileDeliverList, isDeliverEditable)
                    attachFileDeliverAdapter!!.setOnAttachFileListener(this)
                    findViewById<RecyclerView>(R.id.rvAttachFileDeliver).adapter = attachFileDeliverAdapter
                }

                // deliver_type_click changes only once a non-empty delivery image has been found.
                deliver_type_click = getTrans[0].deliver_type
                deliverType = when (getTrans[0].deliver_type) {
                    "0" -> {
                        findViewById<RadioGroup>(R.id.rgDeliver).check(R.id.rbDeliverNo)
                        findViewById<LinearLayout>(R.id.blockAttachFileDeliver).visibility = View.GONE
                        getTrans[0].deliver_type
                    }
                    "1" -> {
                        // Delivery type "1" reads indices 0 to 2, so the transaction must carry at
                        // least three delivery images or this throws.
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

        // This is called after both lists and radio groups are set, so the no-edit view applies on
        // top of them.
        if (isStatusNoEdit) {
            setSuccessEditView(false)
        }

        // This runs whether or not any delivery image exists. Type "1" locks both delivery choices
        // and hides the edit button. Type "0" leaves only "No" clickable.
        if (getTrans[0].deliver_type == "1") {
            findViewById<Button>(R.id.btn_edit).visibility = View.GONE
            findViewById<RadioButton>(R.id.rbDeliverNo).isClickable = false
            findViewById<RadioButton>(R.id.rbDeliverYes).isClickable = false
        } else if (getTrans[0].deliver_type == "0") {
            findViewById<RadioButton>(R.id.rbDeliverNo).isClickable = true
            findViewById<RadioButton>(R.id.rbDeliverYes).isClickable = false
        }
        // scan_other_type is copied even when scan_type is not "other".
        isCardOtherType = getTrans[0].scan_other_type

    }

}
