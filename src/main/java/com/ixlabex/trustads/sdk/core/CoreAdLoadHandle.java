/*
 * Tracks a load request that moves once from ACTIVE to either CANCELLED or COMPLETED by
 * compare-and-set, so whichever of cancel and tryComplete runs first wins and the other does
 * nothing. It also holds the adapter delegate handle, a timeout future and an optional
 * cancellation action. Each setter stores its value and then checks the state, so a delegate or
 * timeout attached after the handle is done is cancelled at once. Completion only stops the
 * timeout and drops the pending action; the delegate is not cancelled.
 */
package com.ixlabex.trustads.sdk.core;

import com.ixlabex.trustads.sdk.adapter.api.AdapterLoadHandle;
import com.ixlabex.trustads.sdk.api.AdLoadHandle;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicReference;

/** 加载句柄：完成后取消无效；取消后会停止超时任务和委托句柄。 */
final class CoreAdLoadHandle implements AdLoadHandle {
    private final String requestId;
    private final String sessionId;
    private final AtomicReference<State> state =
            new AtomicReference<State>(State.ACTIVE);
    private final AtomicReference<AdapterLoadHandle> delegate =
            new AtomicReference<AdapterLoadHandle>();
    private final AtomicReference<ScheduledFuture<?>> timeoutFuture =
            new AtomicReference<ScheduledFuture<?>>();
    /**
     * The action stays pending until cancel or tryComplete takes it out with getAndSet or set, so
     * it runs at most once.
     */
    private final AtomicReference<Runnable> cancellationAction =
            new AtomicReference<Runnable>();
    /**
     * A plain flag, independent of the state machine.
     */
    private volatile boolean bidding;

    public CoreAdLoadHandle(String requestId, String sessionId) {
        this.requestId = requestId;
        this.sessionId = sessionId;
    }

    private static void cancelQuietly(AdapterLoadHandle handle) {
        if (handle != null) {
            try {
                handle.cancel();
            } catch (Throwable ignored) {
                // 取消是 best-effort，异常被忽略。
            }
        }
    }

    private void cancelTimeout() {
        ScheduledFuture<?> future = timeoutFuture.getAndSet(null);
        if (future != null) {
            // cancel(false) keeps an unstarted timeout task from running but does not interrupt
            // one already running.
            future.cancel(false);
        }
    }

    @Override
    public void cancel() {
        // Only the first cancel of an ACTIVE handle goes on; later calls, and calls after
        // completion, return at once.
        if (!state.compareAndSet(State.ACTIVE, State.CANCELLED)) {
            return;
        }
        // The order is: stop the timeout, cancel the delegate, then run the cancellation action.
        cancelTimeout();
        cancelDelegate();
        Runnable action = cancellationAction.getAndSet(null);
        if (action != null) {
            try {
                action.run();
            } catch (Throwable ignored) {
                // 取消动作的异常被忽略。
            }
        }
    }

    public void cancelDelegate() {
        // The state is not changed and the delegate stays stored, so a repeated call invokes
        // cancel on the same delegate again.
        cancelQuietly(delegate.get());
    }

    /** The current delegate, or null before one is set. */
    public AdapterLoadHandle getDelegate() {
        return delegate.get();
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public boolean isBidding() {
        return bidding;
    }

    @Override
    public boolean isCancelled() {
        return state.get() == State.CANCELLED;
    }

    @Override
    public boolean isDone() {
        // True for both CANCELLED and COMPLETED.
        return state.get() != State.ACTIVE;
    }

    public void setBidding(boolean bidding) {
        this.bidding = bidding;
    }

    /** 登记取消动作；若已取消则立即执行。getAndSet 保证动作最多执行一次。 */
    public void setCancellationAction(Runnable action) {
        // A second registration throws while the first is still pending. After cancel or
        // tryComplete has cleared the slot, a new action can be stored, but it only runs at once
        // here if the handle is CANCELLED.
        if (!cancellationAction.compareAndSet(null, action)) {
            throw new IllegalStateException("cancellation action already set");
        }
        // cancel may run between the store above and this check. Both sides extract with
        // getAndSet(null), so exactly one of them runs the action.
        if (state.get() == State.CANCELLED) {
            Runnable extracted = cancellationAction.getAndSet(null);
            if (extracted != null) {
                try {
                    extracted.run();
                } catch (Throwable ignored) {
                    // 取消动作的异常被忽略。
                }
            }
        }
    }

    public void setDelegate(AdapterLoadHandle next) {
        // Null is replaced by AdapterLoadHandle.COMPLETED, so after the first call the delegate is
        // never null.
        AdapterLoadHandle immutable = next == null ? AdapterLoadHandle.COMPLETED : next;
        AdapterLoadHandle previous = delegate.getAndSet(immutable);
        // Storing handle B after handle A cancels A, while storing the same instance again cancels
        // nothing.
        cancelQuietly(previous == immutable ? null : previous);
        // If cancel ran just before the swap, cancelDelegate saw only the old handle, so the new
        // one is cancelled here. This also applies when the handle is COMPLETED.
        if (state.get() != State.ACTIVE) {
            cancelQuietly(immutable);
        }
    }

    public void setTimeoutFuture(ScheduledFuture<?> future) {
        ScheduledFuture<?> previous = timeoutFuture.getAndSet(future);
        if (previous != null) {
            previous.cancel(false);
        }
        // The same post-store check as setDelegate: a timeout attached to a finished handle is
        // cancelled right away.
        if (state.get() != State.ACTIVE && future != null) {
            future.cancel(false);
        }
    }

    /** 原子地标记为完成；只会成功一次。 */
    public boolean tryComplete() {
        if (!state.compareAndSet(State.ACTIVE, State.COMPLETED)) {
            return false;
        }
        cancelTimeout();
        // The pending cancellation action is discarded without being run.
        cancellationAction.set(null);
        return true;
    }

    public enum State {
        ACTIVE,
        CANCELLED,
        COMPLETED
    }
}
