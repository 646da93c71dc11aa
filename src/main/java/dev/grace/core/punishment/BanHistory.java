/*
 * Keeps ban records per player in a concurrent map of lists, appended through record and exposed
 * as read-only views for lookup, existence checks and a total count across all players.
 */
package dev.grace.core.punishment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BanHistory {

    private final ConcurrentHashMap<UUID, List<BanRecord>> Records =
        new ConcurrentHashMap<>();

    public void record(BanRecord Ban) {
        // A player's list is created on their first ban, and later bans append in call order, so
        // each history reads oldest first.
        Records.computeIfAbsent(Ban.PlayerId(), Id -> new ArrayList<>()).add(Ban);
    }

    public List<BanRecord> getHistory(UUID Uuid) {
        return Collections.unmodifiableList(
            Records.getOrDefault(Uuid, Collections.emptyList())
        );
    }

    public boolean hasHistory(UUID Uuid) {
        // Checks emptiness too, so a present but empty list reports no history.
        return Records.containsKey(Uuid) && !Records.get(Uuid).isEmpty();
    }

    public int getTotalBans() {
        return Records.values().stream().mapToInt(List::size).sum();
    }

    public Map<UUID, List<BanRecord>> getAll() {
        return Collections.unmodifiableMap(Records);
    }
}
