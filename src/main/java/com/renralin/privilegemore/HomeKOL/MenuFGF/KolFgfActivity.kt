/*
 * Shows the list from the getfgftransaction request and lets the user search it, sort it, refresh
 * it, open an entry in KolFgfFormActivity to add or edit it, and delete it. onCreate wires the
 * listeners, then loads the list with an empty keyword and builds the sort spinner. isSortKeyName
 * is the state these parts share: the spinner sets it, and getDetailList reads it to choose both
 * the sort parameter's name and its direction. Each successful load builds a fresh KolFgfAdapter.
 * When the form returns RESULT_OK for request code 100, the activity recreates itself, which
 * reloads the list from the start.
 */
package com.renralin.privilegemore.HomeKOL.MenuFGF

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView

import com.renralin.privilegemore.BaseActivity.*
import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.HomeKOL._Adapter.KolFgfAdapter
import com.renralin.privilegemore.HomeKOL._Adapter.SpinnerCustomAdapter
import com.renralin.privilegemore.HomeKOL._Model.CMKolFgf
import com.renralin.privilegemore.HomeKOL._Model.KolFgf
import com.renralin.privilegemore.HomeKOL._Model.SpinnerModel
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.API
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.Model.Command
import com.renralin.privilegemore.Utils.listener.OnDialogCallbackListener
import com.renralin.privilegemore.Utils.listener.OnDialogDismissListener
import com.google.gson.GsonBuilder
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import kotlinx.android.synthetic.main.activity_kol_fgf.*

class KolFgfActivity : BaseCustomer() {

