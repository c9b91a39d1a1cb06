/*
 * Dismisses the wrapped AlertDialog on any click, ignoring which view was tapped.
 */
package com.renralin.toyotabooking.TransBooking

import android.app.AlertDialog
import android.view.View

class SetListSeriesCarListener3 (private val alertDialog: AlertDialog) : View.OnClickListener
{
    override fun onClick(view: View?)
    {
        alertDialog.dismiss()
    }
}
