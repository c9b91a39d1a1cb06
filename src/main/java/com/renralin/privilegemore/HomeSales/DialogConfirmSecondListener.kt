/*
 * Same flow as DialogConfirmListener: it dismisses the dialog, requests the last location, and
 * calls updateTransaction through a task posted one second later.
 */
package com.renralin.privilegemore.HomeSales

import android.app.Dialog
import android.os.Handler
import android.view.View

internal class DialogConfirmSecondListener(val fragment: VerifyMainFragment, private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
        fragment.getLastLocation()
        Handler().postDelayed(DialogConfirmSecondListenerTask(this), 1000)

    }
}
