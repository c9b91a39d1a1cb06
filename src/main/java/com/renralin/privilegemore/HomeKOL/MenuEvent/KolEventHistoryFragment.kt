/*
 * Lists the user's event history, loaded by a multipart request through Ion that sends a search
 * keyword and a sort order. Pull-to-refresh, the keyboard search action, the search button and a
 * change in the sort spinner all load through getDetailList. The shared field isSortKeyName is
 * both the name of the sort parameter and the key that picks its value. Each successful response
 * builds a new adapter, and tapping a card opens the detail screen with that event's id.
 */
package com.renralin.privilegemore.HomeKOL.MenuEvent

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.HomeKOL._Adapter.KolEventHistoryAdapter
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

import kotlinx.android.synthetic.main.fragment_kol_event_history.*
import kotlinx.android.synthetic.main.fragment_kol_event_history.view.*

class KolEventHistoryFragment : Fragment(), KolEventHistoryAdapter.OnClickCardListener {

    // Set in onCreateView before any other method runs; every view lookup in this fragment goes
    // through it.
    lateinit var v: View
    // Skips the load that the spinner's first selection callback would otherwise start;
    // setSpinnerSort sets it back to true.
    private var isFirst = true
    // Only the spinner changes this value, always to "order_by_date" or "order_by_character", and
    // it is sent as the parameter name, not as its value.
    private var isSortKeyName = "order_by_date"
    private lateinit var adapter: KolEventHistoryAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_kol_event_history, container, false)
        setView()
        setClick()
        return v
    }

    // The first load runs with an empty keyword before the spinner is set up, so the spinner's
    // first callback must not load the list again.
    private fun setView() {

        //set List
        getDetailList("")

        //set Sort Spinner
        setSpinnerSort()

    }

    private fun setClick() {

        //swipeRefresh
        v.swipeRefresh.setOnRefreshListener {
            // Clearing the field keeps the text on screen matching the empty keyword used for the
            // refresh.
            v.edtSearch.setText("")
            getDetailList("")
        }

        // Only the search action is consumed by returning true; other actions return false and
        // keep their default handling.
        v.edtSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                getDetailList(v.edtSearch.text.toString())
                return@setOnEditorActionListener true
            }
            false
        }

        v.btnSearch.setOnClickListener {
            getDetailList(v.edtSearch.text.toString())
        }
    }

    private fun getDetailList(keyword: String) {
        // The direction depends on the sort key: sorting by date sends order_by_date=desc, and
        // sorting by letters sends order_by_character=asc.
        val sort = if (isSortKeyName == "order_by_date") "desc" else "asc"
        // The refresh spinner stays on until the callback, which turns it off whatever the
        // outcome.
        v.swipeRefresh.isRefreshing = true
        Ion.with(this)
                .load(API.URLKol + HttpRequestCode.geteventtransaction)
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
                .setMultipartParameter(isSortKeyName, sort)
                .asString()
                .setCallback { e, result ->
                    BaseActivity.isLog(HttpRequestCode.geteventtransaction, "->>$result")
                    v.swipeRefresh.isRefreshing = false
                    // The body is parsed only if it is non-empty JSON; anything else shows a retry
                    // alert and sends the raw result to sentErrorToSlack.
                    if (BaseActivity.isTextNoEmpty(result) && BaseActivity.isJsonType(result)) {
                        val response = GsonBuilder().serializeNulls().create().fromJson(result, CMKolEvent::class.java)
                        // Any result other than Configs.Success shows the no-data text and hides
                        // the list.
                        if (response.result == Configs.Success) {
                            v.tvNoData.visibility = View.GONE
                            v.rvList.visibility = View.VISIBLE

                            //set Adapter
                            setAdapterList(response.data)
                        } else {
                            v.tvNoData.visibility = View.VISIBLE
                            v.rvList.visibility = View.GONE
                        }
                    } else {
                        BaseActivity.showDialogAlert(activity, this.getString(R.string.alert_connect_retry))
                        BaseActivity.sentErrorToSlack(HttpRequestCode.geteventtransaction, result)
                    }
                }
    }


    private fun setAdapterList(model: List<KolEvent>) {
        // Each load creates a new layout manager and adapter, so the old list is replaced instead
        // of updated.
        v.rvList.layoutManager = LinearLayoutManager(activity)
        adapter = KolEventHistoryAdapter()
        adapter.setOnClickCardListener(this)
        v.rvList.adapter = adapter
        adapter.setItem(model)
    }

    override fun onClickCard(model: KolEvent) {
        val bundle = Bundle()
        bundle.putString("isFrom", "History")
        // The detail screen receives the string "History" under "isFrom" and the event id under
        // "isID".
        bundle.putString("isID", model.event_id)
        BaseActivity.openActivityWithBundle(activity, KolEventDetailActivity::class.java, bundle)
    }

    private fun setSpinnerSort() {

        val sortByDate: String = this.getString(R.string.sort_by_date)
        val sortByLetters: String = this.getString(R.string.sort_by_letters)

        val list: List<SpinnerModel> = listOf(
                SpinnerModel("order_by_date", sortByDate), SpinnerModel("order_by_character", sortByLetters))
        // activity!! throws if the fragment is no longer attached to an activity.
        val adapter = SpinnerCustomAdapter(activity!!, list)
        v.spnSort.adapter = adapter
        // The current key is always in this list, so the index is never -1; the default
        // "order_by_date" selects position 0.
        v.spnSort.setSelection(list.indexOfFirst { it.id == isSortKeyName })
        isFirst = true
        v.spnSort.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The spinner adapter was built from this same list, so a position always maps to
                // the matching entry.
                val model = list[position]
                v.tvSort.text = model.name
                isSortKeyName = model.id

                // the first call comes from the initial selection; the list is already loaded
                if (isFirst) {
                    isFirst = false
                } else {
                    // The current search text is sent again, so changing the sort keeps the
                    // keyword filter.
                    getDetailList(edtSearch.text.toString())
                }
            }
        }

    }


}
