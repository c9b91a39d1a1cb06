/*
 * Mutable holder pairing an integer id with a nullable img and evidanceId.
 */
package com.renralin.privilegemore.Utils.attachfile.model

class AttachFile(
    var id: Int,
    var img: String?,
    var evidanceId: String?
)
