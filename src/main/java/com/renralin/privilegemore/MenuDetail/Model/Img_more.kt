/*
 * Data holder with two strings: an id and an image value.
 */
package com.renralin.privilegemore.MenuDetail.Model

data class Img_more(val id : String,
                    val img : String)
