/*
 * Holds one menu entry's id, title, background, title image and color, each kept as a plain
 * String.
 */
package com.renralin.privilegemore.HomeSales.model

data class CarModels(
    val menu_id: String,
    val menu_title: String,
    val menu_background: String,
    val menu_title_img: String,
    val menu_color: String
)
