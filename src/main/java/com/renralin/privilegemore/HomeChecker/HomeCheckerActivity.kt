/*
 * Shows a bottom tab bar that swaps fragments into one container and asks for confirmation before
 * an in-progress flow is left. onCreate reads an optional "data" bundle, and its "isMenu" value
 * picks the first fragment. After that, tab clicks and the back key choose between a plain replace
 * and a cancel prompt. Every tab fragment is placed under the tag "isFromTabBar", and
 * setTabMenuColor records the current page in isPage. The tab handlers read isPage so they don't
 * reload the tab already shown. On back, fragments found under the tag "isShowExitTrans" trigger
 * an exit-transaction prompt instead of a plain pop.
 */
package com.renralin.privilegemore.HomeChecker

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.HomeCustomer.SelectPrivilegeFragment
import com.renralin.privilegemore.HomeCustomer.SpecialOfferFragment
import com.renralin.privilegemore.HomeCustomer.StartTransFragment
import com.renralin.privilegemore.HomeSales.CheckCodeFragment
import com.renralin.privilegemore.HomeSales.VerifyMainFragment
import com.renralin.privilegemore.MenuSalesActivity
import com.renralin.privilegemore.R
import com.renralin.privilegemore.SplashScreenActivity
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.LogoutSales
import android.view.View
import android.view.Window

class HomeCheckerActivity : BaseActivity() {

