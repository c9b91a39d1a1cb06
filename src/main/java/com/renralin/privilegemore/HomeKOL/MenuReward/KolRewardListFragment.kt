/*
 * Shows a two-column grid of reward events fetched from a remote endpoint, with keyword search,
 * pull-to-refresh and a sort spinner. onCreateView inflates the layout, then setView starts the
 * first unfiltered load and builds the spinner, and setClick wires the refresh and search
 * triggers; every one of these paths ends in getDetailList. getDetailList posts the stored user
 * and device fields plus the keyword and sort flag, and its callback either rebuilds the list
 * through setAdapterList or shows the empty-state text. The spinner listener and the request
 * builder share isSortKeyName and isFirst. Tapping a card opens the detail screen for that event.
 */
package com.renralin.privilegemore.HomeKOL.MenuReward

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.HomeKOL._Adapter.KolEventListAdapter
import com.renralin.privilegemore.HomeKOL._Adapter.SpinnerCustomAdapter
import com.renralin.privilegemore.HomeKOL._Model.CMKolEvent
import com.renralin.privilegemore.HomeKOL._Model.KolEvent
import com.renralin.privilegemore.HomeKOL._Model.SpinnerModel
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.API
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.google.gson.GsonBuilder
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion

class KolRewardListFragment : Fragment(), KolEventListAdapter.OnClickCardListener {

