/*
 * Runs a form for creating or editing a media channel entry, where the user picks a channel type
 * and, for some types, types a free-text sub type. onCreate wires the buttons, builds the type
 * list and loading dialog, and then reads the launch bundle, which may fetch an existing entry and
 * fill the form from it. Saving goes through a confirmation dialog and then to the create or
 * update endpoint, depending on the edit flag set by the loaded entry. Both network calls are
 * built on one shared request that carries the customer's credentials and device details.
 */
package com.renralin.privilegemore.HomeKOL.MenuMedia

import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.BaseActivity.*
import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.HomeKOL._Model.CMKolMedia
import com.renralin.privilegemore.HomeKOL._Model.DialogModel
import com.renralin.privilegemore.HomeKOL._Model.KolMedia
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.API
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.listener.OnDialogCallbackListener
import com.renralin.privilegemore.Utils.listener.OnDialogDismissListener
import com.renralin.privilegemore.Utils.listener.OnDialogListCallbackListener
import com.google.gson.GsonBuilder
import com.koushikdutta.ion.Ion
import kotlinx.android.synthetic.main.activity_kol_media_form.*

class KolMediaFormActivity : BaseCustomer() {

    private var listType: List<DialogModel>? = null
    // Never read or written below.
    private var isShowSubType = false
    // Channel type id sent on save; stays "" until a type is picked or matched from a loaded
    // entry.
    private var isTypeID = ""
    private var isFrom = ""
    private var isID = ""
    // Set only when a loaded post is editable; saving then calls the update endpoint.
    private var isStatusEdit = false

