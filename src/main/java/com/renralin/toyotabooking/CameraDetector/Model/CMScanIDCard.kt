/*
 * Immutable response wrapper: code, message and result strings with a list of ScanIDCard entries.
 */
package com.renralin.toyotabooking.CameraDetector.Model

data class CMScanIDCard (
    val code: String,
    val message: String,
    val result: String,
    val data: List<ScanIDCard>
)
