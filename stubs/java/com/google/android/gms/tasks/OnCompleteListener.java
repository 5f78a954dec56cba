// Stand-in for Play services' tasks OnCompleteListener (host service not here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}
