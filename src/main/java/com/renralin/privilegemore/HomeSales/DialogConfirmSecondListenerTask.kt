/*
 * Delayed step of DialogConfirmSecondListener: calls the fragment's updateTransaction once the
 * delay has passed.
 */
package com.renralin.privilegemore.HomeSales

internal class DialogConfirmSecondListenerTask(private val listener: DialogConfirmSecondListener) : Runnable {
    override fun run() {
        listener.fragment.updateTransaction()
    }
}
