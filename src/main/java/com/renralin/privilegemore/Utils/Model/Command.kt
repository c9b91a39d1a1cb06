package com.renralin.privilegemore.Utils.Model

/**
 * Generic response envelope: status fields only, as plain strings.
 */
class Command {

    var result: String? = null
    var message: String? = null
    var code: String? = null
}
