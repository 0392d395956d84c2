// Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks): the result of an
// asynchronous call. Completion listeners run on the main looper, as the real ones do; one added
// after completion is called too.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;

    public synchronized boolean isSuccessful() {
        return complete;
    }

    public synchronized TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        return result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        synchronized (this) {
            listeners.add(listener);
            if (!complete) return this;
        }
        dispatch();
        return this;
    }

    /** Completes the task with a result; called by the stand-ins that hand out tasks. */
    public void setResult(TResult result) {
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            this.result = result;
            complete = true;
        }
        dispatch();
    }

    private void dispatch() {
        final List<OnCompleteListener<TResult>> due;
        synchronized (this) {
            due = new ArrayList<>(listeners);
            listeners.clear();
        }
        if (due.isEmpty()) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnCompleteListener<TResult> listener : due) {
                    listener.onComplete(Task.this);
                }
            }
        });
    }
}
