/*
 * Lets a sales user enter a customer code and routes to the next screen based on what the server
 * replies. A submit tap shows the loading dialog and starts a location lookup. One second later,
 * checkCode posts the code with account, device and location fields. A reply code of "100" opens
 * the verification screen, and "111" passes to startTransUSSD. startTransUSSD picks a screen by
 * type and saves transaction details to sharePreTransact, or opens the friend-code dialog, whose
 * check posts to a second endpoint. menuCM and the edit fields are set in onCreateView, and later
 * steps read them, so that method must run first.
 */
package com.renralin.privilegemore.HomeSales

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.BaseActivity.LoadingDialog
import com.renralin.privilegemore.BaseActivity.dataMenuCMSales
import com.renralin.privilegemore.BaseActivity.getVersionOS
import com.renralin.privilegemore.BaseActivity.hideKeyboard
import com.renralin.privilegemore.BaseActivity.isInternetAvailable
import com.renralin.privilegemore.BaseActivity.isJsonType
import com.renralin.privilegemore.BaseActivity.isLog
import com.renralin.privilegemore.BaseActivity.isTextNoEmpty
import com.renralin.privilegemore.BaseActivity.sharePreSales
import com.renralin.privilegemore.BaseActivity.sharePreSystem
import com.renralin.privilegemore.BaseActivity.sharePreTransact
import com.renralin.privilegemore.BaseActivity.showKeyboard
import com.renralin.privilegemore.HomeChecker.HomeCheckerActivity
import com.renralin.privilegemore.HomeCustomer.SelectPrivilegeFragment
import com.renralin.privilegemore.HomeCustomer.SpecialOfferFragment
import com.renralin.privilegemore.HomeSales.model.CMCodeTransactModel
import com.renralin.privilegemore.HomeSales.model.CMCodeUSSD
import com.renralin.privilegemore.HomeSales.model.CodeTransactModel
import com.renralin.privilegemore.HomeSales.model.CodeUSSDModel
import com.renralin.privilegemore.MenuDetail.Model.CMGetFriendCode
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.API
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode.CHECKCODE
import com.renralin.privilegemore.Utils.HttpRequestCode.GETFRIENDCODE
import com.renralin.privilegemore.Utils.HttpRequestCode.URL
import com.renralin.privilegemore.Utils.HttpRequestCode.URLCo
import com.renralin.privilegemore.Utils.Model.GetPrivilegeMenu
import com.renralin.privilegemore.Utils.Model.GetPrivilegeMenuCM
import com.google.android.gms.location.LocationServices
import com.google.gson.GsonBuilder
import com.koushikdutta.ion.Ion

/**
 * Listens for its own submit button; onClick only reacts when the clicked view is the same
 * instance as btnSubmit.
 */
class CheckCodeFragment : Fragment(), View.OnClickListener {

    private var btnSubmit: Button? = null
    private var edtCode: EditText? = null
    /**
     * Menu entries read by position in setSharePreTransacts: index 0 for "OT", 1 for "TT" and 2
     * for "NT".
     */
    private var menuCM:GetPrivilegeMenuCM?=null
    private lateinit var rootView: View
    lateinit var loadDialog: Dialog
    /**
     * Start as "0" and change only when a last known location arrives, so a request sent before
     * that callback carries "0" or the previous fix.
     */
    private var isLat: String? = "0"
    private var isLong: String? = "0"
    /**
     * Kept as a field so the friend-code network callback can put the server's error message on
     * the dialog's input.
     */
    private var edtFriendCodeDialog: EditText? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater!!.inflate(R.layout.fragment_check_code, container, false)

        // The change-menu icon appears only when the menu config value is exactly "all"; any other
        // value hides it.
        if(BaseActivity.isOpenMenuConfig()=="all"){
            rootView.findViewById<ImageView>(R.id.ivChangeMenu).visibility=View.VISIBLE
        }else{
            rootView.findViewById<ImageView>(R.id.ivChangeMenu).visibility=View.GONE
        }
        loadDialog = LoadingDialog(activity)
        // Menu selection 3 changes the title here and also makes checkCode use the URLCo base
        // instead of URL.
        if (sharePreSales.getInt(Configs.IS_SELECT_MENU, 0) == 3) {
            rootView.findViewById<TextView>(R.id.tvTitleCheckCode).text = "รหัสสิทธิพิเศษอื่นๆ"
        }
        rootView.findViewById<TextView>(R.id.tvSalesName).text = sharePreSales.getString(Configs.SALES_NAME, "")
        rootView.findViewById<TextView>(R.id.tvSalesID).text = sharePreSales.getString("user_sa_number", "")
        rootView.findViewById<TextView>(R.id.tvSalesDealer).text = sharePreSales.getString(Configs.SALES_DEALER, "")

