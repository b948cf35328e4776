// Stand-in for Google Play services (the Play services app is not here): a task that has already completed.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // Called synchronously, unlike real Tasks, which post it.
        listener.onComplete(this);
        return this;
    }
}
