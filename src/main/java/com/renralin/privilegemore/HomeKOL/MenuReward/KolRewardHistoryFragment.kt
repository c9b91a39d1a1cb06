/*
 * Shows the user's reward transaction history as a list fetched from the server, filtered by a
 * keyword and sorted by date or by letters. onCreateView inflates the layout, starts an unfiltered
 * load and sets up the sort spinner. It then wires pull-to-refresh, the keyboard search action and
 * the search button to the same loader, getDetailList. Each request reads the shared sort key,
 * which only the spinner changes. The response either fills the list, shows a no-data label, or
 * raises an alert and reports the raw reply; tapping a card opens that event's detail screen.
 */
package com.renralin.privilegemore.HomeKOL.MenuReward

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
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
import com.renralin.privilegemore.HomeKOL._Adapter.KolRewardHistoryAdapter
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

class KolRewardHistoryFragment : Fragment(), KolRewardHistoryAdapter.OnClickCardListener {

    /**
     * Root view that every lookup goes through, so it must be assigned before setView or setClick
     * run.
     */
    lateinit var v: View
    private lateinit var adapter: KolRewardHistoryAdapter
    /**
     * Lets the spinner's first selection callback, which fires during setup, pass without starting
     * a second fetch.
     */
    private var isFirst = true
    /**
     * Holds the id of the selected spinner entry, and is also sent as the name of the sort
     * parameter.
     */
    private var isSortKeyName = "order_by_date"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        v = inflater.inflate(R.layout.fragment_kol_reward_history, container, false)

        setView()
        setClick()
        return v
    }

    private fun setView() {
        getDetailList("")
        setSpinnerSort()
    }

    private fun setClick() {
        v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Clears the field so the text on screen matches the empty keyword that the reload
                // sends.
                v.findViewById<EditText>(R.id.edtSearch).setText("")
                getDetailList("")
            }
        })

        v.findViewById<EditText>(R.id.edtSearch).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action runs a query; returning false for other
                // actions leaves them to the default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    getDetailList(v.findViewById<EditText>(R.id.edtSearch).text.toString())
                    return true
                }
                return false
            }
        })

        v.findViewById<LinearLayout>(R.id.btnSearch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                getDetailList(v.findViewById<EditText>(R.id.edtSearch).text.toString())
            }
        })
    }

    private fun getDetailList(keyword: String) {

        // For example, "order_by_date" sends order_by_date=desc, and after choosing letters the
        // request sends order_by_character=asc instead. Only one sort parameter is ever sent.
        val type = if (isSortKeyName == "order_by_date") "desc" else "asc"

        v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
        // Credentials come from the shared customer preferences and default to an empty string
        // when missing; latitude and longitude are always sent as "0".
        Ion.with(this)
            .load(API.URLKol + HttpRequestCode.getrewardtransaction)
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
            .setMultipartParameter("keyword", keyword).setMultipartParameter(isSortKeyName, type)
            .asString()
            .setCallback(object : FutureCallback<String> {
                override fun onCompleted(e: Exception?, result: String?) {
                    BaseActivity.isLog(HttpRequestCode.getrewardtransaction, "->>" + result)
                    // Stops the refresh indicator before any branch, so it ends on success, on
                    // empty data and on failure alike.
                    v.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                    // A null, empty or non-JSON reply, such as when the request failed and result
                    // is null, goes to the alert-and-report branch; the exception e is not
                    // inspected.
                    if (BaseActivity.isTextNoEmpty(result) && BaseActivity.isJsonType(result)) {
                        val model = GsonBuilder().serializeNulls().create()
                            .fromJson(result, CMKolEvent::class.java)
                        // Any result other than Configs.Success counts as no data and hides the
                        // list, even when the reply parsed.
                        if (model.result == Configs.Success) {
                            v.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                            v.findViewById<RecyclerView>(R.id.rvList).visibility =
                                View.VISIBLE
                            setAdapterList(model.data)
                        } else {
                            v.findViewById<TextView>(R.id.tvNoData).visibility =
                                View.VISIBLE
                            v.findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
                        }
                    } else {
                        BaseActivity.showDialogAlert(activity, getString(R.string.alert_connect_retry))
                        BaseActivity.sentErrorToSlack(
                            HttpRequestCode.getrewardtransaction,
                            result
                        )
                    }
                }
            })
    }

    /**
     * A new layout manager and adapter are built on every successful load instead of reusing the
     * old ones, so the list is replaced and the scroll position starts over.
     */
    private fun setAdapterList(list: List<KolEvent>) {
        v.findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(activity)
        adapter = KolRewardHistoryAdapter()
        adapter.setOnClickCardListener(this)
        v.findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        adapter.setItem(list)
    }

    override fun onClickCard(model: KolEvent) {
        val bundle = Bundle()
        bundle.putString("isFrom", "History")
        bundle.putString("isID", model.event_id)
        // The "History" origin and the event id are what the detail screen receives to pick which
        // event to show.
        BaseActivity.openActivityWithBundleForResult(activity, KolRewardDetailActivity::class.java, bundle, 100)
    }

    private fun setSpinnerSort() {
        val name1 = getString(R.string.sort_by_date)
        val name2 = getString(R.string.sort_by_letters)
        // Each id is also the request's sort parameter name, and list order matches spinner
        // positions, so position 0 is the date sort that setView's first load already uses.
        val spnList = listOf(
            SpinnerModel("order_by_date", name1),
            SpinnerModel("order_by_character", name2)
        )
        // The double-bang on activity throws if the fragment is not attached; here it runs from
        // onCreateView.
        val adapter = SpinnerCustomAdapter(activity!!, spnList)
        v.findViewById<Spinner>(R.id.spnSort).adapter = adapter
        v.findViewById<Spinner>(R.id.spnSort).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val name = spnList[position]

                v.findViewById<TextView>(R.id.tvSort).text = name.name

                // The key is stored even on the first callback, so later refreshes and searches
                // use whatever sort is currently shown.
                isSortKeyName = name.id
                // The first selection fires on setup; the list is already loaded by setView()
                if (isFirst) {
                    isFirst = false
                    return
                } else {
                    // Re-sorting keeps the current search text. The fragment's own view is the
                    // same root as v once onCreateView has returned, but it throws if the view has
                    // been destroyed.
                    getDetailList(this@KolRewardHistoryFragment.view!!.findViewById<EditText>(R.id.edtSearch).text.toString())
                }
            }
        }
    }
}
