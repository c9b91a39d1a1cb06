/*
 * Shows the customer's announcements in a list that pull-to-refresh can reload. onCreate binds the
 * views, wires refresh and the back button, then starts getAnnounce. getAnnounce posts the user
 * and device fields with Ion and parses the JSON reply with Gson into GetAnnounceCM. On success it
 * turns each entry into a Day, wraps them all in one modelNoti group and hands that to
 * AdapterNoti, which nests an AdapterDay. A warning result opens a dialog that leads back to
 * HomeActivity, and any other result shows the server's message.
 */
package com.renralin.privilegemore.HomeCustomer.Noti

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.BaseActivity.getVersionOS
import com.renralin.privilegemore.BaseActivity.isJsonType
import com.renralin.privilegemore.BaseActivity.isTextNoEmpty
import com.renralin.privilegemore.BaseActivity.sharePreCustomer
import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.HomeCustomer.HomeActivity
import com.renralin.privilegemore.HomeCustomer.Noti.adapter.AdapterNoti
import com.renralin.privilegemore.HomeCustomer.Noti.model.Day
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.API
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.Model.GetAnnounceCM
import com.renralin.privilegemore.model.modelNoti
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion

class NotiActivity : BaseCustomer(), View.OnClickListener{
    private var reNoti : RecyclerView? = null
    private var butBack : Button? = null
    /**
     * Rebuilt on every showDialogNodata call and kept as a field so the submit click can dismiss
     * it.
     */
    private var dialogNodata : Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_noti)
        bindView()
        setView()
        // The same method serves pull-to-refresh, so the first load and a refresh take one path.
        getAnnounce()
    }

    private fun bindView() {
        reNoti = findViewById(R.id.re_noti)
        butBack = findViewById(R.id.but_back)
    }

    private fun setView() {
        // The swipe layout is not stored; getAnnounce and its callback each look it up again.
        var swipeLayout = findViewById(R.id.swipeRefresh) as SwipeRefreshLayout
        swipeLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getAnnounce()
            }
        })
        butBack!!.setOnClickListener(this)
        BaseActivity.setClearDotNotification("Customer", true)
    }
    private fun showDialogNodata() {
        // A new Dialog is built on every call, so each warning result opens a fresh one.
        dialogNodata = Dialog(this@NotiActivity)
        dialogNodata?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogNodata?.setContentView(R.layout.dialog_confirm)
        val window = dialogNodata?.window
        // A transparent window background lets only the dialog_confirm layout show, without the
        // default window frame.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogNodata?.setCanceledOnTouchOutside(false)
        // Neither back nor an outside touch closes it, so the submit button, which also leaves the
        // screen, is the only way out.
        dialogNodata?.setCancelable(false)
        val textHead = dialogNodata?.findViewById(R.id.tv_head) as TextView
        val textDetail = dialogNodata?.findViewById(R.id.tv_message) as TextView
        val butSummit = dialogNodata?.findViewById(R.id.btn_submit) as Button
        val butCancel = dialogNodata?.findViewById(R.id.btn_cancle) as Button
        // Only one action is offered here, so the layout's second button is hidden.
        butCancel.setVisibility(View.GONE)
        textHead.setText("แจ้งเตือน !!")
        textDetail.setText("ไม่พบการแจ้งเตือน !!")
        butSummit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialogNodata!!.dismiss()
                // Dismissing leads out through onBackPressed, to HomeActivity, rather than to an
                // empty list.
                onBackPressed()
            }
        })
        dialogNodata?.show()
    }

    /**
     * Back never just pops this screen; it always goes to HomeActivity through
     * openActivityBackFinish.
     */
    override fun onBackPressed() {
        openActivityBackFinish(HomeActivity::class.java)
    }

    override fun onClick(v: View) {
        // Compared by identity with the bound back button; clicks from any other view do nothing.
        if(v === butBack){
            onBackPressed()
        }
    }

    private fun getAnnounce() {
        var swipeLayout = findViewById(R.id.swipeRefresh) as SwipeRefreshLayout
        // The spinner turns on at the start of every request, including ones a refresh starts; the
        // callback turns it off.
        swipeLayout.setRefreshing(true)

        // Each stored value defaults to an empty string, so a missing preference sends an empty
        // field rather than failing; device_type and type_user are fixed.
        Ion.with(this)
                .load(API.URL + HttpRequestCode.GETANNOUNCE)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id", sharePreCustomer.getString(Configs.USERID, ""))
                .setMultipartParameter("device_model", sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("device_number", sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("phone_number", sharePreCustomer.getString(Configs.PHONENUMBER, ""))
                .setMultipartParameter("os_version", getVersionOS())
                .setMultipartParameter("type_user", "c")
                .asString()
                .setCallback(object  : FutureCallback<String>{
                    // Ion passes e when the request fails and s as the response body.
                    override fun onCompleted(e: Exception?, s: String?) {
                        BaseActivity.isLog(HttpRequestCode.GETANNOUNCE, "->>"+s)
                        val swipeLayout = findViewById(R.id.swipeRefresh) as SwipeRefreshLayout
                        // Stopped before any branching, so every outcome clears the spinner.
                        swipeLayout.setRefreshing(false)
                        // Only a non-empty body that is JSON gets parsed; anything else falls to
                        // the else branch.
                        if(isTextNoEmpty(s) && isJsonType(s)) {
                            val gson: Gson = GsonBuilder().serializeNulls().create()
                            val user: GetAnnounceCM = gson.fromJson(s, GetAnnounceCM::class.java)

                            if (user.result == Configs.Success) {
                                // Each data entry becomes one Day of detail and only_date, in
                                // server order; three entries give three rows.
                                val listDay = ArrayList<Day>()
                                for(i in user.data.indices){
                                    listDay.add(Day(user.data[i].detail, user.data[i].only_date))
                                }
                                val listModelnoti = ArrayList<modelNoti>()
                                // All Days go into one group, so the outer list always has exactly
                                // one item with fixed header labels.
                                listModelnoti.add(modelNoti("Monday","25 June 2018",listDay))

                                // Layout manager and adapter are set again on each successful
                                // load, so a refresh replaces the whole list.
                                val layoutManager = LinearLayoutManager(this@NotiActivity)
                                reNoti!!.layoutManager = layoutManager
                                reNoti!!.itemAnimator = DefaultItemAnimator()

                                val adapterNoti = AdapterNoti(this@NotiActivity, listModelnoti)
                                reNoti!!.layoutManager = layoutManager
                                reNoti!!.adapter = adapterNoti

                            } else if(user.result == Configs.Warnning){
                                showDialogNodata()
                            } else {
                                // Any result other than success or warning shows the message text
                                // the server sent.
                                BaseActivity.showDialogAlert(this@NotiActivity, user.message)
                            }

                        }else{
                            // empty response without an error: request again
                            if (s.isNullOrEmpty() && e == null){
                                getAnnounce()
                            }else {
                                // A failed request or a body that is not JSON is reported as a
                                // failure to reach the server.
                                BaseActivity.showDialogAlert(this@NotiActivity, getString(R.string.alert_no_connect_server))
                            }
                        }
                    }
                })
    }
}
