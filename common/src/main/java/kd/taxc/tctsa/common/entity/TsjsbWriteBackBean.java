/*
 * A mutable bean that can be built in one call or field by field through setters. Its getters read
 * every field back unchanged.
 */
package kd.taxc.tctsa.common.entity;

import java.util.Date;

/**
 * Write-back data of one declaration bill and one tax type for the statistics rows tctb_tjsjb.
 */
public class TsjsbWriteBackBean {
    /**
     * Start and end of the tax period the declaration covers.
     */
    private Date skssqq;
    private Date skssqz;
    /** Kind of the source bill: "0" a declaration, "1" a filled report. */
    private String sourceType;
    /** Declaration type, e.g. zzsybnsr. */
    private String type;
    private long org;
    /** Tax type id (bd_taxtype) as text. */
    private String taxType;
    /** Id of the declaration bill. */
    private long id;
    /**
     * Bill and data status copied from the source bill.
     */
    private String billstatus;
    private String datatype;
    /**
     * Bill number of the declaration bill.
     */
    private String billno;

    /**
     * Leaves the dates and texts null and org and id 0 until the setters fill them.
     */
    public TsjsbWriteBackBean() {
    }

    /**
     * Arguments follow the field order. The two strings type and taxType sit on either side of
     * org, so a swap still compiles.
     */
    public TsjsbWriteBackBean(Date skssqq, Date skssqz, String sourceType, String type, long org, String taxType,
                              long id, String billstatus, String datatype, String billno) {
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.sourceType = sourceType;
        this.type = type;
        this.org = org;
        this.taxType = taxType;
        this.id = id;
        this.billstatus = billstatus;
        this.datatype = datatype;
        this.billno = billno;
    }

    public Date getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(Date skssqq) {
        this.skssqq = skssqq;
    }

    public Date getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(Date skssqz) {
        this.skssqz = skssqz;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getOrg() {
        return org;
    }

    public void setOrg(long org) {
        this.org = org;
    }

    public String getTaxType() {
        return taxType;
    }

    public void setTaxType(String taxType) {
        this.taxType = taxType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBillstatus() {
        return billstatus;
    }

    public void setBillstatus(String billstatus) {
        this.billstatus = billstatus;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }
}
