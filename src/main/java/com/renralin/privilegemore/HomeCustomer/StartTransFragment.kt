/*
 * Builds the first step of a transaction: texts and content rows chosen by where the screen was
 * opened from, plus a start button that leads either to reusing earlier data or to the OCR capture
 * screen. With fromHome true, the texts come from entry 1 of the privilege menu data. Otherwise
 * they come from the shared transaction preferences, branching on the detail type and TT subtype.
 * Starting may first query the history service; reusing fetches the data again and copies its
 * first record into preferences before opening the detail preview. Flags set while building the
 * view steer the back button and later dialogs.
 */
package com.renralin.privilegemore.HomeCustomer

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.HomeCustomer.model.HistoryDataModel
import com.renralin.privilegemore.MenuDetail.DetailPreviewActivity
import com.renralin.privilegemore.MenuDetail.OCRActivity
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.API
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.Model.GetPrivilegeMenuCM
import com.google.gson.GsonBuilder
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion

import kotlin.jvm.JvmStatic

class StartTransFragment : Fragment() {

    /**
     * Set only in the NT branch of onCreateView; showDialogWarning then hides the car book image.
     */
    private var isTransNT : Boolean = false
    /**
     * Set only in the TT privi_friend branch. It makes the back button ask for confirmation and
     * switches the consent dialog to the friend message.
     */
    private var isTTGetFriend : Boolean = false

    /**
     * Read from the fromHome argument in onAttach, which runs before onCreateView, so the view
     * builder and every click handler see the final value. It stays false when the fragment has no
     * arguments.
     */
    private var isFromHome : Boolean = false

    /**
     * Assigned only on the home path of onCreateView; both the header texts and
     * saveSharePreTransact read entry 1 of its data list.
     */
    private var menuCM: GetPrivilegeMenuCM? = null

    companion object {
        @JvmStatic
        fun newInstance(isMyBoolean : Boolean): StartTransFragment {
            val myFragment = StartTransFragment()
            val args = Bundle()
            args.putBoolean("fromHome", isMyBoolean)
            myFragment.arguments = args
            return myFragment
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        val bundle = this.arguments
        if (bundle != null) {
            isFromHome = bundle.getBoolean("fromHome")
        }
    }

    /**
     * Loading indicator shown around each history request. getHistoryData runs only from click
     * handlers registered after this is assigned in onCreateView, so the lateinit is set by then.
     */
    lateinit var loadDialog: Dialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_start_trans, container, false)

        loadDialog = BaseActivity.LoadingDialog(activity);

