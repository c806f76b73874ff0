/*
 * Tracks one lifecycle state per ad source id and accepts a move only when isAllowed permits it. A
 * source with no entry must first enter IDLE. It then goes through CONFIG_RESOLVED, LOADING,
 * LOADED, optionally CACHED, SHOWING, then EXPOSED and/or CLICKED, and CLOSED. FAILED can be
 * reached from IDLE through CLICKED, and DESTROYED from any recorded state except DESTROYED.
 * moveTo and remove are synchronized, so the check and the write happen as one step.
 */
package com.ixlabex.trustads.sdk.core;

import java.util.EnumSet;
import java.util.concurrent.ConcurrentHashMap;

public final class DefaultAdLifecycleManager implements AdLifecycleManager {
    private final ConcurrentHashMap<String, AdState> states = new ConcurrentHashMap<String, AdState>();

    /**
     * Same-state moves are refused except CLICKED to CLICKED, so repeated clicks are accepted.
     * LOADED or CACHED to SHOWING passes, but LOADING to SHOWING fails. CLOSED and FAILED can only
     * go on to DESTROYED, and DESTROYED allows nothing further. IDLE is reachable only from no
     * entry, so a source can start again only after remove.
     */
    private boolean isAllowed(AdState current, AdState next) {
        if (current == next) {
            return next == AdState.CLICKED;
        }
        if (current == null) {
            return next == AdState.IDLE;
        }
        if (next == AdState.DESTROYED) {
            return current != AdState.DESTROYED;
        }
        switch (next) {
            case CONFIG_RESOLVED:
                return current == AdState.IDLE;
            case LOADING:
                return current == AdState.CONFIG_RESOLVED;
            case LOADED:
                return current == AdState.LOADING;
            case CACHED:
                return current == AdState.LOADED;
            case SHOWING:
                return current == AdState.LOADED || current == AdState.CACHED;
            case EXPOSED:
                return current == AdState.SHOWING;
            case CLICKED:
                return current == AdState.SHOWING
                        || current == AdState.EXPOSED
                        || current == AdState.CLICKED;
            case CLOSED:
                return current == AdState.SHOWING
                        || current == AdState.EXPOSED
                        || current == AdState.CLICKED;
            case FAILED:
                return EnumSet.of(
                        AdState.IDLE,
                        AdState.CONFIG_RESOLVED,
                        AdState.LOADING,
                        AdState.LOADED,
                        AdState.CACHED,
                        AdState.SHOWING,
                        AdState.EXPOSED,
                        AdState.CLICKED
                ).contains(current);
            default:
                return false;
        }
    }

    @Override
    public AdState currentState(String adsourceId) {
        // Returns null for an id never moved or already removed. It reads the concurrent map
        // without taking the lock.
        return this.states.get(adsourceId);
    }

    @Override
    public void destroy(String adsourceId) {
        // The entry is kept as DESTROYED rather than removed, so later moves for that id are
        // refused until remove is called. An id with no entry cannot be destroyed.
        moveTo(adsourceId, AdState.DESTROYED);
    }

    @Override
    public synchronized boolean moveTo(String adsourceId, AdState nextState) {
        // Null input is refused with false rather than an exception.
        if (adsourceId == null || nextState == null) {
            return false;
        }
        AdState current = this.states.get(adsourceId);
        if (!isAllowed(current, nextState)) {
            return false;
        }
        this.states.put(adsourceId, nextState);
        return true;
    }

    @Override
    public synchronized void remove(String adsourceId) {
        this.states.remove(adsourceId);
    }
}
