/*
 * Delayed step of DialogConfirmListener: calls the fragment's updateTransaction.
 */
package com.renralin.privilegemore.HomeSales

internal class DialogConfirmListenerTask(private val listener: DialogConfirmListener) : Runnable {
    override fun run() {
        listener.fragment.updateTransaction()
    }
}
