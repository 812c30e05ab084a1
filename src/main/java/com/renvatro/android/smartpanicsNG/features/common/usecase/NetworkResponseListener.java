package com.renvatro.android.smartpanicsNG.features.common.usecase;

/**
 * Result of a use case's request: onSuccess gets a code naming the use case.
 */
public interface NetworkResponseListener {

    void onSuccess(int code);

    void onError();
}
