/*
 * Holds a request for an allied nation to join a war against a target, valid for five minutes from
 * construction. Expiry and remaining time are computed from the clock on each call.
 */
package com.lanvefen.data;

public class WarCall {

    private static final long TIMEOUT_MS = 5 * 60 * 1000L;

    private final String callerNationId;
    private final String targetNationId;
    private final String allyNationId;
    private final long createdAt;

    public WarCall(String callerNationId, String targetNationId, String allyNationId) {
        this.callerNationId = callerNationId;
        this.targetNationId = targetNationId;
        this.allyNationId   = allyNationId;
        this.createdAt      = System.currentTimeMillis();
    }

    public String getCallerNationId()  { return callerNationId; }
    public String getTargetNationId()  { return targetNationId; }
    public String getAllyNationId()    { return allyNationId; }

    public boolean isExpired() {
        // Expires strictly after the five minutes have passed.
        return System.currentTimeMillis() - createdAt > TIMEOUT_MS;
    }

    public long getMinutesLeft() {
        // Rounds down, so this reports 0 during the final minute before expiry, and also once the
        // call has expired.
        return Math.max(0, (TIMEOUT_MS - (System.currentTimeMillis() - createdAt)) / 60_000);
    }
}
