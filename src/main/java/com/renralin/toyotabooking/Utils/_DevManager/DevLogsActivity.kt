/*
 * Lets a developer pick a day and write that day's Firestore transaction log entries to the app
 * log. onClickDate opens a date picker preset to today. The chosen day is formatted twice: as a
 * Thai display string put into the edtDevLogDate field, and as a yyyy-MM-dd key. The key is used
 * as an equality filter in a query whose results are only written out through
 * BookingBaseActivity.isLog.
 */
package com.renralin.toyotabooking.Utils._DevManager

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.renralin.toyotabooking.BookingBaseActivity
import com.renralin.toyotabooking.R
import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DevLogsActivity : BookingBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dev_logs)
    }

    /**
     * The passed View is ignored; any call simply opens the picker.
     */
    fun onClickDate(view: View) {
        setDateBooking()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    private fun setDateBooking() {
        //Set TH
        val locale = Locale("th")
        // Switches both the process-wide default locale and this context's resource configuration
        // to Thai before the dialog is built, so the picker appears in Thai and later
        // default-locale formatting elsewhere in the process is affected too.
        Locale.setDefault(locale)
        val config = baseContext.resources.configuration
        config.locale = locale
        baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)

        //Show
        val cal = Calendar.getInstance()
        // Runs once the user confirms a day. monthOfYear is zero-based, as Calendar.set also
        // expects, so a picked value of 2 becomes month 03 in the yyyy-MM-dd key.
        val myDateListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            val cal = Calendar.getInstance()
            cal.set(year, monthOfYear, dayOfMonth)

            val dateShow = getDateFormatShow(cal.time, 1)
            findViewById<EditText>(R.id.edtDevLogDate).setText(dateShow)

            val dateBooking = getDateFormatShow(cal.time, 0)
            getLogsDatabaseFireBase(dateBooking)
        }
        val datePickerDialog = DatePickerDialog(this, myDateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
        datePickerDialog.show()
    }

    /**
     * status 1 gives the Thai "dd MMM yyyy" display form. Any other value gives the yyyy-MM-dd
     * form with US digits that the date_stamp field is matched against.
     */
    private fun getDateFormatShow(date: Date, status: Int): String {

        val dateFormat: SimpleDateFormat
        if (status == 1) {
            dateFormat = SimpleDateFormat("dd MMM yyyy", Locale("th", "TH"))
        } else {
            dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        }
        return dateFormat.format(date)
    }

    private fun getLogsDatabaseFireBase(strDate: String) {
        val db = FirebaseFirestore.getInstance()
        FirebaseFirestore.setLoggingEnabled(false)
        // Reads zLogsConfigs/ToyotaBooking/updatetransaction for documents whose date_stamp equals
        // strDate exactly. The query is asynchronous, so results arrive in the listeners after
        // this method returns, and a day with no matches logs nothing.
        db.collection("zLogsConfigs")
                .document("ToyotaBooking")
                .collection("updatetransaction")
                .whereEqualTo("date_stamp", strDate)
                .get()
                .addOnSuccessListener { result ->
                    for (document in result) {
                        BookingBaseActivity.isLog("FB", document.id + " => " + document.data)
                    }
                }
                .addOnFailureListener { exception ->
                    BookingBaseActivity.isLog("FB", "Error getting documents: " + exception)
                }
    }

}
