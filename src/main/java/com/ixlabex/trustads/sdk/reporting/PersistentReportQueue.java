/*
 * Keeps pending reports in an in-memory list mirrored to one key of a key-value store as a JSON
 * array, so unsent reports survive a restart. The list is loaded once in the constructor and
 * rewritten in full after each change; all public methods are synchronized. Entries expire a fixed
 * time after enqueue, the oldest is evicted at the size cap, and entries parked at EXHAUSTED are
 * never ready until resetExhausted clears them.
 */
package com.ixlabex.trustads.sdk.reporting;

import com.ixlabex.trustads.sdk.storage.KeyValueStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PersistentReportQueue implements ReportQueue {
    /**
     * Marks an entry whose automatic retries are used up; as a time it is never reached, so
     * nextReady skips such entries and nextAttemptAt ignores them.
     */
    static final long EXHAUSTED = Long.MAX_VALUE;
    private static final String DEFAULT_KEY = "adsdk_report_queue_v1";
    private static final int DEFAULT_MAX_SIZE = 500;
    /**
     * Seven days: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    private static final long DEFAULT_TTL_MS = 7L * 24L * 60L * 60L * 1000L;

    private final KeyValueStore store;
    private final String key;
    private final int maxSize;
    private final long ttlMs;
    private final List<QueuedReport> entries = new ArrayList<>();

    public PersistentReportQueue(KeyValueStore store) {
        this(store, DEFAULT_KEY, DEFAULT_MAX_SIZE, DEFAULT_TTL_MS);
    }

    public PersistentReportQueue(KeyValueStore store, String key, int maxSize, long ttlMs) {
        if (store == null) throw new IllegalArgumentException("store is required");
        this.store = store;
        this.key = key == null ? DEFAULT_KEY : key;
        // Values below 1 become 1, so the queue always keeps room for at least one entry.
        this.maxSize = Math.max(1, maxSize);
        this.ttlMs = Math.max(1, ttlMs);
        read();
    }

    public synchronized void clear() {
        entries.clear();
        store.remove(key);
    }

    @Override
    public synchronized void enqueue(AdReportRecord record, long nowMs) {
        if (record == null) return;
        prune(nowMs);
        // Re-enqueueing an existing event id replaces it instead of duplicating it, resetting its
        // age and attempts.
        removeInternal(record.getEventId());
        while (entries.size() >= maxSize) entries.remove(0);
        entries.add(new QueuedReport(record, nowMs, 0, nowMs));
        persist();
    }

    @Override
    public synchronized void markFailure(String eventId, int attempts, long nextAttemptAtMs) {
        for (int i = 0; i < entries.size(); i++) {
            QueuedReport current = entries.get(i);
            if (current.getRecord().getEventId().equals(eventId)) {
                // Keeps the original createdAt so the TTL still counts from first enqueue; an
                // unknown id, such as one already pruned, changes nothing.
                entries.set(i, new QueuedReport(
                        current.getRecord(), current.getCreatedAtMs(), attempts, nextAttemptAtMs));
                persist();
                return;
            }
        }
    }

    @Override
    public synchronized Long nextAttemptAt() {
        long next = EXHAUSTED;
        for (QueuedReport entry : entries) next = Math.min(next, entry.getNextAttemptAtMs());
        // Null means the queue is empty or every entry is parked, so there is nothing to schedule.
        return next == EXHAUSTED ? null : next;
    }

    @Override
    public synchronized QueuedReport nextReady(long nowMs) {
        if (prune(nowMs)) persist();
        for (QueuedReport entry : entries) {
            // Returns the first due entry in list order, not the one with the earliest due time.
            if (entry.getNextAttemptAtMs() <= nowMs) return entry;
        }
        return null;
    }

    @Override
    public synchronized void remove(String eventId) {
        if (removeInternal(eventId)) persist();
    }

    @Override
    public synchronized void resetExhausted(long nowMs) {
        boolean changed = prune(nowMs);
        for (int i = 0; i < entries.size(); i++) {
            QueuedReport current = entries.get(i);
            if (current.getNextAttemptAtMs() == EXHAUSTED) {
                entries.set(i, new QueuedReport(current.getRecord(), current.getCreatedAtMs(), 0, nowMs));
                changed = true;
            }
        }
        if (changed) persist();
    }

    @Override
    public synchronized int size() {
        return entries.size();
    }

    private boolean prune(long nowMs) {
        // Expiry is strict: with the default TTL an entry created at 0 survives at 604,800,000 and
        // is removed at 604,800,001.
        return entries.removeIf(entry -> nowMs - entry.getCreatedAtMs() > ttlMs);
    }

    private boolean removeInternal(String eventId) {
        Iterator<QueuedReport> iterator = entries.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getRecord().getEventId().equals(eventId)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    private void read() {
        String raw = store.getString(key);
        if (raw == null || raw.trim().isEmpty()) return;
        try {
            JSONArray array = new JSONArray(raw);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                JSONObject payload = item.getJSONObject("payload");
                String eventId = item.getString("eventId");
                // Missing attempts or nextAttemptAt read as 0, so such entries are due
                // immediately.
                entries.add(new QueuedReport(
                        AdReportRecord.decode(eventId, payload),
                        item.getLong("createdAt"),
                        item.optInt("attempts", 0),
                        item.optLong("nextAttemptAt", 0)));
            }
        } catch (Exception ignored) {
            // One malformed item discards the whole stored queue, including items already parsed,
            // and deletes the key.
            entries.clear();
            store.remove(key);
        }
    }

    /**
     * Write errors are swallowed, so memory may hold changes the store lacks until the next
     * successful write.
     */
    private void persist() {
        try {
            JSONArray array = new JSONArray();
            for (QueuedReport entry : entries) {
                JSONObject item = new JSONObject();
                item.put("eventId", entry.getRecord().getEventId());
                item.put("payload", entry.getRecord().payload());
                item.put("createdAt", entry.getCreatedAtMs());
                item.put("attempts", entry.getAttempts());
                item.put("nextAttemptAt", entry.getNextAttemptAtMs());
                array.put(item);
            }
            store.putString(key, array.toString());
        } catch (Exception ignored) {
        }
    }
}
