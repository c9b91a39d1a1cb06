package com.renralin.toyotabooking.TransBooking

import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import com.renralin.toyotabooking.BookingBaseActivity
import com.renralin.toyotabooking.HomeBooking.Model.ImageDeliver
import com.renralin.toyotabooking.R
import com.renralin.toyotabooking.Utils.attachfile.AttachFileAdapter
import com.renralin.toyotabooking.Utils.attachfile.AttachFileDeliverAdapter
import com.renralin.toyotabooking.Utils.attachfile.model.AttachFile
import com.bumptech.glide.Glide

class DetailBookingActivity : BookingBaseActivity()
    , AttachFileAdapter.OnAttachFileListener
    , AttachFileDeliverAdapter.OnAttachFileListener {

    /* Attach File of Deliver */
    private var attachFileDeliverAdapter: AttachFileDeliverAdapter? = null
    // Lateinit: setattachFileDeliverList must run before any add or remove, or access throws
    // UninitializedPropertyAccessException.
    private lateinit var attachFileDeliverList: ArrayList<AttachFile>

    private var image4: String = ""
    private var image5: String = ""
    private var image6: String = ""
    // Set to "1" when the matching delivered image is removed; imageDeliver index 0, 1, 2 maps to
    // image5Del, image6Del, image7Del.
    private lateinit var image5Del: String
    private lateinit var image6Del: String
    private lateinit var image7Del: String
    private var isImageFileImgDeliver: String = ""
    /* Attach File of Deliver */

    private lateinit var evidencePathDeliver: String
    private lateinit var imageDeliver: List<ImageDeliver>
    private var isStatusNoEdit = false
    private var isStatusSuccess = false

    // Removal is ignored entirely while isStatusNoEdit is true.
    override fun onRemoveTransferClick(position: Int) {
        if (!isStatusNoEdit) {
            if (isStatusSuccess) {
                // Mark the matching delivered image as deleted
                for (i in imageDeliver.indices) {
                    // Must read attachFileDeliverList[position] before removeAt below shifts the
                    // list. There is no break, so every imageDeliver entry with a matching seq is
                    // flagged, and indices above 2 are ignored.
                    if (imageDeliver[i].seq == attachFileDeliverList[position].evidanceId) {
                        when (i) {
                            0 -> image5Del = "1"
                            1 -> image6Del = "1"
                            2 -> image7Del = "1"
                        }
                    }
                }
            }
            attachFileDeliverList.removeAt(position)
            // A new adapter is built and attached rather than notifying the old one.
            attachFileDeliverAdapter = AttachFileDeliverAdapter(this, attachFileDeliverList, true)
            attachFileDeliverAdapter!!.setOnAttachFileListener(this)
            findViewById<RecyclerView>(R.id.rvAttachFileDeliver).adapter = attachFileDeliverAdapter
            // One entry left is the same count setattachFileDeliverList seeds, so the evidence
            // path is cleared.
            if (attachFileDeliverList.size == 1) evidencePathDeliver = ""
        }
    }

    private fun showFileTransferChooser() {
        // Written before the camera starts so "AttachFileTransfer" is already stored when the
        // result comes back.
        sharePreTransact.edit().putString("pic_type", "AttachFileTransfer").apply()
        startCameraForResult()
    }

    private fun setPathPicFileTransferArray(uri: Uri) {
        val path = getFilePathFromURI(this, uri)
        isLog("path : ", path)
        // Slot "1", "2" or "3" picks image4, image5 or image6. Any other value adds nothing to the
        // list and shows no image.
        when {
            isImageFileImgDeliver == "1" -> {
                attachFileDeliverList.add(AttachFile(1, "", "", ""))
                image4 = path
                findViewById<ImageView>(R.id.image_attach1_deliver).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.btn_remove1_deliver).visibility = View.VISIBLE
                Glide.with(this)
                        .asBitmap()
                        .load(image4)
                        .into(findViewById<ImageView>(R.id.image_attach1_deliver))
            }
            isImageFileImgDeliver == "2" -> {
                attachFileDeliverList.add(AttachFile(1, "", "", ""))
                image5 = path
                findViewById<ImageView>(R.id.image_attach2_deliver).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.btn_remove2_deliver).visibility = View.VISIBLE
                Glide.with(this)
                        .asBitmap()
                        .load(image5)
                        .into(findViewById<ImageView>(R.id.image_attach2_deliver))
            }
            isImageFileImgDeliver == "3" -> {
                attachFileDeliverList.add(AttachFile(1, "", "", ""))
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

    // Resets the list to a single seeded entry and replaces the adapter.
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
