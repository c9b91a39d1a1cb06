/*
 * Single-method callback for reacting when a dialog is dismissed.
 */
package com.renralin.privilegemore.Utils.listener;

public interface OnDialogDismissListener {
    void onDismiss();
}
