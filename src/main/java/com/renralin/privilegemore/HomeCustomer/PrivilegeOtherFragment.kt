/*
 * Shows the signed-in customer's latest ten transactions from the co-branding history endpoint in
 * a pull-to-refresh list, and lets the user open a row or swipe it away to delete it.
 * getTransactionData fetches the list, builds a fresh adapter and swipe handler, and is called on
 * resume, on pull-to-refresh, after every delete reply and on several local broadcasts. A swipe on
 * a row whose status text is in the allowed set opens showDeleteTransaction, which calls
 * deleteTransaction only after confirmation. The inflated view v and the loading dialog are set up
 * in onCreateView, so the loading and delete methods rely on it having run first.
 */
package com.renralin.privilegemore.HomeCustomer

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.HomeCustomer.adapter.ListHistoryAdapter
import com.renralin.privilegemore.MenuDetail.DetailPreviewActivity
import com.renralin.privilegemore.MenuDetail.Model.CMGetTransaction
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.API
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.Model.Command
import com.renralin.privilegemore.Utils.SwipeToDeleteCallback
import com.google.gson.GsonBuilder
import com.koushikdutta.ion.Ion

class PrivilegeOtherFragment : Fragment(), ListHistoryAdapter.OnCardViewClickListener {
    /**
     * Root view set in onCreateView; every lookup in getTransactionData and the swipe handler goes
     * through it, so those calls need onCreateView to have run first.
     */
    internal lateinit var v: View
    /**
     * One loading dialog is shared by all delete requests; it is shown when a request starts and
     * dismissed when its callback runs.
     */
    private lateinit var loadDialog: Dialog
    /**
     * Null until the first successful load; kept so the next load can detach the old helper before
     * attaching a new one.
     */
    private var itemTouchHelper: ItemTouchHelper? = null

    /**
     * Only builds the view and wires pull-to-refresh; the first data load happens in onResume,
     * which runs after this.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_privilege_other, container, false)

        BaseActivity.setViewVisibility(v.findViewById(R.id.rvHistory), v.findViewById(R.id.blockNoList))
        loadDialog = BaseActivity.LoadingDialog(activity)

        v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {

            getTransactionData()
        }

        return v
    }

    /**
     * The preferences are cleared first, so only the values written next, the transaction id and
     * the app type, remain for the detail screen to read.
     */
    override fun onClickCard(tranID: String, position: Int) {
        BaseActivity.sharePreTransact.edit().clear().apply()
        BaseActivity.sharePreTransact.edit().putString("TransactID", tranID)
                .putString(Configs.APP_TYPE, "Customer").apply()

        // Both flags travel inside one Bundle stored under the extra key "data", not as separate
        // extras.
        val bundle = Bundle()
        bundle.putBoolean(Configs.IS_FROM_HISTORY, true)
        bundle.putBoolean(Configs.IS_CO_BRANDING, true)

        val intent = Intent(activity, DetailPreviewActivity::class.java)
        intent.putExtra("data", bundle)
        startActivity(intent)
    }

