package com.renralin.toyotabooking.TransBooking

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.renralin.toyotabooking.BookingBaseActivity
import com.renralin.toyotabooking.HomeBooking.Model.ImagePayment
import com.renralin.toyotabooking.R
import com.renralin.toyotabooking.Utils.attachfile.AttachFileAdapter
import com.renralin.toyotabooking.Utils.attachfile.AttachFileDeliverAdapter
import com.renralin.toyotabooking.Utils.attachfile.model.AttachFile
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

class DetailBookingActivity : BookingBaseActivity(),
    AttachFileAdapter.OnAttachFileListener,
    AttachFileDeliverAdapter.OnAttachFileListener {

    private var isStatusDraft: Boolean = false
    private var isStatusSuccess: Boolean = false
    /**
     * While set, the file picker and list-removal handlers do nothing.
     */
    private var isStatusNoEdit: Boolean = false

    /**
     * When true, attachFileList holds no empty add slot. onRemoveClick restores one and resets
     * this flag.
     */
    private var isMaxFile = false

    //user data array
    private lateinit var imagePayment: List<ImagePayment>
    private var listFile: ArrayList<String>? = null

    //Lay Out Adapter
    private lateinit var attachFileList: ArrayList<AttachFile>
    private var attachFileAdapter: AttachFileAdapter? = null

    private var evidencePath: String? = null

    private var image1: String = ""
    private var image2: String = ""
    private var image3: String = ""
    private var image4: String = ""
    private var image5: String = ""
    private var image6: String = ""

    //Logic Evidence Image Adapter
    private var isImageFileImg: String = "" //ดูว่ากด Image ในหน้ายื่นเอกสาร อันไหน
    private var isImageFileImgDeliver: String? = null //ดูว่ากด Image ในหน้าส่งมอบรถ อันไหน
    private var image1Del: String? = null //ลบ evadance ลำดับที่ 1
    private var image2Del: String? = null //ลบ evadance ลำดับที่ 2
    private var image3Del: String? = null //ลบ evadance ลำดับที่ 3
    private var image5Del: String? = null //ลบ evadance ลำดับที่ 4
    private var image6Del: String? = null //ลบ evadance ลำดับที่ 5
    private var image7Del: String? = null //ลบ evadance ลำดับที่ 6

    override fun onImageClick(position: Int) {
        showPicFullScreenReCapture(attachFileList[position].path.toString(), false)
    }

    override fun onRemoveClick(position: Int) {
        if(!isStatusNoEdit) {
            // Delete flags are only recorded for draft or success bookings. In any other status
            // the entry is just dropped from the list.
            if (isStatusDraft || isStatusSuccess) {
                val eviList = imagePayment.size
                for (i in 0 until eviList) {
                    val seq = imagePayment[i].seq
                    // A stored evidence item matches when its seq equals the entry's evidence id.
                    // Only the first three items of imagePayment map to a flag (image1Del to
                    // image3Del); matches at later positions set nothing.
                    if(seq == attachFileList[position].getEvidanceId()) {
                        when (i) {
                            0 -> image1Del = "1"
                            1 -> image2Del = "1"
                            2 -> image3Del = "1"
                        }
                    }
                }
            }

            // When isMaxFile is set, removing an entry also appends an empty AttachFile(1, "", "",
            // "") so the list gets its add slot back, and the flag is cleared so this happens only
            // once.
            if (isMaxFile) {
                this.isMaxFile = false
                this.attachFileList.removeAt(position)
                this.attachFileList.add(AttachFile(1, "", "" ,""))
            } else {
                this.attachFileList.removeAt(position)
            }
            // A new adapter is built over the changed list, so its listener has to be set again
            // before it is bound to the RecyclerView.
            attachFileAdapter = AttachFileAdapter(this, this.attachFileList, true)
            attachFileAdapter!!.setOnAttachFileListener(this)
            findViewById<RecyclerView>(R.id.rvAttachFile).adapter = attachFileAdapter
            // A list with one entry left is treated as having no evidence, so evidencePath is
            // cleared.
            if (attachFileList.size == 1) {
                this.evidencePath = ""
            }
        }
    }

    override fun onAttachClick() {
        if(!isStatusNoEdit) {
            showFileChooser()
        }
    }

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
    fun onImgFile1Click(view : View){
        showPicFullScreenReCapture(image1.toString(), false)
    }
    fun onImgFile2Click(view : View){
        showPicFullScreenReCapture(image2.toString(), false)
    }
    fun onImgFile3Click(view : View){
        showPicFullScreenReCapture(image3.toString(), false)
    }
    fun onDelImg1Click(view : View){
        // Flags the first document image for deletion and hides its preview and remove button. The
        // slot can then be filled again through onFile1Click.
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
    fun onImgFile1DeliverClick(view :View){
        // Delivery images can only be viewed full screen when the booking status is success.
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

    fun onDelImg1DeliverClick(view: View){
        // Delivery slot 1 clears image4 but flags image5Del. The delete flags are offset by one
        // from the image fields: slot 2 sets image6Del and slot 3 sets image7Del.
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


    private fun showFileChooser() {
        // apply() updates the in-memory value right away and writes to disk in the background, so
        // "pic_type" is already readable once the camera starts.
        BookingBaseActivity.sharePreTransact.edit().putString("pic_type", "AttachFile").apply()
        startCameraForResult()
    }

    private fun setPathPicFileArray(uri: Uri) {
        val path = BookingBaseActivity.getFilePathFromURI(this, uri)

        BookingBaseActivity.isLog("path : ", path)
        // isImageFileImg picks which of the three document slots gets the path. For any other
        // value, such as "" when the picker was opened through onAttachClick, no slot changes.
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
    }

    private fun setPicGlide(url : String? ,iv: ImageView) {
        Glide.with(this)
            .load(url)
            .apply(RequestOptions())
            .listener(PicGlideRequestListener())
            .placeholder(R.drawable.icon_load_pic)
            .centerCrop()
            .into(iv)
    }

    private fun showPicFullScreenReCapture( url: String?, isReCapture: Boolean) {
        val dialog = Dialog(this, R.style.DialogPicFullScreen)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.view_img_fullscreen_booking)
        BookingBaseActivity.setWaterMarkSalesID(dialog)
        val iv = dialog.findViewById(R.id.profile_img_popup) as ImageView
        val btnReCapture = dialog.findViewById(R.id.btnReCapture) as Button
        val blockFooter = dialog.findViewById(R.id.blockFooter) as LinearLayout

        // The recapture footer shows only when isReCapture is true. Every call in this class
        // passes false.
        if (!isReCapture) {
            blockFooter.visibility = View.GONE
        }

        iv.scaleType = ImageView.ScaleType.FIT_CENTER
        // The dialog is dismissed before moving to page 3, so it does not stay on top of that
        // page.
        btnReCapture.setOnClickListener {
            dialog.dismiss()
            this.showPage(3)
        }

        Glide.with(this).asBitmap().load(url).apply(RequestOptions()).into(iv)

        dialog.show()
    }

    private fun showDialogAlertEditModelCar() {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(1)
        dialog.setContentView(R.layout.dialog_confirm_gray_bi)
        val window = dialog.getWindow()!!
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The cancel button and divider are hidden and the dialog can't be cancelled, so submit is
        // the only way to close it. Submit always calls setListSeriesCar(2).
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

    private fun setAttachFileList() {
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvAttachFile).layoutManager = linearLayoutManager

        this.attachFileList = ArrayList()
        listFile = ArrayList()
        findViewById<TextView>(R.id.imgName1).text = "ใบเสร็จมัดจำ"
        findViewById<TextView>(R.id.imgName2).text = "เอกสารคำร้องไฟแนนซ์"
        findViewById<TextView>(R.id.imgName3).text = "หลักฐานเพิ่มเติม"
        // The list starts with one empty AttachFile, which the adapter is given as its first
        // entry.
        this.attachFileList.add(AttachFile(1, "" ,"" ,""))

        attachFileAdapter = AttachFileAdapter(this, this.attachFileList, true)
        attachFileAdapter!!.setOnAttachFileListener(this)
        findViewById<RecyclerView>(R.id.rvAttachFile).adapter = attachFileAdapter
    }

}

private class EditCarModelCancelListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }

}

// Lets Glide handle load results itself.
private class PicGlideRequestListener : RequestListener<Drawable> {

    /**
     * Returning false leaves error handling to Glide, so the target still gets its error or
     * placeholder.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        return false
    }

    /**
     * Returning false lets Glide set the loaded drawable on the target itself.
     */
    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        return false
    }

}
