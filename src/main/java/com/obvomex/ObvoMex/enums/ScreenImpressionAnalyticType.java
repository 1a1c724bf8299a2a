package com.obvomex.ObvoMex.enums;

/**
 * Screens whose impressions are sent to analytics; the constant's name is the screen label.
 */
public enum ScreenImpressionAnalyticType {
    SCHEDULER, REGISTRATION, PACKAGE
}
