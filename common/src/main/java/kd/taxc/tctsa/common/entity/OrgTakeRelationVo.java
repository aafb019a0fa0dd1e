/*
 * Serves both as the request and as the result of
 * TaxOrgTakeRelationServiceHelper.getAccountingOrgByTaxOrgBatch. In a request, the dates bound the
 * period and accountOrgId is not read. A null date leaves that side open.
 */
package kd.taxc.tctsa.common.entity;

import java.util.Date;

/**
 * A tax org, its accounting org and the period the pair applies to.
 */
public class OrgTakeRelationVo {

    private Long taxOrgId;
    private Long accountOrgId;
    private Date startDate;
    private Date endDate;

    public OrgTakeRelationVo(Long taxOrgId, Long accountOrgId, Date startDate, Date endDate) {
        this.taxOrgId = taxOrgId;
        this.accountOrgId = accountOrgId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Long getTaxOrgId() {
        return taxOrgId;
    }

    public Long getAccountOrgId() {
        return accountOrgId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
