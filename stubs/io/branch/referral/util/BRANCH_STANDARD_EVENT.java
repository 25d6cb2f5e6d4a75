/* Stand-in for the Branch SDK's standard events (an attribution service, not rebuilt here). */
package io.branch.referral.util;

public enum BRANCH_STANDARD_EVENT {
    COMPLETE_REGISTRATION,
    COMPLETE_TUTORIAL,
    ACHIEVE_LEVEL,
    SHARE,
    PURCHASE
}
