/*
 * Shows the user's uploaded media transactions as a list fetched from the server, with search,
 * sort, pull-to-refresh, add, open and delete. onCreate builds the loading dialog, wires the
 * listeners and then loads the list; getDetailList posts the stored credentials plus keyword and
 * sort key, and setAdapterList binds the parsed items to the RecyclerView. Deleting goes through a
 * confirmation and deleteTransAPI, then reloads the list after the result dialog closes. The form
 * screen is opened with request code 100, and a RESULT_OK from it recreates this activity so
 * onCreate loads the list again. isSortKeyName and isFirst are shared between the spinner listener
 * and the loader.
 */
package com.renralin.privilegemore.HomeKOL.MenuMedia

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import com.renralin.privilegemore.BaseActivity.*
import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.HomeKOL._Adapter.KolMediaAdapter
import com.renralin.privilegemore.HomeKOL._Adapter.SpinnerCustomAdapter
import com.renralin.privilegemore.HomeKOL._Model.CMKolMedia
import com.renralin.privilegemore.HomeKOL._Model.KolMedia
import com.renralin.privilegemore.HomeKOL._Model.SpinnerModel
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.API
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.Model.Command
import com.renralin.privilegemore.Utils.listener.OnDialogCallbackListener
import com.renralin.privilegemore.Utils.listener.OnDialogDismissListener
import com.google.gson.GsonBuilder
import com.koushikdutta.ion.Ion
import kotlinx.android.synthetic.main.activity_kol_media.*

class KolMediaActivity : BaseCustomer() {