    /**
     * Root of the inflated layout; every view lookup goes through it, so it must be assigned in
     * onCreateView before any load or listener runs.
     */
    lateinit var v: View
    /**
     * Attaching an adapter to a Spinner triggers an initial onItemSelected; this flag lets that
     * first call update the label without starting a second load on top of the one setView already
     * began.
     */
    private var isFirst = true
    /**
     * Used as the request parameter name, not its value; getDetailList pairs it with "desc" or
     * "asc".
     */
    private var isSortKeyName = "order_by_date" // หรือ order_by_character

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        v = inflater.inflate(R.layout.fragment_kol_reward_list, container, false)
        // setView runs first, so the first request is already in flight before the refresh and
        // search listeners exist.
        setView()
        setClick()
        return v
    }

    private lateinit var adapter: KolEventListAdapter
    private fun setView() {
        getDetailList("")
        setSpinnerSort()
    }

    private fun setClick() {
        //Event Pull Down to Refresh
        v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Clearing the box keeps the visible text in step with the empty keyword that the
                // reload sends.
                v.findViewById<EditText>(R.id.edtSearch).setText("")
                getDetailList("")
            }
        })

        v.findViewById<EditText>(R.id.edtSearch).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action starts a load; returning false for any other
                // action leaves it to the default handling.
                return if (i == EditorInfo.IME_ACTION_SEARCH) {
                    val keyword = v.findViewById<EditText>(R.id.edtSearch)
                    getDetailList(keyword.text.toString())
                    true
                } else
                    false
            }
        })

        v.findViewById<LinearLayout>(R.id.btnSearch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val keyword = v.findViewById<EditText>(R.id.edtSearch)
                getDetailList(keyword.text.toString())
            }

        })

    }

    //Get Data From API
    private fun getDetailList(keyword: String) {
        // Example: after the user picks the letters option, isSortKeyName is "order_by_character",
        // so the form carries order_by_character=asc; the date option gives order_by_date=desc.
        val order: String = if (isSortKeyName == "order_by_date") {
            "desc"
        } else {
            "asc"
        }

        val swipeRefresh = v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // The spinner stays on until the callback clears it, which happens on every reply,
        // including failed or empty ones.
        swipeRefresh.isRefreshing = true

        (Ion.with(this@KolRewardListFragment)
                .load(API.URLKol + HttpRequestCode.getreward)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id", BaseActivity.sharePreCustomer.getString(Configs.USERID, ""))
                .setMultipartParameter("token_access", BaseActivity.sharePreCustomer.getString(Configs.TOKENACCESS, ""))
                .setMultipartParameter("device_number", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("device_model", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("phone_number", BaseActivity.sharePreCustomer.getString(Configs.PHONENUMBER, ""))
                .setMultipartParameter("os_version", BaseActivity.getVersionOS())
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("latitude", "0")
                .setMultipartParameter("longitude", "0")
                .setMultipartParameter("keyword", keyword)
                .setMultipartParameter(isSortKeyName, order)
                .asString()
                .setCallback(object : FutureCallback<String> {
                    override fun onCompleted(e: Exception?, result: String?) {
                        run {
                            BaseActivity.isLog(HttpRequestCode.getreward, "->>$result")
                            val swipeRefresh = v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
                            swipeRefresh.isRefreshing = false
                            // Only a non-empty JSON body is parsed; anything else shows a retry
                            // alert and reports the request code with the raw result.
                            if (BaseActivity.isTextNoEmpty(result) && BaseActivity.isJsonType(result)) {
                                var gson = GsonBuilder().serializeNulls().create()
                                val modelReward = gson.fromJson(result, CMKolEvent::class.java)
                                // A non-success result hides the grid and shows the no-data text
                                // without clearing the adapter, so the earlier items remain in it.
                                if (modelReward.result == Configs.Success) {
                                    setAdapterList(modelReward.data)
                                    val tvNoDataFound = v.findViewById<TextView>(R.id.tvNoData)
                                    tvNoDataFound.visibility = View.GONE
                                    val rvList = v.findViewById<RecyclerView>(R.id.rvList)
                                    rvList.visibility = View.VISIBLE
                                } else {
                                    val tvNoDataFound = v.findViewById<TextView>(R.id.tvNoData)
                                    tvNoDataFound.visibility = View.VISIBLE
                                    val rvList = v.findViewById<RecyclerView>(R.id.rvList)
                                    rvList.visibility = View.GONE
                                }
                            } else {
                                BaseActivity.showDialogAlert(activity, getString(R.string.alert_connect_retry))
                                BaseActivity.sentErrorToSlack(HttpRequestCode.getreward, result)
                            }
                        }
                    }
                }))
    }

    //Adapter List
    private fun setAdapterList(arrayList: List<KolEvent>?) {
        val rvList = v.findViewById<RecyclerView>(R.id.rvList)
        // Each successful reply installs a new layout manager and a new adapter rather than
        // updating the old one, so the adapter field always points to the latest list.
        rvList.setLayoutManager(GridLayoutManager(activity, 2))
        adapter = KolEventListAdapter()
        adapter.setOnClickCardListener(this)
        val rvListNew = v.findViewById<RecyclerView>(R.id.rvList)
        rvListNew.setAdapter(adapter)
        // A success reply whose data is null makes this throw a NullPointerException.
        adapter.setItem(arrayList!!)
    }

    //OnClickCard
    override fun onClickCard(model: KolEvent) {
        val bundle = Bundle()
        // Tells the detail screen that it was opened from this list; isID carries the tapped
        // event's id.
        bundle.putString("isFrom", "List")
        bundle.putString("isID", model.event_id)
        // Started for a result with request code 100.
        BaseActivity.openActivityWithBundleForResult(activity, KolRewardDetailActivity::class.java, bundle, 100)
    }

    //Sort By
    private fun setSpinnerSort() {
        // Each model's id becomes isSortKeyName, so these ids must match both the server's
        // parameter names and the "order_by_date" check in getDetailList; the list order also
        // fixes the spinner positions, with date first as the default.
        val sortingList = arrayOf(SpinnerModel("order_by_date", getString(R.string.sort_by_date)), SpinnerModel("order_by_character", getString(R.string.sort_by_letters)))
        val adapter = SpinnerCustomAdapter((activity)!!, sortingList.toList())
        val spnSort = v.findViewById<Spinner>(R.id.spnSort)
        spnSort.adapter = adapter
        val sortByList: List<SpinnerModel> = sortingList.toList()
        val spnSort1 = v.findViewById<Spinner>(R.id.spnSort)
        spnSort1.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            // position indexes sortByList, which has the same order as the adapter's items, so the
            // chosen entry matches what the user sees.
            override fun onItemSelected(parent: AdapterView<*>, selectedView: View?, position: Int, id: Long) {
                val sort = sortByList[position]
                val tvSort = v.findViewById<TextView>(R.id.tvSort)
                // Mirrors the chosen option's display name into a separate label.
                tvSort.text = sort.name
                isSortKeyName = sort.id
                if (isFirst) {
                    isFirst = false
                } else {
                    // Later selections reload with the current search text, so changing the sort
                    // does not drop an active filter.
                    val keyword = view!!.findViewById<EditText>(R.id.edtSearch)
                    getDetailList(keyword.text.toString())
                }
            }
        }
    }
}
