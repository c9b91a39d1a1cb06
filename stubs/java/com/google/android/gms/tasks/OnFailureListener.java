// Stand-in for Google Play services tasks: the real library is not served here; same listener shape.
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
