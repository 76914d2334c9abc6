// Stand-in for the GAC cloud platform's res3 directory SDK (com.garralin.landteam.platform): the organisation search filter (no criteria are set by this project: it matches all).
package com.garralin.landteam.platform.organization.res3.api.reso;

public class OrganizationSearchReso {
}
