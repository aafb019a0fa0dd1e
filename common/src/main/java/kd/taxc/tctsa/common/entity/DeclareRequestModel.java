/*
 * Holds the parameters of a declaration request. orgId and id default to 0 when unset, and
 * templateId stays null, while refresh starts false.
 */
package kd.taxc.tctsa.common.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request handed to a declaration page as JSON; the getters serve the serialisation.
 */
public class DeclareRequestModel {

    private long orgId;
    private String templateType;
    private Long templateId;
    private long id;
    private String skssqq;
    private String skssqz;
    private String operation;
    private boolean refresh;
    /**
     * A LinkedHashMap keeps keys in the order they were first added, so the serialised JSON lists
     * them that way. addBusinessValue replaces the value of a repeated key without moving it.
     * getBusinessValue hands out this same map, not a copy.
     */
    private Map<String, String> businessValue = new LinkedHashMap<>();

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(String skssqq) {
        this.skssqq = skssqq;
    }

    public String getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(String skssqz) {
        this.skssqz = skssqz;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public Map<String, String> getBusinessValue() {
        return businessValue;
    }

    public void addBusinessValue(String key, String value) {
        businessValue.put(key, value);
    }
}
