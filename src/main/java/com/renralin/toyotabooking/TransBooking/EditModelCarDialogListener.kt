/*
 * Dismisses the held dialog on click; the view argument is unused, so a null view works.
 */
package com.renralin.toyotabooking.TransBooking

import android.app.Dialog
import android.view.View

class EditModelCarDialogListener (private val dialog: Dialog) : View.OnClickListener
{
    override fun onClick(view: View?)
    {
        dialog.dismiss()
    }
}
