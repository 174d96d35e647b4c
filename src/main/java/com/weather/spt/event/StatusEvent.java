/*
 * Immutable pair of server text and status. The constructor takes desc before status, the reverse
 * of MessageEvent's code-then-text order.
 */
package com.weather.spt.event;

/**
 * The outcome of a cloud city change: the server status (0 ok) and its text.
 */
public class StatusEvent {
    private final String desc;
    private final int status;

    public StatusEvent(String desc, int status) {
        this.desc = desc;
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public int getStatus() {
        return status;
    }
}
