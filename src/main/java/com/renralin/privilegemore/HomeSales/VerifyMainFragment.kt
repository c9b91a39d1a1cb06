/*
 * Loads one transaction by id, shows it through ViewPageVerifyAdapter and sends the values held by
 * the pages back to the server. A sales user gets the submit button, a user with USER_TYPE "ck"
 * gets approve and reject, and view-only mode shows neither. The confirm dialogs' listeners
 * receive this fragment, and updateTransaction and registerChecker are the public entry points for
 * the two request chains. For a transfer, the chain posts the transfer permission first and
 * registers only if that succeeds. Both register calls end in onRegisterResult, which opens
 * RegisterActivity. The adapter calls back here to open or retake pictures, to choose an
 * other-card type and to confirm removing a friend.
 */
package com.renralin.privilegemore.HomeSales

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.HomeSales.adapter.ViewPageVerifyAdapter
import com.renralin.privilegemore.MenuDetail.Adapter.ListIDCardOtherAdapter
import com.renralin.privilegemore.MenuDetail.Model.CMGetTransaction
import com.renralin.privilegemore.MenuDetail.Model.GetTransaction
import com.renralin.privilegemore.MenuDetail.OCRActivity
import com.renralin.privilegemore.HomeSales.model.CMRegisTransact
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.Model.Command
import com.renralin.privilegemore.Utils.RecyclerItemClickListener
import com.google.android.gms.location.LocationServices
import com.google.gson.GsonBuilder
import com.koushikdutta.ion.Ion
import com.koushikdutta.ion.builder.Builders

/**
 * Verify screen of one transaction: sales complete and submit it (registertransaction, or
 * registertransactionsale in co-branding), a checker approves or rejects it (registerchecker).
 * The answer opens RegisterActivity.
 */
class VerifyMainFragment : Fragment(), ViewPageVerifyAdapter.OnVerifyClickListener {

    companion object {
        /**
         * Request code of the OCRActivity retake; onActivityResult ignores every other code.
         */
        private const val REQUEST_RETAKE = 200

        /**
         * The arguments are read once in onCreateView, where transaction_id is expected and both
         * flags default to false.
         */
        @JvmStatic
        fun newInstance(transactionId: String, isFromHome: Boolean, isViewOnly: Boolean): VerifyMainFragment {
            val fragment = VerifyMainFragment()
            val bundle = Bundle()
            bundle.putString("transaction_id", transactionId)
            bundle.putBoolean(Configs.IS_FROM_HOME, isFromHome)
            bundle.putBoolean("is_view_only", isViewOnly)
            fragment.arguments = bundle
            return fragment
        }

        /** The logged-in sales user's credentials and device, which every request of the verify screen carries. */
        @JvmStatic
        fun withSalesUser(request: Builders.Any.B): Builders.Any.M = request
                .setMultipartParameter("user_id", BaseActivity.sharePreSales.getString(Configs.USERID, ""))
                .setMultipartParameter("user_number", BaseActivity.sharePreSales.getString(Configs.USERNAME, ""))
                .setMultipartParameter("token_access", BaseActivity.sharePreSales.getString(Configs.TOKENACCESS, ""))
                .setMultipartParameter("device_model", BaseActivity.sharePreSales.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("device_number", BaseActivity.sharePreSales.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("os_version", BaseActivity.getVersionOS())
                .setMultipartParameter("device_type", "android")
    }

    lateinit var v: View
    /**
     * One loading dialog is shared by this fragment's requests; each request shows it and its
     * callback dismisses it before looking at the reply.
     */
    lateinit var loadDialog: Dialog
    private var transactionId = ""
    private var isFromHome = false
    private var isViewOnly = false
    /**
     * trans and adapter are both set in setViewTransaction. Because of this, the adapter == null
     * guards in the dialog methods also keep the later trans!! calls from failing.
     */
    private var trans: GetTransaction? = null
    private var adapter: ViewPageVerifyAdapter? = null
    /**
     * Coordinates are kept as strings and sent with the load and register requests. They stay "0"
     * until the fused provider returns a last location.
     */
    private var isLat: String? = "0"
    private var isLong: String? = "0"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_verify_main, container, false)
        loadDialog = BaseActivity.LoadingDialog(activity)
        // The !! calls require the fragment to be created through newInstance or with its
        // arguments set some other way.
        transactionId = arguments!!.getString("transaction_id", "")
        isFromHome = arguments!!.getBoolean(Configs.IS_FROM_HOME, false)
        isViewOnly = arguments!!.getBoolean("is_view_only", false)

        // Opened from a list or read-only, the title names the list's transaction; from a code, the check.
        v.findViewById<TextView>(R.id.tvTitleVerify).setText(if (isFromHome || isViewOnly) R.string.verify_title_home else R.string.verify_title_code)

        // Under these two rules the submit button and the checker block are never visible at the
        // same time, and view-only mode hides both.
        val isChecker = BaseActivity.sharePreSales.getString(Configs.USER_TYPE, "") == "ck"
        v.findViewById<View>(R.id.btnSubmit).visibility = if (!isViewOnly && !isChecker) View.VISIBLE else View.GONE
        v.findViewById<View>(R.id.blockChecker).visibility = if (!isViewOnly && isChecker) View.VISIBLE else View.GONE
        v.findViewById<Button>(R.id.btnSubmit).setOnClickListener { showDialogConfirm() }
        v.findViewById<Button>(R.id.btnApprove).setOnClickListener { showDialogChecker(true) }
        v.findViewById<Button>(R.id.btnReject).setOnClickListener { showDialogChecker(false) }

        // The location request is asynchronous, so getTransaction can go out with the "0"
        // defaults. Later register requests read whatever location has arrived by then.
        getLastLocation()
        getTransaction()
        return v
    }

