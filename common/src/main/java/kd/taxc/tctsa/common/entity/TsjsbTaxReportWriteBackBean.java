package kd.taxc.tctsa.common.entity;

import java.util.Date;

/**
 * Write-back data of one fixed filling query bill (tctsa_fixed_filling_query) for the statistics
 * rows tctb_tjsjb.
 */
public class TsjsbTaxReportWriteBackBean {
    private final Date skssqq;
    private final Date skssqz;
    /** Kind of the source bill: "0" a declaration, "1" a filled report. */
    private final String sourceType;
    private final long org;
    /** Tax type id (bd_taxtype) as text. */
    private final String taxtype;
    /** Id of the filling query bill. */
    private final long id;
    private final String billstatus;
    private final String datatype;
    /** Declaration status of the filled report. */
    private final String tstatus;
    /** Declaration the filled report belongs to. */
    private final long sbbid;

    public TsjsbTaxReportWriteBackBean(Date skssqq, Date skssqz, String sourceType, long org, String taxtype, long id,
                                       String billstatus, String datatype, String tstatus, long sbbid) {
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.sourceType = sourceType;
        this.org = org;
        this.taxtype = taxtype;
        this.id = id;
        this.billstatus = billstatus;
        this.datatype = datatype;
        this.tstatus = tstatus;
        this.sbbid = sbbid;
    }

    public Date getSkssqq() {
        return skssqq;
    }

    public Date getSkssqz() {
        return skssqz;
    }

    public long getOrg() {
        return org;
    }

    public String getTaxtype() {
        return taxtype;
    }

    public long getId() {
        return id;
    }

    public String getBillstatus() {
        return billstatus;
    }

    public String getDatatype() {
        return datatype;
    }

    public String getTstatus() {
        return tstatus;
    }
}