        if (isFromHome) {

            // When BaseActivity returns null menu data, nothing below runs and the layout keeps
            // its default texts and visibility.
            menuCM = BaseActivity.dataMenuCM(activity)
            if (menuCM != null) {
                var desc2: String? = ""
                var note: String? = ""
                // A null list, a missing index 1 or a null entry throws here and is swallowed,
                // leaving the text empty; for example, a list with a single entry gives desc2 =
                // "".
                try {
                    desc2 = (menuCM!!.data!![1]!!).desc2
                } catch (ex: Exception) {
                }
                try {
                    note = (menuCM!!.data!![1]!!).note
                } catch (ex: Exception) {
                }

                val tvTitle = view.findViewById(R.id.tvTitle) as TextView
                tvTitle.text = getString(R.string.title_header_tt)
                val tvDesc2 = view!!.findViewById(R.id.tvDesc2) as TextView
                tvDesc2.text = desc2
                val tvNote = view!!.findViewById(R.id.tvNote) as TextView
                tvNote.text = note
                val btnBack = view!!.findViewById(R.id.btnBack) as ImageView
                // The home screen has no previous step, so back is hidden and the menu button is
                // shown instead, with the header reading step 1 of 2.
                btnBack.visibility = View.GONE;
                val tvStepHead = view!!.findViewById(R.id.tvStepHead) as TextView
                tvStepHead.text = "Step 1/2"

                val btnMenu = view.findViewById(R.id.btnMenu) as ImageView
                btnMenu.visibility = View.VISIBLE;

                // The note row is hidden whenever BaseActivity.isTextNoEmpty rejects the note
                // text, as when the swallowed exception above left note as "".
                if (!BaseActivity.isTextNoEmpty(tvNote.text.toString())) {
                    tvNote.visibility = View.GONE;
                }
                val tvContent1 = view.findViewById(R.id.tvContent1) as TextView
                tvContent1.visibility = View.VISIBLE;
                val tvContent2 = view.findViewById(R.id.tvContent2) as TextView
                tvContent2.visibility = View.VISIBLE;
                val tvContent3 = view.findViewById(R.id.tvContent3) as TextView
                tvContent3.visibility = View.VISIBLE;

                //TF Desc
                val tvContent3TF = view.findViewById(R.id.tvContent3TF) as LinearLayout
                // The TF panel is hidden here, and the home flow shows the three standard content
                // rows instead.
                tvContent3TF.visibility = View.GONE;
            }
        } else {
            // Every text and the branch choice here come from the transaction preferences,
            // including keys that saveSharePreTransact writes. Missing keys give empty strings, so
            // no branch below matches and the content rows keep their layout defaults.
            val tv_desc2 = BaseActivity.sharePreTransact.getString("getDesc2", "")
            val tv_note = BaseActivity.sharePreTransact.getString("getNote", "")
            val detailType = BaseActivity.sharePreTransact.getString(Configs.DETAIL_TYPE, "")
            val isTypeTT = BaseActivity.sharePreTransact.getString(Configs.IS_TYPE_TT,"")
            val trans_title_header = BaseActivity.sharePreTransact.getString("trans_title_header", "")

            val tvTitle = view.findViewById(R.id.tvTitle) as TextView
            tvTitle.text =  trans_title_header;
            val tvDesc2 = view!!.findViewById(R.id.tvDesc2) as TextView
            tvDesc2.text = tv_desc2
            val tvNote = view!!.findViewById(R.id.tvNote) as TextView
            tvNote.text = tv_note
            val btnMenu = view.findViewById(R.id.btnMenu) as ImageView
            // Only the home path offers the menu button.
            btnMenu.visibility = View.GONE;

            if (!BaseActivity.isTextNoEmpty(tvNote.text.toString())) {
                tvNote.visibility = View.GONE;
            }

            // The OT test and the later NT, TM, TC and MC tests ignore case, while the TT branches
            // compare detailType and the subtype exactly. A stored "tt" therefore matches no
            // branch.
            if (detailType.equals("OT", true)) {
                val tvContent1 = view.findViewById(R.id.tvContent1) as TextView
                tvContent1.visibility = View.VISIBLE;
                val tvContent2 = view.findViewById(R.id.tvContent2) as TextView
                tvContent2.visibility = View.VISIBLE;
                val tvContent3 = view.findViewById(R.id.tvContent3) as TextView
                tvContent3.visibility = View.VISIBLE;

                val tvContent3TF = view.findViewById(R.id.tvContent3TF) as LinearLayout
                tvContent3TF.visibility = View.GONE;

                tvContent1.text = "1.  เอกสารยืนยันตัวตน"
            } else if (detailType == "TT" && isTypeTT == "privi_get") {
                val tvContent1 = view.findViewById(R.id.tvContent1) as TextView
                tvContent1.visibility = View.VISIBLE;
                val tvContent2 = view.findViewById(R.id.tvContent2) as TextView
                tvContent2.visibility = View.VISIBLE;
                val tvContent3 = view.findViewById(R.id.tvContent3) as TextView
                tvContent3.visibility = View.VISIBLE;

                val tvContent3TF = view.findViewById(R.id.tvContent3TF) as LinearLayout
                tvContent3TF.visibility = View.GONE;

                tvContent1.text = "1.  เอกสารยืนยันตัวตน"
            }
            else if (detailType == "TT" && isTypeTT == "privi_transfer") {
                val tvContent1 = view.findViewById(R.id.tvContent1) as TextView
                tvContent1.visibility = View.GONE;
                val tvContent2 = view.findViewById(R.id.tvContent2) as TextView
                tvContent2.visibility = View.GONE;
                val tvContent3 = view.findViewById(R.id.tvContent3) as TextView
                tvContent3.visibility = View.GONE;

                tvContent1.text = "1.  เอกสารยืนยันตัวตน"

                val tvContent3TF = view.findViewById(R.id.tvContent3TF) as LinearLayout
                tvContent3TF.visibility = View.VISIBLE;
            }
            else if (detailType == "TT" && isTypeTT == "privi_friend") {

                // TT privi_friend is the only branch here that sets isTTGetFriend and shows step 1
                // of 2, which changes how the back button and the consent dialog behave.
                val tvHeadPrivilege = view.findViewById(R.id.tvHeadPrivilege) as TextView
                tvHeadPrivilege.text = "สิทธิพิเศษ\nในการแนะนำเพื่อน"

                val tvContent1 = view.findViewById(R.id.tvContent1) as TextView
                tvContent1.visibility = View.VISIBLE;
                val tvContent2 = view.findViewById(R.id.tvContent2) as TextView
                tvContent2.visibility = View.VISIBLE;
                val tvContent3 = view.findViewById(R.id.tvContent3) as TextView
                tvContent3.visibility = View.VISIBLE;

                val tvContent3TF = view.findViewById(R.id.tvContent3TF) as LinearLayout
                tvContent3TF.visibility = View.GONE;

                tvContent1.text = "1.  เอกสารยืนยันตัวตน"


                //set Step1 / 2
                val tvStepHead = view!!.findViewById(R.id.tvStepHead) as TextView
                tvStepHead.text = "Step 1/2"

                isTTGetFriend = true
            }
            else if (detailType.equals("NT", true)) {
                // NT flags isTransNT for showDialogWarning, drops the middle row and centres the
                // single document label.
                isTransNT = true
                val tvContent1 = view.findViewById(R.id.tvContent1) as TextView
                tvContent1.visibility = View.VISIBLE;
                val tvContent2 = view.findViewById(R.id.tvContent2) as TextView
                tvContent2.visibility = View.GONE;
                val tvContent3 = view.findViewById(R.id.tvContent3) as TextView
                tvContent3.visibility = View.VISIBLE;

                val tvContent3TF = view.findViewById(R.id.tvContent3TF) as LinearLayout
                tvContent3TF.visibility = View.GONE;

                tvContent1.text = "เอกสารยืนยันตัวตน"
                tvContent1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            else if (detailType.equals("TM", true)) {
                // TM, TC and MC share one two-row layout with the first row centred. They differ
                // only in the heading and in a description that overwrites the value read from
                // preferences above.
                val tvHeadPrivilege = view.findViewById(R.id.tvHeadPrivilege) as TextView
                tvHeadPrivilege.text = "สิทธิพิเศษ"

                val tvDesc2 = view!!.findViewById(R.id.tvDesc2) as TextView
                tvDesc2.text = "สำหรับลูกค้า ATIV และ Yaris"

                val tvContent1 = view.findViewById(R.id.tvContent1) as TextView
                tvContent1.visibility = View.VISIBLE;
                val tvContent2 = view.findViewById(R.id.tvContent2) as TextView
                tvContent2.visibility = View.GONE;
                val tvContent3 = view.findViewById(R.id.tvContent3) as TextView
                tvContent3.visibility = View.VISIBLE;

                val tvContent3TF = view.findViewById(R.id.tvContent3TF) as LinearLayout
                tvContent3TF.visibility = View.GONE;

                tvContent1.text = "บัตรประชาชน"
                tvContent1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            else if (detailType.equals("TC", true)) {
                val tvHeadPrivilege = view.findViewById(R.id.tvHeadPrivilege) as TextView
                tvHeadPrivilege.text = "กรุณาทำตาม\nขั้นตอนด้านล่าง"

                val tvDesc2 = view!!.findViewById(R.id.tvDesc2) as TextView
                tvDesc2.text = "เพื่อจองสิทธิในการเป็นเจ้าของก่อนใคร"

                val tvContent1 = view.findViewById(R.id.tvContent1) as TextView
                tvContent1.visibility = View.VISIBLE;
                val tvContent2 = view.findViewById(R.id.tvContent2) as TextView
                tvContent2.visibility = View.GONE;
                val tvContent3 = view.findViewById(R.id.tvContent3) as TextView
                tvContent3.visibility = View.VISIBLE;

                val tvContent3TF = view.findViewById(R.id.tvContent3TF) as LinearLayout
                tvContent3TF.visibility = View.GONE;

                tvContent1.text = "บัตรประชาชน"
                tvContent1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            else if (detailType.equals("MC", true)) {
                val tvHeadPrivilege = view.findViewById(R.id.tvHeadPrivilege) as TextView
                tvHeadPrivilege.text = "กรุณาทำตาม\nขั้นตอนด้านล่าง"

                val tvDesc2 = view!!.findViewById(R.id.tvDesc2) as TextView
                tvDesc2.text = "เพื่อรับสิทธิพิเศษจำนวนจำกัด"

                val tvContent1 = view.findViewById(R.id.tvContent1) as TextView
                tvContent1.visibility = View.VISIBLE;
                val tvContent2 = view.findViewById(R.id.tvContent2) as TextView
                tvContent2.visibility = View.GONE;
                val tvContent3 = view.findViewById(R.id.tvContent3) as TextView
                tvContent3.visibility = View.VISIBLE;

                val tvContent3TF = view.findViewById(R.id.tvContent3TF) as LinearLayout
                tvContent3TF.visibility = View.GONE;

                tvContent1.text = "บัตรประชาชน"
                tvContent1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
        }

        // back
        val backEvent = view.findViewById(R.id.btnBack) as ImageView
        // Outside the friend flow, back pops only when more than one entry is on the back stack,
        // so with one or none the tap does nothing. The friend flow asks for confirmation first.
        backEvent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isTTGetFriend) {
                    if (activity!!.supportFragmentManager.backStackEntryCount > 1) {
                        activity!!.supportFragmentManager.popBackStack()
                    }
                } else {
                    showCancelTransaction();
                }
            }
        })

