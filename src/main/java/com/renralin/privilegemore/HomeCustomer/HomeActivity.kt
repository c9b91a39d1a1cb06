/*
 * Hosts the customer home screen: a bottom tab bar that swaps four fragments into frame_content,
 * and a navigation drawer whose header holds the profile, logout, a store link and a mode toggle.
 * onCreate must run bindView before setView and setProfile, because both use the lateinit views
 * that bindView assigns; only then does it read the launch intent to pick the first tab. isPage
 * remembers the highlighted tab, so tapping that tab again does nothing. Every tab change first
 * checks the transaction preferences for a pending APP_TYPE and asks the user before clearing
 * them. Back, logout and exit each go through their own dialog, and logout posts to the server
 * with Ion before clearing local preferences and returning to login.
 */
package com.renralin.privilegemore.HomeCustomer

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.BuildConfig
import com.renralin.privilegemore.HomeCustomer.Profile.ProfileActivity
import com.renralin.privilegemore.LoginCustomer
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.API
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.Model.Command
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.google.gson.GsonBuilder
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion

/**
 * Implements View.OnClickListener so the five drawer header rows registered in setView share the
 * single onClick dispatcher below; the four tabs use their own anonymous listeners instead.
 */
class HomeActivity : BaseCustomer(), View.OnClickListener {

    /**
     * Bottom tab bar container; setNavIconKOL hides it while KOL mode is shown.
     */
    private lateinit var rvTabMenu: RelativeLayout
    private var menu: ImageView? = null
    private lateinit var drawer: DrawerLayout
    private lateinit var navigationView: NavigationView
    private lateinit var header: View
    private lateinit var reProfile: RelativeLayout
    private lateinit var reProfileTop: RelativeLayout
    private lateinit var reLogout: RelativeLayout
    private lateinit var rePrivi: RelativeLayout

    private lateinit var imagProfile: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvVersionApp: TextView

    /**
     * reMenuKOL switches between the two header blocks; after setView or setNavIconKOL, exactly
     * one of blockIconPrivilege and blockIconKOL is visible.
     */
    private lateinit var reMenuKOL: RelativeLayout
    private lateinit var blockIconPrivilege: LinearLayout
    private lateinit var blockIconKOL: LinearLayout
    /**
     * Id of the highlighted tab, 1 to 4, and only setTabMenuColor sets it. It starts at 0, meaning
     * no tab, so the first tap on any tab goes through. Tab listeners ignore a tap whose id equals
     * this value.
     */
    private var isPage: Int? = 0

    /**
     * Activity-local preferences file read for the profile image and wiped by both logout paths.
     * The editor is created once in onCreate and reused, and each wipe is clear() followed by
     * commit(), which writes synchronously.
     */
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor


    /**
     * Rebuilt on every showDialogIsLogOut call; it is lateinit because it exists only after the
     * first logout tap.
     */
    private lateinit var dialogLogout: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        sharedPreferences = getSharedPreferences("toyota_customer_prefs", Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()

        // Order matters: setView and setProfile dereference views that bindView assigns, and
        // getIntentV calls setTabMenuColor, which looks up tab views in the content view set
        // above.
        bindView()
        setView()
        setProfile()

        getIntentV()
    }

