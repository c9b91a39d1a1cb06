/*
 * Closes the given Dialog when the attached view is clicked, whatever that view is.
 */
package com.renralin.privilegemore.HomeSales.adapter

import android.app.Dialog
import android.view.View

class FriendCodeDismissListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
