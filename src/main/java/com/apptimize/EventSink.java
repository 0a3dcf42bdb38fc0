package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/** Takes the events of an {@link EventQueue}, stores them and uploads them. */
public interface EventSink {
    void setSessionId(String sessionId);

    void flush();

    void clear();

    void start();

    void stop();

    /** Events from these sources are dropped. */
    void setFilters(Set<EventSource> filters);

    /** Hands over the response of an upload of the given events. */
    void send(List<JSONObject> events, HttpURLConnection connection);

    void submit(RequestBuilder<?, ?> event, EntryStoreFlushing flushing);

    /** True while the stored events are being cleared; new events are then dropped. */
    boolean isSuspended();
}
