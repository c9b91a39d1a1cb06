/*
 * Task failure listener that passes the exception text to BookingBaseActivity.isLog under the "FB"
 * tag.
 */
package com.renralin.toyotabooking.TransBooking

import com.renralin.toyotabooking.BookingBaseActivity
import com.google.android.gms.tasks.OnFailureListener

object SentLogsFailureListener : OnFailureListener
{
    override fun onFailure(e : Exception)
    {
        BookingBaseActivity.isLog("FB", "Error writing document : $e")
    }
}
