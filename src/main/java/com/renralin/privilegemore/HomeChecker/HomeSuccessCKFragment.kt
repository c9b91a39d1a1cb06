/*
 * Shows a paged, sortable and searchable list of transactions fetched with Ion from the
 * GETTRANSACTION endpoint with status "cky", and opens VerifyMainFragment for a tapped card.
 * Pull-to-refresh, the sort spinner, the search box and reaching the bottom of the list all end in
 * getTransactionData. That method stores the search, order and paging state in fields and posts a
 * multipart request. Its callback either replaces the list and adapter on a fresh load or appends
 * rows on a load-more. The scroll listener reads the same fields to decide whether to ask for the
 * next page, and isLoading keeps it from starting a second request while one is pending.
 */
package com.renralin.privilegemore.HomeChecker

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.HomeSales.VerifyMainFragment
import com.renralin.privilegemore.HomeSales.adapter.ListHomeSalesAdapter
import com.renralin.privilegemore.MenuDetail.Model.CMGetTransaction
import com.renralin.privilegemore.MenuDetail.Model.GetTransaction
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.google.gson.GsonBuilder
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion

class HomeSuccessCKFragment : Fragment(), ListHomeSalesAdapter.OnCardViewClickListener {
    /**
     * Offset of the first row to request; reset to 0 on a fresh load and set to the adapter's
     * current item count before a load-more.
     */
    private var startRow: Int = 0
    /**
     * Page size read from the stored URL_PAGING_COUNT string, defaulting to 10; a stored value
     * that isn't an integer makes parseInt throw while the fragment is being constructed.
     */
    private var countRow: Int = Integer.parseInt(BaseActivity.sharePreSystem.getString("URL_PAGING_COUNT", "10")!!)
    lateinit var v: View
    /**
     * Together with isOrderBy, holds the sort direction and column of the last fresh load;
     * load-more requests reuse them so later pages follow the same ordering.
     */
    var isOrder = "desc"
    /**
     * Search text of the latest request, kept so a load-more can repeat it; isSearch says whether
     * it is non-empty.
     */
    private var txtSearch = ""
    private var isSearch = false
    private var isOrderBy = ""

    /**
     * Set when a load-more comes back without a success result, which stops the scroll listener
     * from paging further until the next fresh load clears it.
     */
    private var isLoadMoreEnd: Boolean = false
    /**
     * True from sending a request until its callback runs, or until building the request throws.
     */
    private var isLoading = false
    /**
     * Marks that the request in flight is already the one repeat made after an empty response, so
     * a second empty response is not retried.
     */
    private var isRetried = false
    /**
     * Rows given to the adapter; assigned by a successful fresh load and extended by each
     * successful load-more.
     */
    private lateinit var listTrans: MutableList<GetTransaction>

    lateinit var loadDialog:Dialog

