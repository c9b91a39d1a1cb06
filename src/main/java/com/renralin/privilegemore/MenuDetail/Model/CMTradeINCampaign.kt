/*
 * Data holder pairing code, message and result strings with a read-only list of TradeINCamp.
 */
package com.renralin.privilegemore.MenuDetail.Model

data class CMTradeINCampaign(val code : String,
                             val data : List<TradeINCamp>,
                             val message : String,
                             val result : String)
