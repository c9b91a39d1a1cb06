/*
 * A base activity for customer screens that bundles shared helpers: reading the cached login
 * profile, announcement and login flag from a private preferences file, styling the status bar,
 * snackbar and toast messages, slide-animated navigation, dialogs, image loading and text
 * trimming. onCreate opens the preferences before super.onCreate, so a subclass can use the data
 * helpers in its own onCreate. While the screen is resumed, a local broadcast receiver listens for
 * kick notifications and shows an alert through BaseActivity. onResume and onPause also write an
 * active flag to the system preferences file. On resume, a pending kick flag sends the user back
 * to the splash screen.
 */
package com.renralin.privilegemore

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.design.widget.Snackbar
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.renralin.privilegemore.HomeKOL._Adapter.DialogListAdapter
import com.renralin.privilegemore.HomeKOL._Model.DialogModel
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.CustomLocalization
import com.renralin.privilegemore.Utils.Model.GetAnnounceCM
import com.renralin.privilegemore.Utils.Model.Profile
import com.renralin.privilegemore.Utils.Model.postLogin
import com.renralin.privilegemore.Utils.RecyclerItemClickListener
import com.renralin.privilegemore.Utils.listener.OnDialogCallbackListener
import com.renralin.privilegemore.Utils.listener.OnDialogListCallbackListener
import com.akexorcist.localizationactivity.OnLocaleChangedListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.gson.GsonBuilder

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

open class BaseCustomer : CustomLocalization(), OnLocaleChangedListener {

    /**
     * Assigned in onCreate; the data helpers below dereference it with !!, so calling them before
     * onCreate throws.
     */
    private var sharedPreferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    /**
     * Looked up again on every access; it anchors snackbars and supplies the window token for
     * hideKeyboard.
     */
    protected val rootView: View
        get() = findViewById(android.R.id.content)


