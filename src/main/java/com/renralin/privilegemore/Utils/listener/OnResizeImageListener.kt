/*
 * Callback contract delivering a File plus a string value on success, or an error message.
 */
package com.renralin.privilegemore.Utils.listener

import java.io.File

interface OnResizeImageListener {
    fun onSuccessResult(file: File, value: String)
    fun onErrorResult(msg: String)
}
