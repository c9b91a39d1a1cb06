/*
 * Shows a paged, sortable and searchable list of transactions fetched with status "ck", and lets
 * the user open or swipe-delete an entry. Every reload goes through getTransactionData, which
 * keeps the search text, sort order and row offset in fields so that scrolling to the bottom can
 * fetch the next page with the same settings. A first-page reply replaces the adapter, while a
 * later page is appended to listTrans and inserted at startRow. A swipe opens a confirm dialog,
 * then calls deleteTransaction, and the row is either removed or redrawn. onResume and the
 * broadcast receiver reload from the first page.
 */
package com.renralin.privilegemore.HomeChecker

import android.annotation.SuppressLint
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
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.HomeSales.VerifyMainFragment
import com.renralin.privilegemore.HomeSales.adapter.ListHomeSalesAdapter
import com.renralin.privilegemore.MenuDetail.Model.CMGetTransaction
import com.renralin.privilegemore.MenuDetail.Model.GetTransaction
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.Model.Command
import com.renralin.privilegemore.Utils.SwipeToDeleteCallback
import com.google.gson.GsonBuilder
import com.koushikdutta.ion.Ion
import kotlinx.android.synthetic.main.fragment_home_checker.view.*

class HomeWaitCKFragment : Fragment(), ListHomeSalesAdapter.OnCardViewClickListener {

