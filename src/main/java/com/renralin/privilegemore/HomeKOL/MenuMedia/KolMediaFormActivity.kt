package com.renralin.privilegemore.HomeKOL.MenuMedia

import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.HomeKOL._Model.DialogModel
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.listener.OnDialogCallbackListener
import com.renralin.privilegemore.Utils.listener.OnDialogListCallbackListener
import kotlinx.android.synthetic.main.activity_kol_media_form.*

class KolMediaFormActivity : BaseCustomer() {

    private var listType: List<DialogModel>? = null
    private var isShowSubType = false
    private var isTypeID = ""

    private lateinit var loadDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kol_media_form)

        // Clicks are wired before setView fills listType and loadDialog, but no click can run
        // until onCreate returns.
        setClick()
        setView()
    }

    private fun setView() {
        loadDialog = BaseActivity.LoadingDialogWithCancle(this)
        // Only "Other" carries "1" as its last value; the list callback checks that flag to show
        // the sub type field.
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

        btnCancel.setOnClickListener {
            showDialogConfirm(
                getString(R.string.alert_head),
                getString(R.string.exit_transection),
                getString(R.string.dialog_cancle),
                getString(R.string.dialog_ok),
                object : OnDialogCallbackListener {
                    override fun onOk() {
                        // OK leaves the form and drops whatever was entered.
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
                    override fun onOk() {}

                    override fun onCancel() {}
                    override fun onDismiss() {}

                })
        }

        btnType.setOnClickListener {
            // Guards the listType!! in showDialogList.
            if (listType != null) {
                showDialogList()
            }
        }
    }

    private fun showDialogList() {

        showDialogList(getString(R.string.channel_type), listType!!, object : OnDialogListCallbackListener {
            override fun onClickList(model: DialogModel) {

                // Stays "" until a type is picked from the list.
                isTypeID = model.id

                tvTypeName.text = model.name

                // Flag "1" marks a type that needs a free-text sub type
                if (model.flag1 == "1") {
                    // Clears any text left from an earlier pick of a sub type entry.
                    edtSubType.setText("")
                    blockSubType.visibility = View.VISIBLE
                } else {
                    // Hiding keeps any typed sub type text; it is cleared only when a flagged type
                    // is picked again.
                    blockSubType.visibility = View.GONE
                }

            }

            override fun onClickCancel() {}

        })

    }

}
