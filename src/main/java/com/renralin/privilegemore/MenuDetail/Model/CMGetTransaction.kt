/*
 * Data holder pairing code, message and result strings with a mutable list of GetTransaction.
 */
package com.renralin.privilegemore.MenuDetail.Model

data class CMGetTransaction(val code : String,
                            val message : String,
                            val result : String,
                            val data : MutableList<GetTransaction>)
