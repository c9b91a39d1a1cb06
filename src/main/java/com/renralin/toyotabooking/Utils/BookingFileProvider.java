package com.renralin.toyotabooking.Utils;

import android.support.v4.content.FileProvider;

/**
 * The FileProvider of "com.renralin.toyotabooking.provider" (RegisBookingActivity's screenshot). The support
 * FileProvider reads its paths by the one authority it is declared with, so each authority the code names has its
 * own declaration, and a declaration needs its own class.
 */
public class BookingFileProvider extends FileProvider {
}
