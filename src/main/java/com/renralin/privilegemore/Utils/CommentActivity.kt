/*
 * Edits or shows a comment with up to three photo attachments and returns the result to the
 * caller. onCreate reads the text, file paths and two id lists from the "data" bundle. It builds
 * attachFileList, where id 2 entries are images and a trailing id 1 entry is the add slot, and
 * installs an AttachFileAdapter over it. Tapping the slot opens CameraActivity, whose returned
 * path setPathPicFileArray appends, and removing an image moves its id from commentFileId into
 * commentFileIdSend. After every change the adapter is rebuilt from scratch, and each close button
 * returns the text, paths and both id lists with RESULT_OK.
 */
package com.renralin.privilegemore.Utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.CameraDetector.CameraActivity
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.attachfile.AttachFileAdapter
import com.renralin.privilegemore.Utils.attachfile.model.AttachFile
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.activity_comment.*

// CommentActivity
const val IMAGE_URL_KEY                 = "url"

// Request Code
const val REQUEST_CAMERA                = 2700
const val REQUEST_PIC_FULLSCREEN        = 2800


/**
 * Receives image, remove and attach taps from AttachFileAdapter through OnAttachFileListener.
 */
class CommentActivity : BaseActivity(), AttachFileAdapter.OnAttachFileListener {

    private var attachFileAdapter: AttachFileAdapter? = null
    /**
     * Filled only in onClosePressed with the image paths and returned as comment_file.
     */
    private lateinit var attachList: ArrayList<String>
    private lateinit var attachFileList: ArrayList<AttachFile>

