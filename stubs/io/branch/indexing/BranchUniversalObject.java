/* Stand-in for the Branch SDK's content item (an attribution service, not rebuilt here). */
package io.branch.indexing;

import io.branch.referral.util.ContentMetadata;

public class BranchUniversalObject {
    private String title;
    private ContentMetadata contentMetadata;

    /** Sets the item's title. */
    public BranchUniversalObject j0(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentMetadata(ContentMetadata contentMetadata) {
        this.contentMetadata = contentMetadata;
        return this;
    }

    @Override
    public String toString() {
        return contentMetadata == null ? title : title + " " + contentMetadata;
    }
}
