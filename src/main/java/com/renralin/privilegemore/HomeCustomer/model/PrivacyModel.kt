/*
 * Holds a response's status strings and pdpa value, each nullable and mutable.
 */
package com.renralin.privilegemore.HomeCustomer.model

class PrivacyModel(
    var result : String?,
    var code  : String?,
    var message : String?,
    var data : String?,
    var pdpa : String?
)