    /**
     * Returns true when an active network is connected or connecting. Otherwise it shows a toast
     * itself and returns false, so callers can simply return without their own message.
     */
    fun isInternetAvailable(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        val isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting
        if (!isConnected) {
            Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Opened before super.onCreate so that subclass code running inside super's lifecycle
        // already sees the preferences.
        sharedPreferences = getSharedPreferences("toyota_customer_prefs", 0)
        // The shared BaseActivity preferences are initialised only while its customer editor is
        // still null, so this runs once per process.
        if (BaseActivity.editorCustomer == null) BaseActivity.initSharedPreferences(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * Applies only on Lollipop and later. It lays content out behind the status bar with stable
     * insets but leaves the bar colour unchanged.
     */
    protected fun setNotificationBarTranparent() {
        // Check what the current Android Version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    /**
     * Clears the translucent-status flag and has the window draw the bar background itself in
     * transparent colour, so fullscreen-laid content shows through.
     */
    fun setStatusBarTransparent() {
        val window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = uiOptions
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Parses the JSON stored under "login" into postLogin and returns the first profile of its
     * data list. A missing key gives "", which Gson parses to null. The resulting
     * NullPointerException, a null list or an empty list (index error) all fall through to a new
     * empty Profile.
     */
    protected fun dataProfile(): Profile {
        val gson = GsonBuilder().serializeNulls().create()
        val loginSchedule = gson.fromJson(sharedPreferences!!.getString("login", ""), postLogin::class.java)
        var loginData : Profile
        try {
            loginData = loginSchedule.data!![0]
        }catch (e : Exception){
            loginData = Profile()
        }
        return loginData
    }

    /**
     * Same lookup pattern. When the stored string is absent, Gson returns null and the method
     * falls back to parsing "{}", which yields an instance with default field values instead of
     * null.
     */
    protected fun dataAnnounceCM(): GetAnnounceCM {
        val gson = GsonBuilder().serializeNulls().create()
        val loginSchedule = gson.fromJson(sharedPreferences!!.getString(Configs.API_ANNOUNCE, ""), GetAnnounceCM::class.java)

        return loginSchedule ?: gson.fromJson("{}", GetAnnounceCM::class.java)
    }

    protected fun imageProfile(): String {
        return sharedPreferences!!.getString(Configs.IMAGE_PROFILE, "")!!
    }

    protected fun isLogin(): Boolean {
        return sharedPreferences!!.getBoolean(Configs.ISLOGIN, false)
    }

    protected fun changeStatusBarColor(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        }
    }

    protected fun showBottomMessage(message: String) {
        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show()
    }

    protected fun showBottomMessage(message: String, durationType: Int) {
        Snackbar.make(rootView, message, durationType).show()
    }

    protected fun showBottomMessage(strResId: Int) {
        Snackbar.make(rootView, strResId, Snackbar.LENGTH_SHORT).show()
    }

    protected fun showBottomMessage(strResId: Int, durationType: Int) {
        Snackbar.make(rootView, strResId, durationType).show()
    }

    protected fun showPopupMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    protected fun showPopupMessage(strResId: Int) {
        Toast.makeText(this, strResId,  Toast.LENGTH_SHORT).show()
    }


    /**
     * No overridePendingTransition call here, so the default system transition applies before this
     * activity finishes.
     */
    protected fun openActivityNoAnimation(cls: Class<*>) {
        startActivity(Intent(this, cls))
        finish()
    }

    /**
     * The bundle is nested under the "data" extra, so targets must read it with
     * getBundleExtra("data"). The right-in/left-out pair is the forward slide; the ...Back
     * variants use the reversed pair. overridePendingTransition must come right after
     * startActivity to take effect.
     */
    protected fun openActivityWithBundleFinish(cls: Class<*>, bundle: Bundle) {
        val i = Intent(this, cls)
        i.putExtra("data", bundle)
        startActivity(i)
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
        finish()
    }

    protected fun openActivityWithBundleFinishBack(cls: Class<*>, bundle: Bundle) {
        val i = Intent(this, cls)
        i.putExtra("data", bundle)
        startActivity(i)
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
        finish()
    }

    protected fun openActivityWithBundle(cls: Class<*>, bundle: Bundle) {
        val i = Intent(this, cls)
        i.putExtra("data", bundle)
        startActivity(i)
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
    }

    protected fun openActivityFinish(cls: Class<*>) {
        startActivity(Intent(this, cls))
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
        finish()
    }

    protected fun openActivityBackFinish(cls: Class<*>) {
        startActivity(Intent(this, cls))
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
        finish()
    }

    protected fun openActivity(cls: Class<*>) {
        startActivity(Intent(this, cls))
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
    }

    protected fun openActivityLoginSales(cls: Class<*>) {
        startActivity(Intent(this, cls))
    }

    protected fun openActivityBack(cls: Class<*>) {
        startActivity(Intent(this, cls))
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }

    /**
     * cls is forced with !!, so a null class throws; the result comes back to onActivityResult
     * with the given request code.
     */
    open fun openActivityWithBundleForResult(cls: Class<*>?, bundle: Bundle?, request: Int) {
        val i = Intent(this, cls!!)
        i.putExtra("data", bundle)
        startActivityForResult(i, request)
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)

    }

    /**
     * Uses the content view's window token, so the keyboard is hidden whichever view inside the
     * window has focus.
     */
    protected fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(rootView.windowToken, 0)
    }

    /**
     * Requires a non-empty string that matches the platform phone pattern and is exactly 10
     * characters long. For example "0812345678" passes, while the 9-character "081234567" fails on
     * length.
     */
    protected fun isNumber(number: String): Boolean {
        return !TextUtils.isEmpty(number) && Patterns.PHONE.matcher(number).matches() && number.length == 10
    }

    override fun onResume() {
        super.onResume()
        // Both actions go to the same receiver. Registering here and unregistering in onPause
        // means kick alerts appear only while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReceiver, IntentFilter(Configs.NOTI_KICK_USER))
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReceiver, IntentFilter(Configs.NOTI_KICK_CLOSE))

        saveActive()

        // The kick flag lives in the system preferences. The work is posted to the main looper so
        // navigation runs after onResume returns. The flag is cleared synchronously with commit
        // before the splash screen starts, so the next resume does not repeat the redirect.
        if(getSharedPreferences("toyota_system_prefs", 0).getBoolean("isKick",false)) {
            Handler(Looper.getMainLooper()).post {
                BaseActivity.editorSystem.putBoolean("isKick", false).commit()
                val i = Intent(applicationContext, SplashScreenActivity::class.java)
                // NEW_TASK is set together with CLEAR_TOP because the intent is built on the
                // application context.
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(i)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // A single unregister call removes every filter this receiver was registered with in
        // onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)

        saveUnActive()
    }

    /**
     * KICK_USER passes false and KICK_CLOSE passes true to showDialogAlertKick, along with the
     * "content" extra as text. A null action maps to "", which matches neither branch.
     */
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            val v = window.decorView.findViewById<View>(android.R.id.content)

            when(intent!!.action ?: "") {
                Configs.NOTI_KICK_USER -> {
                    BaseActivity.showDialogAlertKick(v,intent.getStringExtra("content"),false)
                }
                Configs.NOTI_KICK_CLOSE -> {
                    BaseActivity.showDialogAlertKick(v,intent.getStringExtra("content"),true)
                }
            }
        }
    }

    companion object {

        /**
         * Returns the model stored in the system preferences, or "Unknown device" when none was
         * saved.
         */
        fun isDeviceModel(): String {
            return BaseActivity.sharePreSystem.getString(Configs.DEVICE_MODEL, "Unknown device")!!
        }

        /**
         * Returns true for null, for text that is blank after trimming every char up to a space,
         * and for the literal "null" in any case. For example " NULL " lowercases and trims to
         * "null" and returns true, while "abc" returns false.
         */
        fun isTextEmpty(message: String?): Boolean {
            if (message == null) {
                return true
            }
            if (message.toLowerCase().trim { it <= ' ' } != "") {
                if (message.toLowerCase().trim { it <= ' ' } != "null") {
                    if (message.toLowerCase().trim { it <= ' ' } == " ") {
                        return true
                    }
                } else {
                    return true
                }
            } else {
                return true
            }
            return false
        }

        @JvmStatic
        fun setShowGuideLines(view: View, strPage: String) {
            if (BaseActivity.sharePreSystem.getBoolean(strPage, false)) {
                view.visibility = View.GONE
            } else {
                view.visibility = View.VISIBLE
                YoYo.with(Techniques.FadeIn)
                        .duration(600)
                        .playOn(view)

                BaseActivity.editorSystem.putBoolean(strPage, true).commit()
            }
        }

        @JvmStatic
        fun setShowGuideLinesStatus(view: View, strPage: String): Boolean {
            if (BaseActivity.sharePreSystem.getBoolean(strPage, false)) {
                view.visibility = View.GONE
                return true
            }
            return false
        }

        @JvmStatic
        fun setStatusBarColor(color: Int, window: Window) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = color
            }
        }

