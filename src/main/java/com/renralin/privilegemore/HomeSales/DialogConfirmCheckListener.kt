/*
 * On click, closes the dialog and asks the fragment for its last location, then posts a task that
 * calls registerChecker with the stored approval flag one second later.
 */
package com.renralin.privilegemore.HomeSales

import android.app.Dialog
import android.os.Handler
import android.view.View

internal class DialogConfirmCheckListener(val fragment: VerifyMainFragment,
                                          private val dialog: Dialog,
                                          val isApproved: Boolean) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
        fragment.getLastLocation()
        Handler().postDelayed(DialogConfirmCheckListenerTask(this), 1000)

    }
}
