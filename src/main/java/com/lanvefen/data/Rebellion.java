/*
 * Holds one rebellion: a fixed identity (id, name, leader, target nation, creation time), a start
 * time that can be changed, and three insertion-ordered sets of members, invited players and
 * joined village ids. The getters hand out the live sets, so callers change them directly. Only
 * addMember keeps two of the sets in step, by clearing the invite of the player who joins.
 */
package com.lanvefen.data;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** Geheimer Aufstand gegen eine Nation (vor dem Ausbruch) */
public class Rebellion {

    private final String id;
    private final String name;
    private final UUID leader;
    private final String targetNationId;
    private final long createdAt;
    /** Startzeitpunkt von /rebellion start (ms); 0 = noch nicht gestartet */
    private long startedAt;

    /**
     * A LinkedHashSet keeps the order in which entries were added and ignores duplicates.
     */
    private final Set<UUID> members        = new LinkedHashSet<>();
    private final Set<UUID> pendingInvites = new LinkedHashSet<>();
    private final Set<String> joinedVillages = new LinkedHashSet<>();

    /** Neuer Aufstand: jetzt erstellt, noch nicht gestartet, Anführer ist Mitglied */
    public Rebellion(String id, String name, UUID leader, String targetNationId) {
        // Takes the creation time from the wall clock and passes 0 as the start time, which means
        // not started.
        this(id, name, leader, targetNationId, System.currentTimeMillis(), 0L);
    }

    /** Geladener Aufstand */
    public Rebellion(String id, String name, UUID leader, String targetNationId, long createdAt, long startedAt) {
        this.id = id;
        this.name = name;
        this.leader = leader;
        this.targetNationId = targetNationId;
        this.createdAt = createdAt;
        this.startedAt = startedAt;
        // Both constructors run this line, so members is never empty; adding the leader a second
        // time changes nothing.
        members.add(leader);
    }

    public String getId()             { return id; }
    public String getName()           { return name; }
    public UUID getLeader()           { return leader; }
    public String getTargetNationId() { return targetNationId; }
    public long getCreatedAt()        { return createdAt; }
    public long getStartedAt()        { return startedAt; }
    public void setStartedAt(long t)  { this.startedAt = t; }
    /**
     * Any positive time counts as started; setStartedAt(0) marks the rebellion as not started
     * again.
     */
    public boolean isStarted()        { return startedAt > 0; }

    public Set<UUID> getMembers()          { return members; }
    public Set<UUID> getPendingInvites()   { return pendingInvites; }
    public Set<String> getJoinedVillages() { return joinedVillages; }

    public boolean isMember(UUID p) { return members.contains(p); }

    /** Mitglied aufnehmen, offene Einladung entfällt */
    public void addMember(UUID p) {
        members.add(p);
        // Removing a player who was never invited does nothing, so addMember works with or without
        // an invite first.
        pendingInvites.remove(p);
    }
}
