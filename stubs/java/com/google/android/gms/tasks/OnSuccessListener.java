// Stand-in for Google Play services tasks: the real library is not served here; same listener shape.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