        // The AllCaps filter upper-cases typed letters, so the code is sent in upper case.
        rootView.findViewById<EditText>(R.id.edtCode)!!.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        // request focus
        rootView.findViewById<EditText>(R.id.edtCode).requestFocus()
        // show keyboard
        showKeyboard(activity)

        // Loaded once per view creation; setSharePreTransacts dereferences it with !!, so it must
        // be non-null by the time a "111" reply arrives.
        menuCM=dataMenuCMSales()

        edtCode = rootView.findViewById(com.renralin.toyota.privilegemore.R.id.edtCode)
        btnSubmit = rootView.findViewById(com.renralin.toyota.privilegemore.R.id.btnSubmit)
        btnSubmit!!.setOnClickListener (this)
        return rootView
    }

    override fun onClick(v: View) {
        if (v === btnSubmit) {
            // Only an empty string is rejected; text made of spaces counts as non-empty and is
            // sent as typed.
            if (edtCode?.text.toString().isNotEmpty()) {
                loadDialog.show()
                getLastLocation()
                // The one-second delay gives the asynchronous location lookup a chance to update
                // isLat and isLong before checkCode reads them. If the fix arrives later, the
                // older values are sent.
                android.os.Handler().postDelayed({
                    checkCode(edtCode?.text.toString())
                }, 1000)

            } else {
                edtCode?.error = "กรุณาใส่รหัสของลูกค้า!!"
            }
        }
    }


    @SuppressLint("MissingPermission")
    private fun getLastLocation() {
        // activity!! throws if the fragment is detached when the button is tapped. A null location
        // leaves both coordinate fields unchanged.
        LocationServices.getFusedLocationProviderClient(activity!!)
            .lastLocation.addOnSuccessListener { location ->
                // Got last known location. In some rare situations
                // this can be null.
                if (location != null) {
                    isLat = location.latitude.toString()
                    isLong = location.longitude.toString()
                }
            }
    }

    override fun onStop() {
        super.onStop()
        // Closes the keyboard that onCreateView opened, so it does not stay up after this screen
        // leaves.
        hideKeyboard(activity)
    }


    private fun checkCode(code: String) {
        // Base URL choice: menu selection 3 uses URLCo + CHECKCODE, and any other value, including
        // a missing key read as 0, uses URL + CHECKCODE.
        var url = URL + CHECKCODE
        if (sharePreSales.getInt(Configs.IS_SELECT_MENU, 0)==3){
            url= URLCo+ CHECKCODE
        }
        loadDialog.show()
        Ion.with(this)
            .load(url)
            .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
            .setMultipartParameter("user_id", sharePreSales.getString(Configs.USERID, ""))
            .setMultipartParameter("user_number", sharePreSales.getString(Configs.USERNAME, ""))
            .setMultipartParameter("token_access", sharePreSales.getString(Configs.TOKENACCESS, ""))
            .setMultipartParameter("device_number", sharePreSales.getString(Configs.DEVICE_NUMBER, ""))
            .setMultipartParameter("device_model", sharePreSales.getString(Configs.DEVICE_MODEL, ""))
            .setMultipartParameter("device_type","android")
            .setMultipartParameter("os_version", getVersionOS())
            .setMultipartParameter("otp", "0")
            .setMultipartParameter("latitude", isLat)
            .setMultipartParameter("longitude", isLong)
            .setMultipartParameter("transaction_id", "0")
            .setMultipartParameter("code", code)
            .asString()
            .setCallback { e, result ->
                isLog(CHECKCODE, "->>" + result)
                // The dialog is dismissed before any parsing, so every reply branch, including the
                // retry alert, leaves it closed.
                loadDialog.dismiss()
                if (isTextNoEmpty(result) && isJsonType(result)) {
                    val gson = GsonBuilder().serializeNulls().create()
                    // The first parse reads only code, result and message. The "111" branch parses
                    // the same text again into CMCodeUSSD to reach its typed data.
                    val mCMCode = gson.fromJson(result, CMCodeTransactModel::class.java)

                    // Code "100" opens VerifyMainFragment with the transaction_id of the first
                    // data element, replacing the fragment in this fragment's own container. The
                    // host must be HomeSalesActivity or HomeCheckerActivity, because the
                    // tab-colour call casts to one or the other.
                    if (mCMCode.code == "100") {
                        (activity as? HomeSalesActivity)?.setTabMenuColor(0) ?: (activity as HomeCheckerActivity).setTabMenuColor(0)

                        activity!!.supportFragmentManager.beginTransaction().addToBackStack(null)
                                .replace(id, VerifyMainFragment.newInstance((mCMCode.data[0] as CodeTransactModel).transaction_id, false, false) , "isShowExitTrans")
                                .commitAllowingStateLoss()

                    }  else if (mCMCode.code == "111") {
                        val mCMCodeUSSD = gson.fromJson(result, CMCodeUSSD::class.java)
                        (activity as? HomeSalesActivity)?.setTabMenuColor(0) ?: (activity as HomeCheckerActivity).setTabMenuColor(0)
                        startTransUSSD(mCMCodeUSSD)
                    } else if (mCMCode.result == Configs.Warnning) {
                        BaseActivity.showDialogAlertFull(activity,"รหัสรับสิทธิ์",mCMCode.message)
                    }else {
                        edtCode!!.error = mCMCode.message
                    }
                } else {
                    // An empty or null response shows the retry alert, as does non-empty text
                    // that is not JSON.
                    BaseActivity.showDialogAlert(activity, getString(R.string.alert_connect_retry))
                }
            }
    }

    private fun startTransUSSD(cmCodeUSSD: CMCodeUSSD) {
        // Sets the sales timeout notice flag to false before any USSD screen opens.
        sharePreSystem.edit().putBoolean(Configs.NOTI_TIMEOUT_SALES,false).apply()
        val typeApps = (cmCodeUSSD.data[0] as CodeUSSDModel).type
        val numberPhone = (cmCodeUSSD.data[0] as CodeUSSDModel).phone
        // Only "OT", "TT" and "NT" are handled. Any other type does nothing further, and the user
        // stays on this screen.
        when(typeApps){
            "OT" -> {
                activity!!.supportFragmentManager.beginTransaction().addToBackStack(null)
                        .replace(id, SpecialOfferFragment() , "isShowExitTrans")
                        .commitAllowingStateLoss()
                // Each branch writes the transaction details after committing the transaction with
                // commitAllowingStateLoss.
                setSharePreTransacts(0,typeApps,numberPhone)
            }
            "TT" ->{
                activity!!.supportFragmentManager.beginTransaction().addToBackStack(null)
                        .replace(id, SelectPrivilegeFragment() , "isShowExitTrans")
                        .commitAllowingStateLoss()
                setSharePreTransacts(1,typeApps,numberPhone)
            }
            "NT" ->{
                // The dialog does not block, so the details are saved right away. The friend-code
                // request later reads PHONENUMBER from them.
                showDialogFriendCode()
                setSharePreTransacts(2,typeApps,numberPhone)
            }
        }
    }

    private fun setSharePreTransacts(isIndex: Int, isTypeMenu: String, isPhone: String) {
        // Clearing first removes keys from an earlier transaction, such as DataFriend. Each later
        // edit is applied separately on top.
        sharePreTransact.edit().clear().apply()
        sharePreTransact.edit().putString(Configs.APP_TYPE, "Sales").apply()
        sharePreTransact.edit().putString(Configs.DETAIL_TYPE, isTypeMenu).apply()
        sharePreTransact.edit().putString(Configs.PHONENUMBER, isPhone).apply()
        // Saves the code field's text at the time this runs, not a copy kept from the submit tap.
        sharePreTransact.edit().putString(Configs.SMS_CODE, edtCode!!.text.toString()).apply()
        // Copies one menu entry's texts. For example, type "TT" stores desc1, desc2, note, price
        // and note_fgf from menuCM.data[1]. The menu must hold at least isIndex + 1 entries.
        sharePreTransact.edit().putString("getDesc1", (menuCM!!.data[isIndex] as GetPrivilegeMenu).desc1)
                .putString("getDesc2", (menuCM!!.data[isIndex] as GetPrivilegeMenu).desc2)
                .putString("getNote", (menuCM!!.data[isIndex] as GetPrivilegeMenu).note)
                .putString("getPrice", (menuCM!!.data[isIndex] as GetPrivilegeMenu).price)
                .putString("getNoteFGF", (menuCM!!.data[isIndex] as GetPrivilegeMenu).note_fgf)
                .apply()
    }

    private fun showDialogFriendCode() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_friend_code)
        // Uses a light 0.2 dim and a transparent window background, so the layout's own shape
        // shows.
        dialog.window!!.setDimAmount(0.2f)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        edtFriendCodeDialog = dialog.findViewById<View>(R.id.edt_friend_code) as EditText
        edtFriendCodeDialog!!.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        val btnSubmit = dialog.findViewById<View>(R.id.btn_submit) as Button
        val btnSkip = dialog.findViewById<View>(R.id.btn_skip) as Button
        val btnClose = dialog.findViewById<View>(com.renralin.toyota.privilegemore.R.id.btn_close) as ImageView
        // The skip button is hidden, so the user can leave the dialog by submitting a valid code
        // or by closing it.
        btnSkip.visibility = View.GONE
        btnSubmit.setOnClickListener {
            // Without an internet connection a tap does nothing and shows no message.
            if (isInternetAvailable()) {
                if (isTextNoEmpty(edtFriendCodeDialog!!.text.toString())) {
                    checkFriendCode(dialog,edtFriendCodeDialog!!.text.toString())
                } else {
                    edtFriendCodeDialog!!.error = getString(R.string.edt_noinput_friendc)
                }
            }
        }
        btnSkip.setOnClickListener {
            dialog.dismiss()
            // Clears all transaction details synchronously with commit, unlike the apply calls
            // used elsewhere.
            sharePreTransact.edit().clear().commit()
        }
        btnClose.setOnClickListener {
            // Closing keeps the transaction details already saved by setSharePreTransacts.
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun checkFriendCode(dialog: Dialog, strFriendCode: String) {
        loadDialog.show()
        // Sends the phone number saved in the transaction details, along with the fixed user type
        // "s" and the friend code entered.
        Ion.with(this)
                .load(API.URL + GETFRIENDCODE)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("os_version", getVersionOS())
                .setMultipartParameter("user_id", sharePreSales.getString(Configs.USERID, ""))
                .setMultipartParameter("user_number", sharePreSales.getString(Configs.USERNAME, ""))
                .setMultipartParameter("token_access", sharePreSales.getString(Configs.TOKENACCESS, ""))
                .setMultipartParameter("device_number", sharePreSales.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("device_model", sharePreSales.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("phone_number", sharePreTransact.getString(Configs.PHONENUMBER, ""))
                .setMultipartParameter("type_user", "s")
                .setMultipartParameter("friend_code", strFriendCode)
                .asString()
                .setCallback { e, result ->
                    isLog(GETFRIENDCODE, "->>$result")
                    // Closed before the checks, so an empty or non-JSON reply only hides the
                    // loading dialog and leaves the friend-code dialog open with no alert.
                    loadDialog.dismiss()
                    if (isTextNoEmpty(result) && isJsonType(result)) {
                        val gson = GsonBuilder().serializeNulls().create()
                        val mCMGetFriendCode = gson.fromJson(result, CMGetFriendCode::class.java)
                        // On success, the raw JSON reply and the entered code are stored under
                        // DataFriend and trans_friend_code, and SpecialOfferFragment opens.
                        if (mCMGetFriendCode.result == Configs.Success) {
                            dialog.dismiss()
                            sharePreTransact.edit().putString("DataFriend", result).apply()
                            sharePreTransact.edit().putString("trans_friend_code", strFriendCode).apply()
                            (activity as? HomeSalesActivity)?.setTabMenuColor(0) ?: (activity as HomeCheckerActivity).setTabMenuColor(0)
                            activity!!.supportFragmentManager.beginTransaction().addToBackStack(null)
                                .replace(id, SpecialOfferFragment(), "isShowExitTrans")
                                .commitAllowingStateLoss()
                        } else {
                            // Any non-success result keeps the dialog open and shows the server
                            // message on its input.
                            edtFriendCodeDialog!!.error = mCMGetFriendCode.message
                        }
                    }
                }
    }


}
