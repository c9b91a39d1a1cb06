/*
 * Shows a menu of three privilege choices and sends the user on to the next transaction screen.
 * When the view is created, it copies the pending transaction values from the shared
 * BaseActivity.sharePreTransact preferences into s1–s9 and then clears that store. Before any
 * navigation it writes those values back, along with a header title, so the next fragment can read
 * them. Each choice stores a type under Configs.IS_TYPE_TT before navigating, and the third choice
 * first asks for consent in a dialog. s1, the stored app type, decides which container is replaced
 * and how the back button behaves.
 */
package com.renralin.privilegemore.HomeCustomer

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.Configs

class SelectPrivilegeFragment : Fragment() {

    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // rootView must be assigned before getSharePreTransact runs, because that method looks up
        // tvTipFGF inside it.
        rootView = inflater.inflate(R.layout.fragment_select_privilege, container, false)

        // This must run before any click handler can fire, because the handlers read s1 and
        // addFragment reads all of s1–s9; an unset lateinit would throw.
        getSharePreTransact()

        rootView.findViewById<Button>(R.id.onClickMenu1).setOnClickListener {
            // The store was cleared in getSharePreTransact, and setSharePreTransact does not clear
            // it again, so this type is still there when SpecialOfferFragment opens.
            BaseActivity.sharePreTransact.edit().putString(Configs.IS_TYPE_TT, "privi_get").apply()
            addFragment(SpecialOfferFragment())
        }

        rootView.findViewById<Button>(R.id.onClickMenu2).setOnClickListener {
            BaseActivity.sharePreTransact.edit().putString(Configs.IS_TYPE_TT, "privi_transfer").apply()
            addFragment(SpecialOfferFragment())
        }

        rootView.findViewById<Button>(R.id.onClickMenu3).setOnClickListener {
            showDialogGetFriend()
        }

