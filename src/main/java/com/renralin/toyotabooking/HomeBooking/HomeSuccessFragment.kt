/*
 * Shows a paged, searchable list of bookings with status "s" for the series stored in
 * sharePreSales, under a header with the sales person's name, number and dealer. Every control
 * ends in getTransactionData: swipe refresh, the sort spinner, the search field and button, and
 * scrolling to the bottom. getTransactionData sets the paging and search fields, posts a multipart
 * request with Ion, parses the JSON reply with Gson into CMGetTransaction, and then either
 * replaces listTrans or appends to it. The reply's last_date list is kept for a dialog, and a card
 * tap opens DetailBookingActivity through the host HomeBookingActivity.
 */
package com.renralin.toyotabooking.HomeBooking

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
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
import com.google.gson.GsonBuilder
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion

/**
 * Registers itself with each new ListHomeBookingAdapter, so card taps come back to onClickCard.
 */
class HomeSuccessFragment : Fragment(), ListHomeBookingAdapter.OnCardViewClickListener {
    lateinit var v: View
    lateinit var loadDialog: Dialog
    /**
     * Assigned only by a successful load that is not a load-more, and handed to a new adapter
     * there; later pages are appended to it and then announced to the adapter with
     * notifyItemRangeInserted.
     */
    private lateinit var listTrans: MutableList<GetTransaction>
    /**
     * Stays null until a reply has a non-empty last_date; the tap handler on tvLastUpdateS does
     * nothing while it is null or empty.
     */
    private var lastDate: MutableList<LastDate>? = null

    /**
     * Offset sent as start_row: 0 for a fresh load, and the current item count plus one when the
     * list is scrolled to its end.
     */
    private var startRow = 0
    /**
     * Page size sent as count_row; it is also the number of rows the list must hold before
     * scrolling can ask for more.
     */
    private var countRow: Int
    /**
     * Set when a load-more reply is not a success, which stops further scroll loads until a fresh
     * load clears it.
     */
    private var isLoadMoreEnd = false
    private var isSearch = false
    /**
     * Set only by the scroll listener and cleared in every callback, so only one load-more request
     * is pending at a time.
     */
    private var isLoading = false


    var order: String = "desc"

    /**
     * Search text and sort key of the last fresh load, kept so a load-more asks for the same
     * filter and order.
     */
    private var txtSearch: String = ""
    private var isOrderBy: String = ""

    /**
     * Runs when the fragment is constructed, so sharePreSystem must already be available; a stored
     * value that is not numeric makes toInt throw here.
     */
    init {
        val strCount: String = BookingBaseActivity.sharePreSystem.getString(Configs.URL_PAGING_COUNT, "10")!!
        this.countRow = strCount.toInt()
    }

