/*
 * Delayed step of DialogConfirmCheckListener: passes the listener's approval flag to the
 * fragment's registerChecker.
 */
package com.renralin.privilegemore.HomeSales

internal class DialogConfirmCheckListenerTask(private val listener: DialogConfirmCheckListener) : Runnable {
    override fun run() {
        listener.fragment.registerChecker(listener.isApproved)
    }
}
