/*
 * Shows a salesperson's transactions in a paged, sortable, searchable list and opens one for
 * verification when its card is tapped. onCreateView wires the swipe refresh, sort spinner, search
 * box and scroll listener, and each of them ends in getTransactionData, which posts a multipart
 * request through Ion and fills or extends the RecyclerView from the JSON reply. Paging state
 * lives in the fields startRow, isOrderBy, txtSearch, isSearch and isLoadMoreEnd: a fresh load
 * resets them, while a load-more call reuses them so the next page keeps the same sort and search.
 * The swipe-refresh spinner doubles as the in-flight flag that stops the scroll listener from
 * starting overlapping page requests.
 */
package com.renralin.privilegemore.HomeSales

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.HomeSales.adapter.ListHomeSalesAdapter
import com.renralin.privilegemore.MenuDetail.Model.CMGetTransaction
import com.renralin.privilegemore.MenuDetail.Model.GetTransaction
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.google.gson.GsonBuilder
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import kotlinx.android.synthetic.main.fragment_noti_sales.view.*

class NotiSalesFragment : Fragment(), ListHomeSalesAdapter.OnCardViewClickListener {

    lateinit var v: View
    private var startRow: Int = 0
    // Page size is stored in the system preferences as a string and parsed here, defaulting to 10;
    // a non-numeric stored value makes toInt throw NumberFormatException while the fragment is
    // being constructed.
    private var countRow: Int = BaseActivity.sharePreSystem.getString("URL_PAGING_COUNT", "10")!!.toInt()
    private var order: String = "desc"
    private var isSearch: Boolean = false
    // Sort key of the current list, "date" or "car"; it is set only on a fresh load and sent with
    // every load-more request so later pages follow the first.
    private var isOrderBy: String = ""
    private var txtSearch: String = ""
    // Set when a load-more reply is not a success; it blocks further page requests until the next
    // fresh load clears it.
    private var isLoadMoreEnd: Boolean = false
    // Backing list given to ListHomeSalesAdapter; on load-more it is appended to in place rather
    // than replaced.
    private lateinit var listTrans: MutableList<GetTransaction>
    lateinit var loadDialog: Dialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_noti_sales, container, false)
        loadDialog = BaseActivity.LoadingDialog(activity)

        BaseActivity.setViewVisibility(v.rvHistorySales, v.blockNoList)
        BaseActivity.setViewVisibility(v.blockSearchBtn, v.blockSearchEdt)
        // The menu-switch icon shows only when the open-menu config is "all".
        if (BaseActivity.isOpenMenuConfig() == "all") {
            v.ivChangeMenu.visibility = View.VISIBLE
        } else {
            v.ivChangeMenu.visibility = View.GONE
        }

        v.tvSalesName.text = BaseActivity.sharePreSales.getString(Configs.SALES_NAME, "")
        v.tvSalesID.text = BaseActivity.sharePreSales.getString("user_sa_number", "")
        v.tvSalesDealer.text = BaseActivity.sharePreSales.getString(Configs.SALES_DEALER, "")

        //refresh layout
        v.swipeRefresh.setOnRefreshListener {
            // Resets the spinner to the date sort before reloading with an empty search.
            v.spinnerOderBy.setSelection(0)
            getTransactionData("", "date", false)
            BaseActivity.setViewVisibility(v.blockSearchBtn, v.blockSearchEdt)
            v.edtSearch.setText("")
            BaseActivity.hideKeyboard(activity)
        }

        //init spinner
        val ss: Array<String> = arrayOf("วันที่ทำรายการ", "รุ่นรถที่สนใจ")
        v.spinnerOderBy.adapter = ArrayAdapter(activity!!, android.R.layout.simple_spinner_dropdown_item, ss)
        // Android reports the initial selection to this listener once the spinner is laid out, so
        // it also triggers the first load; position 0 sorts by date, 1 by car model.
        v.spinnerOderBy.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapter: AdapterView<*>?, val1: View?, position: Int, res: Long) {
                when (position) {
                    0 -> {
                        getTransactionData("", "date", false)
                    }
                    1 -> {
                        getTransactionData("", "car", false)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        //search editor action
        v.edtSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(edt: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                var handled: Boolean = false
                when (actionId) {
                    // Only the Send action is handled; any other action returns false so the
                    // system applies its default behaviour. A search always uses the date sort,
                    // whatever the spinner shows.
                    EditorInfo.IME_ACTION_SEND -> {
                        BaseActivity.setViewVisibility(v.blockSearchBtn, v.blockSearchEdt)
                        getTransactionData(v.edtSearch.text.toString(), "date", false)
                        v.edtSearch.setText("")
                        BaseActivity.hideKeyboard(activity)
                        handled = true
                    }
                }
                return handled
            }
        })

        //blockSearchBtn onClick
        v.blockSearchBtn.setOnClickListener {
            // The helper gets the two search blocks in the reverse order of every other handler,
            // which swaps the search button for the edit field.
            BaseActivity.setViewVisibility(v.blockSearchEdt, v.blockSearchBtn)
            v.blockSearchEdt.requestFocus()
            BaseActivity.showKeyboard(activity)
        }

        //btnSearch onClick
        v.btnSearch.setOnClickListener {
            BaseActivity.setViewVisibility(v.blockSearchBtn, v.blockSearchEdt)
            getTransactionData(v.edtSearch.text.toString(), "date", false)
            v.edtSearch.setText("")
            BaseActivity.hideKeyboard(activity)
        }

        //recyclerview onTouch
        v.rvHistorySales.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // Only ACTION_DOWN collapses the search; the event is then passed to the
                // fragment's root view rather than the list, and that call's result decides
                // whether the touch counts as consumed.
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    BaseActivity.setViewVisibility(v.blockSearchBtn, v.blockSearchEdt)
                    v.edtSearch.setText("")
                    BaseActivity.hideKeyboard(activity)
                }
                return v.onTouchEvent(event)
            }
        })

        //onScroll load more
        v.rvHistorySales.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false once the list is at its bottom. The isRefreshing
                // check keeps repeated onScrolled calls from stacking requests while one is in
                // flight, because getTransactionData turns it on and every reply turns it off.
                if (!recyclerView.canScrollVertically(1) && !isLoadMoreEnd && !v.swipeRefresh.isRefreshing) {
                    startRow = recyclerView.layoutManager!!.itemCount
                    // The next page starts at the current item count and is asked for only when
                    // the loaded rows reach at least one full page. With countRow 10 and 10 rows
                    // shown, rows from 10 are requested; with 7 rows the list is taken as
                    // complete.
                    if (startRow >= countRow) {
                        if (isSearch) {
                            getTransactionData(txtSearch, isOrderBy, true)
                        } else {
                            getTransactionData("", isOrderBy, true)
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        //spinner onTouch
        v.spinnerOderBy.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    BaseActivity.setViewVisibility(v.blockSearchBtn, v.blockSearchEdt)
                    v.edtSearch.setText("")
                    BaseActivity.hideKeyboard(activity)
                }
                return v.onTouchEvent(event)
            }
        })

        //blockNoList onTouch
        v.blockNoList.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    BaseActivity.setViewVisibility(v.blockSearchBtn, v.blockSearchEdt)
                    v.edtSearch.setText("")
                    BaseActivity.hideKeyboard(activity)
                }
                return v.onTouchEvent(event)
            }
        })

        return v
    }

    // Highlights tab 3, clears every entry in sharePreTransact, then swaps in VerifyMainFragment
    // for this transaction and adds it to the back stack so Back returns here. The cast requires
    // the host activity to be HomeSalesActivity.
    override fun onClickCard(tranID: String, position: Int) {
        (activity as HomeSalesActivity).setTabMenuColor(3)
        BaseActivity.sharePreTransact.edit().clear().apply()
        activity!!.supportFragmentManager.beginTransaction().addToBackStack(null)
            .replace(R.id.frame_content_sales, VerifyMainFragment.newInstance(tranID, false, true)).commit()
    }

    // Loads one page. With isLoadMore false it resets paging and replaces the list; with
    // isLoadMore true it keeps the startRow the scroll listener set and appends. The search text
    // is stored on every call so the scroll listener can send it again for the next page.
    @SuppressLint("MissingPermission")
    private fun getTransactionData(search: String, orderBy: String, isLoadMore: Boolean) {
        val url: String
        if (search.isNotEmpty()) {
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
        // Car model sorts ascending and date descending. Load-more callers pass isOrderBy, so the
        // direction matches the stored key.
        order = if (orderBy == "car") "asc" else "desc"

        // request url
        url = if (BaseActivity.sharePreSales.getInt(Configs.IS_SELECT_MENU,0) == 3)HttpRequestCode.URLCo + HttpRequestCode.gettransactionsale
        else HttpRequestCode.URL + HttpRequestCode.GETTRANSACTION

        //set swiperefresh
        v.swipeRefresh.isRefreshing = true
        try {
            // Posts to the URLCo endpoint when the selected menu is 3, otherwise to the default
            // one. Fields carry identity and token from the sales preferences, paging through
            // start_row and count_row, status fixed to "s", the sort through the stored isOrderBy
            // rather than the orderBy argument, and the raw search argument.
            Ion.with(activity).load(url).setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id", BaseActivity.sharePreSales.getString(Configs.USERID, ""))
                .setMultipartParameter("user_number", BaseActivity.sharePreSales.getString(Configs.USERNAME, ""))
                .setMultipartParameter("token_access", BaseActivity.sharePreSales.getString(Configs.TOKENACCESS, ""))
                .setMultipartParameter("device_model", BaseActivity.sharePreSales.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("device_number", BaseActivity.sharePreSales.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("os_version", BaseActivity.getVersionOS()).setMultipartParameter("device_type", "android")
                .setMultipartParameter("transaction_id", "0")
                .setMultipartParameter("start_row", startRow.toString())
                .setMultipartParameter("count_row", countRow.toString())
                .setMultipartParameter("status", "s").setMultipartParameter("order_by", isOrderBy)
                .setMultipartParameter("order", order).setMultipartParameter("search", search)
                .setMultipartParameter("latitude", "0").setMultipartParameter("longitude", "0").asString()
                .setCallback(object : FutureCallback<String> {
                    override fun onCompleted(e: Exception?, result: String?) {
                        BaseActivity.isLog(HttpRequestCode.GETTRANSACTION, "->>" + result)
                        // Every reply, failed or not, stops the spinner, which also lets the
                        // scroll listener ask again, and empties the search field.
                        v.swipeRefresh.isRefreshing = false
                        v.edtSearch.setText("")
                        // Non-empty text that is not JSON is dropped with no change on screen. A
                        // null or empty reply without an error repeats the same request with the
                        // same arguments.
                        if (BaseActivity.isTextNoEmpty(result) && BaseActivity.isJsonType(result)) {
                            val gsonBuilder :GsonBuilder = GsonBuilder()
                            gsonBuilder.serializeNulls()
                            val transaction :CMGetTransaction = gsonBuilder.create().fromJson(result,CMGetTransaction::class.java)

                            if (transaction.result == Configs.Success) {
                                BaseActivity.setViewVisibility(v.rvHistorySales, v.blockNoList)
                                try {
                                    if (isLoadMore) {
                                        listTrans.addAll(transaction.data)
                                        // startRow equals the item count before this append, so
                                        // the inserted range begins right after the old last row.
                                        v.rvHistorySales.adapter!!.notifyItemRangeInserted(startRow, transaction.data.size)
                                    } else {
                                        // A fresh load replaces the list and builds a new layout
                                        // manager and adapter, so only this page is shown.
                                        listTrans = transaction.data
                                        v.rvHistorySales.layoutManager = LinearLayoutManager(activity)
                                        v.rvHistorySales.adapter = ListHomeSalesAdapter(listTrans, activity!!)
                                        (v.rvHistorySales.adapter!! as ListHomeSalesAdapter).setOnCardViewClick(this@NotiSalesFragment)
                                       }
                                } catch (e: Exception) {}

                            } else if (!isLoadMore) {
                                // A non-success fresh load shows the empty-state block and
                                // detaches the adapter.
                                BaseActivity.setViewVisibility(v.blockNoList, v.rvHistorySales)
                                v.rvHistorySales.adapter = null
                            } else {
                                // A non-success page marks the end of paging for this sort and
                                // search.
                                isLoadMoreEnd = true
                            }
                        } else if (e == null && (result == null || result.isEmpty()))
                        { getTransactionData(search, orderBy, isLoadMore) }
                    }
                })
        } catch (e: Exception) {
        }
    }
}
