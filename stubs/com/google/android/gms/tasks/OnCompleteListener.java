// Stand-in for Play services tasks: told when a task has finished, done or failed.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
