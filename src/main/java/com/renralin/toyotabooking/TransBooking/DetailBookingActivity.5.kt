package com.renralin.toyotabooking.TransBooking

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.renralin.toyotabooking.BookingBaseActivity
import com.renralin.toyotabooking.R
import com.renralin.toyotabooking.TransBooking.Adapter.ListSeriesAdapter
import com.renralin.toyotabooking.TransBooking.Model.CarSeries
import com.renralin.toyotabooking.Utils.RecyclerItemClickListenerBI
import com.renralin.toyotabooking.Utils.attachfile.AttachFileAdapter
import com.renralin.toyotabooking.Utils.attachfile.AttachFileDeliverAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DetailBookingActivity : BookingBaseActivity(), AttachFileAdapter.OnAttachFileListener, AttachFileDeliverAdapter.OnAttachFileListener {
    private lateinit var carSeries: List<CarSeries>

    private var isStatusNoEdit: Boolean = false
    private var isStatusSuccess: Boolean = false

    private var strDateBookingApi: String? = null

    private var indexCarSeries: Int = 0
    private var indexCarModel: Int = 0

    private var strIDCarSeries: String? = null
    private var strIDCarModel: String? = null
    private var strIDCarExColor: String? = null

    private var isFirstSerial = false


    private fun setDateBooking() {
        // Switches the process default locale and the base resources to Thai before the picker
        // opens; this change stays in effect after the dialog closes.
        val locale = Locale("th") // Type country code

        Locale.setDefault(locale)

        val config = baseContext.resources.configuration

        config.locale = locale

        baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
        val c = Calendar.getInstance()
        val mYear = c.get(Calendar.YEAR) // current year
        val mMonth = c.get(Calendar.MONTH) // current month
        val mDay = c.get(Calendar.DAY_OF_MONTH) // current day
        // date picker dialog
        val datePickerDialog = DatePickerDialog(this,
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

                    val c = Calendar.getInstance()
                    c.set(year, monthOfYear, dayOfMonth)
                    if (isCheckDate(c.time)) {
                        // Shown date uses the Buddhist era year
                        val cal = Calendar.getInstance()
                        // Only the displayed copy gets the Buddhist-era year; c stays Gregorian
                        // for the API value. Example: picking 5 March 2024 sets cal to year 2567
                        // and shows "05 มี.ค. 2567".
                        cal.set(year + 543, monthOfYear, dayOfMonth)
                        findViewById<EditText>(R.id.edtDateBooking).setText(getDateFormatShow(cal.time, 1))
                        // The API receives the Gregorian date in ISO form, e.g. "2024-03-05".
                        strDateBookingApi = getDateFormatShow(c.time,0)
                    }else{
                        showDialogAlert(this, "กรุณาเลือกวันที่จองให้ถูกต้องนะคะ..")
                    }

                }, mYear, mMonth, mDay)
        datePickerDialog.show()
    }

    /**
     * Accepts past dates and today; any later day is rejected. The second branch is needed because
     * the picked Calendar keeps the current time of day, so a pick of today can fall just after
     * now and fail before().
     */
    private fun isCheckDate(date: Date): Boolean {
        val calToday = Calendar.getInstance()
        val calSelect = Calendar.getInstance()
        calSelect.time = date

        return when {
            calSelect.before(calToday) -> true
            calToday.get(Calendar.DATE) == calSelect.get(Calendar.DATE) && calToday.get(Calendar.MONTH) == calSelect.get(Calendar.MONTH) && calToday.get(Calendar.YEAR) == calSelect.get(Calendar.YEAR) -> true
            else -> false
        }

    }

    /**
     * Status 1 gives the Thai display form; any other value gives yyyy-MM-dd with Locale.US, so
     * digits and month numbers stay ASCII.
     */
    private fun getDateFormatShow(date: Date, status: Int): String {
        var sdf = SimpleDateFormat("dd MMM yyyy", Locale("th", "TH"))

        return if (status == 1) {
            sdf.format(date)
        } else {
            sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            sdf.format(date)
        }
    }

    @SuppressLint("InflateParams")
    private fun setListSeriesCar(type: Int) {
        // With no series loaded, no level can open; only an alert is shown.
        if (carSeries.isNotEmpty()) {
            when (type) {
                1 -> {
                    val context = this@DetailBookingActivity
                    val dialog = AlertDialog.Builder(context)
                    @SuppressLint("InflateParams") val dialogView = layoutInflater.inflate(R.layout.dialog_select_list_booking, null)
                    dialog.setView(dialogView)
                    val dRvList = dialogView.findViewById(R.id.rv_list) as RecyclerView
                    val dTvHead = dialogView.findViewById(R.id.tv_head) as TextView
                    val dBtnClose = dialogView.findViewById(R.id.btn_close) as ImageView

                    dTvHead.text = "ข้อมูลรถ (รุ่นรถ)"
                    dRvList.setHasFixedSize(true)
                    val gridLayoutManager = LinearLayoutManager(context)
                    dRvList.layoutManager = gridLayoutManager

                    val adapter = ListSeriesAdapter(carSeries, type)
                    dRvList.adapter = adapter
                    val alertDialog = dialog.create()
                    alertDialog.show()

                    dBtnClose.setOnClickListener { alertDialog.dismiss() }
                    val mItemClick = object : RecyclerItemClickListenerBI.OnItemClickListener {
                        override fun onItemClick(view: View, position: Int) {
                            alertDialog.dismiss()
                            isFirstSerial = true
                            findViewById<EditText>(R.id.edtCarSerialP2).setText(carSeries[position].series_name)
                            strIDCarSeries = carSeries[position].series_id
                            indexCarSeries = position
                            // A new series invalidates the chosen model and colour, so those are
                            // cleared before the model field is re-enabled.
                            clearBlockCar(2)
                            // Any failure here, such as a bad index, leaves the model field
                            // disabled.
                            try {
                                findViewById<EditText>(R.id.edtCarModelP2).isEnabled = carSeries[indexCarSeries].data.isNotEmpty()
                                // For a booking already in success status that is still editable,
                                // the change goes through the confirmation dialog instead of
                                // opening the model list directly.
                                if(isStatusSuccess&&!isStatusNoEdit){
                                    showDialogAlertEditModelCar()
                                }else {
                                    setListSeriesCar(2)
                                }
                            }catch (e: Exception){
                                findViewById<EditText>(R.id.edtCarModelP2).isEnabled = false
                            }

                        }

                        override fun onLongItemClick(view: View, position: Int) {

                        }

                    }

                    dRvList.addOnItemTouchListener(RecyclerItemClickListenerBI(context,
                            dRvList, mItemClick))
                }

                2 -> {
                    val context = this@DetailBookingActivity
                    val dialog = AlertDialog.Builder(context)
                    @SuppressLint("InflateParams") val dialogView = layoutInflater.inflate(R.layout.dialog_select_list_booking, null)
                    dialog.setView(dialogView)
                    val dRvList = dialogView.findViewById(R.id.rv_list) as RecyclerView
                    val dTvHead = dialogView.findViewById(R.id.tv_head) as TextView
                    val dBtnClose = dialogView.findViewById(R.id.btn_close) as ImageView

                    dTvHead.text = "ข้อมูลรถ (แบบรถ)"
                    dRvList.setHasFixedSize(true)
                    val gridLayoutManager = LinearLayoutManager(context)
                    dRvList.layoutManager = gridLayoutManager

                    // strIDCarSeries must hold a numeric id here; parseInt throws on null or "".
                    // From the series click this runs inside the try, so a bad id disables the
                    // model field.
                    val adapter = ListSeriesAdapter(carSeries, type, Integer.parseInt(strIDCarSeries))
                    dRvList.adapter = adapter
                    // An empty model list shows no dialog at all.
                    if (adapter.itemCount > 0) {
                        val alertDialog = dialog.create()
                        alertDialog.show()

                        dBtnClose.setOnClickListener { alertDialog.dismiss() }
                        val mItemClick = object : RecyclerItemClickListenerBI.OnItemClickListener {
                            override fun onItemClick(view: View, position: Int) {
                                alertDialog.dismiss()
                                // The series is found by id, not by indexCarSeries. position is
                                // used directly as an index into that series' data, so the adapter
                                // must list models in the same order.
                                for ((i, itemCarLi) in carSeries.withIndex()) {
                                    if (itemCarLi.series_id == strIDCarSeries) {
                                        val data = itemCarLi.data[position]
                                        findViewById<EditText>(R.id.edtCarModelP2).setText(data.model_name)
                                        strIDCarModel = data.model_id
                                        indexCarSeries = i
                                        indexCarModel = position
                                        clearBlockCar(3)
                                    }
                                }
                                try {
                                    // Colour selection is enabled only when the chosen model has
                                    // colours; an index of -1 or out of range lands in the catch
                                    // and disables it.
                                    findViewById<EditText>(R.id.edtCarExColorP2).isEnabled = carSeries[indexCarSeries].data[indexCarModel].data.isNotEmpty()
                                    setListSeriesCar(3)
                                }catch (e: Exception){
                                    findViewById<EditText>(R.id.edtCarExColorP2).isEnabled = false
                                }

                            }

                            override fun onLongItemClick(view: View, position: Int) {

                            }

                        }

                        dRvList.addOnItemTouchListener(RecyclerItemClickListenerBI(context,
                                dRvList, mItemClick))
                    }
                }

                3 -> {
                    val context = this@DetailBookingActivity
                    val dialog = AlertDialog.Builder(context)
                    @SuppressLint("InflateParams") val dialogView = layoutInflater.inflate(R.layout.dialog_select_list_booking, null)
                    dialog.setView(dialogView)
                    val dRvList = dialogView.findViewById(R.id.rv_list) as RecyclerView
                    val dTvHead = dialogView.findViewById(R.id.tv_head) as TextView
                    val dBtnClose = dialogView.findViewById(R.id.btn_close) as ImageView

                    dTvHead.text = "ข้อมูลรถ (สีภายนอก)"
                    dRvList.setHasFixedSize(true)
                    val gridLayoutManager = LinearLayoutManager(context)
                    dRvList.layoutManager = gridLayoutManager

                    // Both ids must be numeric strings here; they are set by the series and model
                    // picks before this level opens.
                    val adapter = ListSeriesAdapter(carSeries, type, Integer.parseInt(strIDCarSeries), Integer.parseInt(strIDCarModel))
                    dRvList.adapter = adapter

                    // An empty colour list shows no dialog.
                    if (adapter.itemCount > 0) {
                        val alertDialog = dialog.create()
                        alertDialog.show()

                        dBtnClose.setOnClickListener { alertDialog.dismiss() }
                        val mItemClick = object : RecyclerItemClickListenerBI.OnItemClickListener {
                            override fun onItemClick(view: View, position: Int) {
                                alertDialog.dismiss()
                                // Walks the series and then the models by id to reach the colour
                                // list; position indexes that list directly.
                                for (i in carSeries.indices) {
                                    if (carSeries[i].series_id == strIDCarSeries) {
                                        for (y in carSeries[i].data.indices) {
                                            if (carSeries[i].data[y].model_id == strIDCarModel) {
                                                val data = carSeries[i].data[y].data[position]
                                                findViewById<EditText>(R.id.edtCarExColorP2).setText(data.color_name)
                                                strIDCarExColor = data.color_id
                                            }
                                        }
                                    }
                                }
                            }

                            override fun onLongItemClick(view: View, position: Int) {

                            }

                        }

                        dRvList.addOnItemTouchListener(RecyclerItemClickListenerBI(context, dRvList, mItemClick))

                    }
                }
            }
        } else {
            showDialogAlert(this@DetailBookingActivity, "ไม่พบข้อมูลรุ่นรถ !!")
        }
    }

    /**
     * Resets from a level downward: 1 clears series, model and colour; 2 clears model and colour;
     * 3 clears colour only. An index of -1 and an id of "" mark a level as unset.
     */
    private fun clearBlockCar(type: Int) {
        when (type) {
            1 -> {
                // Level 1 also disables the series field, so the whole chain is locked until it is
                // enabled again.
                findViewById<EditText>(R.id.edtCarSerialP2).isEnabled = false
                findViewById<EditText>(R.id.edtCarModelP2).isEnabled = false
                findViewById<EditText>(R.id.edtCarExColorP2).isEnabled = false
                findViewById<EditText>(R.id.edtCarSerialP2).setText("")
                findViewById<EditText>(R.id.edtCarModelP2).setText("")
                findViewById<EditText>(R.id.edtCarExColorP2).setText("")
                indexCarSeries = -1
                indexCarModel = -1
                strIDCarSeries = ""
                strIDCarModel = ""
                strIDCarExColor = ""
            }
            2 -> {
                findViewById<EditText>(R.id.edtCarModelP2).isEnabled = false
                findViewById<EditText>(R.id.edtCarExColorP2).isEnabled = false
                findViewById<EditText>(R.id.edtCarModelP2).setText("")
                findViewById<EditText>(R.id.edtCarExColorP2).setText("")
                indexCarModel = -1
                strIDCarModel = ""
                strIDCarExColor = ""
            }
            3 -> {
                findViewById<EditText>(R.id.edtCarExColorP2).isEnabled = false
                findViewById<EditText>(R.id.edtCarExColorP2).setText("")
                strIDCarExColor = ""
            }
        }
    }

}
