/*
 * Takes the first PDU of an incoming SMS broadcast, shows its sender and body in a long toast, and
 * relays the body as the "message" extra of a local "otp" broadcast.
 */
package com.renralin.privilegemore.Utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.telephony.SmsMessage
import android.widget.Toast

class MySMSBroadCastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {

        // Retrieves a map of extended data from the intent.
        val bundle = intent?.extras
        val pdusObj = bundle?.get("pdus") as? Array<*>
        // Only the first PDU is read, so later parts of a multipart message are ignored; with no
        // PDU the receiver returns.
        val pdu = pdusObj?.get(0) as? ByteArray ?: return

        val smsMessage = SmsMessage.createFromPdu(pdu)

        Toast.makeText(context,"Phone : "+smsMessage.displayOriginatingAddress+" \n Text : "+smsMessage.displayMessageBody, Toast.LENGTH_LONG).show()

        // The local broadcast is skipped when context is null.
        context?.let{
            Intent("otp").apply {
                putExtra("message", smsMessage.displayMessageBody)
                LocalBroadcastManager.getInstance(it).sendBroadcast(this)
            }
        }
    }
}
