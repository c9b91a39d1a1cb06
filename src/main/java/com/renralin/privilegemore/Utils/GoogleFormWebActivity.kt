/*
 * Shows a web page in a WebView whose address comes from the "url" string inside the "data" bundle
 * of the launching intent, and finishes at once if that bundle is absent. After each page finishes
 * loading, its address is checked against a stored preference value; on a match a close panel
 * appears, and its button records a success flag in the transaction preferences and finishes. The
 * back key opens a confirmation dialog that clears the transaction preferences and returns to
 * HomeActivity with isMenu set to 1. A progress bar stays visible until loading reaches 75
 * percent.
 */
package com.renralin.privilegemore.Utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.StrictMode
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.Window
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.HomeCustomer.HomeActivity
import com.renralin.privilegemore.R

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL

class GoogleFormWebActivity : BaseActivity() {

    lateinit var mContext:Context

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_google_form)

        var colorBack = ContextCompat.getColor(this, R.color.red)
        BaseCustomer.setStatusBarColor(colorBack, getWindow())

        mContext = this
        // The !! throws if the activity is started with no extras at all; only the nested "data"
        // bundle gets a null check.
        val bundle = intent.extras!!

        var data_bundle = bundle.getBundle("data")
        if (data_bundle != null) {

            var url = data_bundle.getString("url")

            // Replaces the current thread's policy with one that permits every operation, so disk
            // and network calls on this thread are not flagged.
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)

            var webView = findViewById<WebView>(R.id.webView)
            // The callback client set just below replaces this one, since only the last
            // setWebViewClient call takes effect.
            webView.setWebViewClient(WebViewClient())

            val webSettings = findViewById<WebView>(R.id.webView).settings
            webSettings.javaScriptEnabled = true
            webSettings.builtInZoomControls = true
            webSettings.setDisplayZoomControls(false)

            /** Call backs*/
            findViewById<WebView>(R.id.webView).setWebViewClient(object : WebViewClient() {
                // Runs for every page that finishes, and the preference is read fresh each time.
                // For example, if the stored value is "formResponse" and the page ends in
                // ".../formResponse", the case-sensitive contains check is true and the close
                // panel is shown.
                override fun onPageFinished(view: WebView, url: String) {
                    isLog("onPageFinished",url)

                    val urlGform = sharePreSystem.getString("urlGFormCamryRes","")!!

                    if(url.contains(urlGform,false)){
                        showBlockClose()
                    }
                }

                // Only the error description is shown, as a long toast; the WebView is left on
                // whatever it displays.
                override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                    showToastLong(mContext,"Error : " + description)
                }
            })

            findViewById<WebView>(R.id.webView).setWebChromeClient(object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)

                    // For example, 80 hides the bar and 40 shows it, so the bar is hidden before
                    // loading fully completes.
                    if(newProgress >= 75){
                        findViewById<ProgressBar>(R.id.loadingWebView).visibility = View.GONE
                    }else{
                        findViewById<ProgressBar>(R.id.loadingWebView).visibility = View.VISIBLE
                    }
                }

            })

            findViewById<WebView>(R.id.webView).loadUrl(url)

        }else{
            // With no "data" bundle there is nothing to load, so the screen closes.
            finish()
        }

    }

    @Throws(IOException::class)
    private fun getUrlSource(site: String): String {
        val url = URL(site)
        var connection = url.openConnection()
        val reader = BufferedReader(InputStreamReader(connection.getInputStream(), "UTF-8"))
        val sb = StringBuilder()
        var line: String? = reader.readLine()
        while (line != null) {
            sb.append(line)
            line = reader.readLine()
        }
        reader.close()
        return sb.toString()
    }

    /**
     * Back never steps through WebView history or closes directly; it always goes through the
     * confirmation dialog.
     */
    override fun onBackPressed() {
        showCancelTransaction()
    }

    private fun showCancelTransaction(){
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_preview_cancel)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog can only be left through its two buttons, not by back or an outside tap.
        dialog.setCancelable(false)

        val tv_message = dialog.findViewById(R.id.tv_message) as TextView
        val btn_submit = dialog.findViewById(R.id.btn_submit) as Button
        val btn_cancle = dialog.findViewById(R.id.btn_cancle) as Button

        tv_message.text= getString(R.string.exit_transection)
        btn_submit.text= "ใช่"
        btn_cancle.text= "ไม่ใช่"

        btn_submit.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()

                // Every transaction preference is wiped before returning home.
                sharePreTransact.edit().clear().apply()

                var bundle = Bundle()
                bundle.putInt("isMenu", 1)
                openActivityClearWithBundle(this@GoogleFormWebActivity, HomeActivity::class.java, bundle)
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            }
        })

        btn_cancle.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })

        dialog.show()
    }

    private fun showBlockClose(){
        // May run on several page loads; each call shows the same panel and sets the same listener
        // again.
        findViewById<LinearLayout>(R.id.block_success_close).visibility= View.VISIBLE

        findViewById<Button>(R.id.btn_close).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // The success flag is written to the transaction preferences before the screen
                // finishes.
                sharePreTransact.edit().putBoolean(Configs.CO_TRANS_MC_FORM_SUCCESS, true).apply()
                finish()
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            }
        })
    }
}
