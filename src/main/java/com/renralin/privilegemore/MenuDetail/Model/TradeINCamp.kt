/*
 * Data holder with two strings: a trade-in detail and its id.
 */
package com.renralin.privilegemore.MenuDetail.Model

data class TradeINCamp(val tradein_detail : String,
                       val tradein_id : String)
