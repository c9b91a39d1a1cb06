/*
 * Shows a form for one FGF transaction and either creates a new entry or shows or updates an
 * existing one, depending on the "isFrom" value ("Add" or "List") in the intent's "data" bundle.
 * In "List" mode getDetailList fetches the transaction and setViewDetail fills the fields, then
 * switches the screen into editable or locked mode through the isStatusEdit and isStatusNoEdit
 * flags, which setClick's handlers read. An ID card photo comes from CameraActivity through
 * onActivityResult and its path is kept in isPathFilePic. Confirm runs checkVerifyData, and only
 * after the user confirms does createTransactionAPI post to either the create or the update
 * endpoint.
 */
package com.renralin.privilegemore.HomeKOL.MenuFGF

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.renralin.privilegemore.BaseActivity.*
import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.CameraDetector.CameraActivity
import com.renralin.privilegemore.HomeKOL._Model.CMKolEvent
import com.renralin.privilegemore.HomeKOL._Model.CMKolFgf
import com.renralin.privilegemore.HomeKOL._Model.DialogModel
import com.renralin.privilegemore.HomeKOL._Model.KolFgf
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.API
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.Model.GetModelCM
import com.renralin.privilegemore.Utils.listener.OnDialogCallbackListener
import com.renralin.privilegemore.Utils.listener.OnDialogDismissListener
import com.renralin.privilegemore.Utils.listener.OnDialogListCallbackListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.GsonBuilder
import com.koushikdutta.async.http.body.FilePart
import com.koushikdutta.async.http.body.Part
import com.koushikdutta.ion.Ion
import kotlinx.android.synthetic.main.activity_kol_fgf_form.*
import java.io.File
import java.util.ArrayList

class KolFgfFormActivity : BaseCustomer() {

    lateinit var loadDialog: Dialog
    /**
     * Set only by setViewNoEdit (locked record) and setViewUpdateData (editable record). Both stay
     * false in "Add" mode, and the click handlers tell the three modes apart by these two flags.
     */
    private var isStatusNoEdit = false
    private var isStatusEdit = false
    /**
     * Model choices for the picker dialog, appended by each successful getModelCarApi response.
     */
    private var listType: MutableList<DialogModel> = ArrayList()

