/*
 * An empty event type with no fields and no data.
 */
package com.calsarel.cloudcall.Event;

/**
 * 基础Event
 */

public class AnyEventType {

    public AnyEventType() {
    }

}
