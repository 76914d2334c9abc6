// Stand-in for the GAC cloud platform's res3 directory SDK (com.garralin.landteam.platform): the business SDK, listing users by organisation from the stand-in's settings file.
package com.garralin.landteam.platform.business;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.landteam.gac.stub.GacStub;
import com.garralin.landteam.platform.business.res3.api.orguser.reso.BusUserDetailPager;
import com.garralin.landteam.platform.business.res3.api.orguser.reso.BusUserDetailReso;
import com.garralin.landteam.platform.business.res3.api.orguser.reso.BusUserSearchReso;
import com.garralin.platform.gac.res3.sdk.core.Res3ServiceProvider;

import java.util.ArrayList;
import java.util.List;

public final class BusinessRes3Sdk {

    private static final Res3ServiceProvider SERVICE_PROVIDER = new Res3ServiceProvider();
    private static final OrgUserSelectRes3Service ORG_USER_SELECT = new OrgUserSelectRes3Service();

    private BusinessRes3Sdk() {
    }

    public static Res3ServiceProvider getRes3RemoteServiceProvider() {
        return SERVICE_PROVIDER;
    }

    public static OrgUserSelectRes3Service getOrgUserSelectRes3Service() {
        return ORG_USER_SELECT;
    }

    public static class OrgUserSelectRes3Service {

        /**
         * One row per user and organisation (settings users[].orgIds, all with the user's regionCode), in file
         * order; users with no organisation give no row. Page numbers start at 1.
         */
        public BusUserDetailPager listOrganizationAndBusUserPage(BusUserSearchReso search, int page, int size) {
            GacStub.authorize(SERVICE_PROVIDER);
            String name = search == null ? null : search.getUserName();
            List<BusUserDetailReso> rows = new ArrayList<>();
            for (JSONObject user : GacStub.users()) {
                String userName = user.getString("userName");
                if (name != null && (userName == null || !userName.contains(name))) {
                    continue;
                }
                JSONArray orgIds = user.getJSONArray("orgIds");
                for (int i = 0; orgIds != null && i < orgIds.size(); i++) {
                    rows.add(new BusUserDetailReso(user.getString("userId"), userName, user.getString("realName"),
                            user.getString("phone"), user.getString("email"), orgIds.getString(i),
                            user.getString("regionCode")));
                }
            }
            return new BusUserDetailPager(GacStub.page(rows, page, size));
        }
    }
}
