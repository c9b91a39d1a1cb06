/*
 * Shows the sales user's draft booking transactions in a paged RecyclerView, with search, sort,
 * load-more, swipe-to-delete and a latest-date dialog. onCreateView wires every control to
 * getTransactionData. That method stores the search and sort state in fields, posts a multipart
 * request with Ion, and on a successful response either replaces the list and its adapter or
 * appends a page to it. The fields startRow, isLoadMoreEnd, isOrderBy, txtSearch and isSearch
 * carry paging state from the first request to later load-more requests, so appending relies on an
 * earlier non-load-more call having set listTrans. Swiping a row opens showDeleteTransaction,
 * whose confirm button calls deleteTransaction; every path that keeps the row calls
 * notifyItemChanged so the swiped item is drawn back in place.
 */
package com.renralin.toyotabooking.HomeBooking

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.renralin.toyotabooking.BookingBaseActivity
import com.renralin.toyotabooking.HomeBooking.Adapter.ListCarListDateAdapter
import com.renralin.toyotabooking.HomeBooking.Adapter.ListHomeBookingAdapter
import com.renralin.toyotabooking.HomeBooking.Model.CMGetTransaction
import com.renralin.toyotabooking.HomeBooking.Model.GetTransaction
import com.renralin.toyotabooking.HomeBooking.Model.LastDate
import com.renralin.toyotabooking.R
import com.renralin.toyotabooking.TransBooking.DetailBookingActivity
import com.renralin.toyotabooking.Utils.Configs
import com.renralin.toyotabooking.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.Model.Command
import com.renralin.privilegemore.Utils.SwipeToDeleteCallback
import com.google.gson.GsonBuilder
import com.koushikdutta.ion.Ion

/**
 * Also serves as the card-click listener for ListHomeBookingAdapter. It is registered on each
 * fresh adapter built in getTransactionData.
 */
class HomeDraftFragment : Fragment(), ListHomeBookingAdapter.OnCardViewClickListener {

    /**
     * Root view inflated in onCreateView. Every listener and network callback reads it, so none of
     * them may run before onCreateView.
     */
    lateinit var v: View

    /**
     * txtSearch and isSearch hold the last search text so that a load-more repeats the same
     * filter.
     */
    private lateinit var txtSearch: String
    private var isSearch: Boolean = false
    /**
     * isOrderBy changes only on non-load-more calls, so every page of one listing is requested
     * with the sort chosen for its first page.
     */
    private lateinit var isOrderBy: String
    /**
     * Sent as start_row. It is 0 for a fresh list, and the scroll listener sets it to itemCount +
     * 1 before a load-more; with 10 rows shown, the next request sends 11.
     */
    var startRow: Int = 0
    /**
     * Set when a load-more response is not a success. It blocks further load-more until a
     * non-load-more call resets it to false.
     */
    var isLoadMoreEnd: Boolean = false
    /**
     * The same list instance is handed to the adapter, so addAll on it followed by
     * notifyItemRangeInserted updates the rows on screen.
     */
    lateinit var listTrans: MutableList<GetTransaction>
    lateinit var loadDialog: Dialog
    /**
     * Read once, when the fragment is constructed, from the URL_PAGING_COUNT preference with a
     * default of "10". toInt throws if the stored text is not an integer. It is the page size sent
     * as count_row and also the minimum item count before load-more can fire.
     */
    var countRow: Int = BookingBaseActivity.sharePreSystem.getString("URL_PAGING_COUNT", "10").toInt()
    /**
     * Null until a response carries a last_date array. The latest-date tap opens the dialog only
     * when this list is non-null and non-empty.
     */
    var lastDate: List<LastDate>? = null
    /**
     * Keeps the helper currently attached to the list, so the next successful response can detach
     * it before attaching a new one; without this, each response would add another helper acting
     * on the same swipe.
     */
    private var swipeHelper: ItemTouchHelper? = null
    /**
     * Shared by all requests, so a run of empty responses gets one retry. It is cleared by any
     * non-empty JSON response and after the no-connection alert.
     */
    private var isRetried: Boolean = false