    @SuppressLint("MissingPermission")
    fun getLastLocation() {
        LocationServices.getFusedLocationProviderClient(activity!!)
            .lastLocation.addOnSuccessListener { location ->
                // The location can be null; "0" is then kept.
                if (location != null) {
                    isLat = location.latitude.toString()
                    isLong = location.longitude.toString()
                }
            }
    }

    /**
     * Each request of this screen starts here, so it carries the sales user's parameters from
     * withSalesUser; the callers choose the timeout constant.
     */
    private fun salesRequest(url: String, timeout: Int) = withSalesUser(Ion.with(this).load(url).setTimeout(timeout))

    /** The co-branding menu (is_select_menu 3) sends its calls to cobranding/. */
    private fun isCoBranding() = BaseActivity.sharePreSales.getInt(Configs.IS_SELECT_MENU, 0) == 3

    private fun getTransaction() {
        // Co-branding changes only the base URL and the endpoint. start_row 0 with count_row 1
        // asks for a single row, which is read as data[0].
        val url = if (isCoBranding()) HttpRequestCode.URLCo + HttpRequestCode.gettransactionsale else HttpRequestCode.URL + HttpRequestCode.GETTRANSACTION
        loadDialog.show()
        salesRequest(url, Configs.TIMEOUT_ION_MAIN_MINUTES)
            .setMultipartParameter("transaction_id", transactionId)
            .setMultipartParameter("start_row", "0")
            .setMultipartParameter("count_row", "1")
            .setMultipartParameter("status", "")
            .setMultipartParameter("order_by", "date")
            .setMultipartParameter("order", "desc")
            .setMultipartParameter("search", "")
            .setMultipartParameter("latitude", isLat)
            .setMultipartParameter("longitude", isLong)
            .asString()
            .setCallback { e, result ->
                BaseActivity.isLog(HttpRequestCode.GETTRANSACTION, "->>$result")
                loadDialog.dismiss()
                // An empty or non-JSON body is treated as no connection. A JSON reply that is not
                // a success, or that has no rows, shows the server's message instead of the pages.
                if (BaseActivity.isTextNoEmpty(result) && BaseActivity.isJsonType(result)) {
                    val cmTrans = GsonBuilder().serializeNulls().create().fromJson(result, CMGetTransaction::class.java)
                    if (cmTrans.result == Configs.Success && cmTrans.data.isNotEmpty()) {
                        setViewTransaction(cmTrans.data[0])
                    } else {
                        BaseActivity.showDialogAlert(activity, cmTrans.message)
                    }
                } else {
                    BaseActivity.showDialogAlert(activity, getString(R.string.alert_no_connect_server))
                }
            }
    }