    /**
     * No load is started directly here. The first request comes from the spinner listener, which
     * Android calls when the spinner lays out its initial selection.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_home_success, container, false)
        loadDialog = BookingBaseActivity.LoadingDialog(activity)
        BookingBaseActivity.setViewVisibility(v.findViewById<RecyclerView>(R.id.rvHomeSuccess), v.findViewById<LinearLayout>(R.id.blockNoList))
        BookingBaseActivity.setViewVisibility(v.findViewById<LinearLayout>(R.id.blockSearchBtn), v.findViewById<LinearLayout>(R.id.blockSearchEdt))
        v.findViewById<TextView>(R.id.tvTitle).text = "การจอง " + BookingBaseActivity.sharePreSales.getString("series_name", "")
        v.findViewById<TextView>(R.id.tvSalesName).text = BookingBaseActivity.sharePreSales.getString(Configs.SALES_NAME, "")
        v.findViewById<TextView>(R.id.tvSalesID).text = BookingBaseActivity.sharePreSales.getString("user_sa_number", "")
        v.findViewById<TextView>(R.id.tvSalesDealer).text = BookingBaseActivity.sharePreSales.getString(Configs.SALES_DEALER, "")


        // Pull to refresh goes back to date order with no search text, and closes the search field
        // and keyboard.
        v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            v.findViewById<Spinner>(R.id.spinnerOderBy).setSelection(0)
            getTransactionData("", "date", false)
            BookingBaseActivity.setViewVisibility(v.findViewById<LinearLayout>(R.id.blockSearchBtn), v.findViewById<LinearLayout>(R.id.blockSearchEdt))
            v.findViewById<EditText>(R.id.edtSearch).setText("")
            BookingBaseActivity.hideKeyboard(activity)
        }

        // The order of these labels matches the positions in the when below: 0 sorts by "date", 1
        // by "car".
        val itemSpinner = arrayOf("วันที่รับรถ", "รุ่นรถที่จอง")
        v.findViewById<Spinner>(R.id.spinnerOderBy).adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, itemSpinner)
        v.findViewById<Spinner>(R.id.spinnerOderBy).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (position) {
                    0 -> getTransactionData("", "date", false)
                    1 -> getTransactionData("", "car", false)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        v.findViewById<TextView>(R.id.tvLastUpdateS).setOnClickListener {
            if (lastDate == null || lastDate!!.isEmpty()) return@setOnClickListener

            this.showDialogCarLastDate()
        }

        // Only the IME send action runs a search, and returning true consumes it; any other action
        // returns false so the default handling still runs.
        v.findViewById<EditText>(R.id.edtSearch).setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                BookingBaseActivity.setViewVisibility(v.findViewById(R.id.blockSearchBtn), v.findViewById(R.id.blockSearchEdt))
                var edtSearch = v.findViewById<EditText>(R.id.edtSearch)
                // A search is always sent with "date" ordering, whatever the spinner shows.
                getTransactionData(edtSearch.text.toString(), "date", false)
                v.findViewById<EditText>(R.id.edtSearch).setText("")
                BookingBaseActivity.hideKeyboard(activity)
                return@OnEditorActionListener true
            }
            false
        })


        // Swaps the search button for the edit block and opens the keyboard for typing.
        v.findViewById<LinearLayout>(R.id.blockSearchBtn).setOnClickListener {
            BookingBaseActivity.setViewVisibility(v.findViewById(R.id.blockSearchEdt), v.findViewById(R.id.blockSearchBtn))
            v.findViewById<LinearLayout>(R.id.blockSearchEdt).requestFocus()
            BookingBaseActivity.showKeyboard(activity)
        }

        // Does the same as the keyboard send action: runs a search on the typed text, then clears
        // the field and hides the keyboard.
        v.findViewById<LinearLayout>(R.id.btnSearch).setOnClickListener {
            BookingBaseActivity.setViewVisibility(v.findViewById(R.id.blockSearchBtn), v.findViewById(R.id.blockSearchEdt))
            var edtSearch = v.findViewById<EditText>(R.id.edtSearch)
            getTransactionData(edtSearch.text.toString(), "date", false)
            v.findViewById<EditText>(R.id.edtSearch).setText("")
            BookingBaseActivity.hideKeyboard(activity)
        }

        // On a press anywhere in the list, the search field is closed and cleared. The value
        // returned is whatever the root view's onTouchEvent reports, and that decides whether the
        // list still handles the event itself.
        v.findViewById<RecyclerView>(R.id.rvHomeSuccess).setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                BookingBaseActivity.setViewVisibility(v.findViewById<LinearLayout>(R.id.blockSearchBtn), v.findViewById<LinearLayout>(R.id.blockSearchEdt))
                v.findViewById<EditText>(R.id.edtSearch).setText("")
                BookingBaseActivity.hideKeyboard(activity)
            }
            v.onTouchEvent(event)
        }

        v.findViewById<RecyclerView>(R.id.rvHomeSuccess).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false once the list cannot scroll any further down.
                // The check itemCount >= countRow keeps a first page shorter than a full page,
                // such as 7 rows with countRow 10, from asking for more.
                if (!recyclerView.canScrollVertically(1)) {
                    if (!isLoading && !isLoadMoreEnd && recyclerView.layoutManager!!.itemCount >= countRow) {
                        // Example: with 10 rows shown, the next request asks for start_row 11.
                        startRow = (recyclerView.layoutManager!!.itemCount + 1)
                        isLoading = true
                        if (isSearch) getTransactionData(txtSearch, isOrderBy, true)
                        else getTransactionData("", isOrderBy, true)
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        // Same close-search handling as the list, for presses on the sort spinner.
        v.findViewById<Spinner>(R.id.spinnerOderBy).setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                BookingBaseActivity.setViewVisibility(v.findViewById<LinearLayout>(R.id.blockSearchBtn), v.findViewById<LinearLayout>(R.id.blockSearchEdt))
                v.findViewById<EditText>(R.id.edtSearch).setText("")
                BookingBaseActivity.hideKeyboard(activity)
            }
            v.onTouchEvent(event)
        }

        // Same close-search handling for presses on the empty-list block.
        v.findViewById<LinearLayout>(R.id.blockNoList).setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                BookingBaseActivity.setViewVisibility(v.findViewById<LinearLayout>(R.id.blockSearchBtn), v.findViewById<LinearLayout>(R.id.blockSearchEdt))
                v.findViewById<EditText>(R.id.edtSearch).setText("")
                BookingBaseActivity.hideKeyboard(activity)
            }

            v.onTouchEvent(event)
        }

        return v
    }

    /**
     * Lists the stored lastDate entries in a dialog with ListCarListDateAdapter; the close icon
     * dismisses the dialog.
     */
    private fun showDialogCarLastDate() {
        val builder = AlertDialog.Builder(activity)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_select_list_booking, null)
        builder.setView(dialogView)

