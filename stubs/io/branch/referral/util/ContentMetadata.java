/* Stand-in for the Branch SDK's content metadata (an attribution service, not rebuilt here). */
package io.branch.referral.util;

public class ContentMetadata {
    private String productName;
    private String sku;
    private Double price;
    private CurrencyType currencyType;

    /** Sets the product name. */
    public ContentMetadata p(String productName) {
        this.productName = productName;
        return this;
    }

    /** Sets the SKU. */
    public ContentMetadata u(String sku) {
        this.sku = sku;
        return this;
    }

    public ContentMetadata setPrice(Double price, CurrencyType currencyType) {
        this.price = price;
        this.currencyType = currencyType;
        return this;
    }

    @Override
    public String toString() {
        return "{product_name=" + productName + ", sku=" + sku + ", price=" + price + ", currency=" + currencyType + "}";
    }
}
