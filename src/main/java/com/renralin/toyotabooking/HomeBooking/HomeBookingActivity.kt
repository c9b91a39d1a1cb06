/*
 * Hosts a three-tab booking home screen that swaps one fragment at a time into a single container
 * and recolours the tab bar to match. onCreate reads an optional "data" bundle to choose the first
 * tab. A tab tap switches straight away when the tagged tab fragment is visible; otherwise it asks
 * for confirmation, empties the back stack and then switches. isPage remembers the active tab so
 * that tapping it again does nothing. The other buttons open confirmation dialogs for returning to
 * the sales menu, logging out, restarting at login or exiting, all built on the dialog_confirm_bi
 * layout.
 */
package com.renralin.toyotabooking.HomeBooking

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.renralin.toyotabooking.BookingBaseActivity
import com.renralin.toyotabooking.R
import com.renralin.toyotabooking.Utils.Configs
import com.renralin.toyotabooking.Utils.LogoutSales
import kotlin.system.exitProcess

@Suppress("UNUSED_VALUE", "UNUSED_VALUE")
class HomeBookingActivity : BookingBaseActivity() {

    /**
     * Holds the tab id last passed to setTabMenuColor (1 draft, 2 check OTP, 3 success). The click
     * handlers compare against it to ignore a tap on the tab already shown. It starts at 0, so no
     * tab matches until one has been set.
     */
    private var isPage: Int? = 0
    /**
     * Kept as a field so the button listeners in showDialogIsLogOut can dismiss it. It is assigned
     * there before it is first used.
     */
    lateinit var dialogLogout : Dialog
    lateinit var loadDialog : Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_booking)

        changeStatusBarColor(this, R.color.blueGray)

        // Runs after setContentView because addFragment and setTabMenuColor need the container and
        // the tab views to exist.
        getIntentV()

    }

    private fun getIntentV(){
        when{
            // If extras exist but hold no "data" bundle, or isMenu is missing or outside 1..3, no
            // fragment is added and no tab is coloured. Only a launch with no extras at all falls
            // to the draft default.
            this!!.intent.extras != null -> intent.extras?.getBundle("data")?.apply {
                when(getInt("isMenu",0)){
                    1-> {
                        addFragment(HomeDraftFragment())
                        setTabMenuColor(1)
                    }
                    2-> {
                        addFragment(HomeCheckOtpFragment())
                        setTabMenuColor(2)
                    }
                    3-> {
                        addFragment(HomeSuccessFragment())
                        setTabMenuColor(3)
                    }
                }
            }
            else -> {
                addFragment(HomeDraftFragment())
                setTabMenuColor(1)
            }
        }
    }


    /**
     * Does not call super, so Back never pops fragments or finishes this screen directly. It
     * always asks whether to exit the app.
     */
    override fun onBackPressed() {
        showDialogIsExit()
    }

    fun onClickTitle(v: View){

    }

    /**
     * All three tab handlers follow one rule. If the tagged tab fragment is not visible, the user
     * must confirm leaving the current screen. Otherwise the handler switches unless that tab is
     * already active. For example, with isPage 1 and the draft fragment visible, a draft tap does
     * nothing.
     */
    fun onClickMenuDraft(v: View){
        if(!checkFromTabBar()){
            showCancelTrans(HomeDraftFragment(),1)
        }else{
            if(isPage == 1){

            }else{
                addFragment(HomeDraftFragment())
                setTabMenuColor(1)
            }
        }
    }

    /**
     * Same rule as the draft tab, applied to tab 2 and HomeCheckOtpFragment.
     */
    fun onClickMenuAddTrans(v: View){
        if(!checkFromTabBar()){
            showCancelTrans(HomeCheckOtpFragment(),2)
        }else{
            if(isPage == 2){

            }else{
                addFragment(HomeCheckOtpFragment())
                setTabMenuColor(2)
            }
        }

    }

    /**
     * Same rule, applied to tab 3 and HomeSuccessFragment.
     */
    fun onClickMenuSuccess(v: View){
        if(!checkFromTabBar()){
            showCancelTrans(HomeSuccessFragment(),3)
        }else{
            if(isPage == 3){

            }else{
                addFragment(HomeSuccessFragment())
                setTabMenuColor(3)
            }
        }
    }

    fun onClickHome(v: View){
        showDialogBackMenu()
    }

    fun onClickLogout(v: View){
        // Branches on whether isTextNoEmpty accepts the stored USERID, which is read with a ""
        // default when absent. If it accepts, the logout confirmation opens; otherwise the restart
        // dialog clears the preferences and opens login.
        if (isTextNoEmpty(sharePreSales.getString(Configs.USERID, ""))) {
            showDialogIsLogOut()
        } else {
            showReStartApp()
        }
    }

    /**
     * Looks up the fragment stored under the tag that addFragment assigns. The result is true only
     * when that fragment is one of the three tab classes and is currently visible. A missing
     * fragment, another class or a hidden one gives false, which routes tab taps through the
     * confirmation dialog.
     */
    private  fun  checkFromTabBar() : Boolean {
        return when(val fragment = supportFragmentManager.findFragmentByTag("isFromTabBar")){
            is HomeDraftFragment -> fragment.isVisible
            is HomeCheckOtpFragment  -> fragment.isVisible
            is HomeSuccessFragment  -> fragment.isVisible
            else -> false
        }
    }

    /**
     * replace puts the new fragment in the container under the shared tag. No back-stack entry is
     * added, so a tab switch cannot be undone with popBackStack. commit is asynchronous, so a
     * lookup by tag made right after this call may still find the previous fragment.
     */
    private fun addFragment(fm : Fragment){
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_home_booking, fm, "isFromTabBar")
            .commit()
    }

    /**
     * First resets both tab icons and labels to gray, then highlights the chosen one. Tab 2 has no
     * views handled here, so choosing 2 sets isPage to 2 but leaves both tabs gray.
     */
    fun setTabMenuColor(menuId : Int){
        isPage = menuId

        findViewById<ImageView>(R.id.iconTabMenuHome).setImageResource(R.drawable.ic_tabbar_draft_01)
        findViewById<TextView>(R.id.tvTabMenuHome).setTextColor(ContextCompat.getColor(this, R.color.txtGray2))

        findViewById<ImageView>(R.id.iconTabMenuNoti).setImageResource(R.drawable.ic_tabbar_success_01)
        findViewById<TextView>(R.id.tvTabMenuNoti).setTextColor(ContextCompat.getColor(this, R.color.txtGray2))

        when(menuId){
            1->{
                findViewById<ImageView>(R.id.iconTabMenuHome).setImageResource(R.drawable.ic_tabbar_draft_02)
                findViewById<TextView>(R.id.tvTabMenuHome).setTextColor(ContextCompat.getColor(this, R.color.red))
            }
            2->{

            }
            3->{

                findViewById<ImageView>(R.id.iconTabMenuNoti).setImageResource(R.drawable.ic_tabbar_success_02)
                findViewById<TextView>(R.id.tvTabMenuNoti).setTextColor(ContextCompat.getColor(this, R.color.red))
            }
        }
    }


    private fun showDialogBackMenu(){
        val dialog = Dialog(this)
        // Window features must be requested before setContentView, so this call comes first.
        dialog.requestWindowFeature(1)

        dialog.setContentView(R.layout.dialog_confirm_bi)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))

        val tv_head : TextView = dialog.findViewById(R.id.tv_head)
        val tv_message : TextView = dialog.findViewById(R.id.tv_message)
        val btn_submit : Button = dialog.findViewById(R.id.btn_submit)
        val btn_cancel : Button = dialog.findViewById(R.id.btn_cancle)

        tv_head.setText(R.string.alert_head)
        tv_message.setText(R.string.alert_back_home)

        btn_submit.setOnClickListener {
            // Resets "is_select_menu" to 0 in the shared sales preferences before the sales menu
            // is opened.
            editorSales.putInt("is_select_menu", 0).apply()
            LogoutSales().openMenuSalesActivity(this)
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        btn_cancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }
    private fun showDialogIsLogOut(){
        // Each call builds a new dialog and overwrites the field, so the listeners always act on
        // the dialog being shown.
        dialogLogout = Dialog(this)
        dialogLogout.requestWindowFeature(1)

        dialogLogout.setContentView(R.layout.dialog_confirm_bi)
        dialogLogout.window!!.setBackgroundDrawable(ColorDrawable(0))

        val tv_head : TextView = dialogLogout.findViewById(R.id.tv_head)
        val tv_message : TextView = dialogLogout.findViewById(R.id.tv_message)
        val btn_submit : Button = dialogLogout.findViewById(R.id.btn_submit)
        val btn_cancel : Button = dialogLogout.findViewById(R.id.btn_cancle)

        tv_head.setText(R.string.dialog_logout_h1)
        tv_message.setText(R.string.dialog_logout_h2)

        btn_submit.setOnClickListener {
            dialogLogout.dismiss()
            LogoutSales().setLogoutSales(this)
        }

        btn_cancel.setOnClickListener {
            dialogLogout.dismiss()
        }

        dialogLogout.show()
    }

    private fun showCancelTrans(){
        val dialog = Dialog(this)
        dialog.requestWindowFeature(1)

        dialog.setContentView(R.layout.dialog_confirm_bi)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.setCancelable(false)

        val tvMessage : TextView = dialog.findViewById(R.id.tv_message)
        val btnSubmit : Button = dialog.findViewById(R.id.btn_submit)
        val btnCancel : Button = dialog.findViewById(R.id.btn_cancle)

        tvMessage.text = getString(R.string.exit_transection)

        btnSubmit.text = "ใช่"
        btnCancel.text = "ไม่ใช่"

        btnSubmit.setOnClickListener {
            dialog.dismiss()
            val fm = supportFragmentManager
            // Pops only the top entry, and only when an entry exists, so an empty stack is left as
            // it is.
            if (fm.backStackEntryCount > 0)  supportFragmentManager.popBackStack()
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * On confirmation, popBackStack with a null name and the inclusive flag pops every entry, then
     * the chosen tab is placed and highlighted. For example, tapping the success tab from a pushed
     * screen and confirming empties the stack, shows HomeSuccessFragment and sets isPage to 3.
     */
    private fun showCancelTrans(fragment : Fragment, page : Int){
        val dialog = Dialog(this)
        dialog.requestWindowFeature(1)

        dialog.setContentView(R.layout.dialog_confirm_bi)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.setCancelable(false)
        val tvMessage : TextView = dialog.findViewById(R.id.tv_message)
        val btnSubmit : Button = dialog.findViewById(R.id.btn_submit)
        val btnCancel : Button = dialog.findViewById(R.id.btn_cancle)

        tvMessage.text = getString(R.string.exit_transection)
        btnSubmit.text = "ใช่"
        btnCancel.text = "ไม่ใช่"

        btnSubmit.setOnClickListener {
            dialog.dismiss()
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            addFragment(fragment)
            setTabMenuColor(page)
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun showReStartApp(){
        val dialog = Dialog(this)
        dialog.requestWindowFeature(1)

        dialog.setContentView(R.layout.dialog_confirm_bi)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        // With cancel disabled, touch-outside disabled and the cancel button hidden, the submit
        // button is the only way to close this dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val tvMessage : TextView = dialog.findViewById(R.id.tv_message)
        val btnSubmit : Button = dialog.findViewById(R.id.btn_submit)
        val btnCancel : Button = dialog.findViewById(R.id.btn_cancle)

        tvMessage.text = getString(R.string.token_access_false)
        btnSubmit.text = "ตกลง"
        btnCancel.visibility = View.GONE

        btnSubmit.setOnClickListener {
            dialog.dismiss()
            // clear followed by commit writes the emptied preferences synchronously before login
            // opens.
            editorSales!!.clear()
            editorSales!!.commit()
            LogoutSales().openLoginActivity(this@HomeBookingActivity)
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun showDialogIsExit(){
        val dialog = Dialog(this)
        dialog.requestWindowFeature(1)

        dialog.setContentView(R.layout.dialog_confirm_bi)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))

        val tv_head : TextView = dialog.findViewById(R.id.tv_head)
        val tv_message : TextView = dialog.findViewById(R.id.tv_message)
        val btn_submit : Button = dialog.findViewById(R.id.btn_submit)
        val btn_cancel : Button = dialog.findViewById(R.id.btn_cancle)

        tv_head.setText(R.string.dialog_head_exit)
        tv_message.setText(R.string.dialog_message_exit)

        btn_submit.setOnClickListener {
            dialog.dismiss()
            // finishAffinity closes this activity and the ones below it in the task that share its
            // affinity, and exitProcess(0) then ends the process.
            this.finishAffinity()
            exitProcess(0)
        }
        btn_cancel.setOnClickListener {
            dialog.dismiss()

        }
        dialog.show()
    }


}
