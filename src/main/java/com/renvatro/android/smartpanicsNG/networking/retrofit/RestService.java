package com.renvatro.android.smartpanicsNG.networking.retrofit;

/**
 * Retrofit service built by ServiceGenerator; no request of it is used yet.
 */
public interface RestService {
}
