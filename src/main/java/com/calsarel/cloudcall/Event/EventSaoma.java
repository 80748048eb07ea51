package com.calsarel.cloudcall.Event;

/**
 * Asks the screens to refresh; carries a scanned text or "1".
 */
public class EventSaoma {
    private String text;

    public EventSaoma(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
