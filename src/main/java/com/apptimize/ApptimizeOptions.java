/*
 * Holder of setup options; each setter returns this so calls chain, and a field never set stays
 * null or false.
 */
package com.apptimize;

public class ApptimizeOptions {

    /**
     * getTag gives the lower-case name using the US locale, so it does not vary with the device
     * language: INFO gives info.
     */
    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR;

        public String getTag() {
            return name().toLowerCase(java.util.Locale.US);
        }
    }

    private String deviceName;
    /**
     * When left null, setup passes no results address to ResultsUploader; otherwise it appends
     * /results to this value.
     */
    private String serverUrl;
    private String dashboardUrl;
    private boolean developerModeDisabled;
    private boolean localPendingCount;

    public String getDeviceName() {
        return deviceName;
    }

    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public boolean isDeveloperModeDisabled() {
        return developerModeDisabled;
    }

    public ApptimizeOptions setDeveloperModeDisabled(boolean developerModeDisabled) {
        this.developerModeDisabled = developerModeDisabled;
        return this;
    }

    public boolean usesLocalPendingCount() {
        return localPendingCount;
    }

    public ApptimizeOptions setLocalPendingCount(boolean localPendingCount) {
        this.localPendingCount = localPendingCount;
        return this;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public ApptimizeOptions setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public String getDashboardUrl() {
        return dashboardUrl;
    }

    public ApptimizeOptions setDashboardUrl(String dashboardUrl) {
        this.dashboardUrl = dashboardUrl;
        return this;
    }
}
