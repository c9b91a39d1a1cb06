/*
 * Shows the salesperson's start menu: a header filled from stored sales preferences, then a list
 * of menu cards fetched from the server and routed by menu_id when tapped. onCreate builds the
 * loading dialog first, fills the header, wires the logout icon, starts an asynchronous
 * last-location lookup and then sends the menu request as a multipart form with device, user and
 * location fields. The success path stores the list in menu and attaches ListMenuSalesAdapter with
 * this activity as card listener, so onClickCard reads the same list by position. The back key and
 * the logout icon each open a confirm dialog before acting.
 */
package com.renralin.privilegemore

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.renralin.privilegemore.HomeSales.HomeSalesActivity
import com.renralin.privilegemore.HomeSales.adapter.ListMenuSalesAdapter
import com.renralin.privilegemore.HomeSales.model.CarModels
import com.renralin.privilegemore.HomeSales.model.GetModelCar
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.privilegemore.Utils.LogoutSales
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.GsonBuilder
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion

@Suppress("DEPRECATION")
class MenuSalesActivity : BaseActivity(), ListMenuSalesAdapter.OnCardViewClickListener {


    /**
     * Created in onCreate before getMenuAPI shows it, and covers the whole menu request.
     */
    lateinit var loading :Dialog
    /**
     * Assigned only in the success branch, before the adapter is attached, so any card tap finds
     * it initialised.
     */
    private lateinit var menu: List<CarModels>
    /**
     * -1 means nothing is stored under the matching system preference key.
     */
    private var isActionMenuP:Int =-1
    private var isActionMenuB:Int =-1
    private var isActionMenuC:Int =-1
    private var isMenuAlertP:String =""
    private var isMenuAlertB:String =""
    private var isMenuAlertC:String =""
    /**
     * Sent as text in the menu request; they hold "0" until the location callback writes them.
     */
    private var isLat:String = "0"
    private var isLong:String = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_sales)
        loading = LoadingDialog(this)
        setView()
        setClick()
        // The lookup is asynchronous, so the request on the next line carries whatever isLat and
        // isLong hold at that moment, often still "0".
        getLastLocation()
        getMenuAPI()
    }


    private fun setView() {
        val tvSalesName = findViewById<TextView>(R.id.tvSalesName)
        tvSalesName.text = sharePreSales.getString(Configs.SALES_NAME,"")

        val tvSalesID = findViewById<TextView>(R.id.tvSalesID)
        tvSalesID.text = sharePreSales.getString(Configs.SALES_NUMBER,"")

        val tvSalesDealer = findViewById<TextView>(R.id.tvSalesDealer)
        tvSalesDealer.text = sharePreSales.getString(Configs.SALES_DEALER,"")

        isActionMenuP = sharePreSystem.getInt(Configs.MENU_SALES_ACTION_PRIVILEGE,-1)
        isActionMenuB = sharePreSystem.getInt(Configs.MENU_SALES_ACTION_BOOKING,-1)
        isActionMenuC = sharePreSystem.getInt(Configs.MENU_SALES_ACTION_CO_BRANDING,-1)
        // The !! relies on getString returning the given default "" when the key is missing.
        isMenuAlertP = sharePreSystem.getString(Configs.MENU_SALES_ALERT_PRIVILEGE,"")!!
        isMenuAlertB = sharePreSystem.getString(Configs.MENU_SALES_ALERT_BOOKING,"")!!
        isMenuAlertC = sharePreSystem.getString(Configs.MENU_SALES_ALERT_CO_BRANDING,"")!!

        // Button setup runs only when all three action values were stored; one missing value skips
        // it.
        if(isActionMenuP != -1 && isActionMenuB != -1 &&isActionMenuC != -1){
            setViewButtonMenu()
        }


    }
    private fun setClick() {
        val btnLogout = findViewById<ImageView>(R.id.btnLogout)
        btnLogout.setOnClickListener {
            showDialogIsLogOut()
        }

    }

    private  fun setViewButtonMenu(){

    }

    private fun getMenuAPI(){
        loading.show()
         // Every user field falls back to "" when absent from sales preferences.
         Ion.with(this)
             .load(HttpRequestCode.URL_Booking + HttpRequestCode.GETMENU)
             .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
             .setMultipartParameter("os_version", BaseActivity.getVersionOS())
             .setMultipartParameter("device_type", "android")
             .setMultipartParameter("user_id",sharePreSales.getString(Configs.USERID,""))
             .setMultipartParameter("user_number",sharePreSales.getString(Configs.USERNAME,""))
             .setMultipartParameter("token_access",sharePreSales.getString(Configs.TOKENACCESS,""))
             .setMultipartParameter("device_number",sharePreSales.getString(Configs.DEVICE_NUMBER,""))
             .setMultipartParameter("device_model",sharePreSales.getString(Configs.DEVICE_MODEL,""))
             .setMultipartParameter("phone_number",sharePreSales.getString("user_tel",""))
             .setMultipartParameter("latitude",isLat)
             .setMultipartParameter("longitude",isLong)
            .asString().setCallback { e, response ->

                BaseActivity.isLog(HttpRequestCode.GETMENU,"->>$response")
                // Dismissed before any branch, so both the list and alert paths leave the screen
                // usable; a retry shows it again.
                loading.dismiss()
                // Only non-empty text that passes the JSON check is parsed; everything else goes
                // to the else branch.
                if(BaseActivity.isTextNoEmpty(response) && BaseActivity.isJsonType(response)){
                    // serializeNulls affects only writing JSON; here Gson just maps the response
                    // onto GetModelCar.
                    val gson = GsonBuilder().serializeNulls().create()
                    val car = gson.fromJson(response, GetModelCar::class.java)
                    // Any result other than Configs.Success shows the server's message.
                    when(car.result){
                        Configs.Success->{
                            menu = car.data

                            // A LinearLayoutManager with default settings gives a vertical list.
                            findViewById<RecyclerView>(R.id.rvMenu).layoutManager = LinearLayoutManager(this)
                            findViewById<RecyclerView>(R.id.rvMenu).adapter = ListMenuSalesAdapter(car.data!!,this)
                            // Registers this activity as the card listener so taps reach
                            // onClickCard.
                            findViewById<RecyclerView>(R.id.rvMenu).adapter.also {
                                (it as ListMenuSalesAdapter).setOnCardViewClick(this)
                            }

                        }
                        else->{
                            showDialogAlert(this,car.message)
                        }
                    }
                }else{
                    // an empty response without an error is retried, anything else is reported
                    if(e == null && !BaseActivity.isTextNoEmpty(response)){
                        // Re-entering shows the loading dialog again and rebuilds the parameters,
                        // so a location that arrived meanwhile is sent this time.
                        getMenuAPI()
                    }else {
                        showDialogAlert(this,getString(R.string.alert_connect_retry))
                    }

                }
            }

    }

    /**
     * The lint check is suppressed; the call expects location permission to be granted already.
     */
    @SuppressLint("MissingPermission")
    private fun getLastLocation() {
        val mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        mFusedLocationClient.lastLocation
            .addOnSuccessListener { location ->
                isLat = location?.latitude.toString()
                isLong = location?.longitude.toString()
            }
    }

    /**
     * Back never closes the screen directly; it asks through showDialogIsExit.
     */
    override fun onBackPressed() {
        showDialogIsExit()
    }

    /**
     * Both dialogs reuse dialog_confirm on a transparent window so the layout's own background
     * shows; only the texts and the submit action differ.
     */
    private fun showDialogIsLogOut(){
        val dialogLogout = Dialog(this)
        dialogLogout.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogLogout.setContentView(R.layout.dialog_confirm)
        dialogLogout.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val tvH = dialogLogout.findViewById<TextView>(R.id.tv_head)
        val tvM = dialogLogout.findViewById<TextView>(R.id.tv_message)
        val submit = dialogLogout.findViewById<Button>(R.id.btn_submit)
        val cancle = dialogLogout.findViewById<Button>(R.id.btn_cancle)

        tvH.setText(R.string.dialog_logout_h1)
        tvM.setText(R.string.dialog_logout_h2)

        submit.setOnClickListener {
            dialogLogout.dismiss()
            // The dialog is closed before handing this activity to LogoutSales.
            LogoutSales().setLogoutSales(this)

        }
        cancle.setOnClickListener {
            dialogLogout.dismiss()
        }

        dialogLogout.show()

    }

    private fun showDialogIsExit(){
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirm)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val tvH = dialog.findViewById<TextView>(R.id.tv_head)
        val tvM = dialog.findViewById<TextView>(R.id.tv_message)
        val submit = dialog.findViewById<Button>(R.id.btn_submit)
        val cancle = dialog.findViewById<Button>(R.id.btn_cancle)
        tvH.setText(R.string.dialog_head_exit)
        tvM.setText(R.string.dialog_message_exit)
        submit.setOnClickListener {
            dialog.dismiss()
            // finishAffinity closes this task's activities, then System.exit(0) ends the process.
            finishAffinity()
            System.exit(0)

        }
        cancle.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()


    }

    /**
     * Routing depends only on menu_id at the tapped position: "1" and "3" store IS_SELECT_MENU as
     * 1 or 3 and open HomeSalesActivity, "2" opens MenuSalesModelActivity with an empty bundle,
     * any other id does nothing.
     */
    override fun onClickCard(tranID: String, position: Int) {
           if(menu[position].menu_id == "1"){
               // apply updates the in-memory preferences at once, so HomeSalesActivity reading
               // IS_SELECT_MENU sees the new value even before the disk write ends.
               editorSales.putInt(Configs.IS_SELECT_MENU,1).apply()
               openActivity(HomeSalesActivity::class.java)
               overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
           }else if(menu[position].menu_id == "2"){
               val bundle = Bundle()
               openActivityWithBundle(MenuSalesModelActivity::class.java,bundle)
               overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
           }else if(menu[position].menu_id == "3"){
               editorSales.putInt(Configs.IS_SELECT_MENU,3).apply()
               openActivity(HomeSalesActivity::class.java)
               overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
           }

        }


}
