package com.renralin.privilegemore.Utils.Model

/**
 * Response of sales login. type, token_access and access_id come with code "003" (force logout).
 */
class CommandLogin {

    var result: String? = null
    var message: String? = null
    var code: String? = null
    var type: String? = null
    var token_access: String? = null
    var access_id: String? = null
    var data: List<Login>? = null
}