        // Start Transaction
        val menuEvent = view.findViewById(R.id.btnStartTrans) as Button
        menuEvent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // History is checked first only for a stored Customer TT transaction or for the
                // home flow, and every other type goes straight to the consent dialog. DETAIL_TYPE
                // is compared exactly here, unlike the case-insensitive branches above.
                if ((BaseActivity.sharePreTransact.getString(Configs.APP_TYPE, "") == "Customer" && BaseActivity.sharePreTransact.getString(Configs.DETAIL_TYPE, "") == "TT") || isFromHome) {
                    getHistoryData(true)
                } else {
                    showDialogWarning();
                }
            }
        })


        return view;
    }

    private fun showCancelTransaction() {
        // Confirms leaving the friend flow. Confirming pops whenever the back stack has at least
        // one entry, and setCancelable(false) forces the user to press one of the two buttons.
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_preview_cancel)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        // set values for custom dialog components - text, image and button
        val tv_message = dialog.findViewById<View>(R.id.tv_message) as TextView
        val dialogButtonOK = dialog.findViewById<View>(R.id.btn_submit) as Button
        val dialogButtonCancle = dialog.findViewById<View>(R.id.btn_cancle) as Button

        tv_message.text = getString(R.string.exit_transection)

        dialogButtonOK.text = "ใช่"
        dialogButtonCancle.text = "ไม่ใช่"

        dialogButtonOK.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                dialog.dismiss()
                if (activity!!.supportFragmentManager.backStackEntryCount > 0) {
                    activity!!.supportFragmentManager.popBackStack()
                }
            }
        })

        dialogButtonCancle.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
        dialog.show();
    }

    /**
     * Consent dialog before a new capture. It is reached from the start button, from a Warnning
     * history result and from the new-transaction choice in showDialogIsGetTrans. It stays
     * cancelable, so dismissing it starts nothing.
     */
    private fun showDialogWarning() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_preview_start_trans)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // set values for custom dialog components - text, image and button
        val tv_message = dialog.findViewById<View>(R.id.tv_message) as TextView
        val dialogButtonOK = dialog.findViewById<View>(R.id.btn_submit) as Button
        val dialogButtonCancle = dialog.findViewById<View>(R.id.btn_cancle) as Button
        val imgBookCar = dialog.findViewById<View>(R.id.imgBookCar) as ImageView

        if (isTransNT) {
            imgBookCar.visibility = View.GONE
        }

        if (isTTGetFriend) {
            tv_message.text = getString(R.string.confirm_start_trans_friend)
        } else {
            tv_message.text = getString(R.string.confirm_start_trans)
        }

        dialogButtonOK.text = "ยอมรับ"
        dialogButtonCancle.text = "ปฏิเสธ"

        dialogButtonOK.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                dialog.dismiss()
                // On the home path the preferences are rewritten first, and
                // saveSharePreTransact(true) itself opens OCRActivity; otherwise the existing
                // preferences are kept as they are.
                if (isFromHome) {
                    saveSharePreTransact(true)
                } else {
                    startActivity(Intent(activity, OCRActivity::class.java))
                }
            }
        })

        dialogButtonCancle.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
        dialog.show();
    }

    /**
     * Offers to reuse the earlier submission found by the history check. Accepting fetches it
     * again with isCheck false, and declining falls through to the consent dialog for a new
     * transaction.
     */
    private fun showDialogIsGetTrans() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_preview_cancel)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // set values for custom dialog components - text, image and button
        val tv_message = dialog.findViewById<View>(R.id.tv_message) as TextView
        val dialogButtonOK = dialog.findViewById<View>(R.id.btn_submit) as Button
        val dialogButtonCancle = dialog.findViewById<View>(R.id.btn_cancle) as Button

        tv_message.text = getString(R.string.history_trans)

        dialogButtonOK.text = "ใช้"
        dialogButtonCancle.text = "ทำรายการใหม่"

        dialogButtonOK.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                dialog.dismiss()
                getHistoryData(false)
            }
        })

        dialogButtonCancle.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                dialog.dismiss()
                showDialogWarning()
            }
        })
        dialog.show();
    }

    /**
     * With isCheck true, only asks whether history exists and picks a dialog from the result code;
     * with false, loads the record and opens the preview. Both modes post the same credentials and
     * device fields, taken from the customer preferences with empty defaults.
     */
    private fun getHistoryData(isCheck: Boolean) {

        // Shown before the request and dismissed first in the callback, so every outcome closes it
        // before any dialog or activity opens; a retry shows it again.
        loadDialog.show()
        Ion.with(this)
                .load(API.URL + HttpRequestCode.HISTORYDATA)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id", BaseActivity.sharePreCustomer.getString(Configs.USERID, ""))
                .setMultipartParameter("token_access", BaseActivity.sharePreCustomer.getString(Configs.TOKENACCESS, ""))
                .setMultipartParameter("device_number", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("device_model", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("phone_number", BaseActivity.sharePreCustomer.getString(Configs.PHONENUMBER, ""))
                .setMultipartParameter("os_version", BaseActivity.getVersionOS())
                .setMultipartParameter("device_type", "android")
                .asString()
                .setCallback(object : FutureCallback<String> {
                    override fun onCompleted(e: Exception?, result: String?) {
                        BaseActivity.isLog(HttpRequestCode.HISTORYDATA,"->>" + result)
                        loadDialog.dismiss()
                        // Success needs a non-empty result that parses as JSON. A failed request
                        // carries an exception and is reported instead of retried.
                        val isSuccess = BaseActivity.isTextNoEmpty(result) && BaseActivity.isJsonType(result)
                        if (isSuccess) {
                            // serializeNulls affects only output. Parsing maps the response into
                            // HistoryDataModel, whose result, message and data fields are used
                            // below.
                            val m_gson = GsonBuilder().serializeNulls().create()
                            val getHistoryModel = m_gson.fromJson(result, HistoryDataModel::class.java)
                            if (isCheck) { //for check history
                                // Success means earlier data exists and is offered for reuse, and
                                // Warnning means none, so a new transaction starts. Any other code
                                // shows the server message.
                                if (getHistoryModel.result == Configs.Success) { //isGetTrans
                                    showDialogIsGetTrans();
                                } else if (getHistoryModel.result == Configs.Warnning) { // isNewTrans
                                    showDialogWarning();
                                } else {
                                    BaseActivity.showDialogAlert(activity, getHistoryModel.message)
                                }
                            } else { // for select data
                                if (getHistoryModel.result == Configs.Success) {
                                    // The home flow resets the preferences before the record is
                                    // copied in. The reverse order would wipe the copied fields,
                                    // since saveSharePreTransact begins with clear().
                                    if (isFromHome) {
                                        saveSharePreTransact(false)
                                    }
                                    // Only the first record is used, so data must hold at least
                                    // one non-null entry at this point. Each field is written to
                                    // its own key with a separate apply().
                                    BaseActivity.sharePreTransact.edit().putString("trans_name_card", getHistoryModel.data!![0]!!.cus_name).apply()
                                    BaseActivity.sharePreTransact.edit().putString("trans_id_card", getHistoryModel.data!![0]!!.id_card).apply()
                                    BaseActivity.sharePreTransact.edit().putString("trans_vin_car_brand", getHistoryModel.data!![0]!!.car_brand).apply()
                                    BaseActivity.sharePreTransact.edit().putString("trans_vin_number", getHistoryModel.data!![0]!!.body_number).apply()

                                    BaseActivity.sharePreTransact.edit().putString("CardPic_Url", getHistoryModel.data!![0]!!.id_card_img).apply()
                                    BaseActivity.sharePreTransact.edit().putString("CarBookPic_Url", getHistoryModel.data!![0]!!.book_img).apply()

                                    BaseActivity.sharePreTransact.edit().putString("id_card_type", getHistoryModel.data!![0]!!.scan_type).apply()
                                    BaseActivity.sharePreTransact.edit().putString("card_other_type", getHistoryModel.data!![0]!!.scan_other_type).apply()

                                    BaseActivity.sharePreTransact.edit().putString("SelfieIDCard_Url", getHistoryModel.data!![0]!!.id_card_selfie_img).apply()
                                    BaseActivity.sharePreTransact.edit().putString("SelfieBookCar_Url", getHistoryModel.data!![0]!!.book_selfie_img).apply()

                                    // The IS_FROM_GET_TRANS flag travels inside a nested Bundle
                                    // under the data extra rather than as a plain boolean extra on
                                    // the intent.
                                    val bundle = Bundle()
                                    bundle.putBoolean(Configs.IS_FROM_GET_TRANS, true)
                                    val intent = Intent(activity, DetailPreviewActivity::class.java)
                                    intent.putExtra("data", bundle)
                                    startActivity(intent)
                                } else {
                                    BaseActivity.showDialogAlert(activity, getHistoryModel.message)
                                }
                            }

                        } else {

                            // an empty response is retried, anything else is reported
                            if (e == null && (result == null || result.isEmpty())) {
                                // Re-sends with the same isCheck value, so the same mode continues
                                // and the loading dialog reappears. A null result without an
                                // exception counts as empty as well.
                                getHistoryData(isCheck)
                            } else {
                                BaseActivity.showDialogAlert(activity, getString(R.string.alert_connect_retry))
                            }
                        }
                    }
                })
    }

    /**
     * Rebuilds a home TT privi_get transaction from menu entry 1. Since it writes the keys the
     * non-home branch of onCreateView reads, that branch would show the same title, description
     * and note. With isStart false it only prepares the preferences for the history copy in
     * getHistoryData.
     */
    private fun saveSharePreTransact(isStart: Boolean) {
        // Clearing first drops keys left by any earlier transaction. Each following edit is
        // applied separately, in order, onto the emptied preferences.
        BaseActivity.sharePreTransact.edit().clear().apply()
        BaseActivity.sharePreTransact.edit().putString(Configs.APP_TYPE, "Customer").apply()
        BaseActivity.sharePreTransact.edit().putString(Configs.DETAIL_TYPE, "TT").apply()
        // menuCM is only assigned when isFromHome, and this method is only called on that path;
        // a missing menu or entry stores null values.
        BaseActivity.sharePreTransact.edit().putString("getDesc1", menuCM?.data?.getOrNull(1)?.desc1).apply()
        BaseActivity.sharePreTransact.edit().putString("getDesc2", menuCM?.data?.getOrNull(1)?.desc2).apply()
        BaseActivity.sharePreTransact.edit().putString("getNote", menuCM?.data?.getOrNull(1)?.note).apply()
        BaseActivity.sharePreTransact.edit().putString("getPrice", menuCM?.data?.getOrNull(1)?.price).apply()
        BaseActivity.sharePreTransact.edit().putBoolean("trans_is_from_home", true).apply()
        BaseActivity.sharePreTransact.edit().putString("trans_title_header", getString(R.string.title_header_tt)).apply()
        BaseActivity.sharePreTransact.edit().putString(Configs.IS_TYPE_TT,"privi_get").apply()
        if (isStart) {
            startActivity(Intent(activity, OCRActivity::class.java))
        }
    }
}
