/*
 * Click handler that only dismisses its dialog; the clicked view is not used.
 */
package com.renralin.privilegemore.HomeSales

import android.app.Dialog
import android.view.View

internal class DialogConfirmDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
