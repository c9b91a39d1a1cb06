package com.renralin.privilegemore.Utils.listener;

/**
 * Callbacks for a dialog with OK and cancel actions plus dismissal.
 */
public interface OnDialogCallbackListener {
    void onOk();
    void onCancel();
    void onDismiss();
}
