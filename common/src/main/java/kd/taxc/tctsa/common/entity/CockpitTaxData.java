/*
 * An immutable holder filled by its one constructor. The tax name is stored, but only the type id
 * and the two amounts can be read back.
 */
package kd.taxc.tctsa.common.entity;

import java.math.BigDecimal;

/**
 * Payable and relief totals of one tax type for the cockpit.
 */
public class CockpitTaxData {

    private long typeId;
    private String taxName;
    private BigDecimal amount;
    private BigDecimal jmAmount;

    public CockpitTaxData(long typeId, String taxName, BigDecimal amount, BigDecimal jmAmount) {
        this.typeId = typeId;
        this.taxName = taxName;
        this.amount = amount;
        this.jmAmount = jmAmount;
    }

    public long getTypeId() {
        return typeId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getJmAmount() {
        return jmAmount;
    }
}