    // Replaced on every successful load by setAdapterList, so it only ever holds the latest
    // result.
    private lateinit var adapter: KolFgfAdapter
    // Used only by deleteTransAPI: shown before the request and dismissed when the callback runs.
    private lateinit var loadDialog: Dialog
    // Lets onItemSelected skip the selection the spinner fires when it is first set up.
    private var isFirst = true
    // Holds one of the spinner ids below and is sent as a request parameter name, not as a value.
    private var isSortKeyName = "order_by_date"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kol_fgf)
        // Created before the listeners are set, so a delete started from the list always has a
        // dialog to show.
        loadDialog = LoadingDialogWithCancle(this)
        setClick()
        setView()
    }

    private fun setView() {
        getDetailList("")
        setSpinnerSort()
    }

    private fun setClick() {
        swipeRefresh.setOnRefreshListener {
            // Clears the field so that the text shown matches the unfiltered list that is about to
            // load.
            edtSearch.setText("")
            getDetailList("")
        }
        btnBack.setOnClickListener { onBackPressed() }
        btnAdd.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("isFrom", "Add")
            openActivityWithBundleForResult(KolFgfFormActivity::class.java, bundle, 100)
        }
        // Returns true only for the search action, which consumes it; any other action returns
        // false and gets the default handling.
        edtSearch.setOnEditorActionListener { _, actionId, _ ->
            var dismiss = false
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                getDetailList(edtSearch.text.toString())
                dismiss = true
            }
            dismiss
        }
        btnSearch.setOnClickListener { getDetailList(edtSearch.text.toString()) }
    }

    fun getDetailList(keyword: String) {
        // Only date sorting runs descending; for example, choosing status sends
        // order_by_status=asc, and date sends order_by_date=desc.
        val sort = if (isSortKeyName == "order_by_date") "desc" else "asc"
        swipeRefresh.isRefreshing = true
        // Sends the saved session values, a fixed 0 for latitude and longitude, the keyword, and
        // one sort parameter named by isSortKeyName.
        Ion.with(this)
            .load(API.URLKol + HttpRequestCode.getfgftransaction)
            .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
            .setMultipartParameter("user_id", sharePreCustomer.getString(Configs.USERID, ""))
            .setMultipartParameter("token_access", sharePreCustomer.getString(Configs.TOKENACCESS, ""))
            .setMultipartParameter("device_number", sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
            .setMultipartParameter("device_model", sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
            .setMultipartParameter("phone_number", sharePreCustomer.getString(Configs.PHONENUMBER, ""))
            .setMultipartParameter("os_version", getVersionOS())
            .setMultipartParameter("device_type", "android")
            .setMultipartParameter("latitude", "0")
            .setMultipartParameter("longitude", "0")
            .setMultipartParameter("keyword", keyword)
            .setMultipartParameter(isSortKeyName, sort)
            .asString()
            .setCallback(object : FutureCallback<String> {
                override fun onCompleted(e: Exception?, result: String?) {
                    isLog(HttpRequestCode.getfgftransaction, "->>" + result)
                    // Stops the refresh spinner whatever the result, including when the response
                    // is unusable.
                    swipeRefresh.isRefreshing = false
                    // The exception argument is never read; only the response text decides which
                    // branch runs.
                    if (isTextNoEmpty(result) && isJsonType(result)) {
                        val gson = GsonBuilder().serializeNulls().create()
                        val res = gson.fromJson(result, CMKolFgf::class.java)
                        // On any result other than Success, the list is hidden and the no-data
                        // text is shown, but the previous adapter stays attached to the hidden
                        // list.
                        if (res.result == Configs.Success) {
                            tvNoData.visibility = View.GONE
                            rvList.visibility = View.VISIBLE
                            setAdapterList(res.data)
                        } else {
                            tvNoData.visibility = View.VISIBLE
                            rvList.visibility = View.GONE
                        }
                    } else {
                        // A response that fails the text or JSON check gets a retry alert and is
                        // reported through sentErrorToSlack with the raw result.
                        showDialogAlert(this@KolFgfActivity, getString(R.string.alert_connect_retry))
                        sentErrorToSlack(HttpRequestCode.getfgftransaction, result)
                    }
                }
            })
    }

    // Deletes one transaction by its id, then reloads the full list only after the user dismisses
    // the success message.
    fun deleteTransAPI(transactionId: String) {
        loadDialog.show()
        Ion.with(this)
            .load(API.URLKol + HttpRequestCode.deletefgftransaction)
            .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
            .setMultipartParameter("user_id", sharePreCustomer.getString(Configs.USERID, ""))
            .setMultipartParameter("token_access", sharePreCustomer.getString(Configs.TOKENACCESS, ""))
            .setMultipartParameter("device_number", sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
            .setMultipartParameter("device_model", sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
            .setMultipartParameter("phone_number", sharePreCustomer.getString(Configs.PHONENUMBER, ""))
            .setMultipartParameter("os_version", getVersionOS())
            .setMultipartParameter("device_type", "android")
            .setMultipartParameter("latitude", "0")
            .setMultipartParameter("longitude", "0")
            .setMultipartParameter("transaction_id", transactionId)
            .asString()
            .setCallback(object : FutureCallback<String> {
                override fun onCompleted(e: Exception?, result: String?) {
                    isLog(HttpRequestCode.deletefgftransaction, "->>" + result)
                    // Dismissed before the result is checked, so the loading dialog closes on
                    // every outcome.
                    loadDialog.dismiss()
                    if (isTextNoEmpty(result) && isJsonType(result)) {
                        val gson = GsonBuilder().serializeNulls().create()
                        val res: Command = gson.fromJson(result, Command::class.java)
                        if (res.result == Configs.Success) {
                            showDialogOnDismiss(this@KolFgfActivity, getString(R.string.alert_head), res
                                .message, object : OnDialogDismissListener {
                                override fun onDismiss() {
                                    // Clears the search first so the reload below matches the
                                    // empty keyword it sends.
                                    edtSearch.setText("")
                                    getDetailList("")
                                }
                            })
                        } else {
                            // A non-success reply shows the server's own message through
                            // showDialogAlertFinish.
                            showDialogAlertFinish(this@KolFgfActivity, res.message)
                        }
                    } else {
                        showDialogAlert(this@KolFgfActivity, getString(R.string.alert_connect_retry))
                        sentErrorToSlack(HttpRequestCode.deletefgftransaction, result)
                    }
                }
            })
    }

    private fun setAdapterList(list: List<KolFgf>) {
        // A new adapter and layout manager on every load, so the click listener set below is bound
        // again each time.
        adapter = KolFgfAdapter()
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = adapter
        adapter.setItem(list)
        adapter.setOnClickCardListener(object : KolFgfAdapter.OnClickCardListener {
            override fun onClickCard(model: KolFgf) {
                val bundle = Bundle()
                bundle.putString("isFrom", "List")
                // Sends isFrom "List" with the entry id, where btnAdd sends "Add" and no id. Both
                // use request code 100, so onActivityResult handles them the same way.
                bundle.putString("isID", model.id)
                openActivityWithBundleForResult(KolFgfFormActivity::class.java, bundle, 100)
            }

            override fun onClickDelete(model: KolFgf) {
                // The delete request runs only from onOk; cancelling or dismissing the dialog
                // leaves the list unchanged.
                showDialogConfirm(
                    getString(R.string.alert_head),
                    getString(R.string.do_you_want_delete_trans),
                    getString(R.string.dialog_cancle),
                    getString(R.string.dialog_ok),
                    object : OnDialogCallbackListener {
                        override fun onOk() {
                            deleteTransAPI(model.id)
                        }

                        override fun onCancel() {
                        }

                        override fun onDismiss() {
                        }
                    }
                )
            }
        })
    }

    private fun setSpinnerSort() {
        val strDate = getString(R.string.sort_by_date)
        val strModelCar = getString(R.string.sort_by_model_car)
        val strStatus = getString(R.string.sort_by_status)
        // The order here sets the spinner positions, and each id doubles as the request parameter
        // name read in getDetailList.
        val spinnerModels: List<SpinnerModel> = listOf(
            SpinnerModel("order_by_date", strDate),
            SpinnerModel("order_by_car", strModelCar),
            SpinnerModel("order_by_status", strStatus))
        val adapter = SpinnerCustomAdapter(this, spinnerModels)
        spnSort.adapter = adapter
        spnSort.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The position indexes this same list, which is why its order must match the list
                // given to SpinnerCustomAdapter.
                val model = spinnerModels[position]
                tvSort.text = model.name
                isSortKeyName = model.id
                // The initial selection fires on setup; the list is already loaded by setView
                if (isFirst) {
                    isFirst = false
                } else {
                    // A later sort change reloads with the current search text, so the filter is
                    // kept.
                    getDetailList(edtSearch.text.toString())
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with request code 100 is acted on; other results leave the list as it is.
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    100 -> {
                        // The new instance starts with isFirst true and isSortKeyName set to date,
                        // and its onCreate loads again with an empty keyword.
                        recreate()
                    }
                }
            }
        }
    }

}
