/*
 * Closes the wrapped AlertDialog whenever the view it is attached to is tapped.
 */
package com.renralin.privilegemore.HomeSales.adapter

import android.support.v7.app.AlertDialog
import android.view.View

class TypeTransferDismissListener(private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        alertDialog.dismiss()
    }
}