    /**
     * Gives the lateinit search and sort fields empty values so they can be read before the first
     * getTransactionData call.
     */
    init {
        txtSearch = ""
        isOrderBy = ""
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        v = inflater!!.inflate(R.layout.fragment_home_draft, container, false)
        // Created here and used only by deleteTransaction, to cover the screen while a delete
        // request runs.
        loadDialog = BookingBaseActivity.LoadingDialog(activity)

        // Starts with the list/no-list pair in the order used for a successful response. The call
        // below uses the search button/edit box pair in the order every dismissing handler uses;
        // the order is reversed where the opposite view should show.
        BookingBaseActivity.setViewVisibility(
            v.findViewById<RecyclerView>(R.id.rvHomeDraft),
            v.findViewById<LinearLayout>(R.id.blockNoList)
        )

        BookingBaseActivity.setViewVisibility(
            v.findViewById<LinearLayout>(R.id.blockSearchBtn),
                v.findViewById<LinearLayout>(R.id.blockSearchEdt)
        )

        // The header comes from the sales preferences; a missing key shows empty text.
        v.findViewById<TextView>(R.id.tvTitle).setText("การจอง " + BookingBaseActivity.sharePreSales.getString("series_name",""))
        v.findViewById<TextView>(R.id.tvSalesName).setText(BookingBaseActivity.sharePreSales.getString(Configs.SALES_NAME, ""))
        v.findViewById<TextView>(R.id.tvSalesID).setText(BookingBaseActivity.sharePreSales.getString("user_sa_number", ""))
        v.findViewById<TextView>(R.id.tvSalesDealer).setText(BookingBaseActivity.sharePreSales.getString(Configs.SALES_DEALER, ""))

        // Pull-to-refresh returns the spinner to index 0 (date ordering), reloads the first page
        // unfiltered, and closes the search box.
        v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            v.findViewById<Spinner>(R.id.spinnerOderBy).setSelection(0)
            getTransactionData("", "date",false)
            BookingBaseActivity.setViewVisibility(
                v.findViewById<LinearLayout>(R.id.blockSearchBtn),
                v.findViewById<LinearLayout>(R.id.blockSearchEdt)
            )
            v.findViewById<EditText>(R.id.edtSearch).setText("")
            BookingBaseActivity.hideKeyboard(activity)
        }

        /*Order*/
        val orders = arrayOf<String>(
            "วันที่ทำรายการ",
            "รุ่นรถที่จอง"
        )

        v.findViewById<Spinner>(R.id.spinnerOderBy).adapter = ArrayAdapter<String>(
            activity!!,
            android.R.layout.simple_spinner_dropdown_item,
            orders
        )

