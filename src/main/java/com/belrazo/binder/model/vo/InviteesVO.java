package com.belrazo.binder.model.vo;

import java.util.List;
import java.util.Map;

/**
 * Users to invite: unique ids of the inviter's org, and unique ids by org id.
 */
public class InviteesVO {
    /**
     * Both are null until set. The setters keep the caller's list and map as they are.
     */
    private List<String> uniqueIds;
    private Map<String, List<String>> orgIds;

    public List<String> getUniqueIds() {
        return uniqueIds;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }

    public Map<String, List<String>> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(Map<String, List<String>> orgIds) {
        this.orgIds = orgIds;
    }
}
