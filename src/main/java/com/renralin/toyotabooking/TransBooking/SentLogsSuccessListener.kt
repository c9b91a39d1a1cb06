/*
 * Task success listener that logs a fixed written-document message under the "FB" tag and ignores
 * the Void result.
 */
package com.renralin.toyotabooking.TransBooking

import com.renralin.toyotabooking.BookingBaseActivity
import com.google.android.gms.tasks.OnSuccessListener

object SentLogsSuccessListener : OnSuccessListener<Void>
{
    override fun onSuccess(result: Void?)
    {
        BookingBaseActivity.isLog("FB", "DocumentSnapshot successfully written!")
    }
}
