package com.rensavex.common.report.wa;

import java.util.UUID;

/**
 * Ids carried by every event: a new life id is made at each init of the analytics service.
 */
public class IdManager {
    public String lifeId;

    public void checkAndSetNewLife() {
        lifeId = UUID.randomUUID().toString();
    }

    public String getLifeId() {
        return lifeId;
    }
}
