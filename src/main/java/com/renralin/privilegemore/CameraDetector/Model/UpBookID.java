package com.renralin.privilegemore.CameraDetector.Model;

/**
 * Registration-book scan result; the same fields as the booking package's UpBookID.
 */
public class UpBookID extends com.renralin.toyotabooking.CameraDetector.Model.UpBookID {
}
