/*
 * Carries limits for sending a red envelope as a plain bean: two BigDecimal amount caps and three
 * int bounds, each set and returned as given. Nothing here checks that minNumberLimit is at most
 * maxNumberLimit or that the amounts are positive.
 */
package com.belvezo.net.service.model.redEnvelope;

import java.math.BigDecimal;

public class SendConfigResp {
    private BigDecimal amountLimit;
    private BigDecimal avgAmountLimit;
    /**
     * The int fields default to 0 when never set, whereas the BigDecimal limits stay null.
     */
    private int descriptionLength;
    private int maxNumberLimit;
    private int minNumberLimit;

    public BigDecimal getAmountLimit() {
        return this.amountLimit;
    }

    public BigDecimal getAvgAmountLimit() {
        return this.avgAmountLimit;
    }

    public int getDescriptionLength() {
        return this.descriptionLength;
    }

    public int getMaxNumberLimit() {
        return this.maxNumberLimit;
    }

    public int getMinNumberLimit() {
        return this.minNumberLimit;
    }

    public void setAmountLimit(BigDecimal amountLimit) {
        this.amountLimit = amountLimit;
    }

    public void setAvgAmountLimit(BigDecimal avgAmountLimit) {
        this.avgAmountLimit = avgAmountLimit;
    }

    public void setDescriptionLength(int descriptionLength) {
        this.descriptionLength = descriptionLength;
    }

    public void setMaxNumberLimit(int maxNumberLimit) {
        this.maxNumberLimit = maxNumberLimit;
    }

    public void setMinNumberLimit(int minNumberLimit) {
        this.minNumberLimit = minNumberLimit;
    }
}