    /**
     * Inflates the layout, fills the header from stored sales values and wires the listeners; it
     * issues no request itself, so rows arrive only once one of those listeners calls
     * getTransactionData.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_success_checker, container, false)
        loadDialog = BaseActivity.LoadingDialog(activity)

        BaseActivity.setViewVisibility(v.findViewById<RecyclerView>(R.id.rvHistorySales), v.findViewById<LinearLayout>(R.id.blockNoList))
        BaseActivity.setViewVisibility(v.findViewById<LinearLayout>(R.id.blockSearchBtn), v.findViewById<LinearLayout>(R.id.blockSearchEdt))

        v.findViewById<ImageView>(R.id.ivProfile).setImageResource(R.drawable.icon_profile_checker)
        v.findViewById<TextView>(R.id.tvSalesName).text = BaseActivity.sharePreSales.getString(Configs.SALES_NAME, "")
        v.findViewById<TextView>(R.id.tvSalesID).text = BaseActivity.sharePreSales.getString("user_sa_number", "")
        v.findViewById<TextView>(R.id.tvSalesDealer).text = BaseActivity.sharePreSales.getString(Configs.SALES_DEALER, "")

        // Checker accounts ("ck") get a different caption above the ID field; other user types
        // keep the layout's text.
        if (BaseActivity.sharePreSales.getString(Configs.USER_TYPE,"") == "ck") {
            v.findViewById<TextView>(R.id.tvTitleSalesID).text = getString(R.string.checker_username)
        }

        // Pull-to-refresh resets the spinner to its first entry and reloads newest-first by date
        // with no search, then collapses and clears the search box.
        v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                v.findViewById<Spinner>(R.id.spinnerOderBy).setSelection(0)
                getTransactionData("", "desc", "date", false)
                BaseActivity.setViewVisibility(v.findViewById<LinearLayout>(R.id.blockSearchBtn), v.findViewById<LinearLayout>(R.id.blockSearchEdt))
                v.findViewById<EditText>(R.id.edtSearch).setText("")
                BaseActivity.hideKeyboard(activity)
            }

        })

        // The four labels map by position to the order and order_by pairs in the when below: 0 is
        // date desc, 1 date asc, 2 car asc, 3 sales desc.
        val statusList = arrayOf("วันที่ใหม่-เก่า", "วันที่เก่า-ใหม่", "เรียงตามรุ่นรถ", "เรียงตามชื่อพนักงานขาย")
        v.findViewById<Spinner>(R.id.spinnerOderBy).adapter = ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_dropdown_item, statusList)
        v.findViewById<Spinner>(R.id.spinnerOderBy).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (position) {
                    0 -> getTransactionData("", "desc", "date", false)
                    1 -> getTransactionData("", "asc", "date", false)
                    2 -> getTransactionData("", "asc", "car", false)
                    3 -> getTransactionData("", "desc", "sales", false)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        v.findViewById<EditText>(R.id.edtSearch).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
                // Only an editor action id equal to KEYCODE_BACK runs the search; any other action
                // returns false and is left to the default handling.
                if (p1 == KeyEvent.KEYCODE_BACK) {
                    BaseActivity.setViewVisibility(v.findViewById<LinearLayout>(R.id.blockSearchBtn), v.findViewById<LinearLayout>(R.id.blockSearchEdt))
                    // The text is read before the next line clears it; searches always use date
                    // descending.
                    getTransactionData(v.findViewById<EditText>(R.id.edtSearch).text.toString(), "desc", "date", false)
                    v.findViewById<EditText>(R.id.edtSearch).setText("")
                    BaseActivity.hideKeyboard(activity)
                    return true
                }
                return false
            }
        })

        v.findViewById<LinearLayout>(R.id.blockSearchBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Arguments are in the opposite order to the collapsing calls elsewhere, and this
                // call pairs with showKeyboard, so it opens the search field.
                BaseActivity.setViewVisibility(v.findViewById<LinearLayout>(R.id.blockSearchEdt), v.findViewById<LinearLayout>(R.id.blockSearchBtn))
                v.findViewById<LinearLayout>(R.id.blockSearchEdt).requestFocus()
                BaseActivity.showKeyboard(activity)
            }
        })

        v.findViewById<LinearLayout>(R.id.btnSearch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                BaseActivity.setViewVisibility(v.findViewById<LinearLayout>(R.id.blockSearchBtn), v.findViewById<LinearLayout>(R.id.blockSearchEdt))
                getTransactionData(v.findViewById<EditText>(R.id.edtSearch).text.toString(), "desc", "date", false)
                v.findViewById<EditText>(R.id.edtSearch).setText("")
                BaseActivity.hideKeyboard(activity)
            }
        })

        // Touching the list, the spinner or the empty-state block collapses and clears any open
        // search; the listener returns whatever the root view's onTouchEvent returns for the
        // event.
        v.findViewById<RecyclerView>(R.id.rvHistorySales).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
                if (p1?.action == MotionEvent.ACTION_DOWN) {
                    BaseActivity.setViewVisibility(v.findViewById<LinearLayout>(R.id.blockSearchBtn), v.findViewById<LinearLayout>(R.id.blockSearchEdt))
                    v.findViewById<EditText>(R.id.edtSearch).setText("")
                    BaseActivity.hideKeyboard(activity)
                }
                return v.onTouchEvent(p1)
            }
        })

        v.findViewById<RecyclerView>(R.id.rvHistorySales).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Runs when the list cannot scroll further down, no request is pending and paging
                // has not ended. Example with countRow 10: after a full first page itemCount is
                // 10, so startRow becomes 10 and rows from 10 on are requested; with only 7 rows
                // startRow stays below countRow and nothing is fetched.
                if (!recyclerView.canScrollVertically(1) && !isLoadMoreEnd && !isLoading) {
                    startRow = recyclerView.layoutManager!!.itemCount
                    if (startRow >= countRow) {
                        // Repeats the last search text, if any, with the stored order so the next
                        // page continues the same query.
                        if (isSearch) {
                            getTransactionData(txtSearch, isOrder, isOrderBy, true)
                        } else {
                            getTransactionData("", isOrder, isOrderBy, true)
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        v.findViewById<Spinner>(R.id.spinnerOderBy).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
                if (p1?.action == MotionEvent.ACTION_DOWN) {
                    BaseActivity.setViewVisibility(v.findViewById<LinearLayout>(R.id.blockSearchBtn), v.findViewById<LinearLayout>(R.id.blockSearchEdt))
                    v.findViewById<EditText>(R.id.edtSearch).setText("")
                    BaseActivity.hideKeyboard(activity)
                }
                return v.onTouchEvent(p1)
            }
        })

        v.findViewById<LinearLayout>(R.id.blockNoList).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
                if (p1?.action == MotionEvent.ACTION_DOWN) {
                    BaseActivity.setViewVisibility(v.findViewById<LinearLayout>(R.id.blockSearchBtn), v.findViewById<LinearLayout>(R.id.blockSearchEdt))
                    v.findViewById<EditText>(R.id.edtSearch).setText("")
                    BaseActivity.hideKeyboard(activity)
                }
                return v.onTouchEvent(p1)
            }
        })

        return v
    }

    /**
     * Highlights tab 3, clears the stored transaction preferences, then shows VerifyMainFragment
     * for the tapped ID in place of this fragment; addToBackStack lets the back button return
     * here.
     */
    override fun onClickCard(tranID: String, position: Int) {
        (activity as HomeCheckerActivity).setTabMenuColor(3)
        BaseActivity.sharePreTransact.edit().clear().apply()
        activity!!.supportFragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.frame_content_checker, VerifyMainFragment.newInstance(tranID, true, true))
                .commit()
    }

    @SuppressLint("MissingPermission")
    private fun getTransactionData(search: String, order: String, orderBy: String, isLoadMore: Boolean) {
        // Search state follows the argument on every call, load-more included, which is why the
        // scroll listener passes txtSearch back in.
        if (search.isNotEmpty()) {
            isSearch = true
            txtSearch = search
        } else {
            isSearch = false
            txtSearch = ""
        }

        // A fresh load restarts from row 0, re-enables paging and records the new order; a
        // load-more keeps the startRow set by the scroll listener and the stored order.
        if (!isLoadMore) {
            startRow = 0
            isLoadMoreEnd = false
            isOrderBy = orderBy
            isOrder = order
        }

        // The refresh spinner serves as the loading indicator and is turned off in the callback.
        v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
        isLoading = true
        try {
            // The multipart form carries stored credentials and device details, the paging window
            // start_row/count_row, status "cky", and order_by/order taken from the fields rather
            // than the arguments.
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
                    .setMultipartParameter("status", "cky")
                    .setMultipartParameter("order_by", isOrderBy)
                    .setMultipartParameter("order", isOrder)
                    .setMultipartParameter("search", search)
                    .setMultipartParameter("latitude", "0")
                    .setMultipartParameter("longitude", "0")
                    .asString()
                    .setCallback(object : FutureCallback<String> {
                        override fun onCompleted(e: Exception?, txt: String?) {
                            BaseActivity.isLog(HttpRequestCode.GETTRANSACTION, "->>" + txt)
                            isLoading = false
                            // Reads and resets the retry flag first, so it only describes the
                            // request that just completed.
                            val retried = isRetried
                            isRetried = false
                            v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                            // Clears the search box on every response.
                            v.findViewById<EditText>(R.id.edtSearch).setText("")

                            if (BaseActivity.isTextNoEmpty(txt) && BaseActivity.isJsonType(txt)) {
                                // serializeNulls only affects serialization, so parsing here
                                // behaves like a default Gson instance.
                                val gsonExpose = GsonBuilder().serializeNulls().create()
                                val getTransList = gsonExpose.fromJson(txt, CMGetTransaction::class.java)

                                // A success result shows the list and hides the empty block; any
                                // other result is treated as no rows.
                                if (getTransList.result == Configs.Success) {
                                    BaseActivity.setViewVisibility(v.findViewById<RecyclerView>(R.id.rvHistorySales), v.findViewById<LinearLayout>(R.id.blockNoList))
                                    try {
                                        // Load-more appends to listTrans and tells the existing
                                        // adapter that data.size rows were inserted at startRow,
                                        // e.g. 10 new rows at positions 10 to 19.
                                        if (isLoadMore) {
                                            listTrans.addAll(getTransList.data)
                                            v.findViewById<RecyclerView>(R.id.rvHistorySales).adapter!!.notifyItemRangeInserted(startRow, getTransList.data.size)
                                        } else {
                                            // A fresh load replaces the list, layout manager and
                                            // adapter, and registers this fragment for card
                                            // clicks.
                                            listTrans = getTransList.data
                                            v.findViewById<RecyclerView>(R.id.rvHistorySales).layoutManager = LinearLayoutManager(activity)
                                            v.findViewById<RecyclerView>(R.id.rvHistorySales).adapter = ListHomeSalesAdapter(listTrans, activity!!)
                                            (v.findViewById<RecyclerView>(R.id.rvHistorySales).adapter as ListHomeSalesAdapter).setOnCardViewClick(this@HomeSuccessCKFragment)
                                        }
                                    } catch (e: Exception) {
                                    }
                                } else {
                                    // A fresh load with no success shows the empty-state block and
                                    // removes the adapter; during load-more it marks the end of
                                    // paging instead.
                                    if (!isLoadMore) {
                                        BaseActivity.setViewVisibility(v.findViewById<LinearLayout>(R.id.blockNoList), v.findViewById<RecyclerView>(R.id.rvHistorySales))
                                        v.findViewById<RecyclerView>(R.id.rvHistorySales).adapter = null
                                    } else {
                                        isLoadMoreEnd = true
                                    }
                                }
                            } else {
                                // Empty response: send the same request again, once
                                if (txt.isNullOrEmpty() && !retried) {
                                    // Only null or empty text is retried; a non-empty body that
                                    // isn't JSON ends the request with the list unchanged. The
                                    // flag set here is read as retried by the next callback.
                                    isRetried = true
                                    getTransactionData(search, order, orderBy, isLoadMore)
                                }
                            }
                        }
                    })
        } catch (e: Exception) {
            // If building or sending the request throws, clearing isLoading lets the scroll
            // listener try again.
            isLoading = false
        }
    }
}
