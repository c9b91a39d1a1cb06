/*
 * Response envelope: status strings and a GetModel list that starts empty.
 */
package com.renralin.privilegemore.Utils.Model

class GetModelCM {

    var result: String? = null
    var message: String? = null
    var code: String? = null
    var data: List<GetModel> = listOf()
}
