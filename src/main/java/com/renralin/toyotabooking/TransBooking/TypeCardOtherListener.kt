/*
 * Dismisses the held AlertDialog on any click.
 */
package com.renralin.toyotabooking.TransBooking

import android.app.AlertDialog
import android.view.View

class TypeCardOtherListener (private val alertDialog: AlertDialog) : View.OnClickListener
{
    override fun onClick(view: View?)
    {
        alertDialog.dismiss()
    }
}