        rootView.findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            // "Sales" asks for confirmation before leaving and "Customer" pops straight away; any
            // other value, including the empty default, makes back do nothing.
            when(s1){
                "Sales" -> showCancelTransaction()
                "Customer" -> {
                    if (activity!!.supportFragmentManager.backStackEntryCount > 0)
                        activity!!.supportFragmentManager.popBackStack()
                }
            }
        }
        return rootView
    }

    /**
     * This restores the saved transaction values first, so the fragment passed in finds them in
     * the store that getSharePreTransact emptied.
     */
    private fun addFragment(fm: Fragment){
        setSharePreTransact()

        // "Sales" uses frame_content_sales and "Customer" uses frame_content; any other value
        // writes the preferences but navigates nowhere. addToBackStack lets popBackStack return to
        // this menu.
        when(s1){
            "Sales" -> activity!!.supportFragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.frame_content_sales, fm, "isShowExitTrans")
                .commit()
            "Customer" -> activity!!.supportFragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.frame_content, fm, "isShowExitTrans")
                .commit()
        }
    }

    /**
     * Each field holds one stored value read in getSharePreTransact, for example s1 holds the
     * Configs.APP_TYPE entry and s9 the "getNoteFGF" entry.
     */
    lateinit var s1: String
    lateinit var s2: String
    lateinit var s3: String
    lateinit var s4: String
    lateinit var s5: String
    lateinit var s6: String
    lateinit var s7: String
    lateinit var s8: String
    lateinit var s9: String


    private fun getSharePreTransact(){
        // A missing key yields the "" default, so a store with no APP_TYPE leaves s1 empty and
        // disables navigation.
        s1 = BaseActivity.sharePreTransact.getString(Configs.APP_TYPE, "")!!
        s2 = BaseActivity.sharePreTransact.getString(Configs.DETAIL_TYPE, "")!!
        s3 = BaseActivity.sharePreTransact.getString("getDesc1", "")!!
        s4 = BaseActivity.sharePreTransact.getString("getDesc2", "")!!
        s5 = BaseActivity.sharePreTransact.getString("getNote", "")!!
        s6 = BaseActivity.sharePreTransact.getString("getPrice", "")!!
        s7 = BaseActivity.sharePreTransact.getString(Configs.PHONENUMBER, "")!!
        s8 = BaseActivity.sharePreTransact.getString(Configs.SMS_CODE, "")!!
        s9 = BaseActivity.sharePreTransact.getString("getNoteFGF", "")!!

        val tvTipFgf: TextView = rootView.findViewById(R.id.tvTipFGF)
        // The clear below also removes IS_TYPE_TT and trans_title_header, so until
        // setSharePreTransact runs, these values exist only in s1–s9.
        tvTipFgf.text = s9
        // clear the stored transaction data
        BaseActivity.sharePreTransact.edit().clear().apply()
    }

    /**
     * Each put uses its own editor and apply(), so the nine values plus trans_title_header become
     * visible in memory at once, while the disk write happens asynchronously.
     */
    private fun setSharePreTransact(){
        BaseActivity.sharePreTransact.edit().putString(Configs.APP_TYPE, s1).apply()
        BaseActivity.sharePreTransact.edit().putString(Configs.DETAIL_TYPE, s2).apply()
        BaseActivity.sharePreTransact.edit().putString(Configs.PHONENUMBER, s7).apply()
        BaseActivity.sharePreTransact.edit().putString(Configs.SMS_CODE, s8).apply()
        BaseActivity.sharePreTransact.edit().putString("getDesc1", s3).apply()
        BaseActivity.sharePreTransact.edit().putString("getDesc2", s4).apply()
        BaseActivity.sharePreTransact.edit().putString("getNote", s5).apply()
        BaseActivity.sharePreTransact.edit().putString("getPrice", s6).apply()
        BaseActivity.sharePreTransact.edit().putString("getNoteFGF", s9).apply()

        BaseActivity.sharePreTransact.edit().putString("trans_title_header", getString(R.string.title_header_tt)).apply()
    }

    @SuppressLint("SetTextI18n")
    private fun showDialogGetFriend(){
        // Create the Dialog here
        val dialog = Dialog(this.activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirm_get_friend)
        // The transparent window background lets the dialog layout's own shape show instead of the
        // default frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val description = dialog.findViewById(R.id.tv_message) as TextView
        val btnSubmit = dialog.findViewById(R.id.btn_submit) as Button
        val btnCancel = dialog.findViewById(R.id.btn_cancle) as Button

        // The consent message and button labels are set in code as Thai literals, not from string
        // resources.
        description.text = "ท่านมีความยินยอมที่จะเปิดเผย\n" +
                "ข้อมูลส่วนตัวและเอกสารสำคัญ\n" +
                "ต่อเพื่อนและเจ้าหน้าที่ของบริษัทฯ\n" +
                "สำหรับรับสิทธิ์ในการแนะนำ"
        btnSubmit.text = "ยอมรับ"
        btnCancel.text = "ปฏิเสธ"


        btnSubmit.setOnClickListener {
            dialog.dismiss()
            // Accepting stores "privi_friend" and opens StartTransFragment; declining only closes
            // the dialog and leaves this screen and the stored data as they were.
            BaseActivity.sharePreTransact.edit().putString(Configs.IS_TYPE_TT, "privi_friend").apply()
            addFragment(StartTransFragment())
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun showCancelTransaction(){
        // Create the Dialog here
        val dialog = Dialog(this.activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_preview_cancel)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With cancel disabled, neither the back key nor an outside tap closes the dialog, so the
        // user must press one of its two buttons.
        dialog.setCancelable(false)
        val description = dialog.findViewById(R.id.tv_message) as TextView
        val btnSubmit = dialog.findViewById(R.id.btn_submit) as Button
        val btnCancel = dialog.findViewById(R.id.btn_cancle) as Button

        description.text = this.getString(R.string.exit_transection)
        btnSubmit.text = "ใช่"
        btnCancel.text = "ไม่ใช่"

        btnSubmit.setOnClickListener {
            dialog.dismiss()
            // Confirming pops the back stack only when it has entries; with none, the dialog
            // closes and this screen stays.
            if (activity!!.supportFragmentManager.backStackEntryCount > 0)
                activity!!.supportFragmentManager.popBackStack()
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }
}
