// Stand-in for Play Core's Task, which no registry here serves: a result or a failure that
// listeners get once it is there.
package com.google.android.play.core.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private RuntimeExecutionException failure;

    /** A listener added after the task ended runs at once, one added before runs when it ends. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (complete)
            listener.onComplete(this);
        else
            listeners.add(listener);
        return this;
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
        return addOnCompleteListener(new OnCompleteListener<T>() {
            @Override
            public void onComplete(Task<T> task) {
                if (failure == null)
                    listener.onSuccess(result);
            }
        });
    }

    /**
     * Before the task ends this gives null. Play Core's getResult throws IllegalStateException
     * then.
     */
    public T getResult() {
        if (failure != null)
            throw failure;
        return result;
    }

    public void setResult(T result) {
        this.result = result;
        finish();
    }

    public void setFailure(RuntimeExecutionException failure) {
        this.failure = failure;
        finish();
    }

    private void finish() {
        complete = true;
        for (OnCompleteListener<T> listener : listeners)
            listener.onComplete(this);
        listeners.clear();
    }
}
