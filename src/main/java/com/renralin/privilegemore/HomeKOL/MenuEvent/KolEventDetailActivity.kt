/*
 * Shows the detail of one KOL event and lets the user join it or rate it, depending on which
 * screen opened it. onCreate attaches the click listeners and then reads "isFrom" and "isID" from
 * the "data" bundle. The mode picks either the event endpoint, keyed by "id", or the transaction
 * endpoint, keyed by "transaction_id". Both fetches parse into CMKolEvent and pass the first item
 * to setView, which fills the header, status and HTML body, and may open the rating dialog.
 * Joining posts createeventtransaction and then closes with a result; rating posts
 * updateeventtransaction and then reloads the transaction detail in "History" mode.
 */
package com.renralin.privilegemore.HomeKOL.MenuEvent

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity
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
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import kotlinx.android.synthetic.main.activity_kol_event_detail.*

class KolEventDetailActivity : BaseCustomer() {

    // True only while the shown event's status is "rate". setView clears it on every load, so
    // btnStatus opens the rating dialog only for that status and does nothing otherwise.
    private var isStatusRating = false

    // Shared progress dialog. Each API method shows it before its request and dismisses it first
    // thing in the callback, whatever the outcome.
    private lateinit var loadDialog: Dialog
    // Entry mode from the bundle: "List", "History" or "Rating". updateTransactionAPI rewrites it
    // to "History" so that the reload after rating does not reopen the dialog.
    private var isFrom = ""
    // Holds the event id in "List" mode and the transaction id otherwise. Each fetch sends it
    // under the key its endpoint expects, and createTransactionAPI sends it as event_id.
    private var isID = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kol_event_detail)
        setStatusBarTransparent()
        // Must be created before getBundle, because the fetch that getBundle starts calls
        // loadDialog.show().
        loadDialog = BaseActivity.LoadingDialogWithCancle(this)
        // Listeners are attached before any data loads, because setView may call
        // btnStatus.performClick(), and that click needs the listener already in place.
        setClick()

        getBundle()
    }


    // ----- GetData
    private fun getBundle() {
        // The !! throws if the activity was started with no extras at all. A missing "data" bundle
        // is simply skipped, so nothing is loaded.
        val bundle = intent.extras!!.getBundle("data")
        if (bundle != null) {
            // Missing keys default to empty strings, and an empty mode falls into the else branch
            // below.
            isFrom = bundle.getString("isFrom", "")
            isID = bundle.getString("isID", "")

            // "List" shows the join buttons and reads the event itself. "History" and "Rating"
            // show the status button and read the user's transaction instead.
            when (isFrom) {
                "List" -> {
                    btnStatus.visibility = View.GONE
                    blockButton.visibility = View.VISIBLE
                    getDetailAPI()
                }

                "History" -> {
                    btnStatus.visibility = View.VISIBLE
                    blockButton.visibility = View.GONE
                    getDetailTransactionAPI()
                }

                "Rating" -> {
                    btnStatus.visibility = View.VISIBLE
                    blockButton.visibility = View.GONE
                    // "Rating" differs from "History" only later, in setView, which opens the
                    // rating dialog by itself when the status is "rate".
                    getDetailTransactionAPI()
                }

                else -> {
                    // An unknown or empty mode leaves the screen at once.
                    onBackPressed()
                }
            }

        }
    }


    // ------ SetView
    private fun setClick() {
        btnBack.setOnClickListener { onBackPressed() }
        btnStatus.setOnClickListener {
            // The guard keeps the button inert until setView has seen a "rate" status.
            if (isStatusRating)
                showDialogRating()
        }
        btnConfirm.setOnClickListener {
            // The join request is sent only from onOk; cancel and dismiss do nothing.
            showDialogConfirm(getString(R.string.alert_head), getString(R.string.do_you_want_to_join_event),
                    getString(R.string.dialog_cancle), getString(R.string.dialog_ok), object : OnDialogCallbackListener {
                override fun onCancel() {
                }

                override fun onOk() {
                    createTransactionAPI()
                }

                override fun onDismiss() {
                }
            })
        }
    }

    private fun getDetailAPI() {
        loadDialog.show()
        // Every request carries the same session and device fields from sharePreCustomer, with
        // latitude and longitude fixed at "0". Only the trailing keys differ between endpoints.
        Ion.with(this).load(API.URLKol + HttpRequestCode.viewevent)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id", sharePreCustomer.getString(Configs.USERID, ""))
                .setMultipartParameter("token_access", sharePreCustomer.getString(Configs.TOKENACCESS, ""))
                .setMultipartParameter("device_number", sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("device_model", sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("phone_number", sharePreCustomer.getString(Configs.PHONENUMBER, ""))
                .setMultipartParameter("os_version", BaseActivity.getVersionOS())
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("latitude", "0")
                .setMultipartParameter("longitude", "0")
                .setMultipartParameter("id", isID)
                .asString().setCallback(object : FutureCallback<String> {
                    // The exception argument is not inspected. A failed request is detected
                    // instead by an empty or non-JSON result.
                    override fun onCompleted(e: Exception?, result: String?) {
                        BaseActivity.isLog(HttpRequestCode.viewevent, "->>" + result)

                        loadDialog.dismiss()

                        // The reply must be non-empty JSON before Gson parses it. Anything else is
                        // treated as a connection failure, and the raw text is passed to
                        // sentErrorToSlack.
                        if (isTextNoEmpty(result) && isJsonType(result!!)) {
                            val res = GsonBuilder().serializeNulls().create().fromJson(result, CMKolEvent::class.java)

                            // Only the first element of data is displayed.
                            if (res.result == Configs.Success) {
                                setView(res.data[0])

                            } else {
                                // When the server rejects the request, its own message is shown
                                // through showDialogAlertFinish in place of the retry text.
                                showDialogAlertFinish(this@KolEventDetailActivity, res.message)
                            }
                        } else {
                            showDialogAlertFinish(this@KolEventDetailActivity, getString(R.string.alert_connect_retry))
                            sentErrorToSlack(HttpRequestCode.viewevent, result)
                        }
                    }
                })
    }

    // Follows the same flow as getDetailAPI but against the transaction endpoint, keyed by
    // transaction_id. It is also called again after a rating has been saved.
    fun getDetailTransactionAPI() {
        loadDialog.show()
        Ion.with(this).load(API.URLKol + HttpRequestCode.vieweventtransaction)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id", sharePreCustomer.getString(Configs.USERID, ""))
                .setMultipartParameter("token_access", sharePreCustomer.getString(Configs.TOKENACCESS, ""))
                .setMultipartParameter("device_number", sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("device_model", sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("phone_number", sharePreCustomer.getString(Configs.PHONENUMBER, ""))
                .setMultipartParameter("os_version", BaseActivity.getVersionOS())
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("latitude", "0")
                .setMultipartParameter("longitude", "0")
                .setMultipartParameter("transaction_id", isID)
                .asString().setCallback(object : FutureCallback<String> {
                    override fun onCompleted(e: Exception?, result: String?) {
                        BaseActivity.isLog(HttpRequestCode.vieweventtransaction, "->>" + result)

                        loadDialog.dismiss()

                        if (isTextNoEmpty(result) && isJsonType(result!!)) {
                            val res = GsonBuilder().serializeNulls().create().fromJson(result, CMKolEvent::class.java)

                            if (res.result == Configs.Success) {
                                setView(res.data[0])

                            } else {
                                showDialogAlertFinish(this@KolEventDetailActivity, res.message)
                            }
                        } else {
                            showDialogAlertFinish(this@KolEventDetailActivity, getString(R.string.alert_connect_retry))
                            sentErrorToSlack(HttpRequestCode.vieweventtransaction, result)
                        }
                    }
                })
    }

    // Joins the event shown in "List" mode. isID goes out as event_id, and the rating and feedback
    // fields are sent as "0"; a chosen rating is sent only by updateTransactionAPI.
    fun createTransactionAPI() {
        loadDialog.show()
        Ion.with(this).load(API.URLKol + HttpRequestCode.createeventtransaction)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id", sharePreCustomer.getString(Configs.USERID, ""))
                .setMultipartParameter("token_access", sharePreCustomer.getString(Configs.TOKENACCESS, ""))
                .setMultipartParameter("device_number", sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("device_model", sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("phone_number", sharePreCustomer.getString(Configs.PHONENUMBER, ""))
                .setMultipartParameter("os_version", BaseActivity.getVersionOS())
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("latitude", "0")
                .setMultipartParameter("longitude", "0")
                .setMultipartParameter("event_id", isID)
                .setMultipartParameter("ret_desc", "0")
                .setMultipartParameter("rating", "0")
                .setMultipartParameter("feedback", "0")
                .setMultipartParameter("feedback_desc", "0")
                .asString().setCallback(object : FutureCallback<String> {
                    override fun onCompleted(e: Exception?, result: String?) {
                        BaseActivity.isLog(HttpRequestCode.createeventtransaction, "->>" + result)

                        loadDialog.dismiss()

                        if (isTextNoEmpty(result) && isJsonType(result!!)) {
                            val res = GsonBuilder().serializeNulls().create().fromJson(result, CMKolEvent::class.java)

                            if (res.result == Configs.Success) {
                                // On success, the screen ends through setResultFinish only after
                                // the user dismisses the server's message.
                                BaseActivity.showDialogOnDismiss(this@KolEventDetailActivity, this@KolEventDetailActivity.getString(R.string.alert_head), res.message, object : OnDialogDismissListener {
                                        override fun onDismiss() {
                                            this@KolEventDetailActivity.setResultFinish(this@KolEventDetailActivity)
                                        }
                                    })

                            } else {
                                // Failures here use showDialogAlert and not showDialogAlertFinish,
                                // so the user stays on the screen and can press join again.
                                BaseActivity.showDialogAlert(this@KolEventDetailActivity, res.message)
                            }
                        } else {
                            showDialogAlert(this@KolEventDetailActivity, getString(R.string.alert_connect_retry))
                            sentErrorToSlack(HttpRequestCode.createeventtransaction, result)
                        }
                    }
                })
    }

    // dialog is the open rating dialog. It is dismissed only on success, so after any failure it
    // stays open with the entered stars and comment for another try.
    private fun updateTransactionAPI(dialog: Dialog, strRating: String, strComment: String) {
        loadDialog.show()
        // The rating goes out under both rating and feedback, and the comment under both ret_desc
        // and feedback_desc. For example, 4 stars and "good" send "4.0" twice and "good" twice.
        Ion.with(this).load(API.URLKol + HttpRequestCode.updateeventtransaction)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("user_id", sharePreCustomer.getString(Configs.USERID, ""))
                .setMultipartParameter("token_access", sharePreCustomer.getString(Configs.TOKENACCESS, ""))
                .setMultipartParameter("device_number", sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("device_model", sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("phone_number", sharePreCustomer.getString(Configs.PHONENUMBER, ""))
                .setMultipartParameter("os_version", BaseActivity.getVersionOS())
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("latitude", "0")
                .setMultipartParameter("longitude", "0")
                .setMultipartParameter("transaction_id", isID)
                .setMultipartParameter("rating", strRating)
                .setMultipartParameter("ret_desc", strComment)
                .setMultipartParameter("feedback", strRating)
                .setMultipartParameter("feedback_desc", strComment)
                .asString().setCallback(object : FutureCallback<String> {
                    override fun onCompleted(e: Exception?, result: String?) {
                        BaseActivity.isLog(HttpRequestCode.updateeventtransaction, "->>" + result)

                        loadDialog.dismiss()

                        if (isTextNoEmpty(result) && isJsonType(result!!)) {
                            val res = GsonBuilder().serializeNulls().create().fromJson(result, CMKolEvent::class.java)

                            if (res.result == Configs.Success) {
                                dialog.dismiss()
                                showDialogOnDismiss(this@KolEventDetailActivity, getString(R.string.success), res.message, object : OnDialogDismissListener {
                                    override fun onDismiss() {
                                        // Switching to "History" before the reload means setView
                                        // will not auto-open the rating dialog again, even if the
                                        // status still reads "rate".
                                        isFrom = "History"
                                        getDetailTransactionAPI()
                                    }
                                })

                            } else {
                                showDialogAlert(this@KolEventDetailActivity, res.message)
                            }
                        } else {
                            showDialogAlert(this@KolEventDetailActivity, getString(R.string.alert_connect_retry))
                            sentErrorToSlack(HttpRequestCode.updateeventtransaction, result)
                        }
                    }
                })
    }


    // ------ SetView
    @SuppressLint("SetTextI18n")
    private fun setView(data: KolEvent) {
        // Reset on each load so that a "rate" status from an earlier load cannot carry over into a
        // reload.
        isStatusRating = false

        setPicGlide(this, data.event_img, ivBanner)

        tvTitle.text = data.event_name
        // The start and end strings are shown exactly as received, joined by " - ".
        tvDate.text = data.event_start_date + " - " + data.event_end_date

        // Any status other than these three leaves tvStatus and ivStatus unchanged.
        when (data.event_status_id) {
            "success" -> {
                tvStatus.text = getString(R.string.event_status_success)
                setPicGlide(this, R.drawable.ic_event_success, ivStatus)
            }
            "join" -> {
                tvStatus.text = getString(R.string.event_status_join)
                setPicGlide(this, R.drawable.ic_event_in_progress, ivStatus)
            }
            "rate" -> {
                isStatusRating = true
                if (isFrom == "Rating")
                    // Only in "Rating" mode does the dialog open by itself. isStatusRating was set
                    // just above, so the simulated click passes the guard in setClick.
                    btnStatus.performClick()

                tvStatus.text = getString(R.string.event_status_rate)
                setPicGlide(this, R.drawable.ic_event_rate, ivStatus)
            }
        }

        setWebView(data.event_detail_html)

        // The main block becomes visible only after a successful fetch has filled it.
        blockMain.visibility = View.VISIBLE
    }

    private fun setWebView(detail: String) {

        // The detail HTML is wrapped in a page whose body uses a font loaded from the app's assets
        // by its absolute asset URL.
        val data = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/db_helvethaica_normal.ttf\")} body {font-family: MyFont;font-size: false;}</style></head><body>" +
                detail + "</body></html>"

        webHtml.webChromeClient = WebChromeClient()
        val websettings = webHtml.settings

        websettings.javaScriptEnabled = true // enable javascript

        // เอาปุ่มซูมออก
        websettings.builtInZoomControls = false
        websettings.displayZoomControls = false

        // The WebResourceRequest overload of shouldOverrideUrlLoading exists only from API 24. On
        // older versions no client is set, so links follow the WebView's default handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            webHtml.setWebViewClient(object : WebViewClient() {
                override fun shouldOverrideUrlLoading(webView: WebView, request: WebResourceRequest): Boolean {
                    val uri = request.url

                    // mailto and tel links open the mail and dialer apps. Any URL starting with
                    // "http", which includes https, opens outside the app, and every other scheme
                    // loads inside this WebView.
                    if (uri.toString().startsWith("mailto:")) {
                        val emailIntent = Intent(Intent.ACTION_SENDTO, uri)
                        startActivity(emailIntent)

                    } else if (uri.toString().startsWith("tel:")) {
                        val intent = Intent(Intent.ACTION_DIAL, uri)
                        startActivity(intent)

                    } else if (uri.toString().startsWith("http")) {
                        val viewIntent = Intent("android.intent.action.VIEW", Uri.parse(uri.toString()))
                        startActivity(viewIntent)

                    } else {
                        webView.loadUrl(uri.toString())
                    }
                    // Returning true tells the WebView not to load the URL itself, since each
                    // branch has already handled it.
                    return true
                }
            })
        }


        // With a null base URL the page loads as about:blank, so only absolute URLs such as the
        // font's asset path resolve.
        webHtml.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null)
    }

    // ---- Dialog
    private fun showDialogRating() {
        // A new dialog is built on each call, so reopening it starts with zero stars and an empty
        // comment.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_kol_event_rating)
        val window = dialog.window!!
        window.setDimAmount(0.7f)
        // The transparent window background lets the layout's own shape show, while the rest of
        // the screen is dimmed by 0.7.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnSubmit = dialog.findViewById<View>(R.id.btnSubmit) as TextView
        val ratingBar = dialog.findViewById<View>(R.id.ratingBar) as RatingBar
        val edtComment = dialog.findViewById<View>(R.id.edtComment) as EditText

        val tvEventName = dialog.findViewById<View>(R.id.tvEventName) as TextView
        // The event name is copied from the title already on screen, not from the data model.
        tvEventName.text = tvTitle.text.toString()


        btnSubmit.setOnClickListener {
            // A zero rating only shows an alert. A nonzero Float is sent as text, so 4 stars
            // becomes "4.0". The comment may be empty.
            if (ratingBar.rating != 0F) {
                val strRating = ratingBar.rating.toString()
                val strComment = edtComment.text.toString()
                // The comment is trimmed, so "  great " is sent as "great". The dialog is passed
                // along so that updateTransactionAPI can close it on success.
                updateTransactionAPI(dialog, strRating, strComment.trim())
            } else {
                showDialogAlert(this, getString(R.string.kol_please_rate))
            }
        }


        dialog.show()
    }
}
