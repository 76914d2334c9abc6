// Stand-in for the GAC cloud platform's res3 directory SDK (com.garralin.landteam.platform): the business-user search filter.
package com.garralin.landteam.platform.business.res3.api.orguser.reso;

public class BusUserSearchReso {

    /** Matches user names containing it; null matches all. */
    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
