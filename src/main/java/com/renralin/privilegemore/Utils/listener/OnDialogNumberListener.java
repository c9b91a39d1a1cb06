/*
 * Dialog callback that adds getNumber, which receives a String, to ok/cancel/dismiss.
 */
package com.renralin.privilegemore.Utils.listener;

public interface OnDialogNumberListener {
    void onOk();
    void onCancel();
    void onDismiss();
    void getNumber(String number);
}
