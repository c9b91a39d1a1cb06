/*
 * Immutable record of seven non-null strings; CMScanIDCard carries a list of these in its data
 * field.
 */
package com.renralin.toyotabooking.CameraDetector.Model

data class ScanIDCard(
    val name: String,
    val id: String,
    val text: String,
    val watermark: String,
    val file_name: String,
    val file: String,
    val file_id: String
)
