// Stand-in for the GAC cloud platform's res3 directory SDK (com.garralin.landteam.platform): one page of organisations.
package com.garralin.landteam.platform.organization.res3.api.reso;

import java.util.List;

public class OrganizationPager {

    private final List<OrganizationReso> list;

    public OrganizationPager(List<OrganizationReso> list) {
        this.list = list;
    }

    public List<OrganizationReso> getList() {
        return list;
    }
}
