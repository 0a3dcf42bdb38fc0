package com.apptimize;

/** Receives the outcome of one HTTP request made by ApiClient. */
abstract class FetchCallback {
    abstract void onResponse(String url, int status, String body);

    abstract void onFailure(String url, Exception e);
}
