/*
 * Shows one reward in detail and, when it is opened from the list, lets the user claim it.
 * onCreate builds the loading dialog and wires the buttons, then getBundle reads the "data" bundle
 * to pick a mode: "List" fetches the reward and shows the confirm button, while "History" fetches
 * a past transaction and shows the code block instead. Both fetches post the same multipart fields
 * from sharePreCustomer, parse the reply as CMKolEvent and pass its first item to setView, which
 * fills the header and renders the HTML detail in a WebView. A claim goes through a confirm dialog
 * to createTransactionAPI, which on success sets a result and closes once its message dialog is
 * dismissed.
 */
package com.renralin.privilegemore.HomeKOL.MenuReward

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.renralin.privilegemore.BaseActivity.*
import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.HomeKOL._Model.CMKolEvent
import com.renralin.privilegemore.HomeKOL._Model.KolEvent
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.API
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.listener.OnDialogCallbackListener
import com.renralin.privilegemore.Utils.listener.OnDialogDismissListener
import com.google.gson.GsonBuilder
import com.koushikdutta.ion.Ion
import kotlinx.android.synthetic.main.activity_kol_reward_detail.*

class KolRewardDetailActivity : BaseCustomer() {

    // Mode read from the bundle; with any value other than "List" or "History" no request is sent
    // and setView never runs.
    private var isFrom = ""
    // Sent as id, transaction_id or reward_id, depending on which request uses it.
    private var isID = ""
    // Assigned in onCreate before getBundle runs, because getBundle starts a request right away
    // and that request calls show on it.
    lateinit var loadDialog : Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kol_reward_detail)
        setStatusBarTransparent()

        loadDialog = LoadingDialogWithCancle(this)
        setClick()
        getBundle()

    }

    private fun getBundle() {
        // The !! throws if the activity starts with no extras at all. A missing "data" bundle
        // leaves both fields empty, and then no branch of the when matches.
        intent.extras!!.getBundle("data")?.let {
            isFrom = it.getString("isFrom","")
            isID = it.getString("isID","")
        }

        when (isFrom) {
            "List" -> {
                blockCode.visibility = View.GONE
                blockButton.visibility = View.VISIBLE
                getDetailAPI()
            }
            "History" -> {
                blockCode.visibility = View.VISIBLE
                blockButton.visibility = View.GONE
                getDetailTransactionAPI()
            }
        }

    }

    private fun setClick() {

        btnBack.setOnClickListener { onBackPressed() }

        // The button is only made visible in "List" mode. Of the three callbacks, only onOk acts.
        btnConfirm.setOnClickListener { showDialogConfirm(getString(R.string.alert_head),
                getString(R.string.do_you_want_to_get_reward),getString(R.string.dialog_cancle),getString(R.string.dialog_ok),
                object : OnDialogCallbackListener {
                    override fun onOk() { createTransactionAPI() }
                    override fun onCancel() { } override fun onDismiss() { } })
        }

    }

    // Loads one reward by isID. Latitude and longitude are always sent as "0". The callback never
    // inspects e, so a failed request reaches the else branch through an empty or null result.
    private fun getDetailAPI() {
        loadDialog.show()
        Ion.with(this)
                .load(API.URLKol + HttpRequestCode.viewreward)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id", sharePreCustomer.getString(Configs.USERID,""))
                .setMultipartParameter("token_access", sharePreCustomer.getString(Configs.TOKENACCESS,""))
                .setMultipartParameter("device_number", sharePreCustomer.getString(Configs.DEVICE_NUMBER,""))
                .setMultipartParameter("device_model", sharePreCustomer.getString(Configs.DEVICE_MODEL,""))
                .setMultipartParameter("phone_number", sharePreCustomer.getString(Configs.PHONENUMBER,""))
                .setMultipartParameter("os_version", getVersionOS())
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("latitude", "0")
                .setMultipartParameter("longitude", "0")
                .setMultipartParameter("id", isID)
                .asString()
                .setCallback { e, result ->
                    isLog(HttpRequestCode.viewreward,"->>$result")
                    // Dismissed before any branching, so the dialog closes on every reply, good or
                    // bad.
                    loadDialog.dismiss()
                    // Only a non-empty JSON reply is parsed. Anything else gets the retry alert,
                    // and the raw reply is passed to sentErrorToSlack.
                    if (isTextNoEmpty(result) && isJsonType(result)) {
                        val gson = GsonBuilder().serializeNulls().create()
                        val callback = gson.fromJson(result, CMKolEvent::class.java)
                        when (callback.result) {
                            Configs.Success -> {
                                // A success reply has to carry at least one item in data, because
                                // an empty list throws here. Items after the first are ignored.
                                setView(callback.data[0])
                            } else -> {
                            showDialogAlertFinish(this,callback.message)
                        } }
                    } else {
                        showDialogAlertFinish(this,getString(R.string.alert_connect_retry))
                        sentErrorToSlack(HttpRequestCode.viewreward,result)
                    }
                }
    }

    // Same flow as getDetailAPI, but it hits the transaction endpoint and posts isID as
    // transaction_id.
    private fun getDetailTransactionAPI() {
        loadDialog.show()
        Ion.with(this)
                .load(API.URLKol + HttpRequestCode.viewrewardtransaction)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id", sharePreCustomer.getString(Configs.USERID,""))
                .setMultipartParameter("token_access", sharePreCustomer.getString(Configs.TOKENACCESS,""))
                .setMultipartParameter("device_number", sharePreCustomer.getString(Configs.DEVICE_NUMBER,""))
                .setMultipartParameter("device_model", sharePreCustomer.getString(Configs.DEVICE_MODEL,""))
                .setMultipartParameter("phone_number", sharePreCustomer.getString(Configs.PHONENUMBER,""))
                .setMultipartParameter("os_version", getVersionOS())
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("latitude", "0")
                .setMultipartParameter("longitude", "0")
                .setMultipartParameter("transaction_id", isID)
                .asString()
                .setCallback { e, result ->
                    isLog(HttpRequestCode.viewrewardtransaction,"->>$result")
                    loadDialog.dismiss()
                    if (isTextNoEmpty(result) && isJsonType(result)) {
                        val gson = GsonBuilder().serializeNulls().create()
                        val callback = gson.fromJson(result, CMKolEvent::class.java)
                        when (callback.result) {
                            Configs.Success -> {
                                setView(callback.data[0])
                            } else -> {
                            showDialogAlertFinish(this,callback.message)
                            } }
                    } else {
                        showDialogAlertFinish(this,getString(R.string.alert_connect_retry))
                        sentErrorToSlack(HttpRequestCode.viewrewardtransaction,result)
                    }
                }
    }


    // Reached only from the confirm dialog's onOk. The four feedback fields are always posted as
    // "0".
    internal fun createTransactionAPI() {
        loadDialog.show()
        Ion.with(this)
                .load(API.URLKol + HttpRequestCode.createrewardtransaction)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id", sharePreCustomer.getString(Configs.USERID,""))
                .setMultipartParameter("token_access", sharePreCustomer.getString(Configs.TOKENACCESS,""))
                .setMultipartParameter("device_number", sharePreCustomer.getString(Configs.DEVICE_NUMBER,""))
                .setMultipartParameter("device_model", sharePreCustomer.getString(Configs.DEVICE_MODEL,""))
                .setMultipartParameter("phone_number", sharePreCustomer.getString(Configs.PHONENUMBER,""))
                .setMultipartParameter("os_version", getVersionOS())
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("latitude", "0")
                .setMultipartParameter("longitude", "0")
                .setMultipartParameter("reward_id", isID)// ret_desc, rating, feedback, feedback_desc default to "0"
                .setMultipartParameter("ret_desc", "0")
                .setMultipartParameter("rating", "0")
                .setMultipartParameter("feedback", "0")
                .setMultipartParameter("feedback_desc", "0")
                .asString()
                .setCallback { e, result ->
                    isLog(HttpRequestCode.createrewardtransaction,"->>$result")
                    // Dismissed first so the loading dialog never stays up behind the result
                    // dialog.
                    loadDialog.dismiss()
                    if (isTextNoEmpty(result) && isJsonType(result)) {
                        val gson = GsonBuilder().serializeNulls().create()
                        val callback = gson.fromJson(result, CMKolEvent::class.java)
                        when (callback.result) {
                            Configs.Success -> {
                                // setResultFinish runs only when the user dismisses this message.
                                // The qualified this is needed because a plain this inside the
                                // object expression would refer to the listener.
                                showDialogOnDismiss(this, getString(R.string.alert_head),callback.message,object : OnDialogDismissListener {
                                    override fun onDismiss() { setResultFinish(this@KolRewardDetailActivity) } }) }
                            else -> {
                                // Failures use showDialogAlert rather than showDialogAlertFinish,
                                // which is what the detail fetches call, so the confirm button
                                // stays reachable for another try.
                                showDialogAlert(this,callback.message)
                            } }
                    } else {
                        showDialogAlert(this,getString(R.string.alert_connect_retry))
                        sentErrorToSlack(HttpRequestCode.createrewardtransaction,result)
                    }
                }
    }

    // Suppressed because the date line is built by string concatenation rather than from a
    // resource.
    @SuppressLint("SetTextI18n")
    private fun setView(data: KolEvent) {
        setPicGlide(this,data.event_img, ivBanner)
        tvTitle.text = data.event_name
        // For example, start "A" and end "B" give "A - B".
        tvDate.text = "${data.event_start_date} - ${data.event_end_date}"
        tvCode.text = data.event_reward_code

        // The detail HTML arrives as a fragment and is wrapped in a full page before it is loaded.
        setWebView(data.event_detail_html)

        // Made visible only after every field is filled, so a failed fetch never reveals the main
        // block through this method.
        blockMain.visibility = View.VISIBLE
    }

    // Builds a page whose CSS sets a font from the app's assets at 18px and puts the detail inside
    // body. JavaScript is on and the zoom controls are off.
    private fun setWebView(detail: String) {

        val CSS = "<style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/db_helvethaica_normal.ttf\")} body {font-family: MyFont;font-size: 18px;}</style>"
        val summary = "<html><head>$CSS</head><body>$detail</body></html>"

        webHtml.webChromeClient = WebChromeClient()
        webHtml.settings.javaScriptEnabled = true
        webHtml.settings.builtInZoomControls = false
        webHtml.settings.displayZoomControls = false
        // The client is installed only on API 24 and above, because this shouldOverrideUrlLoading
        // overload takes a WebResourceRequest, which that level introduced. Below it, no
        // WebViewClient is set here.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            webHtml.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    val uri: Uri = request.url
                    // mailto opens a compose intent and tel opens the dialer. Anything starting
                    // with "http" (https included) goes to an external viewer, and every other
                    // scheme is loaded inside the WebView itself.
                    when {
                        uri.toString().startsWith("mailto:") -> this@KolRewardDetailActivity.startActivity(Intent(Intent.ACTION_SENDTO, uri))
                        uri.toString().startsWith("tel:") -> this@KolRewardDetailActivity.startActivity(Intent(Intent.ACTION_DIAL, uri))
                        uri.toString().startsWith("http") -> this@KolRewardDetailActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())))
                        else -> view.loadUrl(uri.toString())
                    }
                    // Returning true stops the WebView's default handling. Only the else branch
                    // loads into the view, and it does that explicitly.
                    return true
                }
            }
        }

        // The base URL is null, so the page gets no origin from a real URL. The font path in the
        // CSS is written as an absolute file URL.
        webHtml.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null)
    }

}
