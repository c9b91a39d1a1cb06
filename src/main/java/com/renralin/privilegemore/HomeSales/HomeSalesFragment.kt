/*
 * Shows the signed-in salesperson's transactions, fetched page by page from a server, in a
 * RecyclerView that supports swipe-to-delete. Every load goes through getTransactionData, which is
 * called by the sort spinner, pull-to-refresh, the search box, reaching the bottom of the list,
 * onResume and a local broadcast. That method keeps the shared paging and search state (startRow,
 * isLoadMoreEnd, isSearch, txtSearch, isOrderBy), and the scroll listener reads this state back to
 * ask for the next page. A swipe on a deletable row opens showDeleteTransaction to confirm, then
 * deleteTransaction, which removes the row only after the server reports success.
 */
package com.renralin.privilegemore.HomeSales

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
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.HomeSales.adapter.ListHomeSalesAdapter
import com.renralin.privilegemore.MenuDetail.Model.CMGetTransaction
import com.renralin.privilegemore.MenuDetail.Model.GetTransaction
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.Model.Command
import com.renralin.privilegemore.Utils.SwipeToDeleteCallback
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion

/**
 * Registers itself with each new ListHomeSalesAdapter so that tapping a card calls onClickCard.
 */
class HomeSalesFragment : Fragment(), ListHomeSalesAdapter.OnCardViewClickListener {

    /**
     * Root of the inflated layout. Every listener and both network callbacks look up their views
     * through it, so it must be assigned in onCreateView before any load starts.
     */
    lateinit var v: View
    /**
     * Built in onCreateView and shown only while a delete request is in flight.
     */
    lateinit var loadDialog: Dialog
    /**
     * Offset sent as start_row. A fresh load resets it to 0, and reaching the bottom sets it to
     * the current item count, so with countRow 10 the second page asks for start_row 10.
     */
    var startRow: Int = 0
    /**
     * Backing list of the adapter. A fresh load replaces it with the server's list, and a
     * load-more appends to the list installed by the last fresh load.
     */
    lateinit var listTrans: MutableList<GetTransaction>
    /**
     * Page size sent as count_row. It is read once from system preferences when the fragment is
     * constructed, and defaults to "10".
     */
    var countRow: Int = 0
    /**
     * Set true when a load-more gets a non-success result, which stops the scroll listener from
     * asking again until a fresh load clears it.
     */
    var isLoadMoreEnd: Boolean = false
    /**
     * Together with txtSearch, remembers the last search text so that later pages repeat the same
     * search.
     */
    private var isSearch: Boolean = false
    private var txtSearch: String = ""
    /**
     * Sort key of the last fresh load. Load-more pages reuse it, so paging keeps the order that
     * the first page used.
     */
    private var isOrderBy = ""

    /**
     * Runs when the fragment object is constructed, so BaseActivity.sharePreSystem must already be
     * available at that point.
     */
    init {
        countRow = BaseActivity.sharePreSystem.getString("URL_PAGING_COUNT", "10")!!.toInt()
    }

