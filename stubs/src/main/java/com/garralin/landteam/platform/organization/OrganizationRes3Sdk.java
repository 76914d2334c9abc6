// Stand-in for the GAC cloud platform's res3 directory SDK (com.garralin.landteam.platform): the organisation SDK, reading organisations from the stand-in's settings file.
package com.garralin.landteam.platform.organization;

import com.alibaba.fastjson.JSONObject;
import com.garralin.landteam.gac.stub.GacStub;
import com.garralin.landteam.platform.organization.res3.api.reso.OrganizationPager;
import com.garralin.landteam.platform.organization.res3.api.reso.OrganizationReso;
import com.garralin.landteam.platform.organization.res3.api.reso.OrganizationSearchReso;
import com.garralin.platform.gac.res3.sdk.core.Res3ServiceProvider;

import java.util.List;
import java.util.stream.Collectors;

public final class OrganizationRes3Sdk {

    private static final Res3ServiceProvider SERVICE_PROVIDER = new Res3ServiceProvider();
    private static final OrganizationSelectRes3Service ORGANIZATION_SELECT = new OrganizationSelectRes3Service();

    private OrganizationRes3Sdk() {
    }

    public static Res3ServiceProvider getRes3ServiceProvider() {
        return SERVICE_PROVIDER;
    }

    public static OrganizationSelectRes3Service getOrganizationSelectRes3Service() {
        return ORGANIZATION_SELECT;
    }

    public static class OrganizationSelectRes3Service {

        /** The organisation with that id, or null. */
        public OrganizationReso searchOrganizationById(String orgId) {
            GacStub.authorize(SERVICE_PROVIDER);
            return all().stream().filter(o -> o.getOrgId().equals(orgId)).findFirst().orElse(null);
        }

        /** Organisations in file order; page numbers start at 1. */
        public OrganizationPager searchOrganizationPage(OrganizationSearchReso search, int page, int size) {
            GacStub.authorize(SERVICE_PROVIDER);
            return new OrganizationPager(GacStub.page(all(), page, size));
        }

        private static List<OrganizationReso> all() {
            return GacStub.organizations().stream().map(OrganizationSelectRes3Service::reso).collect(Collectors.toList());
        }

        private static OrganizationReso reso(JSONObject o) {
            return new OrganizationReso(o.getString("orgId"), o.getString("orgName"), o.getString("orgPid"),
                    o.getString("path"), o.getInteger("seq"), o.getInteger("level"));
        }
    }
}
