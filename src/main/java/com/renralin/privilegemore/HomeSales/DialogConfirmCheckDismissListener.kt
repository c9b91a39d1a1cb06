/*
 * Click handler that only dismisses the dialog it was given; the clicked view is not used.
 */
package com.renralin.privilegemore.HomeSales

import android.app.Dialog
import android.view.View

internal class DialogConfirmCheckDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