        @JvmStatic
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        fun setStatusBarFullScreen(activity: Activity,
                                   flags : Boolean) {
            // Does the same as setStatusBarTransparent first; the flag then decides whether
            // translucent status is put back on or kept off.
            val window = activity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = window.decorView
            val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = uiOptions
            window.statusBarColor = Color.TRANSPARENT

            val attrs = window.attributes
            if(flags) {
                attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            } else {
                // Clears just the translucent bit with and-inv and leaves the other window flags
                // as they were. The edited attributes only apply once reassigned to the window
                // below.
                attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.inv()
            }
            window.attributes = attrs
        }

        /**
         * Calendar.getInstance() is initialised to the current moment in the default time zone and
         * locale.
         */
        fun getCurrentDateTime(): Date {
            val calendar = Calendar.getInstance()
            return calendar.time
        }
    }

    /**
     * A member extension, so it is visible only inside this class and its subclasses. A new
     * SimpleDateFormat is built per call; the pattern "yyyy-MM-dd" gives year, month and day
     * separated by dashes.
     */
    fun Date.toString(format: String, locale: Locale = Locale.getDefault()): String {
        val formatter = SimpleDateFormat(format, locale)
        return formatter.format(this)
    }

    private fun saveActive() {
        try {
            // Reassigns the shared BaseActivity reference before writing so it points at the
            // system file even if it was not initialised yet. apply writes asynchronously, and any
            // exception is swallowed.
            BaseActivity.sharePreSystem  = getSharedPreferences("toyota_system_prefs", 0)
            BaseActivity.sharePreSystem.edit().putBoolean("isActive",true).apply()
        } catch (e: Exception) {

        }
    }

    /**
     * Counterpart of saveActive, called from onPause, so the flag reads true only between resume
     * and pause.
     */
    private fun saveUnActive() {
        try {
            BaseActivity.sharePreSystem  = getSharedPreferences("toyota_system_prefs", 0)
            BaseActivity.sharePreSystem.edit().putBoolean("isActive",false).apply()
        } catch (e: Exception) {

        }
    }

    /**
     * Returns the versionName from the package manager, or "" when the lookup throws
     * NameNotFoundException.
     */
    fun getVersionApp(): String {
        var version = ""
        try {
            version = packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return version
    }

    open fun showDialogConfirm(strTitle: String?,
                               strMessage: String?,
                               strBtnCancel: String?,
                               strBtnSubmit: String?,
                               listener: OnDialogCallbackListener) {

        // A custom dialog with no title bar, a 70% dim behind it and a transparent window
        // background, so the layout's own shape is what shows.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirm)
        dialog.window!!.setDimAmount(0.7f)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val tvTitle = dialog.findViewById<TextView>(R.id.tv_head)
        val tvContent = dialog.findViewById<TextView>(R.id.tv_message)
        val btnSubmit = dialog.findViewById<TextView>(R.id.btn_submit)
        val btnCancel = dialog.findViewById<TextView>(R.id.btn_cancle)

        tvTitle.text = strTitle
        tvContent.text = strMessage
        btnSubmit.text = strBtnSubmit
        btnCancel.text = strBtnCancel

        // Each button reports to the listener before dismissing. Closing the dialog by back press
        // or an outside touch dismisses it without calling either callback.
        btnSubmit.setOnClickListener {
            listener.onOk()
            dialog.dismiss()
        }
        btnCancel.setOnClickListener {
            listener.onCancel()
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Builds an AlertDialog from the list layout, fills the adapter with the given items and hides
     * the car icon. The close button only dismisses, with no callback.
     */
    open fun showDialogList(titleText: String, list: List<DialogModel>, listener: OnDialogListCallbackListener) {
        val context : Context = this
        val dialogView: View
        val dialog: AlertDialog
        val mBuilder = AlertDialog.Builder(context)
        dialogView = layoutInflater.inflate(R.layout.dialog_select_list, null)
        mBuilder.setView(dialogView)

        val rvList = dialogView.findViewById<RecyclerView>(R.id.rv_list)
        val ivIcon = dialogView.findViewById<ImageView>(R.id.iv_icon_car)
        val tvHead = dialogView.findViewById<TextView>(R.id.tv_head)
        val btnClose = dialogView.findViewById<ImageView>(com.renralin.toyota.privilegemore.R.id.btn_close)

        rvList.setHasFixedSize(true)
        val manager = LinearLayoutManager(context)
        rvList.layoutManager = manager
        val adapter = DialogListAdapter()
        rvList.adapter = adapter

        adapter.setItem(list)
        dialog = mBuilder.create()
        dialog.show()
        // Both the adapter's card listener and the item-touch listener below dismiss the dialog
        // and report a model. The touch listener indexes the original list by position, so the
        // adapter must keep the same order.
        adapter.setOnClickCardListener(object : DialogListAdapter.OnClickCardListener {
            override fun onClickCard(model: DialogModel) {
                dialog.dismiss()
                listener.onClickList(model)
            }
        })

        btnClose.setOnClickListener { dialog.dismiss() }

        ivIcon.visibility = View.GONE
        tvHead.text = titleText

        rvList.addOnItemTouchListener(RecyclerItemClickListener(context, rvList, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                dialog.dismiss()
                listener.onClickList(list[position])
            }

            override fun onLongItemClick(view: View?, position: Int) {

            }
        }))
    }

    /**
     * Each overload loads its source (bytes, file, resource id or string) as a bitmap, showing the
     * gallery placeholder while loading. Glide is bound to the application context, so the request
     * is not tied to this activity's lifecycle; the context parameter is not read.
     */
    fun setPicGlide (context: Context, file : ByteArray, imageView: ImageView){
        Glide.with(this.applicationContext).asBitmap()
                .load(file)
                .apply(RequestOptions().placeholder(R.drawable.ic_gallery))
                .into(imageView)
    }

    fun setPicGlide (context: Context, file : File, imageView: ImageView){
        Glide.with(this.applicationContext).asBitmap()
                .load(file)
                .apply(RequestOptions().placeholder(R.drawable.ic_gallery))
                .into(imageView)
    }

    fun setPicGlide (context: Context, file : Int, imageView: ImageView){
        Glide.with(this.applicationContext).asBitmap()
                .load(file)
                .apply(RequestOptions().placeholder(R.drawable.ic_gallery))
                .into(imageView)
    }

    fun setPicGlide (context: Context, file : String, imageView: ImageView){
        Glide.with(this.applicationContext).asBitmap()
                .load(file)
                .apply(RequestOptions().placeholder(R.drawable.ic_gallery))
                .into(imageView)
    }

    /**
     * Trims leading and trailing whitespace from the hint or text and returns it as a String.
     */
    fun getHintToTrim(tv: TextView): String{
        return tv.hint.trim().toString()
    }

    fun getHintToTrim(edt: EditText): String{
        return edt.hint.trim().toString()
    }

    fun getTextToTrim(tv: TextView): String{
        return tv.text.trim().toString()
    }

    fun getTextToTrim(edt: EditText): String{
        return edt.text.trim().toString()
    }

    fun getTextToTrim(txt: String): String{
        return txt.trim().toString()
    }

    /**
     * When the activity is embedded in a parent, the result is set on the parent. Otherwise it is
     * set on the activity itself. In both cases it carries RESULT_OK with no data intent, then the
     * activity finishes.
     */
    fun setResultFinish(activity : Activity) {
        if (activity.parent == null) {
            activity.setResult(Activity.RESULT_OK)
        } else {
            activity.parent.setResult(Activity.RESULT_OK)
        }
        activity.finish()
    }
}
