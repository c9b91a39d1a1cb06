/*
 * Hosts the sales-side screen: a content frame whose tab fragments are swapped by three bottom-bar
 * handlers, plus confirmation dialogs for returning to the menu, logging out, leaving a
 * transaction and exiting. The starting tab comes from an int under "isMenu" in the launch
 * intent's "data" bundle, or is tab 1 when there are no extras. Every tab fragment is placed with
 * replace under the tag "isFromTabBar". checkFromTabBar and the back handler look fragments up by
 * tag to decide whether leaving needs a confirmation. setTabMenuColor records the current tab in
 * isPage, which the click handlers read to skip reloading the tab already shown.
 */
package com.renralin.privilegemore.HomeSales

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.HomeCustomer.SelectPrivilegeFragment
import com.renralin.privilegemore.HomeCustomer.SpecialOfferFragment
import com.renralin.privilegemore.HomeCustomer.StartTransFragment
import com.renralin.privilegemore.MenuSalesActivity
import com.renralin.privilegemore.R
import com.renralin.privilegemore.SplashScreenActivity
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.LogoutSales
import kotlin.system.exitProcess

class HomeSalesActivity : BaseActivity() {

    /**
     * Current tab number, as last passed to setTabMenuColor. It is 0 until a tab is chosen, so at
     * first no tab counts as already shown.
     */
    private var isPage: Int? = 0
    /**
     * Kept as a field so the click listeners built in showDialogIsLogOut can dismiss it. It is
     * reassigned with a new Dialog each time that method runs.
     */
    lateinit var dialogLogout: Dialog
    lateinit var loadDialog: Dialog

