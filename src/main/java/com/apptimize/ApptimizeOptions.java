package com.apptimize;

/** The options an app sets up the SDK with. */
public class ApptimizeOptions {

    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR
    }

    public enum ServerRegion {
        DEFAULT, EUCS
    }

    private LogLevel logLevel = LogLevel.INFO;
    private String deviceName;
    private boolean devicePairingEnabled = true;
    private boolean developerModeDisabled;
    private boolean storageEnabled = true;
    private String dashboardUrl;
    private String eventUrl;
    private String metadataUrl;

    /** The least important log lines the SDK writes. */
    public LogLevel getLogLevel() {
        return logLevel;
    }

    public ApptimizeOptions setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    /** The name this device shows on the dashboard; null for the default (model and part of the install id). */
    public String getDeviceName() {
        return deviceName;
    }

    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public boolean isDevicePairingEnabled() {
        return devicePairingEnabled;
    }

    public ApptimizeOptions setDevicePairingEnabled(boolean enabled) {
        this.devicePairingEnabled = enabled;
        return this;
    }

    public boolean isDeveloperModeDisabled() {
        return developerModeDisabled;
    }

    public ApptimizeOptions setDeveloperModeDisabled(boolean disabled) {
        this.developerModeDisabled = disabled;
        return this;
    }

    /** Whether the SDK may keep its settings in local storage. */
    public boolean isStorageEnabled() {
        return storageEnabled;
    }

    public ApptimizeOptions setStorageEnabled(boolean enabled) {
        this.storageEnabled = enabled;
        return this;
    }

    /** The address of the dashboard's live link (a WebSocket URL). */
    public String getDashboardUrl() {
        return dashboardUrl;
    }

    public ApptimizeOptions setDashboardUrl(String dashboardUrl) {
        this.dashboardUrl = dashboardUrl;
        return this;
    }

    /** The address the recorded events are uploaded to; without one they stay stored. */
    public String getEventUrl() {
        return eventUrl;
    }

    public ApptimizeOptions setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
        return this;
    }

    /** The address the experiment metadata is downloaded from; without one the SDK keeps what it has stored. */
    public String getMetadataUrl() {
        return metadataUrl;
    }

    public ApptimizeOptions setMetadataUrl(String metadataUrl) {
        this.metadataUrl = metadataUrl;
        return this;
    }
}
