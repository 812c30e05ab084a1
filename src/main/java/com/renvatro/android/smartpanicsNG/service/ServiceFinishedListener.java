package com.renvatro.android.smartpanicsNG.service;

/**
 * Result of a service call: finished gets the result, error is called when it failed.
 */
public interface ServiceFinishedListener {

    void finished(Object result);

    void error();
}
