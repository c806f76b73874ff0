package com.ixlabex.trustads.sdk.network;

/**
 * 重试策略：失败后最多重试 maxRetries 次，等待时间从 initialDelayMs 起按 multiplier 指数增长，
 * 不超过 maxDelayMs。
 */
public final class RetryPolicy {
    private final int maxRetries;
    private final long initialDelayMs;
    private final long maxDelayMs;
    private final double multiplier;

    public RetryPolicy(int maxRetries, long initialDelayMs, long maxDelayMs, double multiplier) {
        // Negative values clamp to 0, a cap below the first delay is raised to it, and a
        // multiplier below 1 becomes 1 so delays never shrink.
        this.maxRetries = Math.max(0, maxRetries);
        this.initialDelayMs = Math.max(0L, initialDelayMs);
        this.maxDelayMs = Math.max(this.initialDelayMs, maxDelayMs);
        this.multiplier = Math.max(1.0D, multiplier);
    }

    public static RetryPolicy none() {
        return new RetryPolicy(0, 0L, 0L, 1.0D);
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    /**
     * Delay before retry number {@code retry} (1 for the first retry). With (2, 300, 2000, 2.0)
     * the delays are 300 ms and then 600 ms.
     */
    public long delayForRetry(int retry) {
        double delay = initialDelayMs * Math.pow(multiplier, Math.max(0, retry - 1));
        return (long) Math.min(maxDelayMs, delay);
    }

    /** 408, 429 and 5xx are worth another try; other statuses are final answers. */
    public boolean isRetryable(NetworkResponse response) {
        if (response == null) {
            return true;
        }
        int code = response.getCode();
        return code == 408 || code == 429 || code >= 500;
    }
}
