/*
 * One label and value row of device details, shown in lists and exported reports.
 */
package com.quarelia.rootcheck;

public class DeviceInfo {
    String field;
    String value;
}
