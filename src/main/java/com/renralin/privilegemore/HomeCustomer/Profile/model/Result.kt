/*
 * Mutable holder of four nullable strings: profile, result, code and message.
 */
package com.renralin.privilegemore.HomeCustomer.Profile.model

class Result{
    var profile: String? = null
    var result: String? = null
    var code: String? = null
    var message: String? = null
}