        val listBooking = dialogView.findViewById<RecyclerView>(R.id.rv_list)
        val tvhead = dialogView.findViewById<TextView>(R.id.tv_head)
        val btnClose = dialogView.findViewById<ImageView>(R.id.btn_close)

        tvhead.setText("Latest Delivery Date")

        listBooking.setHasFixedSize(true)
        listBooking.layoutManager = LinearLayoutManager(activity)
        listBooking.adapter = ListCarListDateAdapter(this.lastDate)
        val dialog = builder.create()
        dialog.show()

        btnClose.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Clears everything in sharePreTransact before opening the detail screen. It passes "Success"
     * as isFrom together with the tapped transaction id, and the cast needs the host to be a
     * HomeBookingActivity.
     */
    override fun onClickCard(tranID: String, position: Int) {
        BookingBaseActivity.sharePreTransact.edit().clear().apply()

        val bundle = Bundle()
        bundle.putString("isFrom", "Success")
        bundle.putString("isTransID", tranID)
        (activity as HomeBookingActivity).openActivityWithBundle(DetailBookingActivity::class.java, bundle)

    }

    @SuppressLint("MissingPermission", "SetTextI18n")
    private fun getTransactionData(search: String, orderBy: String, isLoadMore: Boolean) {
        try {
            // The last-update label and icon are hidden until a reply fills them again. The try
            // guards against view being null, which happens when the fragment has no view.
            view!!.findViewById<TextView>(R.id.tvLastUpdateS).text = ""
            view!!.findViewById<ImageView>(R.id.ivLastDateS).visibility = View.GONE

        } catch (e: Exception) {

        }

        // An empty search string also clears any earlier search, so later load-mores are
        // unfiltered.
        if (search.isNotEmpty()) {
            isSearch = true
            txtSearch = search
        } else {
            txtSearch = ""
            isSearch = false
        }
        if (!isLoadMore) {
            startRow = 0
            isLoadMoreEnd = false
            isOrderBy = orderBy
        }

        val swipeRefresh: SwipeRefreshLayout = v.findViewById(R.id.swipeRefresh)
        // The refresh spinner stays on until the callback runs.
        swipeRefresh.isRefreshing = true
        try {
            // Sends the sales credentials and device details from sharePreSales, the paging
            // window, and the sort key. Order is always "asc", and latitude and longitude are
            // always "0".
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
                    .setMultipartParameter("start_row", this.startRow.toString())
                    .setMultipartParameter("count_row", this.countRow.toString())
                    .setMultipartParameter("status", "s")
                    .setMultipartParameter("order_by", isOrderBy)
                    .setMultipartParameter("order", "asc")
                    .setMultipartParameter("search", search)
                    .setMultipartParameter("latitude", "0")
                    .setMultipartParameter("longitude", "0")
                    .setMultipartParameter("series_id", BookingBaseActivity.sharePreSales.getString("series_id", ""))

                    .asString()
                    .setCallback(object : FutureCallback<String> {
                        // The refresh spinner, the isLoading flag and the search text are reset
                        // first, whatever the outcome.
                        override fun onCompleted(e: Exception?, result: String?) {
                            BookingBaseActivity.isLog(HttpRequestCode.GETTRANSACTION, "->>$result")

                            v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                            isLoading = false
                            v.findViewById<EditText>(R.id.edtSearch).setText("")
                            if (!BookingBaseActivity.isTextNoEmpty(result) || !BookingBaseActivity.isJsonType(result)) {
                                // Request again when the response came back empty
                                if (result.isNullOrEmpty() && e == null) {
                                    // Repeats the request with the same arguments, so a load-more
                                    // retry reuses the startRow already set. A reply that is not
                                    // JSON, or one that comes with an error, only stops the
                                    // spinner.
                                    getTransactionData(search, orderBy, isLoadMore)
                                }
                            } else {
                                val gson = GsonBuilder().serializeNulls().create()
                                val cmGetTransaction = gson.fromJson(result, CMGetTransaction::class.java)

                                // Any result other than Configs.Success is treated as "no rows".
                                if (cmGetTransaction.result == Configs.Success) {
                                    BookingBaseActivity.setViewVisibility(v.findViewById<RecyclerView>(R.id.rvHomeSuccess), v.findViewById<LinearLayout>(R.id.blockNoList))
                                    try {
                                        if (isLoadMore) {
                                            // Example: 10 rows already listed and a page of 8 rows
                                            // gives an inserted range starting at 10 with a count
                                            // of 8, which covers positions 10 to 17.
                                            val oldSize = listTrans.size
                                            listTrans.addAll(cmGetTransaction.data)

                                            // The reported range starts at the old list size and
                                            // covers the number of rows the page actually held.
                                            v.findViewById<RecyclerView>(R.id.rvHomeSuccess).adapter!!.notifyItemRangeInserted(oldSize, cmGetTransaction.data.size)

                                        } else {
                                            // A fresh load rebuilds the layout manager and adapter
                                            // instead of notifying the old adapter, so the list
                                            // starts again from its top.
                                            this@HomeSuccessFragment.listTrans = cmGetTransaction.data
                                            v.findViewById<RecyclerView>(R.id.rvHomeSuccess).layoutManager = LinearLayoutManager(activity)
                                            v.findViewById<RecyclerView>(R.id.rvHomeSuccess).adapter = ListHomeBookingAdapter(listTrans, activity!!)
                                            (v.findViewById<RecyclerView>(R.id.rvHomeSuccess).adapter as ListHomeBookingAdapter).setOnCardViewClick(this@HomeSuccessFragment)
                                        }
                                    } catch (ex: Exception) {
                                    }
                                } else {
                                    // On a fresh load, no rows shows the empty block and removes
                                    // the adapter; on a load-more, it only marks the end of the
                                    // data.
                                    if (!isLoadMore) {
                                        BookingBaseActivity.setViewVisibility(v.findViewById<LinearLayout>(R.id.blockNoList), v.findViewById<RecyclerView>(R.id.rvHomeSuccess))
                                        v.findViewById<RecyclerView>(R.id.rvHomeSuccess).adapter = null
                                    } else {
                                        isLoadMoreEnd = true
                                    }
                                }
                                // Runs for success and non-success replies alike. If last_date is
                                // empty, get(0) throws and the catch leaves the label blank, the
                                // icon hidden and the previous lastDate in place.
                                try {
                                    view!!.findViewById<TextView>(R.id.tvLastUpdateS).text = "Latest date : " + BookingBaseActivity.defTextEmpty(cmGetTransaction.last_date.get(0).date)
                                    view!!.findViewById<ImageView>(R.id.ivLastDateS).visibility = View.VISIBLE
                                    lastDate = cmGetTransaction.last_date
                                } catch (e: Exception) {
                                }
                            }
                        }
                    })
        } catch (e: Exception) {
        }

    }

}