    lateinit var loadDialog: Dialog
    /**
     * Assigned only inside showDialogIsLogOut, so its click lambdas can dismiss it. Being
     * lateinit, reading it before that call throws.
     */
    lateinit var dialogLogout: Dialog
    /**
     * Holds the last menu id given to setTabMenuColor and starts at 0. The tab handlers compare it
     * with 1 and 3 so that tapping the current tab does nothing.
     */
    private var isPage: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_checker)

        loadDialog = LoadingDialog(this)
        getIntentV()


    }

    /**
     * Only missing extras fall back to tab 1. If extras exist but carry no "data" bundle, or
     * "isMenu" is 0 or anything other than 1 to 3, no fragment is added and no tab is highlighted.
     * For example, isMenu 2 adds CheckCodeFragment, and setTabMenuColor(2) leaves both tabs gray.
     */
    private fun getIntentV() {

        if (intent.extras != null) {

            val bundle = intent.extras!!.getBundle("data")

            if (bundle != null) {

                when (bundle.getInt("isMenu", 0)) {

                    1 -> {

                        addFragment(HomeWaitCKFragment())
                        setTabMenuColor(1)
                    }
                    2 -> {

                        addFragment(CheckCodeFragment())
                        setTabMenuColor(2)
                    }

                    3 -> {

                        addFragment(HomeSuccessCKFragment())
                        setTabMenuColor(3)
                    }

                }

            }

        } else {

            addFragment(HomeWaitCKFragment())
            setTabMenuColor(1)
        }

    }

    fun onClickMenuHomeS(v: View) {

        // A visible fragment that is not a tab fragment means the user is inside a flow, so
        // leaving goes through the cancel prompt, which also clears the back stack.
        if (!checkFromTabBar()) showCancelTrans(HomeWaitCKFragment(), 1)
        else {

            // The tab fragment is already showing, so it is replaced only when another page is
            // current.
            if (isPage != 1) {

                addFragment(HomeWaitCKFragment())
                setTabMenuColor(1)
            }
        }
    }


    fun onClickMenuNotiS(v: View) {


        // Same guard as the home tab, with page 3 and HomeSuccessCKFragment.
        if (!checkFromTabBar()) showCancelTrans(HomeSuccessCKFragment(), 3)
        else {

            if (isPage != 3) {

                addFragment(HomeSuccessCKFragment())
                setTabMenuColor(3)

            }
        }
    }

    fun onClickHome(v: View) {

        showDialogBackMenu()
    }

    fun onClickLogout(v: View) {

        // Chooses between the logout confirmation and the restart prompt based on the stored
        // USERID, which is read with an empty default when the key is absent.
        if (isTextNoEmpty(sharePreSales.getString(Configs.USERID, "")))
            showDialogIsLogOut()
        else
            showReStartApp()
    }

    /**
     * Looks up the one fragment under "isFromTabBar" and tries it as each of the three tab types.
     * The result is true only when it is one of them and visible, and false when nothing carries
     * the tag.
     */
    private fun checkFromTabBar(): Boolean {

        val fm1 = supportFragmentManager.findFragmentByTag("isFromTabBar") as? HomeWaitCKFragment
        val fm2 = supportFragmentManager.findFragmentByTag("isFromTabBar") as? CheckCodeFragment
        val fm3 = supportFragmentManager.findFragmentByTag("isFromTabBar") as? HomeSuccessCKFragment

        return (fm1 != null && fm1.isVisible) || (fm2 != null && fm2.isVisible) || (fm3 != null && fm3.isVisible)
    }

    override fun onBackPressed() {

        // Tab fragments are never put on the back stack, so an empty stack means a tab is showing,
        // and back offers to exit the app.
        if (supportFragmentManager.backStackEntryCount > 0) {

            val fm1 = supportFragmentManager.findFragmentByTag("isShowExitTrans") as? SpecialOfferFragment
            val fm3 = supportFragmentManager.findFragmentByTag("isShowExitTrans") as? StartTransFragment
            val fm5 = supportFragmentManager.findFragmentByTag("isShowExitTrans") as? SelectPrivilegeFragment
            val fm7 = supportFragmentManager.findFragmentByTag("isShowExitTrans") as? VerifyMainFragment

            // One tag lookup is tried as four flow types. If any of them is visible, back asks
            // before leaving; otherwise it pops a single entry.
            if ((fm1 != null && fm1.isVisible) || (fm3 != null && fm3.isVisible) || (fm5 != null && fm5.isVisible) || (fm7 != null && fm7.isVisible))
                showCancelTrans()
            else
                supportFragmentManager.popBackStack()

        } else showDialogIsExit()
    }

    /**
     * Uses replace without addToBackStack, so tab switches leave no back entries. The fixed tag is
     * what checkFromTabBar depends on.
     */
    private fun addFragment(fm: Fragment) {

        supportFragmentManager.beginTransaction().replace(R.id.frame_content_checker, fm, "isFromTabBar").commit()
    }

    /**
     * Resets both tabs to gray before highlighting one. Only ids 1 and 3 have a highlight branch,
     * so id 2 stores isPage = 2 and leaves both tabs gray.
     */
    fun setTabMenuColor(menuId: Int) {

        isPage = menuId

        // default color
        findViewById<ImageView>(R.id.iconTabMenuHome).setImageResource(R.drawable.iconhome05_1)
        findViewById<TextView>(R.id.tvTabMenuHome).setTextColor(ContextCompat.getColor(this, R.color.txtGray2))

        findViewById<ImageView>(R.id.iconTabMenuNoti).setImageResource(R.drawable.iconhome06_1)
        findViewById<TextView>(R.id.tvTabMenuNoti).setTextColor(ContextCompat.getColor(this, R.color.txtGray2))

        when (menuId) {

            1 -> {

                findViewById<ImageView>(R.id.iconTabMenuHome).setImageResource(R.drawable.iconhome05_2)
                findViewById<TextView>(R.id.tvTabMenuHome).setTextColor(ContextCompat.getColor(this, R.color.red))
            }
            3 -> {

                findViewById<ImageView>(R.id.iconTabMenuNoti).setImageResource(R.drawable.iconhome06_2)
                findViewById<TextView>(R.id.tvTabMenuNoti).setTextColor(ContextCompat.getColor(this, R.color.red))
            }
        }

    }

    /**
     * On confirm, it stores IS_SELECT_MENU as 0 and then opens MenuSalesActivity through
     * openActivityClearTask with a fade transition.
     */
    private fun showDialogBackMenu() {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirm)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val tvHead = dialog.findViewById(R.id.tv_head) as TextView
        val tvMessage = dialog.findViewById(R.id.tv_message) as TextView
        val btnSubmit = dialog.findViewById(R.id.btn_submit) as Button
        val btnCancel = dialog.findViewById(R.id.btn_cancle) as Button

        tvHead.setText(R.string.alert_head)
        tvMessage.setText(R.string.alert_back_home_pm)
        btnSubmit.setOnClickListener {

            editorSales.putInt(Configs.IS_SELECT_MENU, 0).apply()
            openActivityClearTask(MenuSalesActivity::class.java)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

        }
        btnCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Confirm dismisses the dialog first and then hands logout to LogoutSales with this activity.
     */
    private fun showDialogIsLogOut() {

        dialogLogout = Dialog(this)
        dialogLogout.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogLogout.setContentView(R.layout.dialog_confirm)
        dialogLogout.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val tvHead = dialogLogout.findViewById(R.id.tv_head) as TextView
        val tvMessage = dialogLogout.findViewById(R.id.tv_message) as TextView
        val btnSubmit = dialogLogout.findViewById(R.id.btn_submit) as Button
        val btnCancel = dialogLogout.findViewById(R.id.btn_cancle) as Button

        tvHead.setText(R.string.dialog_logout_h1)
        tvMessage.setText(R.string.dialog_logout_h2)
        btnSubmit.setOnClickListener {
            dialogLogout.dismiss()
            LogoutSales().setLogoutSales(this)
        }
        btnCancel.setOnClickListener { dialogLogout.dismiss() }
        dialogLogout.show()
    }

    /**
     * The dialog is non-cancelable, so only its buttons close it. Confirming pops one back-stack
     * entry, after rechecking that the stack is not empty.
     */
    private fun showCancelTrans() {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_preview_cancel)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        val tvMessage = dialog.findViewById(R.id.tv_message) as TextView
        val btnSubmit = dialog.findViewById(R.id.btn_submit) as Button
        val btnCancel = dialog.findViewById(R.id.btn_cancle) as Button

        tvMessage.text = getString(R.string.exit_transection)
        btnSubmit.text = "ใช่"
        btnCancel.text = "ไม่ใช่"
        btnSubmit.setOnClickListener {
            dialog.dismiss()
            if (supportFragmentManager.backStackEntryCount > 0)
                supportFragmentManager.popBackStack()
        }

        btnCancel.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * Same prompt as the no-argument version, but confirming leaves the flow entirely rather than
     * stepping back once.
     */
    private fun showCancelTrans(fm: Fragment, page: Int) {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_preview_cancel)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        val tvMessage = dialog.findViewById(R.id.tv_message) as TextView
        val btnSubmit = dialog.findViewById(R.id.btn_submit) as Button
        val btnCancel = dialog.findViewById(R.id.btn_cancle) as Button

        tvMessage.text = getString(R.string.exit_transection)
        btnSubmit.text = "ใช่"
        btnCancel.text = "ไม่ใช่"
        btnSubmit.setOnClickListener {

            dialog.dismiss()
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the chosen tab is
            // shown with an empty stack. That keeps the onBackPressed rule that an empty stack
            // means a tab is showing.
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            addFragment(fm)
            // Must follow addFragment so that isPage and the highlight match the fragment just
            // shown.
            setTabMenuColor(page)
        }

        btnCancel.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }


    /**
     * Shown when no user id is stored. The cancel button is hidden, and both cancel and outside
     * touches are disabled, so OK is the only way out.
     */
    private fun showReStartApp() {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_preview_cancel)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val tvMessage = dialog.findViewById(R.id.tv_message) as TextView
        val btnSubmit = dialog.findViewById(R.id.btn_submit) as Button
        val btnCancel = dialog.findViewById(R.id.btn_cancle) as Button

        tvMessage.text = getString(R.string.token_access_false)
        btnSubmit.text = "ตกลง"
        btnCancel.visibility = View.GONE
        btnSubmit.setOnClickListener {
            dialog.dismiss()

            // commit writes synchronously, so the cleared sales preferences are saved before the
            // app restarts at SplashScreenActivity.
            editorSales.clear()
            editorSales.commit()

            openActivityClearTask(SplashScreenActivity::class.java)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }

        btnCancel.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * Offered only when the back stack is empty.
     */
    private fun showDialogIsExit() {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirm)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val tvHead = dialog.findViewById(R.id.tv_head) as TextView
        val tvMessage = dialog.findViewById(R.id.tv_message) as TextView
        val btnSubmit = dialog.findViewById(R.id.btn_submit) as Button
        val btnCancel = dialog.findViewById(R.id.btn_cancle) as Button

        tvHead.setText(R.string.dialog_head_exit)
        tvMessage.setText(R.string.dialog_message_exit)
        btnSubmit.setOnClickListener {

            dialog.dismiss()
            // finishAffinity closes this task's activities, and System.exit(0) then ends the
            // process.
            finishAffinity()
            System.exit(0)
        }

        btnCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
