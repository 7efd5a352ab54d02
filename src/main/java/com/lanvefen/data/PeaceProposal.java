/*
 * Holds one pending peace offer between two nations: the proposer's term, an optional counter
 * term, and its creation time, which fixes a 15-minute lifetime.
 */
package com.lanvefen.data;

/** In-memory peace ultimatum. Expires after 15 real minutes. */
public class PeaceProposal {
    public enum PeaceTerm {
        WHITE_PEACE("Weisser Frieden", "Status Quo – keine Transfers, aktueller Stand bleibt"),
        RETURN_VILLAGES("Doerfer zurueckgeben", "Alle eroberten Doerfer werden zurueckgegeben");

        public final String displayName;
        public final String description;

        PeaceTerm(String name, String desc) {
            this.displayName = name;
            this.description = desc;
        }
    }

    /**
     * 900,000 ms, i.e. 15 minutes.
     */
    private static final long TIMEOUT_MS = 15 * 60 * 1000L;

    public final String      proposerId;
    public final String      targetId;
    public       PeaceTerm   proposerTerm;
    public       PeaceTerm   counterTerm;
    public final long        timestamp;

    public PeaceProposal(String proposerId, String targetId, PeaceTerm term) {
        this.proposerId   = proposerId;
        this.targetId     = targetId;
        this.proposerTerm = term;
        this.timestamp    = System.currentTimeMillis();
    }

    /**
     * Uses a strict comparison, so a proposal exactly 15 minutes old still counts as live.
     */
    public boolean isExpired()    { return System.currentTimeMillis() - timestamp > TIMEOUT_MS; }
    public boolean hasCounter()   { return counterTerm != null; }

    public long getMinutesLeft() {
        // Integer division rounds down, so 14 min 59 s left reads 14; after expiry the negative
        // value becomes 0.
        return Math.max(0, (TIMEOUT_MS - (System.currentTimeMillis() - timestamp)) / 60000L);
    }
}
