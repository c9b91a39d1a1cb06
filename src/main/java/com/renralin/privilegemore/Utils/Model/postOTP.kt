/*
 * Wraps an OTP reply: result, message and code, plus a list of OTP entries.
 */
package com.renralin.privilegemore.Utils.Model

class postOTP {

    var result: String? = null
    var message: String? = null
    var code: String? = null
    var data: List<OTP>? = null
}