    lateinit var loadDialog: Dialog
    // Replaced on a successful first-page load and appended to on load-more, and handed to the
    // adapter when it is built.
    private lateinit var listTrans: MutableList<GetTransaction>
    lateinit var v: View
    // The "order" value sent with each request, set only by a fresh load and reused as it stands
    // by scroll-triggered page loads.
    var isOrder = "desc"
    // Row offset sent as start_row: 0 for a fresh load, or the current item count before a
    // load-more (10 after a first page of 10).
    internal var startRow = 0
    // Page size read from preferences as a string, default "10"; a stored value that is not a
    // number makes toInt throw here.
    internal var countRow = BaseActivity.sharePreSystem.getString("URL_PAGING_COUNT", "10")!!.toInt()
    // Set when a load-more gets a non-success result, and cleared only by the next fresh load, so
    // reaching the bottom stops sending requests in between.
    private var isLoadMoreEnd = false
    // Remembered search text for load-more requests; both are reset to "not searching" whenever
    // getTransactionData gets an empty search.
    private var isSearch = false
    private var txtSearch = ""
    // The "order_by" value sent with each request, with the same lifetime as isOrder.
    private var isOrderBy = ""
    // Held so the previous helper can be detached before the next reply attaches a new one.
    private var swipeTouchHelper: ItemTouchHelper? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_home_checker, container, false)

        // Clears the resume flag so onResume does not start a second load as soon as the fragment
        // first appears.
        BaseActivity.sharePreDefault.edit().putBoolean(Configs.NOTI_SEND_RESUME_APP, false).apply()
        loadDialog = BaseActivity.LoadingDialog(activity)

        BaseActivity.setViewVisibility(v.rvHistorySales, v.blockNoList)
        BaseActivity.setViewVisibility(v.blockSearchBtn, v.blockSearchEdt)
        v.ivProfile.setImageResource(R.drawable.icon_profile_checker)
        v.tvSalesName.text = BaseActivity.sharePreSales.getString(Configs.SALES_NAME, "")
        v.tvSalesID.text = BaseActivity.sharePreSales.getString("user_sa_number", "")
        v.tvSalesDealer.text = BaseActivity.sharePreSales.getString(Configs.SALES_DEALER, "")

        if (BaseActivity.sharePreSales.getString(Configs.USER_TYPE, "") == "ck") {
            v.tvTitleSalesID.text = getString(R.string.checker_username)

        }

        // Pull-to-refresh sets the sort back to the first entry, reloads newest-first with no
        // search, and closes the search box.
        v.swipeRefresh.setOnRefreshListener {
            v.spinnerOderBy.setSelection(0)
            getTransactionData("", "desc", "date", false)
            BaseActivity.setViewVisibility(v.blockSearchBtn, v.blockSearchEdt)
            v.edtSearch.setText("")
            BaseActivity.hideKeyboard(activity)

        }

        // Four sort labels whose positions 0 to 3 are matched to order/orderBy pairs in the
        // listener below.
        val sortItems = arrayOf("วันที่ใหม่-เก่า", "วันที่เก่า-ใหม่", "เรียงตามรุ่นรถ", "เรียงตามชื่อพนักงานขาย")


        v.spinnerOderBy.adapter = ArrayAdapter(activity!!, android.R.layout.simple_spinner_dropdown_item, sortItems)
        v.spinnerOderBy.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                // Position to request: 0 gives desc/date, 1 asc/date, 2 asc/car, 3 desc/sales.
                // Each choice is a fresh load with no search. Android normally reports the initial
                // selection 0 here once the spinner is laid out, which starts the first load.
                when (position) {
                    0 -> {
                        getTransactionData("", "desc", "date", false)
                    }

                    1 -> {
                        getTransactionData("", "asc", "date", false)
                    }

                    2 -> {

                        getTransactionData("", "asc", "car", false)

                    }

                    3 -> {

                        getTransactionData("", "desc", "sales", false)
                    }
                }
            }
        }

        // Only the IME send action submits a search. Any other action returns false so the default
        // editor handling still runs.
        v.edtSearch.setOnEditorActionListener { textview, actionID, _ ->
            return@setOnEditorActionListener if (actionID == EditorInfo.IME_ACTION_SEND) {
                BaseActivity.setViewVisibility(v.blockSearchBtn, v.blockSearchEdt)
                // A search always sorts newest-first by date, whatever the spinner shows.
                getTransactionData(v.edtSearch.text.toString(), "desc", "date", false)
                v.edtSearch.setText("")
                BaseActivity.hideKeyboard(activity)
                true

            } else {

                false
            }
        }


        v.blockSearchBtn.setOnClickListener {

            BaseActivity.setViewVisibility(v.blockSearchEdt, v.blockSearchBtn)
            v.blockSearchEdt.requestFocus()
            BaseActivity.showKeyboard(activity)
        }

        v.btnSearch.setOnClickListener {
            BaseActivity.setViewVisibility(v.blockSearchBtn, v.blockSearchEdt)
            getTransactionData(v.edtSearch.text.toString(), "desc", "date", false)
            v.edtSearch.setText("")
            BaseActivity.hideKeyboard(activity)
        }

        // Pressing on the list collapses the search box, clears it and hides the keyboard. The
        // event is then passed to the root view and its result is returned.
        v.rvHistorySales.setOnTouchListener { _, motionEvent ->
            if (motionEvent?.action == MotionEvent.ACTION_DOWN) {
                BaseActivity.setViewVisibility(v.blockSearchBtn, v.blockSearchEdt)
                v.edtSearch.setText("")
                BaseActivity.hideKeyboard(activity)
            }
            v.onTouchEvent(motionEvent)
        }


        v.rvHistorySales.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                val lastVisibleItem: Int
                // canScrollVertically(1) is false once the list cannot move further down, meaning
                // the last row is in view.
                if (!recyclerView.canScrollVertically(1)) {

                    if (!isLoadMoreEnd) {
                        // The current item count becomes the next start_row. When it is below
                        // countRow the first page was short, so no request is made. With countRow
                        // 10, 7 rows send nothing, while 10 rows ask for start_row 10.
                        lastVisibleItem = recyclerView.layoutManager!!.itemCount
                        startRow = lastVisibleItem
                        if (startRow >= countRow) {
                            if (isSearch) {
                                getTransactionData(txtSearch, isOrder, isOrderBy, true)
                            } else {
                                getTransactionData("", isOrder, isOrderBy, true)
                            }
                        }

                    }

                }

                super.onScrolled(recyclerView, dx, dy)
            }

        })

        v.spinnerOderBy.setOnTouchListener { _, motionEvent ->
            if (motionEvent?.action == MotionEvent.ACTION_DOWN) {
                BaseActivity.setViewVisibility(v.blockSearchBtn, v.blockSearchEdt)
                v.edtSearch.setText("")
                BaseActivity.hideKeyboard(activity)
            }
            v.onTouchEvent(motionEvent)
        }

        v.blockNoList.setOnTouchListener { _, motionEvent ->
            if (motionEvent?.action == MotionEvent.ACTION_DOWN) {
                BaseActivity.setViewVisibility(v.blockSearchBtn, v.blockSearchEdt)
                v.edtSearch.setText("")
                BaseActivity.hideKeyboard(activity)
            }
            v.onTouchEvent(motionEvent)
        }

        return v

    }

    // Highlights tab 1, clears the stored transaction preferences, and opens VerifyMainFragment
    // for tranID. The transaction is added to the back stack so Back returns to this list.
    override fun onClickCard(tranID: String, position: Int) {

        (activity as HomeCheckerActivity).setTabMenuColor(1)
        BaseActivity.sharePreTransact.edit().clear().apply()

        activity!!.supportFragmentManager.beginTransaction().addToBackStack(null)
                .replace(R.id.frame_content_checker, VerifyMainFragment.newInstance(tranID, true, false), "isShowExitTrans")
                .commit()

    }


    // Loads one page of transactions. A call with isLoadMore false starts over from row 0 with the
    // given order, while true fetches the page at startRow using the stored order fields.
    @SuppressLint("MissingPermission")
    fun getTransactionData(search: String, order: String, orderBy: String, isLoadMore: Boolean) {

        // The search state is updated on every call, including load-more, which is passed the
        // remembered txtSearch so that the state stays the same.
        if (search.isNotEmpty()) {
            isSearch = true
            txtSearch = search
        } else {
            isSearch = false
            txtSearch = ""
        }

        // Only a fresh load resets the offset and end flag and stores the new order. A load-more
        // keeps the values already in the fields, which the request below reads.
        if (!isLoadMore) {
            startRow = 0
            isLoadMoreEnd = false
            isOrderBy = orderBy
            isOrder = order
        }
        v.swipeRefresh.isRefreshing = true

        try {

            // The server returns count_row rows starting at start_row, filtered by status "ck" and
            // the optional search text. The user and device values come from the sales
            // preferences.
            Ion.with(activity)
                    .load(HttpRequestCode.URL + HttpRequestCode.GETTRANSACTION)
                    .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                    .setMultipartParameter("user_id", BaseActivity.sharePreSales.getString(Configs.USERID, ""))
                    .setMultipartParameter("user_number", BaseActivity.sharePreSales.getString(Configs.USERNAME, ""))
                    .setMultipartParameter("token_access", BaseActivity.sharePreSales.getString(Configs.TOKENACCESS, ""))
                    .setMultipartParameter("device_model", BaseActivity.sharePreSales.getString(Configs.DEVICE_MODEL, ""))
                    .setMultipartParameter("device_number", BaseActivity.sharePreSales.getString(Configs.DEVICE_NUMBER, ""))
                    .setMultipartParameter("os_version", BaseActivity.getVersionOS())
                    .setMultipartParameter("device_type", "android")
                    .setMultipartParameter("transaction_id", "0")
                    .setMultipartParameter("start_row", startRow.toString())
                    .setMultipartParameter("count_row", countRow.toString())
                    .setMultipartParameter("status", "ck")
                    .setMultipartParameter("order_by", isOrderBy)
                    .setMultipartParameter("order", isOrder)
                    .setMultipartParameter("search", search)
                    .setMultipartParameter("latitude", "0")
                    .setMultipartParameter("longitude", "0")
                    .asString()
                    .setCallback { e, s ->
                        BaseActivity.isLog(HttpRequestCode.GETTRANSACTION, "->>$s")
                        // Runs for every reply, including failures, so the refresh spinner always
                        // stops and the search box is emptied.
                        v.swipeRefresh.isRefreshing = false
                        v.edtSearch.setText("")
                        // Only a non-empty JSON reply is parsed into CMGetTransaction.
                        if (BaseActivity.isTextNoEmpty(s) && BaseActivity.isJsonType(s)) {

                            val getTrans = GsonBuilder().serializeNulls().create().fromJson(s, CMGetTransaction::class.java)

                            if (getTrans.result == Configs.Success) {
                                BaseActivity.setViewVisibility(v.rvHistorySales, v.blockNoList)
                                try {
                                    // Rows are appended, and the inserted range starts at the old
                                    // item count. For example, startRow 10 with 10 new rows
                                    // notifies positions 10 to 19.
                                    if (isLoadMore) {
                                        listTrans.addAll(getTrans.data)
                                        v.rvHistorySales.adapter!!.notifyItemRangeInserted(startRow, getTrans.data.size)
                                    } else {
                                        // A first page gets a fresh layout manager and adapter,
                                        // and this fragment is registered to receive card clicks.
                                        listTrans = getTrans.data
                                        v.rvHistorySales.layoutManager = LinearLayoutManager(activity)
                                        v.rvHistorySales.adapter = ListHomeSalesAdapter(listTrans, activity!!)
                                        (v.rvHistorySales.adapter as ListHomeSalesAdapter).setOnCardViewClick(this@HomeWaitCKFragment)
                                    }
                                } catch (ex: Exception) {

                                }

                                // Runs after every successful reply, so the previous ItemTouchHelper
                                // is detached before a new one is attached to the list.
                                try {

                                    // A swipe deletes only rows whose displayed status is one of
                                    // the three listed codes. Any other swipe is undone by
                                    // redrawing the row.
                                    val swipeHandler = object : SwipeToDeleteCallback(activity!!) {
                                        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

                                            val adapter = (v.rvHistorySales.adapter as ListHomeSalesAdapter)
                                            val position = viewHolder.adapterPosition

                                            // Only items with status "w", "d" or "e" may be deleted
                                            when (viewHolder.itemView.findViewById<TextView>(R.id.tvStatus).text) {

                                                "d", "w", "e" -> {
                                                    val tranID = viewHolder.itemView.findViewById<TextView>(R.id.tvTranID)
                                                    // The id is read from the row's own text view, and
                                                    // the position is captured now and later used by
                                                    // deleteTransaction.
                                                    showDeleteTransaction(tranID.text.toString(), adapter, position, viewHolder)

                                                }
                                                else -> {
                                                    adapter.notifyItemChanged(viewHolder.adapterPosition)
                                                }
                                            }

                                        }

                                    }
                                    // Attaching a second helper without detaching the first would
                                    // leave both handling swipes.
                                    swipeTouchHelper?.attachToRecyclerView(null)
                                    val itemTouchHelper = ItemTouchHelper(swipeHandler)
                                    itemTouchHelper.attachToRecyclerView(v.rvHistorySales)
                                    swipeTouchHelper = itemTouchHelper

                                } catch (ex: Exception) {

                                }
                            } else {
                                // A non-success result on a first page shows the empty-list block
                                // and drops the adapter. The same result on a load-more only marks
                                // the end of paging.
                                if (!isLoadMore) {
                                    BaseActivity.setViewVisibility(v.blockNoList, v.rvHistorySales)
                                    v.rvHistorySales.adapter = null

                                } else {
                                    isLoadMoreEnd = true

                                }
                            }

                        } else {

                            // A null or empty reply shows the no-connection alert. A non-empty
                            // reply that is not JSON is dropped, and the refresh indicator is
                            // already off.
                            if (s == null || s.isEmpty()) {
                                BaseActivity.showDialogAlert(activity, getString(R.string.alert_no_connect_server))
                            }
                        }

                    }
        } catch (e: Exception) {


        }
    }

    // Posts the transaction id for deletion while a loading dialog blocks the screen. The reply
    // either removes the row or redraws it so the swiped-away view slides back.
    private fun deleteTransaction(tranID: String, adapter: ListHomeSalesAdapter, position: Int, viewHolder: RecyclerView.ViewHolder) {

        loadDialog.show()

        Ion.with(activity)
                .load(HttpRequestCode.URL + HttpRequestCode.DELETETRANSACTION)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id", BaseActivity.sharePreSales.getString(Configs.USERID, ""))
                .setMultipartParameter("token_access", BaseActivity.sharePreSales.getString(Configs.TOKENACCESS, ""))
                .setMultipartParameter("device_model", BaseActivity.sharePreSales.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("device_number", BaseActivity.sharePreSales.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("user_number", BaseActivity.sharePreSales.getString(Configs.USERNAME, ""))
                .setMultipartParameter("os_version", BaseActivity.getVersionOS())
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("transaction_id", tranID)
                .asString()
                .setCallback { e, s ->
                    BaseActivity.isLog(HttpRequestCode.DELETETRANSACTION, "->>$s")
                    loadDialog.dismiss()
                    if (BaseActivity.isTextNoEmpty(s) && BaseActivity.isJsonType(s)) {

                        val deleteRes = GsonBuilder().serializeNulls().create().fromJson(s, Command::class.java)
                        if (deleteRes.result == Configs.Success) {
                            // Removes by the position captured when the swipe happened, not by the
                            // holder's current position.
                            adapter.removeAt(position)
                            BaseActivity.showToastShort(activity, "ลบรายการสำเร็จ")
                        } else {
                            // A failure redraws the row at the holder's current position and shows
                            // the server's message.
                            adapter.notifyItemChanged(viewHolder.adapterPosition)
                            BaseActivity.showDialogAlert(activity, deleteRes.message)

                        }

                    } else {
                        adapter.notifyItemChanged(viewHolder.adapterPosition)
                        BaseActivity.showDialogAlert(activity, getString(R.string.alert_no_connect_server))
                    }

                }

    }

    // Asks for confirmation before deleting. The dialog cannot be dismissed by Back or by touching
    // outside, so it closes only through a button. Confirm goes on to deleteTransaction, and
    // Cancel redraws the swiped row.
    internal fun showDeleteTransaction(tranID: String, adapter: ListHomeSalesAdapter, position: Int, viewHolder: RecyclerView.ViewHolder) {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_preview_cancel)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val tvHead = dialog.findViewById(R.id.tv_head) as TextView
        val tvMessage = dialog.findViewById(R.id.tv_message) as TextView
        val btnSubmit = dialog.findViewById(R.id.btn_submit) as Button
        val btnCancel = dialog.findViewById(R.id.btn_cancle) as Button

        tvHead.text = "ลบรายการ!!"
        tvMessage.text = "ยืนยันการลบรายการใช่หรือไม่ ?"
        btnSubmit.text = "ตกลง"
        btnCancel.text = "ยกเลิก"
        btnSubmit.setOnClickListener {
            dialog.dismiss()
            deleteTransaction(tranID, adapter, position, viewHolder)

        }
        btnCancel.setOnClickListener {
            dialog.dismiss()
            adapter.notifyItemChanged(viewHolder.adapterPosition)
        }
        dialog.show()

    }

    // Reloads the first page if the resume flag was set while the fragment was away, then clears
    // the flag. The receiver is registered here and unregistered in onPause, so broadcasts reach
    // it only while resumed.
    override fun onResume() {
        super.onResume()
        if (BaseActivity.sharePreDefault.getBoolean(Configs.NOTI_SEND_RESUME_APP, false)) {
            getTransactionData("", "desc", "date", false)
            BaseActivity.sharePreDefault.edit().putBoolean(Configs.NOTI_SEND_RESUME_APP, false).apply()

        }
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(broadCastReceiver, IntentFilter(Configs.NOTI_INTENT_CHECKER))
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(broadCastReceiver)

    }

    // On the checker notification action, reloads the first page newest-first with no search.
    // Other actions are ignored.
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                Configs.NOTI_INTENT_CHECKER -> {
                    getTransactionData("", "desc", "date", false)
                }

            }
        }
    }
}