    /**
     * Building a new adapter here means the editable values start again from the loaded
     * transaction; the adapter reaches back through listener.
     */
    private fun setViewTransaction(data: GetTransaction) {
        trans = data
        v.findViewById<TextView>(R.id.tvStatusVerify).text = data.status_detail
        adapter = ViewPageVerifyAdapter(activity!!, data, isViewOnly)
        adapter!!.listener = this
        v.findViewById<ViewPager>(R.id.vpVerify).adapter = adapter
    }

    override fun onClickPicture(url: String?, type: Int, isView: Boolean) {
        // isView is true on a view-only screen and for friend pictures, and then the picture only
        // opens full screen; otherwise the tap starts a retake.
        if (isView) {
            BaseActivity.showDialogPicFullScreen(activity, url)
        } else {
            // A retake goes through OCRActivity for the one document (1 ID card, 2 book,
            // 3 transfer ID card, 4 relation), uploading into this transaction.
            val data = trans!!
            // The retake's context goes into the shared transaction preferences. They are cleared
            // first, so no key from an earlier flow remains, and is_type_privi follows the
            // adapter's transfer check.
            BaseActivity.sharePreTransact.edit().clear()
                .putString(Configs.APP_TYPE, "Sales")
                .putString(Configs.DETAIL_TYPE, data.transaction_type)
                .putString(Configs.PHONENUMBER, data.customer_phone)
                .putString("TransactID", data.transaction_id)
                .putString("TransferID", data.transfer_id)
                .putString("is_type_privi", if (adapter!!.isTransfer()) "privi_transfer" else "privi_get")
                .apply()
            val bundle = Bundle()
            bundle.putBoolean("isFromDetailResult", true)
            bundle.putBoolean("isFromVerifyResult", true)
            // isTypePic carries the type number the adapter passed for the tapped picture.
            bundle.putInt("isTypePic", type)
            val intent = Intent(activity, OCRActivity::class.java)
            intent.putExtra("data", bundle)
            startActivityForResult(intent, REQUEST_RETAKE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_RETAKE && resultCode == Activity.RESULT_OK) {
            val bundle = data?.getBundleExtra("data")
            // isCancel defaults to true, so a result without that key counts as cancelled and
            // leaves the pages unchanged.
            if (bundle != null && !bundle.getBoolean("isCancel", true)) {
                adapter?.setRetakeResult(bundle)
            }
        }
    }

    override fun onClickCardOtherType() {
        val page = layoutInflater.inflate(R.layout.dialog_select_list, null)
        // A new dialog is built on each tap, and both its close button and an item click dismiss
        // it.
        val alertDialog = AlertDialog.Builder(activity).setView(page).create()
        page.findViewById<TextView>(R.id.tv_head).text = getString(R.string.select_type_card_other)
        page.findViewById<ImageView>(R.id.iv_icon_car).setImageResource(R.drawable.icon_profile05)
        page.findViewById<ImageView>(com.renralin.toyota.privilegemore.R.id.btn_close)
            .setOnClickListener(TypeCardOtherDismissListener(alertDialog))
        val rvList = page.findViewById<RecyclerView>(R.id.rv_list)
        rvList.layoutManager = LinearLayoutManager(activity)
        // The order of this list fixes the code sent later as scan_other_type.
        rvList.adapter = ListIDCardOtherAdapter(listOf(getString(R.string.id_card_foreigner), getString(R.string.id_card_company)))
        rvList.addOnItemTouchListener(RecyclerItemClickListener(activity, rvList, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                alertDialog.dismiss()
                // Position 0 is "1" (foreigner), position 1 is "2" (juristic), as in OCRActivity.
                adapter!!.setTypeCardOther((position + 1).toString())
            }

            override fun onLongItemClick(view: View, position: Int) {
            }
        }))
        alertDialog.show()
    }

    override fun onClickDeleteFriend() {
        // Only the submit button clears the friend. Cancelling keeps the yes choice that the
        // adapter restored before it asked.
        val dialog = createDialogConfirm(R.string.verify_delete_friend_h, R.string.verify_delete_friend_m)
        dialog.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            dialog.dismiss()
            adapter!!.clearFriendCode()
        }
        dialog.findViewById<Button>(R.id.btn_cancle).setOnClickListener(DialogConfirmDeleteDismissListener(dialog))
        dialog.show()
    }

    /**
     * Shared frame for every confirm dialog: no title, and a transparent window so the layout's
     * own background shows. Callers attach the btn_submit and btn_cancle listeners and call show.
     */
    private fun createDialogConfirm(head: Int, message: Int): Dialog {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirm)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.findViewById<TextView>(R.id.tv_head).setText(head)
        dialog.findViewById<TextView>(R.id.tv_message).setText(message)
        return dialog
    }

    private fun showDialogConfirm() {
        // Nothing can be submitted before the transaction has loaded.
        if (adapter == null) return
        // Without a friend code the sales are asked a second, explicit question.
        if (BaseActivity.isTextNoEmpty(adapter!!.isFriendCode)) {
            // With a friend code present, the regular confirm text and listener are used; the else
            // branch uses the no-friend text and a separate listener pair.
            val dialog = createDialogConfirm(R.string.verify_confirm_h, R.string.verify_confirm_m)
            dialog.findViewById<Button>(R.id.btn_submit).setOnClickListener(DialogConfirmListener(this, dialog))
            dialog.findViewById<Button>(R.id.btn_cancle).setOnClickListener(DialogConfirmDismissListener(dialog))
            dialog.show()
        } else {
            val dialog = createDialogConfirm(R.string.verify_confirm_h, R.string.verify_confirm_no_friend_m)
            dialog.findViewById<Button>(R.id.btn_submit).setOnClickListener(DialogConfirmSecondListener(this, dialog))
            dialog.findViewById<Button>(R.id.btn_cancle).setOnClickListener(DialogCancelListener(dialog))
            dialog.show()
        }
    }

    private fun showDialogChecker(isApproved: Boolean) {
        // As with submit, approve and reject do nothing until the transaction is on screen.
        if (adapter == null) return
        val dialog = createDialogConfirm(R.string.verify_checker_h,
            if (isApproved) R.string.verify_checker_approve_m else R.string.verify_checker_reject_m)
        dialog.findViewById<Button>(R.id.btn_submit).setOnClickListener(DialogConfirmCheckListener(this, dialog, isApproved))
        dialog.findViewById<Button>(R.id.btn_cancle).setOnClickListener(DialogConfirmCheckDismissListener(dialog))
        dialog.show()
    }

    /**
     * Submits the transaction with the values the pages hold; a transfer first records the
     * transfer permission.
     */
    fun updateTransaction() {
        // isTransfer reads the loaded transaction's list_type, so the same branch is taken every
        // time on this screen.
        if (adapter!!.isTransfer()) createTransferPermission() else registerTransaction()
    }

    /**
     * Sends the transfer ID card and name as corrected on the page. A refusal or no reply stops
     * the chain here with an alert, so registerTransaction is not sent.
     */
    private fun createTransferPermission() {
        val data = trans!!
        loadDialog.show()
        salesRequest(HttpRequestCode.URL + HttpRequestCode.CREATETRANSFER, Configs.TIMEOUT_ION_MAIN_MINUTES)
            .setMultipartParameter("transaction_id", data.transaction_id)
            .setMultipartParameter("transfer_id", data.transfer_id)
            .setMultipartParameter("transfer_id_card", adapter!!.idCardTF)
            .setMultipartParameter("transfer_name", adapter!!.idNameTF)
            .asString()
            .setCallback { e, result ->
                BaseActivity.isLog(HttpRequestCode.CREATETRANSFER, "->>$result")
                loadDialog.dismiss()
                if (BaseActivity.isTextNoEmpty(result) && BaseActivity.isJsonType(result)) {
                    val command = GsonBuilder().serializeNulls().create().fromJson(result, Command::class.java)
                    if (command.result == Configs.Success) {
                        registerTransaction()
                    } else {
                        BaseActivity.showDialogAlert(activity, command.message)
                    }
                } else {
                    BaseActivity.showDialogAlert(activity, getString(R.string.alert_no_connect_server))
                }
            }
    }

    private fun registerTransaction() {
        val data = trans!!
        // Null other-card type, trade-in and campaign values are sent as empty strings.
        // friend_code is empty when no friend is set, and the ID and car fields carry any retaken
        // values.
        val url = if (isCoBranding()) HttpRequestCode.URLCo + HttpRequestCode.registertransactionsale else HttpRequestCode.URL + HttpRequestCode.REGISTRANSACTION
        loadDialog.show()
        salesRequest(url, Configs.TIMEOUT_ION_REGISTER_MINUTES)
            .setMultipartParameter("latitude", isLat)
            .setMultipartParameter("longitude", isLong)
            .setMultipartParameter("transaction_id", data.transaction_id)
            .setMultipartParameter("id_card", adapter!!.idCard)
            .setMultipartParameter("customer_name", adapter!!.idName)
            .setMultipartParameter("car_brand", adapter!!.carBrand)
            .setMultipartParameter("body_number", adapter!!.bodyNumber)
            .setMultipartParameter("scan_other_type", adapter!!.isCardOtherType ?: "")
            .setMultipartParameter("friend_code", adapter!!.isFriendCode)
            .setMultipartParameter("trade_in", adapter!!.isTradeIn ?: "")
            .setMultipartParameter("tradein_campaign_id", adapter!!.isTradeInCampaignID ?: "")
            .asString()
            .setCallback { e, result -> onRegisterResult(HttpRequestCode.REGISTRANSACTION, result) }
    }

    /**
     * Status cky approves and ckn rejects. This request always goes to the main URL, even in the
     * co-branding menu.
     */
    fun registerChecker(isApproved: Boolean) {
        loadDialog.show()
        salesRequest(HttpRequestCode.URL + HttpRequestCode.REGISTERCHECKER, Configs.TIMEOUT_ION_REGISTER_MINUTES)
            .setMultipartParameter("latitude", isLat)
            .setMultipartParameter("longitude", isLong)
            .setMultipartParameter("transaction_id", trans!!.transaction_id)
            .setMultipartParameter("status", if (isApproved) "cky" else "ckn")
            .asString()
            .setCallback { e, result -> onRegisterResult(HttpRequestCode.REGISTERCHECKER, result) }
    }

    /**
     * Handles the reply of both register calls; request is used only as the tag for the log and
     * the error report. Success needs result Success and at least one data row, and the whole raw
     * reply is passed on under "result".
     */
    private fun onRegisterResult(request: String, result: String?) {
        BaseActivity.isLog(request, "->>$result")
        loadDialog.dismiss()
        if (BaseActivity.isTextNoEmpty(result) && BaseActivity.isJsonType(result)) {
            val cmRegis = GsonBuilder().serializeNulls().create().fromJson(result, CMRegisTransact::class.java)
            if (cmRegis.result == Configs.Success && cmRegis.data.isNotEmpty()) {
                val bundle = Bundle()
                bundle.putBoolean(Configs.IS_FROM_VERIFY, true)
                bundle.putString("result", result)
                BaseActivity.openActivityWithBundle(activity, RegisterActivity::class.java, bundle)
            } else {
                BaseActivity.showDialogAlert(activity, cmRegis.message)
            }
        } else {
            BaseActivity.showDialogAlert(activity, getString(R.string.alert_no_connect_server))
            // Only the no-reply or non-JSON case is also reported through sentErrorToSlack; a
            // refusal from the server is only shown.
            BaseActivity.sentErrorToSlack(request, result.toString())
        }
    }
}