    // Replaced by a new instance on each successful load in setAdapterList; stays uninitialised
    // until the first successful response.
    private lateinit var adapter       : KolMediaAdapter
    // Lets the spinner's initial selection callback pass without a second request, since setView
    // has already started the first load.
    private        var isFirst         = true
    // Shown only while a delete request runs; deleteTransAPI dismisses it in its callback whatever
    // the outcome.
    private lateinit var loadDialog    : Dialog
    // Holds the id of the selected spinner entry; getDetailList uses it both as the request
    // parameter name and to pick the sort direction.
    private        var isSortKeyName   = "order_by_date"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kol_media)

        // Built before any listener is wired, so deleteTransAPI can always show it.
        loadDialog = LoadingDialogWithCancle(this)

        setClick()
        setView()
    }

    private fun setView(){

        // The first load uses an empty keyword and the default key order_by_date.
        getDetailList("")
        // Attaching the adapter makes the spinner report its first entry once; isFirst absorbs
        // that event instead of reloading.
        setSpinnerSort()

    }


    private fun setClick(){

        // Clears the search box before reloading so the list and the visible field agree; the
        // chosen sort key is kept.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener  {
            edtSearch.setText("")
            getDetailList("")
        }

        btnBack.setOnClickListener {
            onBackPressed()
        }

        btnAdd.setOnClickListener {

            val bundle = Bundle()
            bundle.putString("isFrom","Add")
            // Request code 100 is the one onActivityResult reacts to, so a successful save reloads
            // the list.
            openActivityWithBundleForResult(KolMediaFormActivity::class.java,bundle,100)

        }

        // Returns true only for the search action, so other IME actions keep their default
        // handling.
        edtSearch.setOnEditorActionListener { textview, i, keyEvent ->
            var check = false
            if (i == EditorInfo.IME_ACTION_SEARCH){
                getDetailList(edtSearch.text.toString())
                check = true
            }
            check
        }


        btnSearch.setOnClickListener {
            getDetailList(edtSearch.text.toString())
        }

    }

    // Sends the keyword plus one sort parameter named after isSortKeyName: order_by_date gives
    // order_by_date=desc, while order_by_channel gives order_by_channel=asc. The callback either
    // binds the data, shows the no-data text, or shows a retry alert and reports the raw response.
    fun getDetailList(keyword : String){

        var sort = "desc"
        if (isSortKeyName == "order_by_date"){
            sort = "desc"
        }else{
            sort = "asc"
        }

        // Set here and cleared first thing in the callback, so the spinner stops on every outcome.
        swipeRefresh.isRefreshing = true
        Ion.with(this)
                .load(API.URLKol + HttpRequestCode.getuploadtransaction)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id",sharePreCustomer.getString(Configs.USERID,""))
                .setMultipartParameter("token_access",sharePreCustomer.getString(Configs.TOKENACCESS,""))
                .setMultipartParameter("device_number",sharePreCustomer.getString(Configs.DEVICE_NUMBER,""))
                .setMultipartParameter("device_model",sharePreCustomer.getString(Configs.DEVICE_MODEL,""))
                .setMultipartParameter("phone_number",sharePreCustomer.getString(Configs.PHONENUMBER,""))
                .setMultipartParameter("os_version",getVersionOS())
                .setMultipartParameter("device_type","android")
                .setMultipartParameter("latitude","0")
                .setMultipartParameter("longitude","0")
                .setMultipartParameter("keyword", keyword)
                .setMultipartParameter(isSortKeyName, sort)
                .asString()
                .setCallback { e, result ->

                    isLog(HttpRequestCode.getuploadtransaction, "->>" + result)
                    swipeRefresh.isRefreshing = false
                    // Only a non-empty JSON body is parsed; anything else gets the generic retry
                    // alert and is reported with its request code.
                    if (isTextNoEmpty(result) && isJsonType(result)){
                        val gson        = GsonBuilder().serializeNulls().create()
                        val m          = gson!!.fromJson(result, CMKolMedia::class.java)

                        if (m.result == Configs.Success){
                            tvNoData.visibility = View.GONE
                            rvList.visibility = View.VISIBLE
                            setAdapterList(m.data)
                        }else{
                            tvNoData.visibility = View.VISIBLE
                            rvList.visibility = View.GONE
                        }

                    }else{
                        showDialogAlert(this, getString(R.string.alert_connect_retry))
                        sentErrorToSlack(HttpRequestCode.getuploadtransaction, result)
                    }


                }
    }


    // Posts the same credential fields as getDetailList plus transaction_id; on success the server
    // message is shown and the list reloads once that dialog is dismissed.
    fun deleteTransAPI(transactionID : String){
        loadDialog.show()
        Ion.with(this)
                .load(API.URLKol + HttpRequestCode.deleteuploadtransaction)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id",sharePreCustomer.getString(Configs.USERID,""))
                .setMultipartParameter("token_access",sharePreCustomer.getString(Configs.TOKENACCESS,""))
                .setMultipartParameter("device_number",sharePreCustomer.getString(Configs.DEVICE_NUMBER,""))
                .setMultipartParameter("device_model",sharePreCustomer.getString(Configs.DEVICE_MODEL,""))
                .setMultipartParameter("phone_number",sharePreCustomer.getString(Configs.PHONENUMBER,""))
                .setMultipartParameter("os_version",getVersionOS())
                .setMultipartParameter("device_type","android")
                .setMultipartParameter("latitude","0")
                .setMultipartParameter("longitude","0")
                .setMultipartParameter("transaction_id", transactionID)
                .asString()
                .setCallback { e, result ->
                    isLog(HttpRequestCode.deleteuploadtransaction, "->>" + result)
                    // Dismissed before any parsing so the dialog never stays open, even on a bad
                    // response.
                    loadDialog.dismiss()

                    if (isTextNoEmpty(result) && isJsonType(result)){
                        val gson        = GsonBuilder().serializeNulls().create()
                        val m          = gson!!.fromJson(result, Command::class.java)

                        if (m.result == Configs.Success){

                            // The reload waits for the user to close the message, and it clears
                            // the search so the fresh list is unfiltered.
                            showDialogOnDismiss(this,getString(R.string.alert_head), m.message, object : OnDialogDismissListener {
                                override fun onDismiss() {
                                    edtSearch.setText("")
                                    getDetailList("")
                                }
                            })

                        }else{
                            // A server-side refusal shows its message through
                            // showDialogAlertFinish rather than reloading.
                            showDialogAlertFinish(this,m.message)
                        }

                    }else{
                        showDialogAlert(this, getString(R.string.alert_connect_retry))
                        sentErrorToSlack(HttpRequestCode.deleteuploadtransaction, result)
                    }


                }
    }

    // Builds a fresh adapter and layout manager on every call, so the card listeners always act on
    // items from the latest response.
    private fun setAdapterList(m : List<KolMedia>){
        adapter = KolMediaAdapter()
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = adapter
        adapter.setItem(m)
        // Card tap opens the form in "List" mode with the item id; the delete tap asks for
        // confirmation first.
        adapter.setOnClickCardListener(object : KolMediaAdapter.OnClickCardListener{
            override fun onClickCard(m: KolMedia) {
                val bundle = Bundle()
                bundle.putString("isFrom","List")
                bundle.putString("isID",m.id)
                // Same request code 100 as the add button, so edits also trigger a reload on
                // RESULT_OK.
                openActivityWithBundleForResult(KolMediaFormActivity::class.java,bundle,100)
            }

            override fun onClickDelete(m: KolMedia) {

                showDialogConfirm(getString(R.string.alert_head),getString(R.string.do_you_want_delete_trans),getString(R.string.dialog_cancle),getString(R.string.dialog_ok),object : OnDialogCallbackListener{
                    override fun onOk() {
                        // Only OK starts the delete; cancel and dismiss leave the list untouched.
                        deleteTransAPI(m.id)
                    }

                    override fun onCancel() {
                    }

                    override fun onDismiss() {
                    }
                })
            }

        })
    }

    private fun setSpinnerSort(){
        // Each entry's id is the sort key sent as a parameter name, and its name is the label
        // copied into tvSort.
        val itemCountry = arrayOf(
                SpinnerModel("order_by_date",getString(R.string.sort_by_date)),
                SpinnerModel(  "order_by_channel",getString(R.string.sort_by_model_car))
        ).toList()

        val arrayAdapter = SpinnerCustomAdapter(this, itemCountry)
        spnSort.adapter = arrayAdapter
        spnSort.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {

                // i indexes itemCountry, the same list given to SpinnerCustomAdapter, so positions
                // match. The initial selection only sets the key; the list is already loaded.
                val model = itemCountry[i]
                tvSort.text = model.name
                // After the first event, a change of key reloads with the current search text, so
                // filtering survives a sort change.
                isSortKeyName = model.id
                if (isFirst) isFirst = false else getDetailList(edtSearch.text.toString())

            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with request code 100 acts; a cancelled form leaves the current list as
        // it is.
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    100 -> {
                        // Recreating the activity runs onCreate again, which reloads the list
                        // after the form returns RESULT_OK.
                        recreate()
                    }
                }
            }
        }
    }

}
