/*
 * Holds one OTP value, the element type of postOTP's data list.
 */
package com.renralin.privilegemore.Utils.Model

class OTP {

    var otp :String? = null

}