    /**
     * Picks the first tab from the launch intent. Only the no-extras path uses addToBackStack, and
     * it leaves exactly one back stack entry, a count that onBackPressed depends on. If there are
     * extras but no "data" bundle, or isMenu is outside 1 to 4 (it reads 0 when the key is
     * absent), no fragment loads and no tab is highlighted.
     */
    private fun getIntentV() {
        if (intent.extras != null) {
            val bundle = intent.extras.getBundle("data")
            if (bundle != null) {
                when (bundle.getInt("isMenu", 0)) {
                    1 -> {
                        addFragment(HomeFragment(), "isFragmentHome")
                        setTabMenuColor(1)
                    }
                    2 -> {
                        addFragment(SpecialOfferFragment.newInstance(true), "")
                        setTabMenuColor(2)
                    }
                    3 -> {
                        addFragment(StartTransFragment.newInstance(true), "")
                        setTabMenuColor(3)
                    }
                    4 -> {
                        addFragment(HistoryFragment(), "")
                        setTabMenuColor(4)
                    }
                }
            }
        } else {
            setTabMenuColor(1)
            supportFragmentManager.beginTransaction().addToBackStack(null)
                .replace(R.id.frame_content, HomeFragment(), "isFragmentHome")
                .commit()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindView() {
        rvTabMenu = findViewById(R.id.rl_tab_menu)
        drawer = findViewById(com.renralin.toyota.privilegemore.R.id.drawer_layout)

        navigationView = findViewById(R.id.nav_view)
        // Rows are looked up in the first header view of navigationView rather than in the
        // activity layout.
        header = navigationView.getHeaderView(0)
        reProfileTop = header.findViewById(R.id.re_profile_top)
        reProfile = header.findViewById(R.id.re_profile)
        reLogout = header.findViewById(R.id.re_logout)
        rePrivi = header.findViewById(R.id.re_privi)

        imagProfile = header.findViewById(R.id.imag_profile)
        tvName = header.findViewById(com.renralin.toyota.privilegemore.R.id.tv_name_customer)
        tvVersionApp = header.findViewById(com.renralin.toyota.privilegemore.R.id.tvVersionApp)

        reMenuKOL = header.findViewById(R.id.re_menu_kol)
        blockIconPrivilege = header.findViewById(R.id.blockIconPrivilege)
        blockIconKOL = header.findViewById(R.id.blockIconKOL)

        // The build type match ignores case, so "DemoTest" also gets the "(Demo)V" prefix before
        // the version that getVersionApp returns.
        if (BuildConfig.BUILD_TYPE.equals("demotest", true)) {
            tvVersionApp.text = "(Demo)V" + getVersionApp()
        } else {
            tvVersionApp.text = "V" + getVersionApp()
        }
    }

    private fun setView() {
        // These rows all reach onClick below, which tells them apart by reference.
        reProfileTop.setOnClickListener(this)
        reProfile.setOnClickListener(this)
        reLogout.setOnClickListener(this)
        rePrivi.setOnClickListener(this)

        reMenuKOL.setOnClickListener(this)

        // All four tab listeners follow the same rule. A tap on the tab already shown is skipped.
        // With no APP_TYPE in sharePreTransact, the tab is highlighted and its fragment replaced
        // at once. Otherwise showCancelTransactionTabMenu asks first. Example: with isPage 1 and a
        // non-empty APP_TYPE, tapping History opens the dialog, and tab 1 stays highlighted until
        // the user confirms.
        findViewById<RelativeLayout>(R.id.tabMenuHomeC).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (isPage == null || isPage != 1) {
                    if (!BaseActivity.isTextNoEmpty(BaseActivity.sharePreTransact.getString(Configs.APP_TYPE, ""))) {
                        setTabMenuColor(1)
                        addFragment(HomeFragment(), "isFragmentHome")
                    } else {
                        showCancelTransactionTabMenu(1)
                    }
                }
            }
        })
        findViewById<RelativeLayout>(R.id.tabMenuPrivilegeC).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (isPage == null || isPage != 2) {
                    if (!BaseActivity.isTextNoEmpty(BaseActivity.sharePreTransact.getString(Configs.APP_TYPE, ""))) {
                        setTabMenuColor(2)
                        addFragment(SpecialOfferFragment.newInstance(true), "")
                    } else {
                        showCancelTransactionTabMenu(2)
                    }
                }
            }
        })
        findViewById<RelativeLayout>(R.id.tabMenuCaptureC).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (isPage == null || isPage != 3) {
                    if (!BaseActivity.isTextNoEmpty(BaseActivity.sharePreTransact.getString(Configs.APP_TYPE, ""))) {
                        setTabMenuColor(3)
                        addFragment(StartTransFragment.newInstance(true), "")
                    } else {
                        showCancelTransactionTabMenu(3)
                    }
                }
            }
        })
        findViewById<RelativeLayout>(R.id.tabMenuHistoryC).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (isPage == null || isPage != 4) {
                    if (!BaseActivity.isTextNoEmpty(BaseActivity.sharePreTransact.getString(Configs.APP_TYPE, ""))) {
                        setTabMenuColor(4)
                        addFragment(HistoryFragment(), "")
                    } else {
                        showCancelTransactionTabMenu(4)
                    }
                }
            }
        })

        // Users with ISHaveKOL get back the mode last saved by the reMenuKOL toggle; everyone else
        // gets the tab bar with the privilege block.
        if (BaseActivity.sharePreCustomer.getBoolean(Configs.ISHaveKOL, false)) {

            setNavIconKOL(BaseActivity.sharePreCustomer.getBoolean(Configs.ISHomeSelectKOL, false))
        } else {
            rvTabMenu.visibility = View.VISIBLE
            blockIconPrivilege.visibility = View.VISIBLE
            blockIconKOL.visibility = View.GONE
        }
    }

    /**
     * Uses replace without addToBackStack, so switching tabs never grows the back stack; the
     * previous fragment is removed and Back cannot return to it.
     */
    private fun addFragment(fm: Fragment, tag: String) {
        supportFragmentManager.beginTransaction().replace(R.id.frame_content, fm, tag).commit()
    }

    /**
     * Resets all four tabs to the gray _1 icons, then paints only menuId with its _2 icon and red
     * text. isPage is stored first even for an id outside 1 to 4; in that case every tab stays
     * gray and the next tap on any tab goes through.
     */
    fun setTabMenuColor(menuId: Int) {
        isPage = menuId
        findViewById<ImageView>(R.id.icon_tab_menu1).setImageResource(R.drawable.iconhome01_1)
        findViewById<TextView>(R.id.tv_tab_menu1).setTextColor(ContextCompat.getColor(this, R.color.txtGray2))
        findViewById<ImageView>(R.id.icon_tab_menu2).setImageResource(R.drawable.iconhome02_1)
        findViewById<TextView>(R.id.tv_tab_menu2).setTextColor(ContextCompat.getColor(this, R.color.txtGray2))
        findViewById<ImageView>(R.id.icon_tab_menu3).setImageResource(R.drawable.iconhome03_1)
        findViewById<TextView>(R.id.tv_tab_menu3).setTextColor(ContextCompat.getColor(this, R.color.txtGray2))
        findViewById<ImageView>(R.id.icon_tab_menu4).setImageResource(R.drawable.iconhome04_1)
        findViewById<TextView>(R.id.tv_tab_menu4).setTextColor(ContextCompat.getColor(this, R.color.txtGray2))
        when (menuId) {
            1 -> {
                findViewById<ImageView>(R.id.icon_tab_menu1).setImageResource(R.drawable.iconhome01_2)
                findViewById<TextView>(R.id.tv_tab_menu1).setTextColor(ContextCompat.getColor(this, R.color.red))
            }
            2 -> {
                findViewById<ImageView>(R.id.icon_tab_menu2).setImageResource(R.drawable.iconhome02_2)
                findViewById<TextView>(R.id.tv_tab_menu2).setTextColor(ContextCompat.getColor(this, R.color.red))
            }
            3 -> {
                findViewById<ImageView>(R.id.icon_tab_menu3).setImageResource(R.drawable.iconhome03_2)
                findViewById<TextView>(R.id.tv_tab_menu3).setTextColor(ContextCompat.getColor(this, R.color.red))
            }
            4 -> {
                findViewById<ImageView>(R.id.icon_tab_menu4).setImageResource(R.drawable.iconhome04_2)
                findViewById<TextView>(R.id.tv_tab_menu4).setTextColor(ContextCompat.getColor(this, R.color.red))
            }
        }
    }

    override fun onClick(v: View) {
        // Matches by reference, so only the exact view instances bound in bindView count. The
        // profile rows close the drawer before leaving for ProfileActivity; logout shows its
        // dialog and then closes the drawer.
        if (v === reProfile || v === reProfileTop) {
            drawer.closeDrawer(GravityCompat.START)
            openActivityFinish(ProfileActivity::class.java)
        } else if (v === reLogout) {
            showDialogIsLogOut()
            drawer.closeDrawer(GravityCompat.START)
        } else if (v === rePrivi) {

            // Hands a fixed package name to openAppPlayStore, which tries the installed app before
            // the store.
            openAppPlayStore("th.co.dmap.roojai")

            drawer.openDrawer(GravityCompat.START)
        } else if (v === menu) {
            drawer.openDrawer(GravityCompat.START)
        } else if (v == reMenuKOL) {

            // Toggle: a hidden privilege block means KOL mode is off, so the tap switches to KOL,
            // hiding the tab bar, and saves true; otherwise it switches back and saves false.
            // Either way the home tab is reloaded and highlighted. Without ISHaveKOL the tap only
            // closes the drawer.
            if (BaseActivity.sharePreCustomer.getBoolean(Configs.ISHaveKOL, false)) {
                if (blockIconPrivilege.visibility != View.VISIBLE) {
                    setNavIconKOL(true)
                    BaseActivity.sharePreCustomer.edit().putBoolean(Configs.ISHomeSelectKOL, true).apply()
                } else {
                    setNavIconKOL(false)
                    BaseActivity.sharePreCustomer.edit().putBoolean(Configs.ISHomeSelectKOL, false).apply()
                }

                addFragment(HomeFragment(), "isFragmentHome")
                setTabMenuColor(1)
            }

            drawer.closeDrawer(GravityCompat.START)
        }
    }

    // Tab Menu
    fun onClickMenuTab(v: View) {
        // Opens the drawer from the start edge. The public (View) signature is the form a layout
        // android:onClick attribute can bind to.
        drawer.openDrawer(GravityCompat.START)
    }

    /**
     * Builds the logout confirm dialog. Confirming with a stored USERID calls logOut, which
     * contacts the server. With an empty USERID nothing is sent: showReStartApp clears local data
     * and returns to login.
     */
    private fun showDialogIsLogOut() {
        dialogLogout = Dialog(this)
        dialogLogout.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogLogout.setContentView(R.layout.dialog_confirm)
        dialogLogout.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val tvHead: TextView = dialogLogout.findViewById(R.id.tv_head)
        val tvMessage: TextView = dialogLogout.findViewById(R.id.tv_message)
        val btnSubmit: Button = dialogLogout.findViewById(R.id.btn_submit)
        val btnCancel: Button = dialogLogout.findViewById(R.id.btn_cancle)

        tvHead.setText(R.string.dialog_logout_h1)
        tvMessage.setText(R.string.dialog_logout_h2)
        btnSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialogLogout.dismiss()
                if (BaseActivity.isTextNoEmpty(BaseActivity.sharePreCustomer.getString(Configs.USERID, ""))) {
                    logOut()
                } else {
                    showReStartApp()
                }
            }
        })

        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialogLogout.dismiss()
            }
        })

        dialogLogout.show()
    }

    /**
     * The user cannot dismiss this dialog by Back or by an outside touch, and its cancel button is
     * hidden. The only way out is the submit button, which wipes this activity's preferences file
     * and opens LoginCustomer through openActivityBackFinish with a fade transition.
     */
    private fun showReStartApp() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_preview_cancel)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val tvMessage: TextView = dialog!!.findViewById(R.id.tv_message)
        val btnSubmit: Button = dialog!!.findViewById(R.id.btn_submit)
        val btnCancel: Button = dialog!!.findViewById(R.id.btn_cancle)

        tvMessage.text = getString(R.string.token_access_false)
        btnSubmit.text = "ตกลง"
        btnCancel.visibility = View.GONE
        btnSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                editor.clear()
                editor.commit()
                openActivityBackFinish(LoginCustomer::class.java)
                this@HomeActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            }
        })

        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Posts the stored session and device fields as multipart form data to API.URL plus LOGOUT.
     * Latitude and longitude always go out as "0", and os_version comes from
     * BaseActivity.getVersionOS. A missing preference goes out as an empty string, since every
     * getString here has an empty default.
     */
    private fun logOut() {
        Ion.with(this)
            .load(API.URL + HttpRequestCode.LOGOUT)
            .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
            .setMultipartParameter("user_id", BaseActivity.sharePreCustomer.getString(Configs.USERID, ""))
            .setMultipartParameter("token_access", BaseActivity.sharePreCustomer.getString(Configs.TOKENACCESS, ""))
            .setMultipartParameter("device_model", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_MODEL, ""))
            .setMultipartParameter("device_number", BaseActivity.sharePreCustomer.getString(Configs.DEVICE_NUMBER, ""))
            .setMultipartParameter("phone_number", BaseActivity.sharePreCustomer.getString(Configs.PHONENUMBER, ""))
            .setMultipartParameter("os_version", BaseActivity.getVersionOS())
            .setMultipartParameter("device_type", "android")
            .setMultipartParameter("latitude", "0")
            .setMultipartParameter("longitude", "0")
            .asString()
            .setCallback(object : FutureCallback<String> {
                // A null or empty result, which includes a failed request where result is null,
                // shows the retry alert and keeps the session. A JSON
                // reply clears the local prefs only when its code is SUCCESS; any other code shows
                // the server message and keeps the session.
                override fun onCompleted(e: Exception?, result: String?) {
                    // Logs the raw reply before parsing. serializeNulls affects only
                    // serialization, so fromJson behaves as with a default Gson.
                    BaseActivity.isLog(HttpRequestCode.LOGOUT, "->>" + result)
                    if (BaseActivity.isTextNoEmpty(result) && BaseActivity.isJsonType(result)) {
                        val gson = GsonBuilder().serializeNulls().create()
                        val command = gson.fromJson<Command>(result, Command::class.java)
                        if (command.code == HttpRequestCode.SUCCESS) {
                            editor.clear()
                            editor.commit()
                            openActivityBackFinish(LoginCustomer::class.java)
                        } else {
                            BaseActivity.showDialogAlert(this@HomeActivity, command.message)
                        }
                    } else {
                        BaseActivity.showDialogAlert(this@HomeActivity, getString(R.string.alert_connect_retry))
                    }
                }
            })
    }

    private fun openAppPlayStore(packageName: String) {
        try {
            val intentLaunch = packageManager.getLaunchIntentForPackage(packageName)
            intentLaunch.addCategory(Intent.CATEGORY_LAUNCHER)
            startActivity(intentLaunch)
        } catch (e: Exception) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
        }
    }

    private fun setProfile() {
        // An empty IMAGE_PROFILE skips loading and keeps the layout's image. Otherwise the image
        // loads as a center-cropped bitmap, and the overridden setResource shows it as a circular
        // RoundedBitmapDrawable in place of Glide's plain bitmap.
        if (!isTextEmpty(sharedPreferences.getString(Configs.IMAGE_PROFILE, ""))) {
            Glide.with(this)
                .asBitmap()
                .load(sharedPreferences.getString(Configs.IMAGE_PROFILE, ""))
                .apply(RequestOptions().centerCrop())
                .into(object : BitmapImageViewTarget(imagProfile) {
                    override fun setResource(resource: Bitmap?) {
                        val roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, resource)
                        roundedBitmapDrawable.setCircular(true)
                        imagProfile.setImageDrawable(roundedBitmapDrawable)
                    }
                })
        }

        // Falls back to the app name when firstName is empty; otherwise it shows first and last
        // name joined by one space.
        if (isTextEmpty(dataProfile().firstName)) {
            tvName.setText(getString(R.string.app_name))
        } else {
            tvName.text = dataProfile().firstName + " " + dataProfile().lastName
        }
    }

    @SuppressLint("NewApi")
    override fun onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            var fragment: HomeFragment? = supportFragmentManager.findFragmentByTag("isFragmentHome") as? HomeFragment
            if (supportFragmentManager.backStackEntryCount > 1) {
                var fragment3: SpecialOfferFragment? = supportFragmentManager.findFragmentByTag("isShowExitTrans") as? SpecialOfferFragment
                // Both lookups use the same tag with the safe cast as?, so a fragment of the other
                // class under that tag gives null instead of throwing.
                var fragment4: StartTransFragment? = supportFragmentManager.findFragmentByTag("isShowExitTrans") as? StartTransFragment
                if (fragment3 != null && fragment3!!.isVisible || fragment4 != null && fragment4!!.isVisible) {
                    showCancelTransaction()
                } else {
                    supportFragmentManager.popBackStack()
                }
            } else {
                if (fragment != null && fragment!!.isVisible) {
                    showDialogIsExit()
                } else {
                    setTabMenuColor(1)
                    addFragment(HomeFragment(), "isFragmentHome")
                }
            }
        }
    }


    /**
     * Confirming pops one back stack entry, and only if more than one entry remains at that
     * moment. Unlike showCancelTransactionTabMenu, it leaves sharePreTransact as it is.
     */
    private fun showCancelTransaction() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_preview_cancel)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        val tvMessage: TextView = dialog.findViewById(R.id.tv_message)
        val btnSubmit: Button = dialog.findViewById(R.id.btn_submit)
        val btnCancel: Button = dialog.findViewById(R.id.btn_cancle)

        tvMessage.text = getString(R.string.exit_transection)
        btnSubmit.text = "ใช่"
        btnCancel.text = "ไม่ใช่"
        btnSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                if (supportFragmentManager.backStackEntryCount > 1) {
                    supportFragmentManager.popBackStack()
                }
            }
        })

        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Confirming clears every key in sharePreTransact with commit(), synchronously, and then
     * switches to menuId exactly as an unguarded tab tap would. The next tab tap finds APP_TYPE
     * empty and no longer prompts. Cancel leaves both the transaction and the current tab
     * untouched.
     */
    private fun showCancelTransactionTabMenu(menuId: Int) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_preview_cancel)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        val tvMessage: TextView = dialog.findViewById(R.id.tv_message)
        val btnSubmit: Button = dialog.findViewById(R.id.btn_submit)
        val btnCancel: Button = dialog.findViewById(R.id.btn_cancle)

        tvMessage.text = getString(R.string.exit_transection)
        btnSubmit.text = "ใช่"
        btnCancel.text = "ไม่ใช่"
        btnSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                BaseActivity.sharePreTransact.edit().clear().commit()

                when (menuId) {
                    1 -> {
                        setTabMenuColor(1)
                        addFragment(HomeFragment(), "isFragmentHome")
                    }
                    2 -> {
                        setTabMenuColor(2)
                        addFragment(SpecialOfferFragment.newInstance(true), "")
                    }
                    3 -> {
                        setTabMenuColor(3)
                        addFragment(StartTransFragment.newInstance(true), "")
                    }
                    4 -> {
                        setTabMenuColor(4)
                        addFragment(HistoryFragment(), "")
                    }
                }
            }
        })

        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Confirm runs finishAffinity to close this task's activities, then System.exit(0) to end the
     * process, so no code after it runs.
     */
    private fun showDialogIsExit() {
        val dialog = Dialog(this)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirm)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val tvHead: TextView = dialog.findViewById(R.id.tv_head)
        val tvMessage: TextView = dialog.findViewById(R.id.tv_message)
        val btnSubmit: Button = dialog.findViewById(R.id.btn_submit)
        val btnCancel: Button = dialog.findViewById(R.id.btn_cancle)

        tvHead.setText(R.string.dialog_head_exit)
        tvMessage.setText(R.string.dialog_message_exit)
        btnSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                finishAffinity()
                System.exit(0)
            }
        })

        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * true hides the tab bar and shows the privilege block in the header; false shows the tab bar
     * and the KOL block. reMenuKOL in onClick reads the privilege block's visibility to tell which
     * mode is on.
     */
    private fun setNavIconKOL(isShowKOL: Boolean) {
        if (isShowKOL) {
            rvTabMenu.visibility = View.GONE
            blockIconPrivilege.visibility = View.VISIBLE
            blockIconKOL.visibility = View.GONE
        } else {
            rvTabMenu.visibility = View.VISIBLE
            blockIconPrivilege.visibility = View.GONE
            blockIconKOL.visibility = View.VISIBLE
        }
    }

}
