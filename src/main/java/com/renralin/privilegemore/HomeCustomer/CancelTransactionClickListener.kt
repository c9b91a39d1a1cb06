/*
 * Closes the given dialog whenever the attached view is clicked.
 */
package com.renralin.privilegemore.HomeCustomer

import android.app.Dialog
import android.view.View

internal class CancelTransactionClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
