/*
 * Builds one analytics event. customEvent copies the caller's fields, stamps the current
 * wall-clock time in milliseconds, and takes the life id that the given IdManager holds at that
 * moment, so events made after a new init carry the new id.
 */
package com.rensavex.common.report.wa;

import java.util.Properties;

/**
 * One reported event, with its time and the ids it carries.
 */
public class WBSAEvent {
    public String event_id;
    public String label;
    public Properties properties;
    public boolean immediately;
    public long ts;
    public String life_id;

    public static WBSAEvent customEvent(String eventId, String label, Properties properties,
                                        boolean immediately, IdManager ids) {
        WBSAEvent event = new WBSAEvent();
        event.event_id = eventId;
        event.label = label;
        event.properties = properties;
        event.immediately = immediately;
        event.ts = System.currentTimeMillis();
        event.life_id = ids.getLifeId();
        return event;
    }
}
