/* Stand-in for the Branch SDK's error (an attribution service, not rebuilt here). */
package io.branch.referral;

public class BranchError {
    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    /** The error's message. */
    public String b() {
        return message;
    }
}
