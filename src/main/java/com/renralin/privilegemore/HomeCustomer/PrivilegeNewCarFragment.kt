/*
 * Shows the signed-in customer's transaction history, loaded from the server into a RecyclerView,
 * and lets the user open a transaction or swipe it away to delete it. Loads start from onResume,
 * pull-to-refresh, a finished delete and a set of local broadcasts; each successful load builds a
 * new adapter and swipe helper. A swipe on an allowed row opens showDeleteTransaction, and
 * confirming calls deleteTransaction, which reloads the list. Tapping a card stores the
 * transaction ID in shared preferences and opens DetailPreviewActivity. All methods reach their
 * views through the root view `v`, so none may run before onCreateView.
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
import kotlinx.android.synthetic.main.fragment_privilege_new_car.view.*

class PrivilegeNewCarFragment : Fragment(),ListHistoryAdapter.OnCardViewClickListener {

    // Root view inflated in onCreateView; the list, refresh layout and empty-state block are all
    // reached through it.
    lateinit var v: View
    // Modal loading dialog, shown only while a delete request is in flight.
    private lateinit var loadDialog: Dialog
    // Swipe helper attached by the latest successful load, kept so the next load can detach it
    // before attaching its own.
    private var itemTouchHelper: ItemTouchHelper? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_privilege_new_car,container,false)

        // Starts in the list-shown state; the same call with its two arguments swapped is made
        // when the server reports a non-success result.
        BaseActivity.setViewVisibility(v.rvHistory,v.blockNoList)
        loadDialog=BaseActivity.LoadingDialog(activity)

        // Pull-to-refresh reruns the whole load; the spinner is turned off in that load's
        // callback.
        v.swipeRefresh.setOnRefreshListener {
            getTransactionData()
        }
        return v
    }

    override fun onClickCard(tranID: String, position: Int) {
        // All transaction preferences are cleared first, so keys left from an earlier selection
        // don't carry over to the newly tapped one.
        BaseActivity.sharePreTransact.edit().clear().apply()
        BaseActivity.sharePreTransact.edit()
            .putString("TransactID", tranID)
            .putString(Configs.APP_TYPE,"Customer")
            .apply()
        // The two flags go to the detail screen nested in a Bundle under the "data" extra, not as
        // top-level extras.
        val input= Bundle()
        input.putBoolean(Configs.IS_FROM_HISTORY,true)
        input.putBoolean(Configs.IS_CO_BRANDING,false)
        val intent = Intent(activity, DetailPreviewActivity::class.java)
        intent.putExtra("data",input)
        startActivity(intent)
    }


    // Requests the first page of transactions (start_row 0, count_row 10), ordered by date
    // descending, so only the ten newest are listed. A success replaces the layout manager,
    // adapter and swipe helper, not updating the old ones. Any exception while building the
    // request is caught and dropped.
    fun getTransactionData() {
        try {
            v.swipeRefresh.isRefreshing=true
            Ion.with(activity)
                .load(API.URL + HttpRequestCode.GETTRANSACTION)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id", BaseActivity.sharePreCustomer.getString(Configs.USERID, ""))
                .setMultipartParameter("token_access", BaseActivity.sharePreCustomer.getString(Configs.TOKENACCESS, ""))
                .setMultipartParameter("device_model", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("device_number", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("phone_number", BaseActivity.sharePreCustomer.getString(Configs.PHONENUMBER, ""))
                .setMultipartParameter("os_version", BaseActivity.getVersionOS())
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("transaction_id","0")
                .setMultipartParameter("start_row","0")
                .setMultipartParameter("count_row","10")
                .setMultipartParameter("status","")
                .setMultipartParameter("order_by","date")
                .setMultipartParameter("order","desc")
                .asString().setCallback { e, result ->
                    BaseActivity.isLog(HttpRequestCode.GETTRANSACTION, "->>$result")
                    // The spinner stops before the response is checked, so it ends on every reply,
                    // including failures.
                    v.swipeRefresh.isRefreshing=false
                    if (BaseActivity.isTextNoEmpty(result) && BaseActivity.isJsonType(result)) {
                        val res = GsonBuilder().serializeNulls().create().fromJson(result,CMGetTransaction::class.java)
                        // A well-formed reply whose result isn't Configs.Success shows the
                        // empty-list block instead of the list.
                        if (res.result == Configs.Success) {
                            BaseActivity.setViewVisibility(v.rvHistory,v.blockNoList)
                            try {
                                // Exceptions during adapter and swipe setup are caught and
                                // ignored.
                                v.rvHistory.layoutManager= LinearLayoutManager(activity)
                                v.rvHistory.adapter= ListHistoryAdapter(res.data,activity!!)
                                (v.rvHistory.adapter as ListHistoryAdapter).setOnCardViewClick(this)

                                // Only transactions in these states may be deleted by swiping
                                val callback = object : SwipeToDeleteCallback(activity!!){
                                    // The status is read from the row's displayed tvStatus text,
                                    // not from the adapter's data, so the check depends on what
                                    // the row shows.
                                    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
                                        val adapter = v.rvHistory.adapter as ListHistoryAdapter
                                        val position = viewHolder.adapterPosition
                                        val view = viewHolder.itemView
                                        val statusColor =  view.findViewById<TextView>(R.id.tvStatus).text.toString()
                                        if(statusColor =="d" || statusColor =="e" || statusColor =="fri" || statusColor =="fe"){
                                            // The transaction ID likewise comes from the row's
                                            // tvTranID text.
                                            showDeleteTransaction(viewHolder.itemView.findViewById<TextView>(R.id.tvTranID).text.toString(),adapter,position, viewHolder)
                                        }else{
                                            // A row that may not be deleted is redrawn, which puts
                                            // the swiped item back into place.
                                            adapter.notifyItemChanged(viewHolder.adapterPosition)
                                        }
                                    }
                                }
                                // Detaching the previous helper first keeps one swipe handler on
                                // the list; otherwise each reload would add another callback.
                                itemTouchHelper?.attachToRecyclerView(null)
                                val itemTouchIntent = ItemTouchHelper(callback)
                                itemTouchIntent.attachToRecyclerView(v.rvHistory)
                                itemTouchHelper = itemTouchIntent
                            } catch (e: Exception) {
                            }
                        }else{
                            BaseActivity.setViewVisibility(v.blockNoList,v.rvHistory)
                        }
                    } else {
                        // An empty or non-JSON response shows the connection alert; pulling to
                        // refresh loads again.
                        BaseActivity.showDialogAlert(activity, getString(R.string.alert_no_connect_server))
                    }
                }
        } catch (e: Exception) {
        }
    }


    // Deletes one transaction on the server. On success the row at the position captured at swipe
    // time is removed; on rejection or a bad reply the row is redrawn through the view holder's
    // current position, which undoes the swipe.
    private fun deleteTransaction(tranID:String,adapter:ListHistoryAdapter,position:Int,viewHolder: RecyclerView.ViewHolder){
        loadDialog.show()
        Ion.with(activity)
            .load(API.URL + HttpRequestCode.DELETETRANSACTION)
            .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
            .setMultipartParameter("user_id", BaseActivity.sharePreCustomer.getString(Configs.USERID, ""))
            .setMultipartParameter("token_access", BaseActivity.sharePreCustomer.getString(Configs.TOKENACCESS, ""))
            .setMultipartParameter("device_model", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
            .setMultipartParameter("device_number", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
            .setMultipartParameter("phone_number", BaseActivity.sharePreCustomer.getString(Configs.PHONENUMBER, ""))
            .setMultipartParameter("user_number","0")
            .setMultipartParameter("os_version", BaseActivity.getVersionOS())
            .setMultipartParameter("device_type", "android")
            .setMultipartParameter("transaction_id",tranID)
            .asString().setCallback { e, result ->
                BaseActivity.isLog(HttpRequestCode.DELETETRANSACTION, "->>$result")
                // Dismissal and the reload happen before the reply is examined, so both run
                // whatever the outcome.
                loadDialog.dismiss()
                getTransactionData()
                if (BaseActivity.isTextNoEmpty(result) && BaseActivity.isJsonType(result)) {
                    val res = GsonBuilder().serializeNulls().create().fromJson(result,Command::class.java)
                    if (res.result == Configs.Success) {
                        adapter.removeAt(position)
                        BaseActivity.showToastShort(activity,"ลบรายการสำเร็จ")
                    }else{
                        // A rejected delete restores the row and shows the server's own message.
                        adapter.notifyItemChanged(viewHolder.adapterPosition)
                        BaseActivity.showDialogAlert(activity, res.message)
                    }
                } else {
                    // An empty or non-JSON response redraws the row and shows the connection alert.
                    adapter.notifyItemChanged(viewHolder.adapterPosition)
                    BaseActivity.showDialogAlert(activity, getString(R.string.alert_no_connect_server))
                }
            }
    }


    // Confirmation dialog for a swiped row. Back and outside taps are disabled, so only the two
    // buttons close it: one deletes, the other restores the row.
    fun showDeleteTransaction(tranID:String,adapter:ListHistoryAdapter,position:Int,viewHolder: RecyclerView.ViewHolder) {

        // The dialog's window background is made transparent below so the layout's own shape is
        // what shows.
        val dialog =  Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_preview_cancel)
        val window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val Head        = dialog.findViewById(R.id.tv_head) as TextView
        val Msg         = dialog.findViewById(R.id.tv_message) as TextView
        val btnSubmit   = dialog.findViewById(R.id.btn_submit) as Button
        val btnCancel   = dialog.findViewById(R.id.btn_cancle) as Button

        Head.text       = "ลบรายการ!!"
        Msg.text        = "ยืนยันการลบรายการใช่หรือไม่ ?"
        btnSubmit.text  = "ตกลง"
        btnCancel.text  = "ยกเลิก"

        btnSubmit.setOnClickListener {
            dialog.dismiss()
            // The dialog closes before the request starts; the loading dialog then covers the
            // wait.
            deleteTransaction(tranID,adapter,position,viewHolder)
        }
        btnCancel.setOnClickListener {
            dialog.dismiss()
            // Cancel redraws the swiped row so it slides back instead of staying hidden.
            adapter.notifyItemChanged(viewHolder.adapterPosition)
        }
        dialog.show()
    }

    // Reloads the list when any of the five registered notification actions arrives; every branch
    // makes the same call, and other actions are ignored.
    private val broadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            val s = intent?.action
            if (s == Configs.NOTI_INTENT_CUSTOMER) {
                getTransactionData()
            }else if (s == Configs.NOTI_FRIEND_USE) {
                getTransactionData()
            }else if (s == Configs.NOTI_FRIEND_CHECK) {
                getTransactionData()
            }else if (s == Configs.NOTI_FRIEND_SUCCESS) {
                getTransactionData()
            }else if (s == Configs.NOTI_DELETE_SALES) {
                getTransactionData()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered only while the fragment is resumed, so broadcasts sent while it is paused
        // trigger no reload. The filter's actions must match the ones checked in onReceive.
        LocalBroadcastManager.getInstance(activity!!)
            .registerReceiver(broadCastReceiver, IntentFilter(Configs.NOTI_INTENT_CUSTOMER).apply { addAction(Configs.NOTI_FRIEND_USE); addAction(Configs.NOTI_FRIEND_CHECK); addAction(Configs.NOTI_FRIEND_SUCCESS); addAction(Configs.NOTI_DELETE_SALES) })
        // Loading here also refreshes the list each time the fragment comes back to the
        // foreground, for example after returning from the detail screen.
        getTransactionData()
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume; leaving it out would keep the receiver calling
        // into a paused fragment.
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(broadCastReceiver)
    }
}
