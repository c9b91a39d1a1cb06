package com.renralin.toyotabooking.Utils;

import android.support.v4.content.FileProvider;

/**
 * The FileProvider of "com.renralin.toyota.privilegemore.provider" (the host's pictures), declared apart for the
 * reason given in {@link BookingFileProvider}.
 */
public class HostFileProvider extends FileProvider {
}
