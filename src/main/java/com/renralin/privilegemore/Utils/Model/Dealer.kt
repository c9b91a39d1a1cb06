/*
 * Pairs a dealer name with its number, listed in a login's dealer array.
 */
package com.renralin.privilegemore.Utils.Model

data class Dealer(
    val dealer_name: String,
    val dealer_number: String
)
