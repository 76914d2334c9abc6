// Stand-in for the GAC cloud platform's res3 directory SDK (com.garralin.landteam.platform): one page of business-user rows.
package com.garralin.landteam.platform.business.res3.api.orguser.reso;

import java.util.List;

public class BusUserDetailPager {

    private final List<BusUserDetailReso> list;

    public BusUserDetailPager(List<BusUserDetailReso> list) {
        this.list = list;
    }

    public List<BusUserDetailReso> getList() {
        return list;
    }
}
