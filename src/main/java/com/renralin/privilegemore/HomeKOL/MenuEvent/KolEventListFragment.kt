/*
 * Shows server-provided KOL events in a two-column grid, with controls to search and sort them.
 * onCreateView inflates the layout, loads the unfiltered list, builds the sort spinner and wires
 * refresh and search. Every load goes through getDetailList, which posts a multipart request
 * carrying stored session values, the keyword and the sort choice, then rebuilds the adapter from
 * the reply. The sort choice lives in isSortKeyName, and isFirst stops the spinner's first
 * selection from loading the list a second time. Tapping a card opens the event's detail screen.
 */
package com.renralin.privilegemore.HomeKOL.MenuEvent

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView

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
import com.koushikdutta.ion.Ion
import kotlinx.android.synthetic.main.fragment_kol_event_list.*
import kotlinx.android.synthetic.main.fragment_kol_event_list.view.*

class KolEventListFragment : Fragment(), KolEventListAdapter.OnClickCardListener {
    // Passes "List" as the source and the tapped event's event_id to the detail activity, started
    // for a result with request code 100.
    override fun onClickCard(model: KolEvent) {
        val bundle = Bundle()
        bundle.putString("isFrom", "List")
        bundle.putString("isID", model.event_id)
        BaseActivity.openActivityWithBundleForResult(activity, KolEventDetailActivity::class.java, bundle, 100)
    }

    // Root view inflated in onCreateView; every view lookup here goes through it, so setView and
    // setClick must only run after it is assigned.
    lateinit var v: View
    // Stays true until the spinner delivers its first selection.
    private var isFirst = true
    // Doubles as the spinner item id and as the name of the sort parameter sent to the server.
    private var isSortKeyName = "order_by_date"
    private lateinit var adapter: KolEventListAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        v = inflater.inflate(R.layout.fragment_kol_event_list, container, false)
        setView()
        setClick()
        return v
    }


    private fun setView() {

        getDetailList("")
        setSpinnerSort()

    }

    private fun setClick() {
        // A pull-to-refresh clears the search box first, so refreshing always drops any active
        // filter and reloads everything.
        v.swipeRefresh.setOnRefreshListener {
            v.edtSearch.setText("")
            getDetailList("")
        }

        // Only the keyboard's search action is consumed; any other action returns false and is
        // left to default handling.
        v.edtSearch.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    getDetailList(v.edtSearch.text.toString())
                    return@setOnEditorActionListener true
                }
            }
            false
        }

        v.btnSearch.setOnClickListener {
            getDetailList(v.edtSearch.text.toString())
        }
    }

    private fun getDetailList(keyword: String) {

        // Date sort is newest first, name sort is alphabetical
        val sort_name = if (isSortKeyName == "order_by_date") "desc" else "asc"

        v.swipeRefresh.isRefreshing = true
        // The sort field is sent as its own parameter name, for example order_by_character=asc or
        // order_by_date=desc.
        Ion.with(this)
                .load(API.URLKol + HttpRequestCode.getevent)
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
                .setMultipartParameter(isSortKeyName, sort_name)
                .asString()
                .setCallback { _, result ->
                    BaseActivity.isLog(HttpRequestCode.getevent, "->>$result")
                    // Cleared before any check, so the indicator also stops on a failed or empty
                    // response.
                    v.swipeRefresh.isRefreshing = false

                    // A null, empty or non-JSON result is treated as a connection failure: an
                    // alert is shown and the raw result is reported.
                    if (BaseActivity.isTextNoEmpty(result) && BaseActivity.isJsonType(result!!)) {

                        val gson = GsonBuilder().serializeNulls().create()
                        val model = gson.fromJson(result, CMKolEvent::class.java)
                        // On a non-success result only visibility changes; the previous adapter
                        // and its items stay attached but hidden.
                        if (model.result == Configs.Success) {

                            setAdapterList(model.data)
                            v.tvNoData.visibility = View.GONE
                            v.rvList.visibility = View.VISIBLE
                        } else {
                            v.tvNoData.visibility = View.VISIBLE
                            v.rvList.visibility = View.GONE
                        }
                    } else {
                        BaseActivity.showDialogAlert(activity, getString(R.string.alert_connect_retry))
                        BaseActivity.sentErrorToSlack(HttpRequestCode.getevent, result)
                    }
                }
    }

    // Each load creates a fresh layout manager and adapter and registers this fragment as the card
    // listener again, replacing whatever was shown.
    private fun setAdapterList(model: List<KolEvent>) {

        v.rvList.layoutManager = GridLayoutManager(activity, 2)
        adapter = KolEventListAdapter()
        adapter.setOnClickCardListener(this)
        v.rvList.adapter = adapter
        adapter.setItem(model)
    }

    private fun setSpinnerSort() {

        val sort_by_date_tv = getString(R.string.sort_by_date)
        val sort_by_letters_tv = getString(R.string.sort_by_letters)

        val listSpinnerMonth: List<SpinnerModel> = listOf(

                SpinnerModel("order_by_date", sort_by_date_tv),
                SpinnerModel("order_by_character", sort_by_letters_tv)
        )

        // Throws if the fragment is not attached to an activity.
        val adapterMonth = SpinnerCustomAdapter(activity!!, listSpinnerMonth)
        v.spnSort.adapter = adapterMonth
        v.spnSort.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Position indexes the local list: 0 is date order, 1 is character order.
                val item = listSpinnerMonth[position]
                v.tvSort.text = item.name

                // Set before reloading so getDetailList picks up the new parameter name and
                // direction.
                isSortKeyName = item.id


                // The spinner fires once on setup; skip reloading for that initial selection
                if (isFirst) {
                    isFirst = false
                } else {
                    // Later selections reload with the current search text kept.
                    getDetailList(edtSearch.text.toString())
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }
}
