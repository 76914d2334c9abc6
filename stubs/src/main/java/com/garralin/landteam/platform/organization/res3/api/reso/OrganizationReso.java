// Stand-in for the GAC cloud platform's res3 directory SDK (com.garralin.landteam.platform): an organisation.
package com.garralin.landteam.platform.organization.res3.api.reso;

public class OrganizationReso {

    private final String orgId;
    private final String orgName;
    private final String orgPid;
    private final String path;
    private final Integer seq;
    private final Integer level;

    public OrganizationReso(String orgId, String orgName, String orgPid, String path, Integer seq, Integer level) {
        this.orgId = orgId;
        this.orgName = orgName;
        this.orgPid = orgPid;
        this.path = path;
        this.seq = seq;
        this.level = level;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    /** Blank for a top organisation. */
    public String getOrgPid() {
        return orgPid;
    }

    public String getPath() {
        return path;
    }

    public Integer getSeq() {
        return seq;
    }

    public Integer getLevel() {
        return level;
    }
}
