package com.ralnevio.facesdk.api;

import java.util.HashMap;
import java.util.Map;

/**
 * State of liveness sessions by transaction id (null is a key too): whether the session is running
 * and whether the service's answer to its capture is still awaited.
 */
public final class SessionStateStore {

    private static final Map<String, Boolean> active = new HashMap<>();
    private static final Map<String, Boolean> pending = new HashMap<>();

    private SessionStateStore() {
    }

    /**
     * A registered session is not yet active and awaits no result.
     */
    public static synchronized void registerSession(String transactionId) {
        active.put(transactionId, false);
        pending.put(transactionId, false);
    }

    public static synchronized void setSessionActive(String transactionId, boolean isActive) {
        active.put(transactionId, isActive);
    }

    public static synchronized boolean isSessionActive(String transactionId) {
        return Boolean.TRUE.equals(active.get(transactionId));
    }

    public static synchronized void setResultPending(String transactionId, boolean isPending) {
        pending.put(transactionId, isPending);
    }

    public static synchronized boolean isResultPending(String transactionId) {
        return Boolean.TRUE.equals(pending.get(transactionId));
    }

    public static synchronized void clear() {
        active.clear();
        pending.clear();
    }
}
