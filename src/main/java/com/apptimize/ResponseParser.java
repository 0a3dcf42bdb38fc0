package com.apptimize;

import java.io.InputStream;

abstract class ResponseParser<TReturnType> {
    ResponseParser(final ApiClient apiClient) {
        label = null;
        key = null;
        group = null;
        description = null;
        this.apiClient = apiClient;
    }

    final ApiClient apiClient;
    public String label, key, group, description;

    /**
     * Subclasses must implement this method, which takes in a connection response represented
     * by an InputStream, parses it into the specified TReturnType, and returns it.
     */
    public abstract TReturnType parse(InputStream response);
}
