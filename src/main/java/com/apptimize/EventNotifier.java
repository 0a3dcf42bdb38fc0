package com.apptimize;

/** Receives the SDK's diagnostic reports, such as a checksum mismatch between processes. */
interface EventNotifier {
    void post(EventType type, Object report);
}
