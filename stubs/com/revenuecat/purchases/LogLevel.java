// Stand-in for the RevenueCat SDK's LogLevel.
package com.revenuecat.purchases;

public enum LogLevel {
    /**
     * Only DEBUG; the SDK has more levels.
     */
    DEBUG
}
