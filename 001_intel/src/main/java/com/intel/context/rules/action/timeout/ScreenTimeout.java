package com.intel.context.rules.action.timeout;

/**
 * Screen-off timeouts; getTimeout gives milliseconds, as Settings.System.SCREEN_OFF_TIMEOUT takes.
 */
public enum ScreenTimeout {
    FIFTEEN_SECONDS(15000), THIRTY_SECONDS(30000), ONE_MINUTE(60000), TWO_MINUTES(120000),
    FIVE_MINUTES(300000), TEN_MINUTES(600000), THIRTY_MINUTES(1800000);

    private int timeout;

    private ScreenTimeout(int timeout) {
        this.timeout = timeout;
    }

    public final int getTimeout() {
        return this.timeout;
    }
}
