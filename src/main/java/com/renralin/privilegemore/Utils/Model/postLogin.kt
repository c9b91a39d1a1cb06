/*
 * Wraps a login reply: status fields, a token and access id, plus a list of Profile records.
 */
package com.renralin.privilegemore.Utils.Model

class postLogin {

    var result: String? = null
    var message: String? = null
    var code: String? = null
    var token_access :String? = null
    var access_id :String? = null
    var data: List<Profile>? = null
}
