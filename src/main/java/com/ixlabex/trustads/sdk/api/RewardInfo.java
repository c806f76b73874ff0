/*
 * Immutable reward result: a name, an amount, a verified flag and a string-to-string map of extra
 * values.
 */
package com.ixlabex.trustads.sdk.api;

import java.util.Collections;
import java.util.Map;

/**
 * Reward result.
 */
public final class RewardInfo {

    private final String rewardName;
    private final int rewardAmount;
    private final boolean verified;
    private final Map<String, String> extra;

    public RewardInfo(String rewardName,
                      int rewardAmount,
                      boolean verified,
                      Map<String, String> extra) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
        this.verified = verified;
        // A null map becomes an empty map, so getExtra never returns null. Any other map is
        // wrapped in a read-only view rather than copied, so changes the caller later makes to its
        // own map still show through.
        this.extra = extra == null ? Collections.emptyMap()
                : Collections.unmodifiableMap(extra);
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public boolean isVerified() {
        return verified;
    }
}
