/*
 * Click handler that only dismisses the dialog it was built with; the clicked view is ignored.
 */
package com.renralin.privilegemore.HomeSales

import android.app.Dialog
import android.view.View

internal class DialogCancelListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
