/* Stand-in for the Branch SDK's currency type (an attribution service, not rebuilt here). */
package io.branch.referral.util;

import java.util.Currency;

public final class CurrencyType {
    private final Currency currency;

    private CurrencyType(Currency currency) {
        this.currency = currency;
    }

    /** The currency of an ISO 4217 code; any other name throws IllegalArgumentException. */
    public static CurrencyType valueOf(String name) {
        return new CurrencyType(Currency.getInstance(name));
    }

    @Override
    public String toString() {
        return currency.getCurrencyCode();
    }
}
