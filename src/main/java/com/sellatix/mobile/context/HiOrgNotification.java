/*
 * Defines a shared integer notification id, value 1, for sync errors.
 */
package com.sellatix.mobile.context;

/**
 * notifications
 */
public class HiOrgNotification {
    public static final int SYNC_ERROR_NOTIFICATION_ID = 1;
}