    /**
     * Registered in onResume and unregistered in onPause, so it only listens while the screen is
     * in the foreground.
     */
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            intent?.action
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_sales)
        loadDialog = LoadingDialog(this)
        // Picks the first tab only after setContentView, because addFragment and setTabMenuColor
        // need frame_content_sales and the tab views to exist.
        getIntentV()
    }

    private fun getIntentV() {
        // With extras present, the tab comes from the "data" bundle. If that bundle is absent, or
        // its "isMenu" value (default 0) is not 1, 2 or 3, no fragment is added and no tab is
        // marked. Example: isMenu 2 loads CheckCodeFragment and calls setTabMenuColor(2).
        if (intent.extras != null) {
            var bundle = intent.extras.getBundle("data")
            bundle?.run {
                when (bundle.getInt("isMenu", 0)) {
                    1 -> {
                        addFragment(HomeSalesFragment())
                        setTabMenuColor(1)
                    }
                    2 -> {
                        addFragment(CheckCodeFragment())
                        setTabMenuColor(2)
                    }
                    3 -> {
                        addFragment(NotiSalesFragment())
                        setTabMenuColor(3)
                    }
                }
            }
        } else {
            // No extras at all opens the home tab.
            addFragment(HomeSalesFragment())
            setTabMenuColor(1)
        }
    }

    /**
     * Shared pattern of the three tab handlers. If the fragment tagged "isFromTabBar" is not a
     * visible tab fragment, another screen is on top, so the user confirms first through
     * showCancelTrans. Otherwise the tab is loaded only when it differs from isPage. Example: on
     * tab 1 with HomeSalesFragment visible, tapping home does nothing.
     */
    fun onClickMenuHomeS(v: View) {
        if (!checkFromTabBar()) {
            showCancelTrans(HomeSalesFragment(), 1)
        } else {
            if (isPage != 1) {
                addFragment(HomeSalesFragment())
                setTabMenuColor(1)
            }
        }
    }

    /**
     * Same flow as onClickMenuHomeS for tab 2, which loads CheckCodeFragment.
     */
    fun onClickMenuNewS(v: View) {
        if (!checkFromTabBar()) {
            showCancelTrans(CheckCodeFragment(), 2)
        } else {
            if (isPage != 2) {
                addFragment(CheckCodeFragment())
                setTabMenuColor(2)
            }
        }
    }

    /**
     * Same flow as onClickMenuHomeS for tab 3, which loads NotiSalesFragment.
     */
    fun onClickMenuNotiS(v: View) {
        if (!checkFromTabBar()) {
            showCancelTrans(NotiSalesFragment(), 3)
        } else {
            if (isPage != 3) {
                addFragment(NotiSalesFragment())
                setTabMenuColor(3)
            }
        }
    }

    /**
     * Always asks before leaving. Confirming the dialog opens MenuSalesActivity.
     */
    fun onClickHome(v: View) {
        showDialogBackMenu()
    }

    fun onClickLogout(v: View) {
        // Reads the stored user id from the sales preferences. When isTextNoEmpty accepts it, a
        // logout confirmation appears. Otherwise the restart dialog clears the preferences and
        // opens the splash screen.
        val isTokenA = sharePreSales.getString(Configs.USERID, "")
        if (isTextNoEmpty(isTokenA)) {
            showDialogIsLogOut()
        } else {
            showReStartApp()
        }
    }

    /**
     * At most one of the three safe casts is non-null, because all three look up the same tag. The
     * result is true only if that fragment is a visible HomeSalesFragment, CheckCodeFragment or
     * NotiSalesFragment. Any other fragment type under the tag, or no fragment at all, yields
     * false.
     */
    private fun checkFromTabBar(): Boolean {
        val fmH = supportFragmentManager.findFragmentByTag("isFromTabBar") as? HomeSalesFragment
        val fmC = supportFragmentManager.findFragmentByTag("isFromTabBar") as? CheckCodeFragment
        val fmN = supportFragmentManager.findFragmentByTag("isFromTabBar") as? NotiSalesFragment
        return (fmH != null && fmH.isVisible) || (fmC != null && fmC.isVisible) || (fmN != null && fmN.isVisible)
    }

    /**
     * With back-stack entries, a visible fragment under "isShowExitTrans" of one of the four
     * transaction types makes back ask before popping, and any other top entry is popped at once.
     * With an empty back stack, back never finishes the activity directly but offers the exit
     * dialog instead.
     */
    override fun onBackPressed() {
        val supportFm = supportFragmentManager
        if (supportFm.backStackEntryCount > 0) {
            val fmS = supportFm.findFragmentByTag("isShowExitTrans") as? SpecialOfferFragment
            val fmSt = supportFm.findFragmentByTag("isShowExitTrans") as? StartTransFragment
            val fmSelectP = supportFm.findFragmentByTag("isShowExitTrans") as? SelectPrivilegeFragment
            val fmVerifyM = supportFm.findFragmentByTag("isShowExitTrans") as? VerifyMainFragment

            if ((fmS != null && fmS.isVisible) || (fmSt != null && fmSt.isVisible) || (fmSelectP != null && fmSelectP.isVisible) || (fmVerifyM != null && fmVerifyM.isVisible)) {
                showCancelTrans()
            } else {
                supportFm.popBackStack()
            }
        } else {
            showDialogIsExit()
        }
    }


    private fun addFragment(fm: Fragment) {
        // replace removes whatever sits in frame_content_sales and is not added to the back stack,
        // so tab switches leave no entries for back to pop. checkFromTabBar relies on the shared
        // tag.
        supportFragmentManager.beginTransaction().replace(R.id.frame_content_sales, fm, "isFromTabBar").commit()
    }

    /**
     * Resets the home and notification tab items to gray first, then colors the chosen one red.
     * Only 1 and 3 have a highlighted look; with 2, both items stay gray. isPage is updated for
     * every value.
     */
    fun setTabMenuColor(menuId: Int) {
        isPage = menuId
        findViewById<ImageView>(R.id.iconTabMenuHome).setImageResource(R.drawable.icon_home05_01)
        findViewById<TextView>(R.id.tvTabMenuHome).setTextColor(ContextCompat.getColor(this, R.color.txtGray2))
        findViewById<ImageView>(R.id.iconTabMenuNoti).setImageResource(R.drawable.icon_home07_01)
        findViewById<TextView>(R.id.tvTabMenuNoti).setTextColor(ContextCompat.getColor(this, R.color.txtGray2))
        when (menuId) {
            1 -> {
                findViewById<ImageView>(R.id.iconTabMenuHome).setImageResource(R.drawable.icon_home05_02)
                findViewById<TextView>(R.id.tvTabMenuHome).setTextColor(ContextCompat.getColor(this, R.color.red))
            }
            3 -> {
                findViewById<ImageView>(R.id.iconTabMenuNoti).setImageResource(R.drawable.icon_home07_02)
                findViewById<TextView>(R.id.tvTabMenuNoti).setTextColor(ContextCompat.getColor(this, R.color.red))
            }
        }
    }

    private fun showDialogBackMenu() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirm)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val tvHead = dialog.findViewById(R.id.tv_head) as TextView
        val tvMessage = dialog.findViewById(R.id.tv_message) as TextView
        val btnCancel = dialog.findViewById(R.id.btn_submit) as Button
        val btnClose = dialog.findViewById(R.id.btn_cancle) as Button

        tvHead.setText(R.string.alert_head)
        tvMessage.setText(R.string.alert_back_home_pm)


        // btn_submit confirms the action and btn_cancle only closes the dialog, the same id
        // pairing used by every dialog here.
        btnCancel.setOnClickListener {
            dialog.dismiss()
            editorSales.putInt(Configs.IS_SELECT_MENU, 0).apply()
            openActivityClearTask(MenuSalesActivity::class.java)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
        btnClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun showDialogIsLogOut() {
        dialogLogout = Dialog(this)
        dialogLogout.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogLogout.setContentView(R.layout.dialog_confirm)
        dialogLogout.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val tvHead = dialogLogout.findViewById(R.id.tv_head) as TextView
        val tvMessage = dialogLogout.findViewById(R.id.tv_message) as TextView
        val btnCancel = dialogLogout.findViewById(R.id.btn_submit) as Button
        val btnClose = dialogLogout.findViewById(R.id.btn_cancle) as Button

        tvHead.setText(R.string.dialog_logout_h1)
        tvMessage.setText(R.string.dialog_logout_h2)


        btnCancel.setOnClickListener {
            dialogLogout.dismiss()
            // The dialog is dismissed before LogoutSales does the logout work.
            LogoutSales().setLogoutSales(this@HomeSalesActivity)
        }
        btnClose.setOnClickListener {
            dialogLogout.dismiss()
        }
        dialogLogout.show()
    }


    /**
     * Used only by onBackPressed. Confirming pops one back-stack entry, and the
     * backStackEntryCount check skips the pop when no entries remain. setCancelable(false) means
     * only the two buttons can close the dialog.
     */
    private fun showCancelTrans() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_preview_cancel)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        val tvMessage = dialog.findViewById(R.id.tv_message) as TextView
        val btnCancel = dialog.findViewById(R.id.btn_submit) as Button
        val btnClose = dialog.findViewById(R.id.btn_cancle) as Button

        tvMessage.text = getString(R.string.exit_transection)
        btnCancel.text = "ใช่"
        btnClose.text = "ไม่ใช่"

        btnCancel.setOnClickListener {
            dialog.dismiss()
            val manager = supportFragmentManager
            if (manager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
            }
        }
        btnClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }


    /**
     * Used by the tab handlers when a non-tab screen is showing. Confirming pops every back-stack
     * entry (null name with POP_BACK_STACK_INCLUSIVE), then replaces the frame with the requested
     * tab and marks it. The pop is queued before the replace, so they run in that order.
     * Cancelling leaves the current screen untouched.
     */
    private fun showCancelTrans(fm: Fragment, page: Int) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_preview_cancel)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        val tvMessage = dialog.findViewById(R.id.tv_message) as TextView
        val btnCancel = dialog.findViewById(R.id.btn_submit) as Button
        val btnClose = dialog.findViewById(R.id.btn_cancle) as Button

        tvMessage.text = getString(R.string.exit_transection)
        btnCancel.text = "ใช่"
        btnClose.text = "ไม่ใช่"


        btnCancel.setOnClickListener {
            dialog.dismiss()
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            addFragment(fm)
            setTabMenuColor(page)
        }
        btnClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }


    /**
     * Shown when no user id is stored. Both cancel flags are false and btn_cancle is hidden, so
     * the single remaining button is the only way out.
     */
    private fun showReStartApp() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_preview_cancel)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val tvMessage = dialog.findViewById(R.id.tv_message) as TextView
        val btnCancel = dialog.findViewById(R.id.btn_submit) as Button
        val btnClose = dialog.findViewById(R.id.btn_cancle) as Button

        tvMessage.text = getString(R.string.token_access_false)
        btnCancel.text = "ตกลง"
        btnClose.visibility = View.GONE

        btnCancel.setOnClickListener {
            dialog.dismiss()
            editorSales.clear()
            // commit writes synchronously, so the cleared preferences are stored before
            // SplashScreenActivity is opened.
            editorSales.commit()
            openActivityClearTask(SplashScreenActivity::class.java)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
        btnClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }


    private fun showDialogIsExit() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirm)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val tvHead = dialog.findViewById(R.id.tv_head) as TextView
        val tvMessage = dialog.findViewById(R.id.tv_message) as TextView
        val btnCancel = dialog.findViewById(R.id.btn_submit) as Button
        val btnClose = dialog.findViewById(R.id.btn_cancle) as Button

        tvHead.setText(R.string.dialog_head_exit)
        tvMessage.setText(R.string.dialog_message_exit)


        btnCancel.setOnClickListener {
            dialog.dismiss()
            // finishAffinity closes this activity and those below it in the same task, then
            // exitProcess(0) ends the process itself.
            finishAffinity()
            exitProcess(0)
        }
        btnClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so each registration has a matching
        // unregistration.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReceiver, IntentFilter(Configs.NOTI_INTENT_SALES))

    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
    }


}
