// Stand-in for Google Play services' OnCompleteListener (an on-device host program): told on the
// main thread when a Task has finished, successfully or not.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
