/*
 * Callback contract with two argument-free outcomes: success or error.
 */
package com.renralin.privilegemore.Utils.listener

interface OnActionCallbackListener {

    fun onSuccess()
    fun onError()

}
