/*
 * Reads users and organizations from the platform's remote SDKs and maps them into local entities
 * bundled in a UserSyncDTO. The no-argument getUserInfo fetches every user record and every
 * organization. getUserInfo(userName) fetches only the records whose user name matches exactly,
 * plus the organizations those records point to. Both paths share the same mapping helpers, so ids
 * stay consistent: a user's id is its midUserId, a user-org link is "midUserId_orgId", and a
 * user-region link is "midUserId_regionCode". Every remote listing asks for page 1 with a page
 * size of 100000, so only that single page is read. getSysUser lets login resolve a local id from
 * a user name.
 */
package com.garralin.design.gtdcbiz.service;

import cn.hutool.core.util.StrUtil;

import com.garralin.design.biz.dto.UserSyncDTO;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.entity.SysUserOrganization;
import com.garralin.design.biz.entity.SysUserRegion;
import com.garralin.design.gtdcbiz.constant.GtdcSourceConstant;
import com.garralin.landteam.platform.business.BusinessRes3Sdk;
import com.garralin.landteam.platform.business.res3.api.orguser.reso.BusUserDetailPager;
import com.garralin.landteam.platform.business.res3.api.orguser.reso.BusUserDetailReso;
import com.garralin.landteam.platform.business.res3.api.orguser.reso.BusUserSearchReso;
import com.garralin.landteam.platform.organization.OrganizationRes3Sdk;
import com.garralin.landteam.platform.organization.res3.api.reso.OrganizationPager;
import com.garralin.landteam.platform.organization.res3.api.reso.OrganizationReso;
import com.garralin.landteam.platform.organization.res3.api.reso.OrganizationSearchReso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class GtdcUserServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(GtdcUserServiceImpl.class);

    /**
     * Passing "" makes the search unfiltered, because a blank name sets no user name on the search
     * object.
     */
    public UserSyncDTO getUserInfo(){

        //同步用户信息
        List<BusUserDetailReso> busUserDetailResos = this.getAllBusUserDetail("");

        UserSyncDTO userSyncDTO = new UserSyncDTO();
        userSyncDTO.setOrgs(this.getSysOrganizations());
        userSyncDTO.setUsers(this.getSysUsers(busUserDetailResos));
        userSyncDTO.setUserOrgs(this.getAllSysUserOrganization(busUserDetailResos));
        // Role links are never produced here, so the list is always empty.
        userSyncDTO.setUserRoles(new ArrayList<>());
        userSyncDTO.setUserRegions(getAllSysUserRegions(busUserDetailResos));
        return userSyncDTO;

    }
    public UserSyncDTO getUserInfo(String userName){
        //同步用户信息
        List<BusUserDetailReso> busUserDetailResos = this.getAllBusUserDetail(userName);

        UserSyncDTO userSyncDTO = new UserSyncDTO();
        // The organization ids come one per user record, so an organization shared by several
        // records is looked up once for each of those records.
        userSyncDTO.setOrgs(this.getSysOrganizations(busUserDetailResos.stream().map(f->f.getOrgId()).collect(Collectors.toList())));
        userSyncDTO.setUsers(this.getSysUsers(busUserDetailResos));
        userSyncDTO.setUserOrgs(this.getAllSysUserOrganization(busUserDetailResos));
        userSyncDTO.setUserRoles(new ArrayList<>());
        userSyncDTO.setUserRegions(getAllSysUserRegions(busUserDetailResos));
        return userSyncDTO;

    }
    private List<BusUserDetailReso> getAllBusUserDetail() {
        BusUserSearchReso busUserSearchReso = new BusUserSearchReso();
        BusUserDetailPager busUserDetailPager = BusinessRes3Sdk.getOrgUserSelectRes3Service().listOrganizationAndBusUserPage(busUserSearchReso, 1, 100000);
        return busUserDetailPager.getList();
    }

    /**
     * Returns the first mapped user, or null when no record has exactly this user name, so callers
     * must handle null.
     */
    public SysUser getSysUser(String userName) {
        List<BusUserDetailReso> busUserDetailResos = this.getAllBusUserDetail(userName);
        List<SysUser> sysUsers = this.getSysUsers(busUserDetailResos);
        return sysUsers==null||sysUsers.size()==0?null:sysUsers.get(0);
    }

    private List<BusUserDetailReso> getAllBusUserDetail(String userName) {
        BusUserSearchReso busUserSearchReso = new BusUserSearchReso();
        if (StrUtil.isNotBlank(userName)){
            busUserSearchReso.setUserName(userName);
        }
        // Only page 1 with up to 100000 entries is requested, and nothing past that page is read.
        BusUserDetailPager busUserDetailPager = BusinessRes3Sdk.getOrgUserSelectRes3Service().listOrganizationAndBusUserPage(busUserSearchReso, 1, 100000);
        if (StrUtil.isNotBlank(userName)){
            // The remote results are narrowed again to records whose user name equals userName
            // exactly, including case.
            return busUserDetailPager.getList().stream().filter(f->f.getUserName().equals(userName)).collect(Collectors.toList());
        }
        return busUserDetailPager.getList();
    }

    /**
     * Records that share a midUserId yield one SysUser, built from the first such record. For
     * example, (u1, orgA) and (u1, orgB) give a single user u1. The map is used only as a set of
     * ids already seen.
     */
    private List<SysUser> getSysUsers(List<BusUserDetailReso> busUserDetailResos) {
        List<SysUser> list = new ArrayList<>();
        Map<String,String> map = new HashMap<>();
        for (BusUserDetailReso busUserDetailReso : busUserDetailResos) {
            if (map.containsKey(busUserDetailReso.getMidUserId())){
                continue;
            }
            map.put(busUserDetailReso.getMidUserId(),busUserDetailReso.getMidUserId());
            SysUser sysUser = new SysUser();
            sysUser.setAccout(busUserDetailReso.getUserName());
            sysUser.setId(busUserDetailReso.getMidUserId());
            sysUser.setName(busUserDetailReso.getUserName());
            sysUser.setAname(busUserDetailReso.getRealName());
            sysUser.setTel(busUserDetailReso.getPhone());
            sysUser.setWorktel(busUserDetailReso.getPhone());
            sysUser.setEmail(busUserDetailReso.getEmail());
            // The platform record has no value for the fields from here on, so each one gets a
            // fixed default.
            sysUser.setBh("");
            sysUser.setZhiwu("");
            sysUser.setGanwei("0");
            sysUser.setZhiji("0");
            sysUser.setZhicheng("0");
            sysUser.setSex(0);
            sysUser.setWorktype("0");
            sysUser.setAddress("");
            sysUser.setStatus((short) 0);
            // Both timestamps are set to the moment of mapping, so each sync writes a fresh
            // createtime as well.
            sysUser.setCreatetime(new Date());
            sysUser.setUpdatetime(new Date());
            sysUser.setParams("");
            // The GTDC source is what the full sync in GtdcUserSyncServiceImpl uses to find,
            // delete and recreate these rows.
            sysUser.setSource(GtdcSourceConstant.GTDC);
            sysUser.setType(0);
            sysUser.setImgid(null);
            // login copies this catalog value into SsoUser.userCatalog.
            sysUser.setCatalog(3);
            list.add(sysUser);
        }

        return list;
    }

    private List<SysOrganization> getSysOrganizations(List<String> ids) {
        List<SysOrganization> organizations = new ArrayList<>();
        for (String id : ids) {
            // Each id costs one remote call.
            OrganizationReso organizationReso = OrganizationRes3Sdk.getOrganizationSelectRes3Service().searchOrganizationById(id);
            organizations.add(praseSysOrganization(organizationReso));
        }
        return organizations;
    }

    private SysOrganization praseSysOrganization(OrganizationReso organizationReso) {
        SysOrganization sysOrganization = new SysOrganization();
        sysOrganization.setId(organizationReso.getOrgId());
        sysOrganization.setName(organizationReso.getOrgName());
        sysOrganization.setAname(organizationReso.getOrgName());
        sysOrganization.setSource(GtdcSourceConstant.GTDC);
        String pid = organizationReso.getOrgPid();
        // A blank parent id is stored as "-1", so pid and parents are never blank. parents holds
        // the same single parent id, not a chain of ancestors.
        if (StrUtil.isBlank(pid)){
            pid="-1";
        }
        sysOrganization.setPid(pid);
        sysOrganization.setOrder(organizationReso.getSeq());
        sysOrganization.setDesc("");
        sysOrganization.setAllname(organizationReso.getPath());
        sysOrganization.setParents(pid);
        sysOrganization.setDwlx("事业单位");
        sysOrganization.setLevel(organizationReso.getLevel());
        return sysOrganization;
    }

    private List<SysOrganization> getSysOrganizations() {
        // Fetches all organizations in one page of up to 100000, with an empty search object as
        // the filter.
        OrganizationPager organizationPager = OrganizationRes3Sdk.getOrganizationSelectRes3Service().searchOrganizationPage(new OrganizationSearchReso(), 1, 100000);
        List<SysOrganization> organizations = new ArrayList<>();
        for (OrganizationReso organizationReso : organizationPager.getList()) {
            organizations.add(praseSysOrganization(organizationReso));
        }
        return organizations;
    }


    /**
     * Each record gives one link, with no removal of repeats. Record (u1, orgA) gives id
     * "u1_orgA".
     */
    private List<SysUserOrganization> getAllSysUserOrganization(List<BusUserDetailReso> busUserDetailResos) {

        List<SysUserOrganization> userOrgs = new ArrayList<>();
        for (BusUserDetailReso busUserDetailReso : busUserDetailResos) {
            SysUserOrganization userOrg = new SysUserOrganization();
            userOrg.setId(busUserDetailReso.getMidUserId()+"_"+busUserDetailReso.getOrgId());
            userOrg.setUserid(busUserDetailReso.getMidUserId());
            userOrg.setOrgid(busUserDetailReso.getOrgId());
            userOrgs.add(userOrg);
        }

        return userOrgs;
    }

    /**
     * One region link per user and region, with the id "<midUserId>_<regionCode>", so a user listed
     * under two orgs with the same region gives one entry and a repeated sync updates it.
     */
    private List<SysUserRegion> getAllSysUserRegions(List<BusUserDetailReso> busUserDetailResos) {
        List<SysUserRegion> regions=  new ArrayList<>();
        for (BusUserDetailReso busUserDetailReso : busUserDetailResos) {
            String id = busUserDetailReso.getMidUserId() + "_" + busUserDetailReso.getRegionCode();
            // The check scans the list built so far, so its cost grows with the square of the
            // record count. A null region code produces an id ending in "_null".
            if (regions.stream().anyMatch(f -> f.getId().equals(id))) {
                continue;
            }
            SysUserRegion sysUserRegion = new SysUserRegion();
            sysUserRegion.setId(id);
            sysUserRegion.setRegioncode(busUserDetailReso.getRegionCode());
            sysUserRegion.setUserid(busUserDetailReso.getMidUserId());
            regions.add(sysUserRegion);
        }
        return regions;
    }
}