        // A Spinner reports its initial selection after layout. That call is what loads the first
        // page when the view appears, because nothing else in onCreateView calls
        // getTransactionData directly.
        v.findViewById<Spinner>(R.id.spinnerOderBy).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?, view: View?,
                    i: Int, l: Long
                ) {
                    // Each selection starts a fresh, unfiltered listing. getTransactionData turns
                    // "car" into ascending order and anything else into descending.
                    when (i) {
                        0 -> {
                            getTransactionData("", "date",false)
                        }
                        1 -> {
                            getTransactionData("", "car",false)
                        }
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {

                }

            }

        /*LastUpdate*/

        v.findViewById<TextView>(R.id.tvLastUpdateD).setOnClickListener {
            // Taps are ignored until a response has supplied at least one latest-date entry.
            if ( lastDate != null) if (!lastDate!!.isEmpty())
            {
                showDialogCarLastDate()
            }
        }

        // On the IME send action the text is read before the box is cleared, so the request
        // carries what the user typed. Returning true consumes the action, and any other action is
        // passed on.
        v.findViewById<EditText>(R.id.edtSearch).setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEND) {
                BookingBaseActivity.setViewVisibility(
                    v.findViewById<LinearLayout>(R.id.blockSearchBtn),
                    v.findViewById<LinearLayout>(R.id.blockSearchEdt)
                )
                getTransactionData(v.findViewById<EditText>(R.id.edtSearch).getText().toString(), "date", false)
                v.findViewById<EditText>(R.id.edtSearch).setText("")
                BookingBaseActivity.hideKeyboard(activity)
                true
            } else {
                false
            }
        }

        // Swaps the search button for the edit box, focuses it and opens the keyboard. The
        // handlers below reverse this swap.
        v.findViewById<LinearLayout>(R.id.blockSearchBtn).setOnClickListener {
            BookingBaseActivity.setViewVisibility(
                v.findViewById<LinearLayout>(R.id.blockSearchEdt),
                v.findViewById<LinearLayout>(R.id.blockSearchBtn)
            )
            v.findViewById<LinearLayout>(R.id.blockSearchEdt).requestFocus()
            BookingBaseActivity.showKeyboard(activity)
        }

        // Performs the same steps as the keyboard send action, for users who tap the search icon
        // instead.
        v.findViewById<LinearLayout>(R.id.btnSearch).setOnClickListener {
            BookingBaseActivity.setViewVisibility(
                v.findViewById<LinearLayout>(R.id.blockSearchBtn),
                v.findViewById<LinearLayout>(R.id.blockSearchEdt)
            )
            getTransactionData(v.findViewById<EditText>(R.id.edtSearch).getText().toString(), "date", false)
            v.findViewById<EditText>(R.id.edtSearch).setText("")
            BookingBaseActivity.hideKeyboard(activity)
        }

        // A touch-down on the list collapses the search box and discards its text before the event
        // is passed to the root view.
        v.findViewById<RecyclerView>(R.id.rvHomeDraft).setOnTouchListener { view, motionEvent ->
            if (motionEvent?.action == MotionEvent.ACTION_DOWN) {
                BookingBaseActivity.setViewVisibility(
                    v.findViewById<LinearLayout>(R.id.blockSearchBtn),
                    v.findViewById<LinearLayout>(R.id.blockSearchEdt)
                )
                v.findViewById<EditText>(R.id.edtSearch).setText("")
                BookingBaseActivity.hideKeyboard(activity)
            }
            v.onTouchEvent(motionEvent)
        }

        v.findViewById<RecyclerView>(R.id.rvHomeDraft).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Load-more fires only when the list cannot scroll further down, paging has not
                // ended, the list already holds at least one full page, and no request is running.
                if (!recyclerView.canScrollVertically(1) && !isLoadMoreEnd && recyclerView.layoutManager!!.itemCount >= countRow && !v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing) {
                    // The next page starts one past the current item count; for example, 20 rows
                    // loaded gives start_row 21.
                    startRow = recyclerView.layoutManager!!.itemCount + 1
                    // Repeats the stored filter and sort so the appended page belongs to the same
                    // listing as the rows above it.
                    if (isSearch)
                        getTransactionData(txtSearch, isOrderBy, true)
                    else
                        getTransactionData("", isOrderBy, true)
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        // Collapses the search box on a touch-down, in the same way the list does, before the sort
        // menu opens.
        v.findViewById<Spinner>(R.id.spinnerOderBy).setOnTouchListener { view, motionEvent ->
            if (motionEvent?.action == MotionEvent.ACTION_DOWN) {
                BookingBaseActivity.setViewVisibility(
                    v.findViewById<LinearLayout>(R.id.blockSearchBtn),
                    v.findViewById<LinearLayout>(R.id.blockSearchEdt)
                )
                v.findViewById<EditText>(R.id.edtSearch).setText("")
                BookingBaseActivity.hideKeyboard(activity)
            }
            v.onTouchEvent(motionEvent)
        }

        // Applies the same collapse when the empty-state block is touched.
        v.findViewById<LinearLayout>(R.id.blockNoList).setOnTouchListener { view, motionEvent ->
            if (motionEvent?.action == MotionEvent.ACTION_DOWN) {
                BookingBaseActivity.setViewVisibility(
                    v.findViewById<LinearLayout>(R.id.blockSearchBtn),
                    v.findViewById<LinearLayout>(R.id.blockSearchEdt)
                )
                v.findViewById<EditText>(R.id.edtSearch).setText("")
                BookingBaseActivity.hideKeyboard(activity)
            }
            v.onTouchEvent(motionEvent)
        }

        return v
    }

    /**
     * Shows the lastDate entries in a RecyclerView inside an AlertDialog. Only the close icon
     * dismisses it through code here.
     */
    private fun showDialogCarLastDate() {
        val alertD = android.app.AlertDialog.Builder(activity)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_select_list_booking, null)
        alertD.setView(dialogView)

        val rv_list = dialogView.findViewById<RecyclerView>(R.id.rv_list)
        val title = dialogView.findViewById<TextView>(R.id.tv_head)
        val btn_close = dialogView.findViewById<ImageView>(R.id.btn_close)

        title.text = "Latest Delivery Date"

        rv_list.setHasFixedSize(true)
        rv_list.layoutManager = LinearLayoutManager(activity)
        // The adapter receives the lastDate list as it stands when the dialog opens.
        rv_list.adapter = ListCarListDateAdapter(lastDate)

        val dialog = alertD.create()
        dialog.show()

        btn_close.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Clears every entry in sharePreTransact, then opens DetailBookingActivity with isFrom "Draft"
     * and the transaction id. The cast requires the host to be a HomeBookingActivity and throws
     * otherwise.
     */
    override fun onClickCard(tranID: String, position: Int) {
        BookingBaseActivity.sharePreTransact.edit().clear().apply()

        val bundle = Bundle()
        bundle.putString("isFrom", "Draft")
        bundle.putString("isTransID", tranID)
        (activity as HomeBookingActivity).openActivityWithBundle(DetailBookingActivity::class.java, bundle)
    }

    /**
     * Loads one page of transactions. When isLoadMore is false it resets paging and adopts orderBy
     * as the listing's sort; when true it keeps startRow and isOrderBy. The response replaces the
     * list, appends to it, shows the empty state, or marks paging as finished. A null or empty
     * body goes through the retry path in the callback.
     */
    @SuppressLint("MissingPermission", "SetTextI18n")
    fun getTransactionData(search: String, orderBy: String, isLoadMore: Boolean) {
        try {
            // The latest-date label is cleared before each request and filled again only if the
            // response has a date. The try absorbs the case where the fragment has no view.
            view!!.findViewById<TextView>(R.id.tvLastUpdateD).text = ""
            view!!.findViewById<ImageView>(R.id.ivLastUpdateD).visibility = View.GONE
        } catch (ex: Exception) {

        }
        // Any non-empty text turns search mode on. An empty string clears it, so a later load-more
        // is sent unfiltered.
        if (search.length > 0) {
            isSearch = true
            txtSearch = search
        } else {
            isSearch = false
            txtSearch = ""
        }

        // A load-more keeps the startRow set by the scroll listener and the isOrderBy of the first
        // page.
        if (!isLoadMore) {
            startRow = 0
            isLoadMoreEnd = false
            isOrderBy = orderBy
        }

        var order = ""

        // For example, "car" sends order "asc", while "date" or any other value sends "desc".
        if (orderBy.equals("car")) {
            order = "asc"
        } else {
            order = "desc"
        }

        // The refresh spinner also marks a request in flight; the scroll listener will not start a
        // load-more while it is showing.
        v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true

        try {
            // The request sends the stored sales and device credentials, the paging window, status
            // fixed to "d", latitude and longitude fixed to "0", and the stored series_id.
            // order_by comes from isOrderBy rather than from the orderBy parameter.
            Ion.with(activity)
                .load(HttpRequestCode.URL_BOOKING + HttpRequestCode.GETTRANSACTION)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id", BookingBaseActivity.sharePreSales.getString(Configs.USERID, ""))
                .setMultipartParameter("user_number", BookingBaseActivity.sharePreSales.getString(Configs.USERNAME, ""))
                .setMultipartParameter("token_access", BookingBaseActivity.sharePreSales.getString(Configs.TOKENACCESS, ""))
                .setMultipartParameter("device_model", BookingBaseActivity.sharePreSales.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("device_number", BookingBaseActivity.sharePreSales.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("os_version", BookingBaseActivity.getVersionOS())
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("start_row", startRow.toString())
                .setMultipartParameter("count_row", countRow.toString())
                .setMultipartParameter("status", "d")
                .setMultipartParameter("order_by", isOrderBy)
                .setMultipartParameter("order", order)
                .setMultipartParameter("search", search)
                .setMultipartParameter("latitude", "0")
                .setMultipartParameter("longitude", "0")
                .setMultipartParameter("series_id", BookingBaseActivity.sharePreSales.getString("series_id",""))
                .asString()
                .setCallback { e, result ->
                    BookingBaseActivity.isLog(HttpRequestCode.GETTRANSACTION, "->>${result}")

                    // The spinner is stopped before parsing, so paging can resume even if the
                    // response fails or is dropped.
                    v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                    v.findViewById<EditText>(R.id.edtSearch).setText("")
                    if (BookingBaseActivity.isTextNoEmpty(result) && BookingBaseActivity.isJsonType(result)) {
                        isRetried = false
                        val gson = GsonBuilder().serializeNulls().create()
                        val data = gson.fromJson(result, CMGetTransaction::class.java)
                        // A non-success result on a fresh load shows the empty state; on a
                        // load-more it only ends paging, and the rows already shown stay.
                        if (data.result == Configs.Success) {
                            BookingBaseActivity.setViewVisibility(
                                v.findViewById<RecyclerView>(R.id.rvHomeDraft),
                                v.findViewById<LinearLayout>(R.id.blockNoList)
                            )
                            try {
                                if (isLoadMore)
                                {
                                    // For example, with 10 rows held and a page of 10 returned,
                                    // positions 10 to 19 are reported as inserted.
                                    val oldSize = listTrans.size
                                    listTrans.addAll(data.data)
                                    // This reports the rows the page actually returned, inserted
                                    // after the rows already held.
                                    v.findViewById<RecyclerView>(R.id.rvHomeDraft).adapter!!.notifyItemRangeInserted(oldSize, data.data.size)
                                }
                                else
                                {
                                    // A fresh load builds a new layout manager and adapter around
                                    // the new list and registers this fragment for card clicks.
                                    listTrans = data.data
                                    v.findViewById<RecyclerView>(R.id.rvHomeDraft).layoutManager = LinearLayoutManager(
                                        activity
                                    )
                                    v.findViewById<RecyclerView>(R.id.rvHomeDraft).adapter = ListHomeBookingAdapter(
                                        listTrans,
                                        activity!!
                                    )
                                    (v.findViewById<RecyclerView>(R.id.rvHomeDraft).adapter as ListHomeBookingAdapter).setOnCardViewClick(
                                        this
                                    )
                                }
                            } catch (ex: Exception) {

                            }

                            // This runs after every successful response, including load-more
                            // pages, and replaces the swipe helper attached to the list each time.
                            try {
                                val itemTouchHelper =
                                    ItemTouchHelper(object : SwipeToDeleteCallback(activity!!) {
                                        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                                            val adapter = v.findViewById<RecyclerView>(R.id.rvHomeDraft).adapter as ListHomeBookingAdapter
                                            // The position at swipe time is passed on;
                                            // deleteTransaction removes that index once the server
                                            // confirms.
                                            val position = viewHolder.adapterPosition

                                            // Only rows whose status text is exactly one of these
                                            // three values can be deleted. Any other row is
                                            // redrawn so it slides back into place.
                                            if (viewHolder.itemView.findViewById<TextView>(R.id.tvStatus).text == "w" ||
                                                viewHolder.itemView.findViewById<TextView>(R.id.tvStatus).text == "d" ||
                                                viewHolder.itemView.findViewById<TextView>(R.id.tvStatus).text == "e"
                                            ) {
                                                showDeleteTransaction(
                                                    viewHolder.itemView.findViewById<TextView>(R.id.tvTranID).text.toString(),
                                                    adapter,
                                                    position,
                                                    viewHolder
                                                )
                                            } else {
                                                adapter.notifyItemChanged(viewHolder.adapterPosition)
                                            }
                                        }
                                    })
                                // The old helper is detached first, so only one swipe callback
                                // stays attached to the list.
                                swipeHelper?.attachToRecyclerView(null)
                                itemTouchHelper.attachToRecyclerView(v.findViewById(R.id.rvHomeDraft))
                                swipeHelper = itemTouchHelper
                            } catch (ex: java.lang.Exception) {

                            }
                        } else if (!isLoadMore) {
                            BookingBaseActivity.setViewVisibility(
                                v.findViewById<LinearLayout>(R.id.blockNoList),
                                v.findViewById<RecyclerView>(R.id.rvHomeDraft)
                            )
                            // Clearing the adapter stops rows from an earlier listing from showing
                            // behind the empty state.
                            v.findViewById<RecyclerView>(R.id.rvHomeDraft).adapter = null
                        } else {
                            isLoadMoreEnd = true
                        }

                        try {
                            // An empty last_date array makes index 0 throw, which is caught. The
                            // label then stays blank, the icon stays hidden, and lastDate keeps
                            // its previous value.
                            view!!.findViewById<TextView>(R.id.tvLastUpdateD).text = "Latest date : " + BookingBaseActivity.defTextEmpty(data.last_date[0].date)
                            view!!.findViewById<ImageView>(R.id.ivLastUpdateD).visibility = View.VISIBLE
                            lastDate = data.last_date
                        } catch (ex: Exception) {

                        }

                    } else {
                        // A null or empty body repeats the same request with the same arguments
                        // once; a second failure reports no connection. A non-empty body that is
                        // not JSON is dropped, and the refresh spinner has already stopped.
                        if (result == null || result.length == 0) {
                            if (!isRetried) {
                                isRetried = true
                                getTransactionData(search, orderBy, isLoadMore)
                            } else {
                                isRetried = false
                                BookingBaseActivity.showDialogAlert(activity, this.getString(R.string.alert_no_connect_server))
                            }
                        }
                    }
                }
        } catch (ex: Exception) {

        }
    }

    /**
     * Shows loadDialog while the delete request runs. A success result removes the row; a failure
     * result redraws the row and shows the server's message. A null, empty or non-JSON body
     * redraws the row and shows the no-connection alert.
     */
    private fun deleteTransaction(
        tranID: String,
        adapter: ListHomeBookingAdapter,
        position: Int,
        viewHolder: RecyclerView.ViewHolder
    ) {
        loadDialog.show()
        Ion.with(activity)
            .load(HttpRequestCode.URL_BOOKING + HttpRequestCode.DELETETRANSACTION)
            .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
            .setMultipartParameter("user_id", BookingBaseActivity.sharePreSales.getString(Configs.USERID, ""))
            .setMultipartParameter("token_access", BookingBaseActivity.sharePreSales.getString(Configs.TOKENACCESS, ""))
            .setMultipartParameter("device_model", BookingBaseActivity.sharePreSales.getString(Configs.DEVICE_MODEL, ""))
            .setMultipartParameter("device_number", BookingBaseActivity.sharePreSales.getString(Configs.DEVICE_NUMBER, ""))
            .setMultipartParameter("user_number", BookingBaseActivity.sharePreSales.getString(Configs.USERNAME, ""))
            .setMultipartParameter("os_version", BookingBaseActivity.getVersionOS())
            .setMultipartParameter("device_type", "android")
            .setMultipartParameter("trans_id", tranID)
            .asString()
            .setCallback { e, result ->
                BookingBaseActivity.isLog(HttpRequestCode.DELETETRANSACTION, "->>${result}")
                loadDialog.dismiss()
                if (BookingBaseActivity.isTextNoEmpty(result) && BookingBaseActivity.isJsonType(result)) {
                    val gson = GsonBuilder().serializeNulls().create()
                    val data = gson.fromJson(result, Command::class.java)
                    if (data.result == Configs.Success) {
                        // Removes the row at the index captured when it was swiped.
                        adapter.removeAt(position)
                        BookingBaseActivity.showToastShort(activity, "ลบรายการสำเร็จ")
                    } else {
                        adapter.notifyItemChanged(viewHolder.adapterPosition)
                        BookingBaseActivity.showDialogAlert(activity, data.message)
                    }
                } else {
                    adapter.notifyItemChanged(viewHolder.adapterPosition)
                    BookingBaseActivity.showDialogAlert(activity, this.getString(R.string.alert_no_connect_server))
                }
            }
    }

    /**
     * Asks for confirmation before deleting a swiped row. The dialog cannot be cancelled by back
     * or outside taps, so the user must pick a button, and either choice leads to the row being
     * removed or redrawn.
     */
    fun showDeleteTransaction(
        tranID: String,
        adapter: ListHomeBookingAdapter,
        position: Int,
        viewHolder: RecyclerView.ViewHolder
    ) {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirm_bi)
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val tv_head = dialog.findViewById<TextView>(R.id.tv_head)
        val tv_message = dialog.findViewById<TextView>(R.id.tv_message)
        val btn_submit = dialog.findViewById<Button>(R.id.btn_submit)
        val btn_cancle = dialog.findViewById<Button>(R.id.btn_cancle)

        tv_head.text = "ลบรายการ!!"
        tv_message.text = "ยืนยันการลบรายการใช่หรือไม่ ?"
        btn_submit.text = "ตกลง"
        btn_cancle.text = "ยกเลิก"

        // The dialog is dismissed before the request starts, and loadDialog then covers the wait.
        btn_submit.setOnClickListener {
            dialog.dismiss()
            deleteTransaction(tranID, adapter, position, viewHolder)
        }
        // Cancelling redraws the swiped row so it returns to its place in the list.
        btn_cancle.setOnClickListener {
            dialog.dismiss()
            adapter.notifyItemChanged(viewHolder.adapterPosition)
        }

        dialog.show()
    }
}
