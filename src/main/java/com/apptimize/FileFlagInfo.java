package com.apptimize;

import java.util.Date;

/** A flag file that was found on disk: when it was last modified and what it held. */
public class FileFlagInfo {
    private final Date timestamp;
    private final String label;

    public FileFlagInfo(Date timestamp, String label, Object extra) {
        this.timestamp = timestamp;
        this.label = label;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }
}
