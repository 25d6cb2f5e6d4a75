/* Stand-in for the Branch SDK's event (an attribution service, not rebuilt here). */
package io.branch.referral.util;

import android.content.Context;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the event, its items and custom data; logEvent only logs them through Branch, whereas the
 * real SDK sends them to Branch's service.
 */
public class BranchEvent {
    private final BRANCH_STANDARD_EVENT event;
    private final List<BranchUniversalObject> contentItems = new ArrayList<>();
    private final Map<String, String> customData = new LinkedHashMap<>();

    public BranchEvent(BRANCH_STANDARD_EVENT event) {
        this.event = event;
    }

    public BranchEvent addContentItems(BranchUniversalObject... items) {
        contentItems.addAll(Arrays.asList(items));
        return this;
    }

    public BranchEvent addCustomDataProperty(String key, String value) {
        customData.put(key, value);
        return this;
    }

    /** Hands the event to the Branch instance; false, and nothing kept, without one. */
    public boolean logEvent(Context context) {
        Branch branch = Branch.S0();
        if (branch == null) {
            return false;
        }
        branch.logEvent(this);
        return true;
    }

    @Override
    public String toString() {
        return event.name() + " items=" + contentItems + " data=" + customData;
    }
}