    /**
     * Inflates the layout, fills in the salesperson's header fields and wires every listener.
     * There is no explicit first load here: it comes from the spinner's selection callback, which
     * Android fires for the first item once the spinner is laid out.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_home_sales, container, false)
        // Clears the resume flag so that the onResume right after creation does not start a second
        // load.
        BaseActivity.sharePreDefault.edit().putBoolean(Configs.NOTI_SEND_RESUME_APP, false).apply()

        loadDialog = BaseActivity.LoadingDialog(activity)

        // Each setViewVisibility call pairs two views, and the pair's order is swapped to switch
        // states, such as list versus empty block or search button versus search field.
        BaseActivity.setViewVisibility(v.findViewById(R.id.rvHistorySales), v.findViewById(R.id.blockNoList))
        BaseActivity.setViewVisibility(v.findViewById(R.id.blockSearchBtn), v.findViewById(R.id.blockSearchEdt))

        // The menu-change icon appears only when the menu config is exactly "all".
        if (BaseActivity.isOpenMenuConfig() == "all") {
            v.findViewById<ImageView>(R.id.ivChangeMenu).visibility = View.VISIBLE
        } else {
            v.findViewById<ImageView>(R.id.ivChangeMenu).visibility = View.GONE
        }

        v.findViewById<TextView>(R.id.tvSalesName)
                .text = BaseActivity.sharePreSales.getString(Configs.SALES_NAME, "")
        v.findViewById<TextView>(R.id.tvSalesID)
                .text = BaseActivity.sharePreSales.getString("user_sa_number", "")
        v.findViewById<TextView>(R.id.tvSalesDealer)
                .text = BaseActivity.sharePreSales.getString(Configs.SALES_DEALER, "")

        // A refresh does a fresh, date-sorted, unsearched load and closes the search field. If the
        // spinner was on another item, setSelection(0) also fires onItemSelected, which issues its
        // own date load.
        v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
                .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        v.findViewById<Spinner>(R.id.spinnerOderBy).setSelection(0)

                        getTransactionData("", "date", false)

                        BaseActivity.setViewVisibility(
                                v.findViewById(R.id.blockSearchBtn), v.findViewById(R.id.blockSearchEdt)
                        )
                        v.findViewById<EditText>(R.id.edtSearch).setText("")
                        BaseActivity.hideKeyboard(activity)
                    }

                })

        // The spinner labels by position: 0, 1 and 2 map to the order keys "date", "doc" and "car"
        // in onItemSelected below.
        var oderBy = arrayOf("วันที่ทำรายการ", "สถานะทำรายการ", "รุ่นรถที่สนใจ")

        v.findViewById<Spinner>(R.id.spinnerOderBy).adapter = ArrayAdapter(activity!!, android.R.layout.simple_spinner_dropdown_item, oderBy)
        v.findViewById<Spinner>(R.id.spinnerOderBy).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapter: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Every selection is a fresh load with no search text. Only "car" sorts ascending,
                // as chosen in getTransactionData.
                when (position) {
                    0 -> getTransactionData("", "date", false)
                    1 -> getTransactionData("", "doc", false)
                    2 -> getTransactionData("", "car", false)
                }
            }

            override fun onNothingSelected(adapter: AdapterView<*>?) {

            }
        }

        // The keyboard's send action searches with the typed text, date order, as a fresh load.
        // Other editor actions return false and are left to the system.
        v.findViewById<EditText>(R.id.edtSearch).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(edtSearch: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    BaseActivity.setViewVisibility(
                            v.findViewById(R.id.blockSearchBtn), v.findViewById(R.id.blockSearchEdt)
                    )
                    // The text is read here before the next line clears the field, so this order
                    // must stay.
                    getTransactionData(v.findViewById<EditText>(R.id.edtSearch).text.toString(), "date", false)
                    v.findViewById<EditText>(R.id.edtSearch).setText("")
                    BaseActivity.hideKeyboard(activity)
                    handled = true
                }
                return handled
            }

        })


        // Tapping the collapsed search block swaps in the edit field, focuses it and opens the
        // keyboard.
        v.findViewById<LinearLayout>(R.id.blockSearchBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                BaseActivity.setViewVisibility(v.findViewById(R.id.blockSearchEdt), v.findViewById(R.id.blockSearchBtn))
                v.findViewById<LinearLayout>(R.id.blockSearchEdt).requestFocus()
                BaseActivity.showKeyboard(activity)
            }

        })

        // Does the same as the keyboard's send action: searches with the typed text, date order,
        // as a fresh load.
        v.findViewById<LinearLayout>(R.id.btnSearch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                BaseActivity.setViewVisibility(
                        v.findViewById(R.id.blockSearchBtn), v.findViewById(R.id.blockSearchEdt)
                )
                getTransactionData(v.findViewById<EditText>(R.id.edtSearch).text.toString(), "date", false)
                v.findViewById<EditText>(R.id.edtSearch).setText("")
                BaseActivity.hideKeyboard(activity)
            }

        })

        // A touch-down on the list closes the search field and throws away typed text. The return
        // value is taken from the root view's own onTouchEvent.
        v.findViewById<RecyclerView>(R.id.rvHistorySales).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    BaseActivity.setViewVisibility(
                            v.findViewById(R.id.blockSearchBtn), v.findViewById(R.id.blockSearchEdt)
                    )
                    v.findViewById<EditText>(R.id.edtSearch).setText("")
                    BaseActivity.hideKeyboard(activity)
                }
                return v.onTouchEvent(event)
            }

        })

        // Loads the next page when the list can no longer scroll down and the end has not been
        // reached. A page is requested only if the item count is at least countRow, so a first
        // page of 7 with countRow 10 never asks for more.
        v.findViewById<RecyclerView>(R.id.rvHistorySales)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        if (!recyclerView.canScrollVertically(1) && !isLoadMoreEnd) {
                            // The item count becomes the next start_row. For example, 20 items
                            // already shown makes the next request start at 20.
                            startRow = recyclerView.layoutManager!!.itemCount

                            if (startRow >= countRow) {
                                if (isSearch) {
                                    getTransactionData(txtSearch, isOrderBy, true)
                                } else {
                                    getTransactionData("", isOrderBy, true)
                                }
                            }
                        }
                        // Calls the base implementation after the paging check.
                        super.onScrolled(recyclerView, dx, dy)
                    }

                })

        // Touching the spinner also closes the search field and clears the typed text before the
        // dropdown opens.
        v.findViewById<Spinner>(R.id.spinnerOderBy).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    BaseActivity.setViewVisibility(
                            v.findViewById(R.id.blockSearchBtn), v.findViewById(R.id.blockSearchEdt)
                    )
                    v.findViewById<EditText>(R.id.edtSearch).setText("")
                    BaseActivity.hideKeyboard(activity)
                }
                return v.onTouchEvent(event)
            }

        })

        // The empty-list block closes the search field the same way, so the user can dismiss it
        // when there are no rows.
        v.findViewById<LinearLayout>(R.id.blockNoList).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    BaseActivity.setViewVisibility(
                            v.findViewById(R.id.blockSearchBtn), v.findViewById(R.id.blockSearchEdt)
                    )
                    v.findViewById<EditText>(R.id.edtSearch).setText("")
                    BaseActivity.hideKeyboard(activity)
                }
                return v.onTouchEvent(event)
            }

        })

        return v
    }

    /**
     * Highlights tab 1 of the host, which must be a HomeSalesActivity for the cast to succeed, and
     * clears the stored transaction preferences. It then replaces frame_content_sales with
     * VerifyMainFragment for tranID, on the back stack so that Back returns to this list.
     */
    override fun onClickCard(tranID: String, position: Int) {
        (activity as HomeSalesActivity).setTabMenuColor(1)

        BaseActivity.sharePreTransact.edit().clear().apply()

        activity!!.supportFragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(
                        R.id.frame_content_sales,
                        VerifyMainFragment.newInstance(
                                tranID,
                                true,
                                false
                        ),
                        "isShowExitTrans"
                ).commit()
    }

