package com.renralin.toyotabooking.TransBooking

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.renralin.toyotabooking.BookingBaseActivity
import com.renralin.toyotabooking.R
import com.renralin.toyotabooking.TransBooking.Adapter.ListIDCardOtherBookingAdapter
import com.renralin.toyotabooking.Utils.Configs
import com.renralin.toyotabooking.Utils.RecyclerItemClickListenerBI
import com.renralin.toyotabooking.Utils.attachfile.AttachFileAdapter
import com.renralin.toyotabooking.Utils.attachfile.AttachFileDeliverAdapter
import com.renralin.toyotabooking.Utils.attachfile.model.AttachFile

// Validates the booking form and shows the confirm, return-check and card-type selection dialogs.
class DetailBookingActivity : BookingBaseActivity()
    , AttachFileAdapter.OnAttachFileListener
    , AttachFileDeliverAdapter.OnAttachFileListener {

    private var strFileURL: String = ""
    private var strDateBookingApi: String = ""
    private var image4: String = ""
    private var image5: String = ""
    private var image6: String = ""
    private var paymentType : String = ""
    private var deliverType : String = ""
    private var isCardOtherType : String = ""
    private lateinit var attachFileList : ArrayList<AttachFile>
    private var isStatusSuccess : Boolean = false
    private var isStatusDraft: Boolean = false
    private var isStatusNew: Boolean = false
    private var isStatusNoEdit: Boolean = false
    private var isIDCardOther: Boolean = false
    private fun checkValueEditText(){
        // The card type must be chosen before anything else is checked. Picking a row in
        // showTypeCardOther sets isCardOtherType to "1" or "2" and calls this method again, so the
        // check passes on the second run. Closing that dialog without picking leaves the value at
        // "0", and nothing else happens.
        if (isCardOtherType == "0" && isIDCardOther){
            showTypeCardOther()
        } else if (isStatusSuccess && !isStatusNoEdit) {
            // With deliverType "1", all three delivery images must be present before the full-data
            // check runs. If deliverType is neither "1" nor "0", this branch does nothing.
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
            if (findViewById<EditText>(R.id.edtNameCard).text.isNotEmpty()) {
                if (!isIDCardOther) {
                    // The ID card must be exactly 13 characters and pass isIDCardNumber. Only the
                    // other card types skip this rule.
                    if (findViewById<EditText>(R.id.edtIDCard).text.isNotEmpty() && findViewById<EditText>(R.id.edtIDCard).text.length == 13) {
                        if (isIDCardNumber(findViewById<EditText>(R.id.edtIDCard).text.toString())) {
                            if (findViewById<EditText>(R.id.edtNumBooking).text.isNotEmpty()) {
                                // The date needs both the visible text and strDateBookingApi. Text
                                // shown in the field without the API value still fails.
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
                                // The field is made focusable in touch mode so that requestFocus
                                // can move the cursor there before the error is shown.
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
                    // Other card types only need the ID and the booking number. They skip the
                    // length, pattern and date checks.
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

    private fun showDialogConfirmTrans(){
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirm_gray_bi)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog cannot be cancelled with back or an outside touch. Only its buttons close it.
        dialog.setCancelable(false)

        val btn_submit = dialog.findViewById(R.id.btn_submit) as Button
        val btn_edit = dialog.findViewById(R.id.btn_edit) as Button
        val tvContent = dialog.findViewById(R.id.tvContent) as TextView

        // If no status flag is set, the message stays as the layout default.
        if (isStatusDraft || isStatusSuccess) tvContent.text = getString(R.string.alert_edit_confirm)
        else if (isStatusNew) tvContent.text = getString(R.string.alert_create_confirm)

        btn_submit.setOnClickListener {
            dialog.dismiss()
            // Draft or success is tested before new, so it wins if several flags are set. Complete
            // data goes through checkBooking. Incomplete data is saved directly, with true only
            // for a new booking. If no flag is set, the button only dismisses the dialog.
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

    private fun isCheckDataNotEmpty() : Boolean{
        if (findViewById<EditText>(R.id.edtIDCard).text.isNotEmpty()){
            if (findViewById<EditText>(R.id.edtNameCard).text.isNotEmpty()){
                if (findViewById<EditText>(R.id.edtCusPhone).text.isNotEmpty()){
                    if (findViewById<EditText>(R.id.edtNumBooking).text.isNotEmpty()){
                        // This uses the same rule as the form check: both the date text and
                        // strDateBookingApi must be set.
                        if (findViewById<EditText>(R.id.edtDateBooking).text.isNotEmpty() && strDateBookingApi.isNotEmpty()){
                            if (findViewById<EditText>(R.id.edtSalesPhone).text.isNotEmpty()){
                                if (findViewById<EditText>(R.id.edtCarSerialP2).text.isNotEmpty()){
                                    if (findViewById<EditText>(R.id.edtCarModelP2).text.isNotEmpty()){
                                        if (findViewById<EditText>(R.id.edtCarExColorP2).text.isNotEmpty()){
                                            // attachFileList is lateinit. It must be assigned
                                            // before this point whenever strFileURL is non-empty,
                                            // or reading it throws.
                                            if (strFileURL.isNotEmpty()){
                                                // isNotEmpty together with size != 1 means at least
                                                // two attached files. Any paymentType other than "i"
                                                // or "c" always returns false.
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

    private fun showDialogReturnCheckBooking(msg: String, status: String){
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
        // A warning lets the user go ahead anyway through btn_submit. An error hides it and leaves
        // only OK. Any other status keeps the layout's button setup.
        if (status == Configs.Warnning) {
            btn_edit.text = "แก้ไขข้อมูล"
            btn_submit.visibility = View.VISIBLE
        } else if (status == Configs.Error) {
            btn_edit.text = getString(R.string.dialog_ok)
            btn_submit.visibility = View.GONE
        }
        // Going ahead after a warning saves without calling checkBooking again.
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
                // Positions follow the order the list was built in: 0 is the foreigner card,
                // stored as "1", and 1 is the company card, stored as "2". Any other position
                // leaves the type unchanged.
                when (position) {
                    0 -> {
                        isCardOtherType = "1"
                    }
                    1 -> {
                        isCardOtherType = "2"
                    }
                }
                // The validation runs again with the chosen type, so the type check at the top no
                // longer reopens this dialog.
                checkValueEditText()
            }
            override fun onLongItemClick(view: View, position: Int) {
            }
        }))
    }
}
