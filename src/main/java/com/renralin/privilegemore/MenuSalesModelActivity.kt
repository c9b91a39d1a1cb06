/*
 * Shows the signed-in salesperson's details and a list of car series fetched from the booking
 * server, then opens the booking screen for the series the user taps. onCreate fills the header
 * from sharePreSales and then asks for the device's last known location. When that lookup
 * finishes, getMenuAPI sends the coordinates with the user and device fields as a multipart
 * request. A successful reply stores the series list and binds it to the RecyclerView. The adapter
 * reports taps back through onClickCard, which reads that same stored list.
 */
package com.renralin.privilegemore

import android.annotation.SuppressLint
import android.app.Dialog
import android.location.Location
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.renralin.privilegemore.HomeSales.adapter.ListModelCarAdapter
import com.renralin.privilegemore.HomeSales.model.GetSeriesCar
import com.renralin.privilegemore.HomeSales.model.SeriesModels
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.toyotabooking.HomeBooking.HomeBookingActivity
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.GsonBuilder
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion

class MenuSalesModelActivity : BaseActivity(), ListModelCarAdapter.OnCardViewClickListener {
    lateinit var loading: Dialog
    /**
     * Coordinates are sent as text in the request; they start as "0" and keep that value when the
     * location lookup fails, because the failure path never assigns them.
     */
    private var isLat = "0"
    private var isLong = "0"
    /**
     * Assigned only after a successful reply, just before the adapter is created, so it already
     * holds data by the time onClickCard can run.
     */
    private lateinit var series: List<SeriesModels>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_sales_model)
        loading = LoadingDialog(this)
        setView()
        setClick()
        // The location lookup is asynchronous, so the request is sent once it finishes and
        // carries the device coordinates when they are available.
        getLastLocation()
    }

    private fun setView() {
        // Each header field falls back to an empty string when the preference is missing.
        findViewById<TextView>(R.id.tvSalesName).text = sharePreSales.getString(Configs.SALES_NAME, "")
        findViewById<TextView>(R.id.tvSalesID).text = sharePreSales.getString(Configs.SALES_NUMBER, "")
        findViewById<TextView>(R.id.tvSalesDealer).text = sharePreSales.getString(Configs.SALES_DEALER, "")
    }

    private fun getMenuAPI() {
        // The dialog is dismissed at the start of the callback, so it closes whether the request
        // succeeds, fails or returns an error result.
        loading.show()
        Ion.with(this)
                .load(HttpRequestCode.URL_Booking + HttpRequestCode.GETSERIES)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("os_version", getVersionOS())
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("user_id", sharePreSales.getString(Configs.USERID, ""))
                .setMultipartParameter("user_number", sharePreSales.getString(Configs.USERNAME, ""))
                .setMultipartParameter("token_access", sharePreSales.getString(Configs.TOKENACCESS, ""))
                .setMultipartParameter("device_number", sharePreSales.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("device_model", sharePreSales.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("phone_number", sharePreSales.getString("user_tel", ""))
                .setMultipartParameter("latitude", isLat)
                .setMultipartParameter("longitude", isLong)
                .asString()
                .setCallback(object : FutureCallback<String> {
                    override fun onCompleted(e: Exception?, s: String?) {
                        isLog(HttpRequestCode.GETSERIES, "->>$s")
                        loading.dismiss()
                        // The exception argument is not read; only the body decides which branch
                        // runs.
                        if (isTextNoEmpty(s) && isJsonType(s)) {
                            // serializeNulls only affects serialisation, so it has no effect on
                            // this parse.
                            val gson = GsonBuilder().serializeNulls().create()
                            val getSeriesCar = gson.fromJson(s, GetSeriesCar::class.java)
                            // Any result other than Configs.Success shows the server's own message
                            // and leaves the list unbound.
                            if (getSeriesCar.result == Configs.Success) {
                                series = getSeriesCar.data
                                findViewById<RecyclerView>(R.id.rvModel).layoutManager = LinearLayoutManager(this@MenuSalesModelActivity)
                                // The adapter receives the same list that was stored in series, so
                                // a position reported by a click indexes the matching entry.
                                findViewById<RecyclerView>(R.id.rvModel).adapter = ListModelCarAdapter(getSeriesCar.data, this@MenuSalesModelActivity)
                                (findViewById<RecyclerView>(R.id.rvModel).adapter as ListModelCarAdapter).setOnCardViewClick(this@MenuSalesModelActivity)
                            } else {
                                showDialogAlert(this@MenuSalesModelActivity, getSeriesCar.message)
                            }
                        } else {
                            // An empty body, or one that is not JSON: ask the user to try again
                            showDialogAlert(this@MenuSalesModelActivity, getString(R.string.alert_connect_retry))
                        }
                    }

                })

    }

    private fun setClick() {

    }

    override fun onClickCard(tranID: String, position: Int) {
        // Records menu 2 as the selected menu before leaving this screen.
        editorSales.putInt(Configs.IS_SELECT_MENU, 2).apply()
        val bundle = Bundle()
        bundle.putInt("isMenu", 1)
        // The series id and name go into the bundle and are also saved to sharePreSales below.
        // They are saved as two separate edits, each applied on its own.
        bundle.putString("seriesName", series[position].series_name)
        bundle.putString("seriesID", series[position].series_id)
        sharePreSales.edit().putString("series_id", series[position].series_id).apply()
        sharePreSales.edit().putString("series_name", series[position].series_name).apply()
        openActivityWithBundle(HomeBookingActivity::class.java, bundle)
    }

    @SuppressLint("MissingPermission")
    private fun getLastLocation() {
        var mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // getMenuAPI is called from both the success and the failure listener, so the series
        // request is sent once, whichever way the lookup ends.
        mFusedLocationClient.lastLocation
                .addOnSuccessListener(object : OnSuccessListener<Location> {
                    // location is nullable because the provider may have no cached fix.
                    override fun onSuccess(location: Location?) {
                        // With no cached location, the coordinates stay "0".
                        isLat = location?.latitude?.toString() ?: "0"
                        isLong = location?.longitude?.toString() ?: "0"
                        getMenuAPI()
                    }

                })
                .addOnFailureListener { getMenuAPI() }


    }


}