    /**
     * Fetches one page. When isLoadMore is false, it resets paging and stores orderBy as the sort
     * key. When true, it keeps startRow as set by the scroll listener and keeps the stored key. A
     * non-empty search sets the search state, and an empty one clears it.
     */
    @SuppressLint("MissingPermission")
    fun getTransactionData(search: String, orderBy: String, isLoadMore: Boolean) {

        if (search.length > 0) {
            isSearch = true
            txtSearch = search
        } else {
            isSearch = false
            txtSearch = ""
        }
        if (!isLoadMore) {
            startRow = 0
            isLoadMoreEnd = false

            isOrderBy = orderBy
        }
        // "car" sorts ascending and every other key sorts descending. For example, spinner
        // position 2 sends order_by car with order asc.
        var order = if (orderBy === "car") "asc" else "desc"
        // When the stored menu selection is 3, the URLCo base and the gettransactionsale path are
        // used; otherwise URL with GETTRANSACTION.
        var url = if (BaseActivity.sharePreSales.getInt(Configs.IS_SELECT_MENU, 0) == 3) HttpRequestCode.URLCo + HttpRequestCode.gettransactionsale else HttpRequestCode.URL + HttpRequestCode.GETTRANSACTION


        // The refresh spinner stays on until the callback switches it off, whatever the outcome.
        v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true

        // An exception thrown while building or sending the request is caught here, and no
        // callback runs.
        try {
            // Sends the stored credentials and device fields along with the paging window. The
            // first page sends start_row 0 and count_row 10 with the default page size, and status
            // is always empty.
            Ion.with(activity).load(url)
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
                    .setMultipartParameter("status", "")
                    .setMultipartParameter("order_by", isOrderBy)
                    .setMultipartParameter("order", order)
                    .setMultipartParameter("search", search)
                    .setMultipartParameter("latitude", "0")
                    .setMultipartParameter("longitude", "0")
                    .asString()
                    .setCallback(object : FutureCallback<String> {
                        // Ion delivers the result here. For this path the refresh indicator is
                        // cleared and the search field is emptied before the response is examined.
                        override fun onCompleted(e: Exception?, result: String?) {
                            BaseActivity.isLog(HttpRequestCode.GETTRANSACTION, "->>$result")
                            v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                            v.findViewById<EditText>(R.id.edtSearch).setText("")

                            // The response is parsed only when it is non-empty text that
                            // BaseActivity reports as JSON.
                            if (BaseActivity.isTextNoEmpty(result) && BaseActivity.isJsonType(result)) {
                                var _gson = GsonBuilder().serializeNulls().create()
                                var getTransaction = _gson.fromJson(result, CMGetTransaction::class.java)
                                // Any result other than Configs.Success is handled in the else
                                // branch as "no rows".
                                if (getTransaction.result == Configs.Success) {
                                    BaseActivity.setViewVisibility(
                                            v.findViewById(R.id.rvHistorySales),
                                            v.findViewById(R.id.blockNoList)
                                    )
                                    try {
                                        // A load-more appends the new rows and notifies the insert
                                        // from startRow, the previous item count. For example, 10
                                        // existing rows plus 10 new rows insert at positions 10 to
                                        // 19.
                                        if (isLoadMore) {
                                            listTrans.addAll(getTransaction.data)
                                            v.findViewById<RecyclerView>(R.id.rvHistorySales).adapter!!
                                                    .notifyItemRangeInserted(startRow, getTransaction.data.size)
                                        } else {
                                            // A fresh load installs a new layout manager and a new
                                            // adapter, which drops the previous scroll position,
                                            // and registers this fragment for card clicks.
                                            listTrans = getTransaction.data

                                            v.findViewById<RecyclerView>(R.id.rvHistorySales)
                                                    .layoutManager = LinearLayoutManager(activity)

                                            v.findViewById<RecyclerView>(R.id.rvHistorySales)
                                                    .adapter = ListHomeSalesAdapter(listTrans, activity!!)
                                            (v.findViewById<RecyclerView>(R.id.rvHistorySales)
                                                    .adapter as ListHomeSalesAdapter)
                                                    .setOnCardViewClick(this@HomeSalesFragment)
                                        }
                                    } catch (e: Exception) {

                                    }

                                    // A swipe handler is built and attached to the RecyclerView
                                    // after every successful response.
                                    try {
                                        val swipeHandler = object : SwipeToDeleteCallback(activity!!) {
                                            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                                                var adapter = v.findViewById<RecyclerView>(R.id.rvHistorySales)
                                                        .adapter as ListHomeSalesAdapter
                                                // The position captured at swipe time is the one
                                                // that deleteTransaction later removes.
                                                var position = viewHolder.adapterPosition

                                                var itemView = viewHolder.itemView
                                                var tvStatus: TextView = itemView.findViewById<TextView>(R.id.tvStatus) as TextView
                                                // Only transactions in status w, d or e can be deleted
                                                if (tvStatus.text == "w" || tvStatus.text == "d" || tvStatus.text == "e") {
                                                    var tvTranID: TextView = itemView.findViewById<TextView>(R.id.tvTranID) as TextView
                                                    showDeleteTransaction(tvTranID.text.toString(), adapter, position, viewHolder)
                                                } else {
                                                    // For any other status, notifyItemChanged redraws
                                                    // the row so that it slides back into place.
                                                    adapter.notifyItemChanged(viewHolder.adapterPosition)
                                                }
                                            }
                                        }
                                        val itemTouchHelper = ItemTouchHelper(swipeHandler)

                                        itemTouchHelper.attachToRecyclerView(v.findViewById<RecyclerView>(R.id.rvHistorySales))
                                    } catch (e: Exception) {

                                    }

                                } else {
                                    // On a fresh load, a non-success result shows the empty block
                                    // and detaches the adapter. On a load-more, it only marks the
                                    // end of paging.
                                    if (!isLoadMore) {
                                        BaseActivity.setViewVisibility(
                                                v.findViewById(R.id.blockNoList),
                                                v.findViewById(R.id.rvHistorySales)
                                        )
                                        v.findViewById<RecyclerView>(R.id.rvHistorySales).adapter = null
                                    } else {
                                        isLoadMoreEnd = true
                                    }
                                }
                            } else {
                                // Only a null or empty response that came without an exception is
                                // retried, at once and with the same arguments, and there is no
                                // retry count. A non-empty response that is not JSON is dropped
                                // with no message.
                                if (result.isNullOrEmpty() && e == null) {
                                    getTransactionData(search, orderBy, isLoadMore)
                                }
                            }
                        }
                    })
        } catch (e: Exception) {

        }
    }

    /**
     * Posts transaction_id with the stored credentials while loadDialog blocks the screen. The row
     * is removed only on a success result. On any other result, or on an empty or non-JSON
     * response, the row is redrawn back into place and an alert is shown.
     */
    private fun deleteTransaction(tranID: String, adapter: ListHomeSalesAdapter, position: Int, viewHolder: RecyclerView.ViewHolder) {

        // Uses the same rule as the list request: menu selection 3 picks the URLCo delete
        // endpoint, otherwise URL with DELETETRANSACTION.
        var url = if (BaseActivity.sharePreSales.getInt(Configs.IS_SELECT_MENU, 0) == 3) HttpRequestCode.URLCo + HttpRequestCode.deletecotransactionsale else HttpRequestCode.URL + HttpRequestCode.DELETETRANSACTION


        loadDialog.show()
        Ion.with(activity).load(url)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id", BaseActivity.sharePreSales.getString(Configs.USERID, ""))
                .setMultipartParameter("token_access", BaseActivity.sharePreSales.getString(Configs.TOKENACCESS, ""))
                .setMultipartParameter("device_model", BaseActivity.sharePreSales.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("device_number", BaseActivity.sharePreSales.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("user_number", BaseActivity.sharePreSales.getString(Configs.USERNAME, ""))
                .setMultipartParameter("os_version", BaseActivity.getVersionOS())
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("transaction_id", tranID)
                .asString().setCallback(object : FutureCallback<String> {
                    override fun onCompleted(e: Exception?, result: String?) {
                        BaseActivity.isLog(HttpRequestCode.DELETETRANSACTION, "->>" + result)

                        // The dialog is dismissed first, so every branch below runs with the
                        // screen unblocked.
                        loadDialog.dismiss()

                        if (BaseActivity.isTextNoEmpty(result) && BaseActivity.isJsonType(result)) {
                            var gson: Gson = GsonBuilder().serializeNulls().create()
                            var command: Command = gson.fromJson(result, Command::class.java)

                            if (command.result == Configs.Success) {
                                // Removes by the position captured when the row was swiped, not by
                                // transaction id.
                                adapter.removeAt(position)
                                BaseActivity.showToastShort(activity, "ลบรายการสำเร็จ")
                            } else {
                                adapter.notifyItemChanged(viewHolder.adapterPosition)
                                // Shows the server's own message for a rejected delete.
                                BaseActivity.showDialogAlert(activity, command.message)
                            }


                        } else {
                            // An empty or non-JSON response is reported with the app's
                            // no-connection string.
                            adapter.notifyItemChanged(viewHolder.adapterPosition)
                            BaseActivity.showDialogAlert(
                                    activity,
                                    getString(R.string.alert_no_connect_server)
                            )
                        }
                    }
                })
    }

    /**
     * Asks for confirmation before a delete. Confirm closes the dialog and calls
     * deleteTransaction, and Cancel closes it and redraws the swiped row back into place.
     */
    fun showDeleteTransaction(tranID: String, adapter: ListHomeSalesAdapter, position: Int, viewHolder: RecyclerView.ViewHolder) {
        var dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_preview_cancel)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside taps cannot close the dialog, so one of the two buttons always
        // decides what happens to the swiped row.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        // The casts assume that dialog_preview_cancel holds these four ids with these view types.
        val tvHead = dialog.findViewById<View>(R.id.tv_head) as TextView
        val tvMessage = dialog.findViewById<View>(R.id.tv_message) as TextView
        val btnSubmit = dialog.findViewById<View>(R.id.btn_submit) as Button
        val btnCancel = dialog.findViewById<View>(R.id.btn_cancle) as Button

        // The title, message and both button labels are set in code rather than taken from the
        // layout.
        tvHead.text = "ลบรายการ!!"
        tvMessage.text = "ยืนยันการลบรายการใช่หรือไม่ ?"
        btnSubmit.text = "ตกลง"
        btnCancel.text = "ยกเลิก"

        btnSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
                deleteTransaction(tranID, adapter, position, viewHolder)
            }
        })

        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
                adapter.notifyItemChanged(viewHolder.adapterPosition)
            }
        })

        dialog.show()
    }


    /**
     * Reloads from the first page only when the resume flag is set, then clears the flag. It also
     * registers the receiver for the time the fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        if (BaseActivity.sharePreDefault.getBoolean(Configs.NOTI_SEND_RESUME_APP, false)) {
            getTransactionData("", "date", false)
            BaseActivity.sharePreDefault.edit().putBoolean(Configs.NOTI_SEND_RESUME_APP, false).apply()
        }

        // The registration here is paired with the unregister in onPause, so broadcasts reach this
        // fragment only while it is resumed.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(broadCastReceiver, IntentFilter(Configs.NOTI_INTENT_SALES))
    }

    override fun onPause() {
        super.onPause()

        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(broadCastReceiver)
    }

    /**
     * On a NOTI_INTENT_SALES broadcast, does a fresh, date-sorted, unsearched reload. The action
     * check repeats the filter used at registration.
     */
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Configs.NOTI_INTENT_SALES) {
                getTransactionData("", "date", false)
            }
        }

    }
}