    /**
     * Requests rows 0 to 9 of every status, newest date first, so at most ten transactions are
     * ever listed; exceptions thrown while building the request are swallowed.
     */
    internal fun getTransactionData() {
        try {
            v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
            Ion.with(activity)
                    .load(API.URLCo + HttpRequestCode.getcotransaction)
                    .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                    .setMultipartParameter("user_id", BaseActivity.sharePreCustomer.getString(Configs.USERID, ""))
                    .setMultipartParameter("token_access", BaseActivity.sharePreCustomer.getString(Configs.TOKENACCESS, ""))
                    .setMultipartParameter("device_model", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
                    .setMultipartParameter("device_number", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
                    .setMultipartParameter("phone_number", BaseActivity.sharePreCustomer.getString(Configs.PHONENUMBER, ""))
                    .setMultipartParameter("os_version", BaseActivity.getVersionOS())
                    .setMultipartParameter("device_type", "android")
                    .setMultipartParameter("transaction_id", "0")
                    .setMultipartParameter("start_row", "0")
                    .setMultipartParameter("count_row", "10")
                    .setMultipartParameter("status", "")
                    .setMultipartParameter("order_by", "date")
                    .setMultipartParameter("order", "desc")
                    .asString().setCallback { e, s ->

                        BaseActivity.isLog(HttpRequestCode.getcotransaction, "->>$s")
                        // The spinner is stopped before the body is checked, so it stops on
                        // success and on every failure path alike.
                        v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false

                        if (BaseActivity.isTextNoEmpty(s) && BaseActivity.isJsonType(s)) {
                            val responGetTran = GsonBuilder().serializeNulls().create()
                                    .fromJson<CMGetTransaction>(s, CMGetTransaction::class.java)

                            // Any other result value, or a reply that parses to a different
                            // result, takes the else branch below, which calls setViewVisibility
                            // with its two arguments swapped.
                            if (responGetTran.result == Configs.Success) {

                                BaseActivity.setViewVisibility(v.findViewById(R.id.rvHistory), v.findViewById(R.id.blockNoList))

                                try {
                                    // Each successful load replaces the layout manager and
                                    // adapter, so the list is rebuilt from the new data rather
                                    // than merged into the old one.
                                    v.findViewById<RecyclerView>(R.id.rvHistory).layoutManager = LinearLayoutManager(activity)
                                    v.findViewById<RecyclerView>(R.id.rvHistory).adapter = ListHistoryAdapter(responGetTran.data, activity!!)
                                    (v.findViewById<RecyclerView>(R.id.rvHistory).adapter as ListHistoryAdapter).setOnCardViewClick(this@PrivilegeOtherFragment)

                                    // Only items in a deletable status may be swiped away; others snap back
                                    val swipeHandler = object : SwipeToDeleteCallback(activity!!) {
                                        // Runs once the swipe gesture completes; the row has moved
                                        // out of view, so every branch must either go on to delete
                                        // it or redraw it through notifyItemChanged.
                                        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                                            val adapter = v.findViewById<RecyclerView>(R.id.rvHistory).adapter as ListHistoryAdapter
                                            // Captured now and passed through the dialog to
                                            // deleteTransaction, where it picks the row removed on
                                            // success.
                                            val position = viewHolder.adapterPosition

                                            // Deletability is decided from the status text shown
                                            // in the row, not from the adapter's data.
                                            val tvStatus = viewHolder.itemView.findViewById<TextView>(R.id.tvStatus)
                                            val tranStatus = tvStatus.text.toString()

                                            // Only these four literal status strings open the
                                            // confirmation; any other text redraws the row in
                                            // place.
                                            if (tranStatus == "d" || tranStatus == "e" || tranStatus == "fri" || tranStatus == "fe") {
                                                val tvTranID = viewHolder.itemView.findViewById<TextView>(R.id.tvTranID)
                                                showDeleteTransaction(tvTranID.text.toString(), adapter, position, viewHolder)

                                            } else adapter.notifyItemChanged(viewHolder.adapterPosition)

                                        }
                                    }

                                    // Detaches the previous helper before building a new one;
                                    // without this every reload would leave one more swipe handler
                                    // attached to the same list.
                                    itemTouchHelper?.attachToRecyclerView(null)
                                    itemTouchHelper = ItemTouchHelper(swipeHandler)
                                    itemTouchHelper?.attachToRecyclerView(v.findViewById(R.id.rvHistory))

                                } catch (ignored: Exception) {
                                }

                            } else BaseActivity.setViewVisibility(v.findViewById(R.id.blockNoList), v.findViewById(R.id.rvHistory))

                        } else {
                            // An empty body without a request error re-sends the request at once.
                            // A request error or a non-empty body that is not JSON shows the
                            // connection alert.
                            if (!BaseActivity.isTextNoEmpty(s) && e == null) getTransactionData()
                            else BaseActivity.showDialogAlert(activity, getString(R.string.alert_no_connect_server))
                        }

                    }
        } catch (ignored: Exception) {
        }
    }

    /**
     * The caller must have shown the row as swiped; every reply path either removes it or redraws
     * it.
     */
    private fun deleteTransaction(tranID: String, adapter: ListHistoryAdapter, position: Int, viewHolder: RecyclerView.ViewHolder) {
        loadDialog.show()
        Ion.with(activity)
                .load(API.URLCo + HttpRequestCode.deletecotransaction)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id", BaseActivity.sharePreCustomer.getString(Configs.USERID, ""))
                .setMultipartParameter("token_access", BaseActivity.sharePreCustomer.getString(Configs.TOKENACCESS, ""))
                .setMultipartParameter("device_model", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("device_number", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("phone_number", BaseActivity.sharePreCustomer.getString(Configs.PHONENUMBER, ""))
                .setMultipartParameter("user_number", "0")
                .setMultipartParameter("os_version", BaseActivity.getVersionOS())
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("transaction_id", tranID)
                .asString().setCallback { e, s ->

                    BaseActivity.isLog(HttpRequestCode.deletecotransaction, "->>$s")
                    // The list is reloaded after any reply, success or failure, so the adapter set
                    // by that reload later replaces the one changed below.
                    loadDialog.dismiss()
                    getTransactionData()

                    if (BaseActivity.isTextNoEmpty(s) && BaseActivity.isJsonType(s)) {
                        val resultCommand = GsonBuilder().serializeNulls().create().fromJson<Command>(s, Command::class.java)

                        if (resultCommand.result == Configs.Success) {
                            // Removes the row at the position captured when the swipe happened.
                            adapter.removeAt(position)
                            BaseActivity.showToastShort(activity, "ลบรายการสำเร็จ")
                        } else {
                            // Failure with a parsed reply redraws the swiped row and shows the
                            // server's message.
                            adapter.notifyItemChanged(viewHolder.adapterPosition)
                            BaseActivity.showDialogAlert(activity, resultCommand.message)
                        }
                    } else {
                        // Redrawn before the retry check, so the row stays visible while a
                        // repeated request is pending.
                        adapter.notifyItemChanged(viewHolder.adapterPosition)

                        if (!BaseActivity.isTextNoEmpty(s) && e == null) {
                            // An empty body without a request error re-sends the same delete with
                            // the same arguments. A request error or a non-empty body that is not
                            // JSON is reported as a server connection failure.
                            deleteTransaction(tranID, adapter, position, viewHolder)
                        } else BaseActivity.showDialogAlert(activity, getString(R.string.alert_no_connect_server))
                    }

                }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so the swiped row leaves this
     * state only through one of the two buttons.
     */
    internal fun showDeleteTransaction(tranID: String, adapter: ListHistoryAdapter, position: Int, viewHolder: RecyclerView.ViewHolder) {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_preview_cancel)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val tvHead = dialog.findViewById<View>(R.id.tv_head) as TextView
        val tvMessage = dialog.findViewById<View>(R.id.tv_message) as TextView
        val btnSubmit = dialog.findViewById<View>(R.id.btn_submit) as Button
        val btnCancel = dialog.findViewById<View>(R.id.btn_cancle) as Button

        tvHead.text = "ลบรายการ!!"
        tvMessage.text = "ยืนยันการลบรายการใช่หรือไม่ ?"
        btnSubmit.text = "ตกลง"
        btnCancel.text = "ยกเลิก"

        // Confirming closes the dialog before the request starts; deleteTransaction then shows its
        // own loading dialog.
        btnSubmit.setOnClickListener {
            dialog.dismiss()
            deleteTransaction(tranID, adapter, position, viewHolder)
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
            // Restore the swiped item
            adapter.notifyItemChanged(viewHolder.adapterPosition)
        }
        dialog.show()
    }

    /**
     * All five handled actions do the same thing, reloading the list; intents with any other
     * action are ignored.
     */
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            val action = intent?.action
            if (action == Configs.NOTI_INTENT_CUSTOMER) {
                getTransactionData()
            } else if (action == Configs.NOTI_FRIEND_USE) {
                getTransactionData()
            } else if (action == Configs.NOTI_FRIEND_CHECK) {
                getTransactionData()
            } else if (action == Configs.NOTI_FRIEND_SUCCESS) {
                getTransactionData()
            } else if (action == Configs.NOTI_DELETE_SALES) {
                getTransactionData()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The filter holds every action the receiver handles. The receiver lives from onResume to
        // onPause, so broadcasts refresh the list only while the fragment is in the foreground,
        // and each resume reloads it as well.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(broadCastReceiver, IntentFilter(Configs.NOTI_INTENT_CUSTOMER).apply { addAction(Configs.NOTI_FRIEND_USE); addAction(Configs.NOTI_FRIEND_CHECK); addAction(Configs.NOTI_FRIEND_SUCCESS); addAction(Configs.NOTI_DELETE_SALES) })
        getTransactionData()
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here pairs with the registration in onResume, so the receiver is never
        // registered twice across pause and resume cycles.
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(broadCastReceiver)
    }
}
