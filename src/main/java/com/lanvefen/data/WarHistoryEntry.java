/*
 * Immutable record of a finished war, holding its winner, loser, start and end times and a
 * win-condition label. Duration is derived from the stored times in whole minutes.
 */
package com.lanvefen.data;

public class WarHistoryEntry {

    private final String winnerId;
    private final String loserId;
    private final long startTime;
    private final long endTime;
    private final String winCondition;

    public WarHistoryEntry(String winnerId, String loserId, long startTime, long endTime, String winCondition) {
        this.winnerId = winnerId;
        this.loserId = loserId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.winCondition = winCondition;
    }

    public String getWinnerId()     { return winnerId; }
    public String getLoserId()      { return loserId; }
    public long getStartTime()      { return startTime; }
    public long getEndTime()        { return endTime; }
    public String getWinCondition() { return winCondition; }

    public long getDurationMinutes() {
        // Rounds down and clamps at zero; for example, 90 seconds gives 1, and an end earlier than
        // the start gives 0.
        return Math.max(0, (endTime - startTime) / 60_000);
    }
}