    /**
     * While true, tapping the attach button opens the camera. Once a picture exists, from the
     * camera or from the server, it is false and the tap opens a full-screen preview that offers
     * re-capture.
     */
    private var isAddPic: Boolean = true
    /**
     * Holds either a local file path returned by CameraActivity or the image URL from the server
     * record, and createTransactionAPI uploads it only in the first case.
     */
    private var isPathFilePic: String = ""
    /**
     * Filled only when the user picks an item in showDialogList, so in edit mode it can stay empty
     * and is then sent as an empty model_id.
     */
    private var isModelCarID = ""
    private var isFromMenu = ""
    private var isTransID = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kol_fgf_form)
        // Created before getBundle because every API call it triggers shows and dismisses this
        // dialog.
        this.loadDialog = LoadingDialogWithCancle(this)
        getBundle()
    }

    @SuppressLint("SetTextI18n")
    private fun getBundle() {
        val myIntent = intent
        val bundle = myIntent.extras!!
        // Without a "data" bundle, no fields are filled, no request starts and setClick is never
        // called, so the buttons do nothing.
        if (bundle.getBundle("data") != null) {
            isFromMenu = bundle.getBundle("data")?.getString("isFrom", "")!!
            isTransID = bundle.getBundle("data")?.getString("isID", "")!!

            // The header shows the signed-in user's name and phone from dataProfile, not the
            // person being entered in the form.
            tvFullName.text = dataProfile().firstName + " " + dataProfile().lastName
            tvPhoneNo.text = "(" + dataProfile().phone + ")"

            when (isFromMenu) {
                "List" -> {
                    // The detail request is posted to run 200 ms later on the main thread, and
                    // setClick waits until setViewDetail has the response.
                    Handler().postDelayed({
                        getDetailList()
                    }, 200)
                }
                "Add" -> {
                    // A new entry shows the empty form at once and starts loading the model list
                    // in the background.
                    blockMain.visibility = View.VISIBLE
                    getModelCarApi()
                    setClick()
                }
            }

        }
    }

    private fun setViewDetail(detail: KolFgf) {
        // Only the string "1" counts as editable, and any other value, including null, locks the
        // form.
        if (detail.isedit == "1") setViewUpdateData() else setViewNoEdit()
        setPicGlide(this, detail.id_card_img, btnAttachFile)
        edtName.setText(detail.fgf_first_name)
        edtPhone.setText(detail.fgf_phone)
        edtEmail.setText(detail.fgf_email)
        tvModelCar.text = detail.model_name
        // Seeding the path with the server URL lets checkVerifyData pass without a new photo and
        // makes createTransactionAPI skip the file part.
        isPathFilePic = detail.id_card_img

        blockMain.visibility = View.VISIBLE
        setClick()
    }

    private fun setViewUpdateData() {   // view กรณี แก้ไขได้
        // The existing picture counts as attached, so the attach button opens the preview with
        // re-capture instead of the camera.
        isAddPic = false
        isStatusEdit = true
        // The model list is loaded so the user can change the model. If nothing is picked,
        // isModelCarID stays empty and checkVerifyData allows that in this mode.
        getModelCarApi()
    }

    private fun setViewNoEdit() {  // view กรณี แก้ไขไม่ได้
        // Fields are disabled and lock icons drawn. The model button ignores taps, and the attach
        // button only opens a preview without re-capture.
        isStatusNoEdit = true
        blockFooter.visibility = View.GONE
        edtName.isEnabled = false
        edtPhone.isEnabled = false
        edtEmail.isEnabled = false
        setPicGlide(this, R.drawable.ic_lock_gray, ivName)
        setPicGlide(this, R.drawable.ic_lock_gray, ivPhone)
        setPicGlide(this, R.drawable.ic_lock_gray, ivEmail)
        setPicGlide(this, R.drawable.ic_lock_gray, ivModelCar)
    }

    private fun setClick() {
        btnBack.setOnClickListener {
            onBackPressed()
        }

        btnCancel.setOnClickListener {
            showDialogConfirm(
                getString(R.string.alert_head),
                getString(R.string.exit_transection),
                getString(R.string.dialog_cancle),
                getString(R.string.dialog_ok),
                object :
                    OnDialogCallbackListener {
                    override fun onOk() {
                        onBackPressed()
                    }

                    override fun onCancel() {
                    }

                    override fun onDismiss() {
                    }
                })
        }

        btnConfirm.setOnClickListener {
            checkVerifyData()
        }

        btnAttachFile.setOnClickListener {
            // Trace of the three cases: a locked record shows a read-only preview, a new entry
            // with no photo opens the camera, and an editable record or a new entry that already
            // has a photo shows the preview with a re-capture button.
            if (isStatusNoEdit && !isStatusEdit) {
                showPicFullScreenReCapture(false, isPathFilePic)
            } else {
                if (isAddPic) {
                    startCameraForResult()
                } else {
                    showPicFullScreenReCapture(true, isPathFilePic)
                }
            }
        }

        btnSelectModelCar.setOnClickListener {
            // Allowed unless the record is locked. If the list is still empty, for example after a
            // failed load, the tap fetches it again instead of opening an empty picker.
            if (!isStatusNoEdit || isStatusEdit) {
                if (listType.isNotEmpty()) {
                    showDialogList()
                } else {
                    getModelCarApi()
                }
            }
        }
    }

    /**
     * Checks run top to bottom and stop at the first failure. For a blank field the alert text is
     * that field's hint, so each message names the missing input.
     */
    private fun checkVerifyData() {
        when {
            getTextToTrim(edtName).isEmpty() -> {
                showDialogAlert(this, getHintToTrim(edtName))
            }
            getTextToTrim(edtPhone).isEmpty() -> {
                showDialogAlert(this, getHintToTrim(edtPhone))
            }
            getTextToTrim(edtEmail).isEmpty() -> {
                showDialogAlert(this, getHintToTrim(edtEmail))
            }
            // The model is required only for a new entry, because in edit mode the server record
            // already has one.
            isModelCarID.isEmpty() && !isStatusEdit -> {
                showDialogAlert(this, getHintToTrim(tvModelCar))
            }
            isPathFilePic.isEmpty() -> {
                showDialogAlert(this, getString(R.string.please_attach_id_card))
            }
            else -> {
                showDialogConfirm(
                    getString(R.string.alert_head),
                    getString(R.string.save_transection),
                    getString(R.string.dialog_cancle),
                    getString(R.string.dialog_ok),
                    object :
                        OnDialogCallbackListener {
                        override fun onOk() {
                            createTransactionAPI()
                        }

                        override fun onCancel() {
                        }

                        override fun onDismiss() {
                        }
                    })
            }
        }
    }

    private fun startCameraForResult() {
        // Records the picture type "AttachFile" in sharePreTransact before the camera starts.
        sharePreTransact.edit().putString("pic_type", "AttachFile").apply()
        // Request code 2700 must match the branch in onActivityResult that reads the returned
        // "fileURI".
        startActivityForResult(Intent(this, CameraActivity::class.java), 2700)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // A cancelled or failed capture returns here and keeps whatever picture and isAddPic
            // value were already set.
            resultCode != Activity.RESULT_OK -> {
                return
            }
            requestCode == 2700 -> {
                // If the result has no extras, the exception is swallowed and the previous picture
                // and flags stay as they were.
                try {
                    val pic_link = data!!.extras!!.getString("fileURI", "")
                    setPicGlide(this, pic_link, btnAttachFile)
                    isPathFilePic = pic_link!!
                    isAddPic = false
                } catch (ignored: Exception) {
                }
            }
        }
    }

    private fun showPicFullScreenReCapture(isReCapture: Boolean, url: String) {
        val dialog = Dialog(this, R.style.DialogPicFullScreen)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.image_fullscreen_re_capture)
        val btnClose = dialog.findViewById(com.renralin.toyota.privilegemore.R.id.btnDelete) as ImageView
        val image = dialog.findViewById(R.id.profile_img_popup) as ImageView
        val btnReCapture = dialog.findViewById(R.id.btnReCapture) as Button
        val blockFooter = dialog.findViewById(com.renralin.toyota.privilegemore.R.id.blockFooter) as LinearLayout
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        // The delete control in the shared layout is always hidden here, so the only action
        // offered is re-capture.
        btnClose.visibility = View.GONE
        if (isReCapture) {
            btnReCapture.visibility = View.VISIBLE
            // Re-capture closes the preview and starts the same camera request, so the new result
            // replaces isPathFilePic through onActivityResult.
            btnReCapture.setOnClickListener {
                dialog.dismiss()
                startCameraForResult()
            }
        } else {
            btnReCapture.visibility = View.GONE
        }
        Glide.with(this).asBitmap().load(url).apply(RequestOptions()).into(image)
        dialog.show()
    }

    private fun getModelCarApi() {
        loadDialog.show()

        Ion.with(this).load(API.URL + HttpRequestCode.GETMODEL).setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
            .setMultipartParameter("user_id", sharePreCustomer.getString(Configs.USERID, ""))
            .setMultipartParameter("token_access", sharePreCustomer.getString(Configs.TOKENACCESS, ""))
            .setMultipartParameter("device_model", sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
            .setMultipartParameter("device_number", sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
            .setMultipartParameter("phone_number", sharePreCustomer.getString(Configs.PHONENUMBER, ""))
            .setMultipartParameter("os_version", getVersionOS())
            .setMultipartParameter("device_type", "android")
            .setMultipartParameter("type", "TT")
            .setMultipartParameter("model_id", "0")
            .setMultipartParameter("type_user", "c")
            .asString().setCallback { _, result ->
                isLog(HttpRequestCode.GETMODEL, "->>" + result)
                loadDialog.dismiss()
                // A null, empty or non-JSON reply, such as after a timeout, ends in the generic
                // no-connection alert.
                if (isTextNoEmpty(result) && isJsonType(result)) {

                    val gson = GsonBuilder().serializeNulls().create()
                    val getModelCM = gson.fromJson(result, GetModelCM::class.java)

                    // On success, each returned model becomes a DialogModel holding its id and
                    // English name with an empty third field, appended in server order.
                    if (getModelCM.result!! == Configs.Success) {
                        for (i in getModelCM.data.indices) listType.add(
                            DialogModel(
                                getModelCM.data[i].model_id,
                                getModelCM.data[i].model_name_eng,
                                ""
                            )
                        )
                    } else {
                        showDialogAlert(this, getModelCM.message)
                    }

                } else {
                    showDialogAlert(this, getString(R.string.alert_no_connect_server))
                }
            }
    }

    private fun getDetailList() {
        loadDialog.show()
        // Looks up the transaction by the "isID" value taken from the intent bundle.
        Ion.with(this).load(API.URLKol + HttpRequestCode.viewfgftransaction)
            .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
            .setMultipartParameter("user_id", sharePreCustomer.getString(Configs.USERID, ""))
            .setMultipartParameter("token_access", sharePreCustomer.getString(Configs.TOKENACCESS, ""))
            .setMultipartParameter("device_number", sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
            .setMultipartParameter("device_model", sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
            .setMultipartParameter("phone_number", sharePreCustomer.getString(Configs.PHONENUMBER, ""))
            .setMultipartParameter("os_version", getVersionOS())
            .setMultipartParameter("device_type", "android")
            .setMultipartParameter("latitude", "0")
            .setMultipartParameter("longitude", "0")
            .setMultipartParameter("transaction_id", isTransID)
            .asString().setCallback { _, result ->
                isLog(HttpRequestCode.viewfgftransaction, "->>" + result)
                loadDialog.dismiss()
                if (isTextNoEmpty(result) && isJsonType(result)) {

                    val gson = GsonBuilder().serializeNulls().create()
                    val dataList = gson.fromJson(result, CMKolFgf::class.java)

                    // Only the first element of data is shown. A non-success result shows the
                    // server message through showDialogAlertFinish.
                    if (dataList.result == Configs.Success) {
                        setViewDetail(dataList.data[0])
                    } else {
                        showDialogAlertFinish(this, dataList.message)
                    }
                } else {
                    // On a transport or parse failure, the user sees a retry alert and the raw
                    // response is passed to sentErrorToSlack with the endpoint name.
                    showDialogAlert(this, getString(R.string.alert_connect_retry))
                    sentErrorToSlack(HttpRequestCode.viewfgftransaction, result)
                }
            }
    }

    private fun createTransactionAPI() {

        // An editable existing record goes to the update endpoint. A new entry, where isStatusEdit
        // is false, goes to create, and both send the same fields.
        var isUrl =
            if (isStatusEdit) HttpRequestCode.updatefgftransaction else HttpRequestCode.createfgftransaction

        val listPart = ArrayList<Part>()
        // A camera path like /storage/.../card.jpg is attached as the id_card_img file part. A
        // server URL containing "http" leaves listPart empty, so the old image is not re-sent.
        if (!isPathFilePic.contains("http")) listPart.add(FilePart("id_card_img", File(isPathFilePic)))

        loadDialog.show()

        Ion.with(this).load(API.URLKol + isUrl)
            .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
            .setMultipartParameter("user_id", sharePreCustomer.getString(Configs.USERID, ""))
            .setMultipartParameter("token_access", sharePreCustomer.getString(Configs.TOKENACCESS, ""))
            .setMultipartParameter("device_number", sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
            .setMultipartParameter("device_model", sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
            .setMultipartParameter("phone_number", sharePreCustomer.getString(Configs.PHONENUMBER, ""))
            .setMultipartParameter("os_version", getVersionOS())
            .setMultipartParameter("device_type", "android")
            .setMultipartParameter("latitude", "0")
            .setMultipartParameter("longitude", "0")
            .setMultipartParameter("fgf_name", getTextToTrim(edtName))
            .setMultipartParameter("fgf_phone", getTextToTrim(edtPhone))
            .setMultipartParameter("fgf_email", getTextToTrim(edtEmail))
            .setMultipartParameter("model_id", isModelCarID)
            .setMultipartParameter("transaction_id", isTransID)
            .addMultipartParts(listPart)
            .asString().setCallback { _, result ->
                isLog(isUrl, "->>" + result)
                loadDialog.dismiss()
                if (isTextNoEmpty(result) && isJsonType(result)) {
                    val gson = GsonBuilder().serializeNulls().create()
                    val detailEvent = gson.fromJson(result, CMKolEvent::class.java)
                    // On success the server message is shown, and setResultFinish runs only when
                    // that dialog is dismissed.
                    if (detailEvent.result == Configs.Success) {
                        showDialogOnDismiss(
                            this,
                            getString(R.string.alert_head),
                            detailEvent.message,
                            object : OnDialogDismissListener {
                                override fun onDismiss() {
                                    setResultFinish(this@KolFgfFormActivity)
                                }
                            })
                    } else {
                        showDialogAlert(this, detailEvent.message)
                    }
                } else {
                    showDialogAlert(this, getString(R.string.alert_connect_retry))
                    // The same failure path as getDetailList, tagged with whichever endpoint was
                    // called.
                    sentErrorToSlack(isUrl, result)
                }
            }

    }

    private fun showDialogList() {
        // Picking a row stores its id for the request and shows its name on the selector, while
        // cancel leaves the previous choice untouched.
        showDialogList("รุ่นรถที่สนใจ", listType, object : OnDialogListCallbackListener {
            override fun onClickList(model: DialogModel) {
                isModelCarID = model.id
                tvModelCar.text = model.name
            }

            override fun onClickCancel() {}
        })
    }
}
