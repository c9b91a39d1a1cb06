/*
 * Dialog callback that passes a clicked DialogModel, or signals cancel.
 */
package com.renralin.privilegemore.Utils.listener;

import com.renralin.privilegemore.HomeKOL._Model.DialogModel;

public interface OnDialogListCallbackListener {
    void onClickList(DialogModel model);
    void onClickCancel();
}
