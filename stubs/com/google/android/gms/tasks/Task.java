// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks): the result of an
// asynchronous call, whose listeners run on the main looper once it completes.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    public abstract Task<TResult> addOnCanceledListener(OnCanceledListener listener);
}
