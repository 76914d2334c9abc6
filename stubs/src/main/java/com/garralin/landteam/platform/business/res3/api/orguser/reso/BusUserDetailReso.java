// Stand-in for the GAC cloud platform's res3 directory SDK (com.garralin.landteam.platform): one row of a business user in one organisation.
package com.garralin.landteam.platform.business.res3.api.orguser.reso;

public class BusUserDetailReso {

    private final String midUserId;
    private final String userName;
    private final String realName;
    private final String phone;
    private final String email;
    private final String orgId;
    private final String regionCode;

    public BusUserDetailReso(String midUserId, String userName, String realName, String phone, String email,
                             String orgId, String regionCode) {
        this.midUserId = midUserId;
        this.userName = userName;
        this.realName = realName;
        this.phone = phone;
        this.email = email;
        this.orgId = orgId;
        this.regionCode = regionCode;
    }

    public String getMidUserId() {
        return midUserId;
    }

    public String getUserName() {
        return userName;
    }

    public String getRealName() {
        return realName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getRegionCode() {
        return regionCode;
    }
}
