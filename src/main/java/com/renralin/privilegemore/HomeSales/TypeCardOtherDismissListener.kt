/*
 * Click handler that only dismisses the AlertDialog it was given; the clicked view is ignored.
 */
package com.renralin.privilegemore.HomeSales

import android.app.AlertDialog
import android.view.View

internal class TypeCardOtherDismissListener(private val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        alertDialog.dismiss()
    }
}