    /**
     * commentFile holds the incoming paths, commentFileId the ids of attachments still kept, and
     * commentFileIdSend the ids marked as removed. The two id lists are returned as they stand.
     */
    private lateinit var commentFile: ArrayList<String>
    private lateinit var commentFileId: ArrayList<String>
    private lateinit var commentFileIdSend: ArrayList<String>
    /**
     * Path of the most recently added image. It is cleared when a delete leaves a single entry.
     */
    private var evidencePath: String? = null
    /**
     * Caps images at three: a list that reaches three images gets no add slot.
     */
    private val maxFile = 3
    /**
     * True when the list holds no add slot, which tells a delete to put the slot back.
     */
    private var isMaxFile: Boolean = false
    private var btnRemovePic: ImageView? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment)
        // Sets the horizontal layout manager and shows a lone add slot. If no data bundle is
        // present, that adapter stays on screen.
        setImageList()
        commentFile = ArrayList()
        commentFileId = ArrayList()
        commentFileIdSend = ArrayList()
        attachList = ArrayList()
        attachFileList = ArrayList()
        var data: Intent = getIntent()
        // The intent must carry extras or the !! throws, while the data bundle itself is optional.
        val bundle = data.getExtras()!!.getBundle("data")
        if(bundle != null) {
            val isNoEdit = bundle.getBoolean("status_no_edit")
            val bodyComment = bundle.getString("comment_text")
            // All three lists must be in the bundle, or the !! throws.
            commentFile =  bundle.getStringArrayList("comment_file")!!
            commentFileId =  bundle.getStringArrayList("comment_file_id")!!
            commentFileIdSend =  bundle.getStringArrayList("comment_file_id_send")!!
            Log.e("testttId2","${commentFileIdSend}")
            Log.e("testttId3","${commentFileId}")
            editTextComment.setText(bodyComment)
            // In read-only mode the attachment block is hidden when no file paths were passed.
            if(isNoEdit){
                if (!commentFile.isNullOrEmpty()) {
                    if (commentFile.size == 0) {
                        blockAttachFile.visibility = View.GONE
                    }
                } else {
                    blockAttachFile.visibility = View.GONE
                }
            }
            // Drops ids already marked as removed, so commentFileId keeps only ids not yet sent
            // for removal.
            commentFileId.removeAll(commentFileIdSend)
            for (i in commentFile.indices) {
                // Empty paths are skipped and get no list entry.
                if (commentFile[i].length > 0) {
                    attachFileList.add(AttachFile(2, commentFile[i], ""))
                }
            }
            // In edit mode, two passed files give [image, image, slot] with isMaxFile false. Three
            // files give three images with no slot and isMaxFile true.
            if (!isNoEdit) {

                // a trailing type-1 entry is the slot for attaching another file
                if (attachFileList.size < maxFile) {
                    isMaxFile = false
                    attachFileList.add(AttachFile(1, "", ""))
                } else {
                    isMaxFile = true
                }
            } else {

                // Read-only mode locks the text and shows a placeholder hint when the comment is
                // empty. bodyComment must be non-null here.
                editTextComment.isEnabled = false
                if (bodyComment!!.isEmpty()) {
                    editTextComment.hint="ไม่ระบุ.."
                }
            }

            // Replaces the adapter from setImageList with one over the loaded list. isNoEdit lets
            // it render read-only.
            this@CommentActivity.attachFileAdapter =
                AttachFileAdapter(this@CommentActivity, attachFileList, isNoEdit)
            this@CommentActivity.attachFileAdapter!!.setOnAttachFileListener(this@CommentActivity)
            this@CommentActivity.rvListImage.setAdapter(this@CommentActivity.attachFileAdapter)
        }
        setOnClick()
    }

    private fun setOnClick() {
        // Close, cancel and submit all end the same way, through onClosePressed.
        btnClose.setOnClickListener {
           onClosePressed()
        }
        btnCancel.setOnClickListener {
            onClosePressed()
        }
        btnSubmit.setOnClickListener {
            onClosePressed()
        }
    }

    private fun onClosePressed() {
        // Only image entries (id 2) go into attachList, so the add slot is never returned.
        if (attachFileList.size >= 1) {
            for (i in attachFileList.indices) {
                if (attachFileList[i].id == 2) {
                    attachList.add("${attachFileList[i].img}")
                }
            }
        }
        Log.e("testttId","${commentFileIdSend}")
        val data: Intent = Intent()
        var bundle  = Bundle()
        // The text is trimmed before it is returned.
        bundle.putString("comment_text", editTextComment.text.toString().trim())
        bundle.putStringArrayList("comment_file", attachList)
        bundle.putStringArrayList("comment_file_id_send", commentFileIdSend)
        bundle.putStringArrayList("comment_file_id", commentFileId)
        data.putExtras(bundle)
        // With no parent activity, the result is set on this activity.
        parent?.run { parent.run {  setResult(Activity.RESULT_OK, data)} } ?: run { setResult(Activity.RESULT_OK, data)}
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }


    private fun setImageList() {
        rvListImage.setLayoutManager(LinearLayoutManager(this@CommentActivity, LinearLayoutManager.HORIZONTAL, false))
        attachFileList = ArrayList()
        attachFileList.add(AttachFile(1, "", ""))
        attachFileAdapter = AttachFileAdapter(this@CommentActivity, attachFileList, false)
        attachFileAdapter!!.setOnAttachFileListener(this@CommentActivity)
        rvListImage.setAdapter(attachFileAdapter)
    }

    override fun onImageClick(
        url: String?,
        ivImage: ImageView,
        btnRemove: ImageButton
    ) {
        // Opens the image in full screen without the recapture footer. url must be non-null.
        showPicFullScreenReCapture(url!!, false)
    }

    override fun onRemoveClick(position: Int) {
        showDialogConfirmDelete(position)
    }
    /**
     * Asks before removing the attachment at position. Position indexes both attachFileList and
     * commentFileId, so both must hold that index.
     */
    @SuppressLint("MissingPermission")
    private fun showDialogConfirmDelete(position: Int) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirm)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)

        val txtHead: TextView = dialog.findViewById<TextView>(R.id.tv_head)
        val txtDec: TextView = dialog.findViewById<TextView>(R.id.tv_message)
        val doneButton: Button = dialog.findViewById<Button>(R.id.btn_submit)
        val cancelButton: Button = dialog.findViewById<Button>(R.id.btn_cancle)

        txtHead.setText("แจ้งเตือน")
        txtDec.setText("คุณต้องการลบเอกสารเพิ่มเติมนี้หรือไม่")

        doneButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog.dismiss()
                // The removed id is recorded before the entry goes, so it is returned in
                // comment_file_id_send.
                commentFileIdSend.add(commentFileId[position])
                Log.e("testtcommand3","${commentFileIdSend}")
                // A full list has no slot, so one is appended: deleting index 1 of [a, b, c] gives
                // [a, c, slot]. Otherwise the slot is already there: deleting index 0 of [a, b,
                // slot] gives [b, slot].
                if (isMaxFile) {
                    isMaxFile = false
                    attachFileList.removeAt(position)
                    commentFileId.removeAt(position)
                    attachFileList.add(AttachFile(1, "", ""))
                } else {
                    commentFileId.removeAt(position)
                    attachFileList.removeAt(position)
                }
                // A fresh adapter is built over the changed list rather than notifying the old
                // one.
                attachFileAdapter = AttachFileAdapter(this@CommentActivity, attachFileList, false)
                attachFileAdapter!!.setOnAttachFileListener(this@CommentActivity)
                rvListImage.setAdapter(attachFileAdapter)
                // Size 1 means only the add slot is left.
                if (attachFileList.size == 1) {
                    evidencePath = ""
                }
            }
        })
        cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog.dismiss()
            }
        })
        dialog.show()
    }


    override fun onAttachClick() {
        startCameraForResult()
    }

    /**
     * Back does nothing, so the three close buttons are the only ways out.
     */
    override fun onBackPressed() {}

    private fun startCameraForResult() {
        // Writes pic_type to sharePreTransact before launching CameraActivity. 2700 equals
        // REQUEST_CAMERA and is the code onActivityResult checks.
        sharePreTransact.edit().putString("pic_type", "AttachFile").apply()
        val intent = Intent(this, CameraActivity::class.java)
        startActivityForResult(intent, 2700)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for any result code. A null intent or missing extras throws, and the empty catch
        // swallows it, leaving the lists unchanged.
        if (requestCode == 2700) {
            try {
                val extras = data!!.extras
                val imgPath = extras!!.getString("fileURI", "")
                // Counting images before and after shows whether setPathPicFileArray added one,
                // since it ignores empty and duplicate paths.
                val filesBefore = attachFileList.count { it.id == 2 }
                setPathPicFileArray(imgPath)
                if (attachFileList.count { it.id == 2 } > filesBefore) {
                    // new attachments get a negative placeholder id not already in use
                    var placeholder = -1
                    // Tries -1, -2 and so on until a value is in neither list. With commentFileId
                    // [12, -1] and nothing sent, the new id is -2.
                    while (commentFileId.contains(placeholder.toString()) || commentFileIdSend.contains(placeholder.toString())) {
                        placeholder--
                    }
                    commentFileId.add(placeholder.toString())
                }
                Log.e("testttId4","${commentFileId}")

            } catch (e: Exception) {
            }

        }
    }

    private fun setPathPicFileArray(evidencePathTemp: String) {
        var blnCanUpload: Boolean
        // An empty path is ignored.
        if (evidencePathTemp.length > 0) {
            blnCanUpload = true
            isLog("path : ", evidencePathTemp)
            var i = 0
            // A path already in the list is not added twice.
            while (i < attachFileList.size) {
                if ("${attachFileList[i].img}" == evidencePathTemp) {
                    blnCanUpload = false
                }
                i++
            }
            if (blnCanUpload) {
                evidencePath = evidencePathTemp
                val extraTempList = ArrayList<AttachFile>()
                // More than one entry means images plus the slot, so [a, slot] plus b becomes [a,
                // b]. A lone slot just becomes [b]. The slot check below then decides whether the
                // slot returns.
                if (attachFileList.size > 1) {
                    // copy everything except the trailing attach slot
                    for (i1 in 0 until attachFileList.size - 1) {
                        extraTempList.add(attachFileList[i1])
                    }
                    extraTempList.add(AttachFile(2, evidencePath!!, ""))
                } else {

                    extraTempList.add(AttachFile(2, evidencePath!!, ""))
                }
                // While under three images the slot is appended back. At three, isMaxFile turns
                // true and no slot is added.
                if (extraTempList.size < maxFile) {
                    isMaxFile = false
                    extraTempList.add(AttachFile(1, "", ""))
                } else {
                    isMaxFile = true
                }

                // The new list replaces attachFileList and gets a fresh adapter.
                this@CommentActivity.attachFileList = extraTempList
                attachFileAdapter = AttachFileAdapter(this@CommentActivity, attachFileList, false)
                attachFileAdapter!!.setOnAttachFileListener(this@CommentActivity)
                rvListImage.setAdapter(attachFileAdapter)

            }
        }

    }


    private fun showPicFullScreenReCapture(url: String, isReCapture: Boolean) {
        val dialog = Dialog(this@CommentActivity, R.style.DialogPicFullScreen)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.image_fullscreen_re_capture)
        val img: ImageView = dialog.findViewById<ImageView>(R.id.profile_img_popup)
        val recaptureBtn: Button = dialog.findViewById<Button>(R.id.btnReCapture)
        // The footer holding the recapture button is hidden unless isReCapture. This lookup uses
        // the R class of com.renralin.toyota.privilegemore.
        val blockFooter: LinearLayout = dialog.findViewById<LinearLayout>(com.renralin.toyota.privilegemore.R.id.blockFooter)
        if (!isReCapture) {
            blockFooter.visibility = View.GONE
        }
        img.scaleType = ImageView.ScaleType.FIT_CENTER

        // Glide loads the url as a bitmap into the fit-center ImageView.
        Glide.with(this@CommentActivity).asBitmap().load(url).apply(RequestOptions()).into(img)

        dialog.show()
    }


}
