package com.ixlabex.trustads.sdk.adapter.api;

/**
 * Handle of one adapter or engine load, used to cancel it and to ask whether it has finished.
 */
public interface AdapterLoadHandle {
    /**
     * A load that is already over: cancel does nothing and isDone is true.
     */
    AdapterLoadHandle COMPLETED = new AdapterLoadHandle() {
        @Override
        public void cancel() {
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }
    };

    void cancel();

    boolean isCancelled();

    boolean isDone();
}
