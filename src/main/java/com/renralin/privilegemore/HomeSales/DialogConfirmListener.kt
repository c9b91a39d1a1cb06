/*
 * On click, closes the dialog and requests the fragment's last location, then posts a task that
 * calls updateTransaction one second later.
 */
package com.renralin.privilegemore.HomeSales

import android.app.Dialog
import android.os.Handler
import android.view.View

internal class DialogConfirmListener(val fragment: VerifyMainFragment, private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
        fragment.getLastLocation()
        Handler().postDelayed(DialogConfirmListenerTask(this), 1000)

    }
}