    private lateinit var loadDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kol_media_form)

        // setView must run before getBundle: getDetailAPI shows the lateinit loadDialog and
        // setViewDetail uses listType!!, both of which setView creates.
        setClick()
        setView()
        getBundle()
    }

    private fun getBundle() {
        // "Add" starts an empty form; "List" loads the post isID and shows it.
        intent.extras!!.getBundle("data")?.let {
            isFrom = it.getString("isFrom", "")
            isID = it.getString("isID", "")
        }
        // Any other isFrom value, including "", leaves the form empty and in create mode.
        if (isFrom == "List") getDetailAPI()
    }

    private fun setView() {
        loadDialog = BaseActivity.LoadingDialogWithCancle(this)
        // Only id "6" has flag1 "1", so only that type shows the sub type field. Picking "2", for
        // example, hides and clears it.
        listType = listOf(
            DialogModel("1", "Facebook", "0"),
            DialogModel("2", "Twitter", "0"),
            DialogModel("3", "Youtube", "0"),
            DialogModel("4", "Line Offical", "0"),
            DialogModel("5", "Instagram", "0"),
            DialogModel("6", "Other", "1")
        )
    }

    private fun setClick() {
        btnBack.setOnClickListener {
            onBackPressed()
        }

        // Cancel asks for confirmation before leaving, while btnBack leaves at once.
        btnCancel.setOnClickListener {
            showDialogConfirm(
                getString(R.string.alert_head),
                getString(R.string.exit_transection),
                getString(R.string.dialog_cancle),
                getString(R.string.dialog_ok),
                object : OnDialogCallbackListener {
                    override fun onOk() {
                        onBackPressed()
                    }

                    override fun onCancel() {}
                    override fun onDismiss() {}

                })
        }

        btnConfirm.setOnClickListener {
            showDialogConfirm(
                getString(R.string.alert_head),
                getString(R.string.save_transection),
                getString(R.string.dialog_cancle),
                getString(R.string.dialog_ok),
                object : OnDialogCallbackListener {
                    override fun onOk() { createTransactionAPI() }

                    override fun onCancel() {}
                    override fun onDismiss() {}

                })
        }

        btnType.setOnClickListener {
            // listType is always set by setView before any click, so this check guards only
            // against null.
            if (listType != null) {
                showDialogList()
            }
        }
    }

    private fun showDialogList() {

        showDialogList(getString(R.string.channel_type), listType!!, object : OnDialogListCallbackListener {
            override fun onClickList(model: DialogModel) {

                isTypeID = model.id

                tvTypeName.text = model.name

                // Flag "1" marks a type that needs a free-text sub type
                if (model.flag1 == "1") {
                    edtSubType.setText("")
                    blockSubType.visibility = View.VISIBLE
                } else {
                    // Hiding clears any typed sub type text so it is not saved with this type.
                    edtSubType.setText("")
                    blockSubType.visibility = View.GONE
                }

            }

            override fun onClickCancel() {}

        })

    }

    /** A request to the KOL server carrying the customer's credentials and device. */
    private fun kolRequest(request: String) = Ion.with(this).load(API.URLKol + request)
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

    private fun getDetailAPI() {
        loadDialog.show()
        // Sends the id taken from the bundle as transaction_id.
        kolRequest(HttpRequestCode.viewuploadtransaction)
            .setMultipartParameter("transaction_id", isID)
            .asString().setCallback { _, result ->
                isLog(HttpRequestCode.viewuploadtransaction, "->>" + result)
                loadDialog.dismiss()
                // The reply must be non-empty and JSON before Gson parses it. Otherwise a generic
                // retry alert is shown.
                if (isTextNoEmpty(result) && isJsonType(result)) {
                    val m = GsonBuilder().serializeNulls().create().fromJson(result, CMKolMedia::class.java)
                    // On success only the first element of data is used. On failure the server
                    // message is shown through showDialogAlertFinish.
                    if (m.result == Configs.Success) setViewDetail(m.data[0]) else showDialogAlertFinish(this, m.message)
                } else {
                    showDialogAlert(this, getString(R.string.alert_connect_retry))
                    sentErrorToSlack(HttpRequestCode.viewuploadtransaction, result)
                }
            }
    }

    private fun setViewDetail(detail: KolMedia) {
        // A channel_type that matches no entry leaves isTypeID and the label unchanged. For
        // example, "6" sets the label to "Other" and shows the sub type block.
        listType!!.find { it.id == detail.channel_type }?.let {
            isTypeID = it.id
            tvTypeName.text = it.name
            if (it.flag1 == "1") blockSubType.visibility = View.VISIBLE
        }
        // The sub type text is filled even when the block stays hidden, and it would then be sent
        // on save.
        edtSubType.setText(detail.channel_other)
        // Only the exact string "1" keeps the form editable; otherwise it is shown locked.
        isStatusEdit = detail.isedit == "1"
        // A locked entry disables the type button and the sub type field and hides btnConfirm, so
        // createTransactionAPI cannot be reached from the form.
        if (!isStatusEdit) {
            btnType.isEnabled = false
            edtSubType.isEnabled = false
            btnConfirm.visibility = View.GONE
        }
    }

    private fun createTransactionAPI() {
        // Both endpoints get the same parameters. Only the path differs, picked by isStatusEdit.
        val isUrl = if (isStatusEdit) HttpRequestCode.updateuploadtransaction else HttpRequestCode.createuploadtransaction
        loadDialog.show()
        kolRequest(isUrl)
            .setMultipartParameter("channel_type", isTypeID)
            .setMultipartParameter("channel_other", getTextToTrim(edtSubType))
            .setMultipartParameter("transaction_id", isID)
            .asString().setCallback { _, result ->
                isLog(isUrl, "->>" + result)
                loadDialog.dismiss()
                if (isTextNoEmpty(result) && isJsonType(result)) {
                    val m = GsonBuilder().serializeNulls().create().fromJson(result, CMKolMedia::class.java)
                    // The activity finishes with a result only after the user dismisses the
                    // success dialog. On failure the form stays open for another try.
                    if (m.result == Configs.Success) {
                        showDialogOnDismiss(this, getString(R.string.alert_head), m.message, object : OnDialogDismissListener {
                            override fun onDismiss() {
                                setResultFinish(this@KolMediaFormActivity)
                            }
                        })
                    } else {
                        showDialogAlert(this, m.message)
                    }
                } else {
                    showDialogAlert(this, getString(R.string.alert_connect_retry))
                    sentErrorToSlack(isUrl, result)
                }
            }
    }

}
