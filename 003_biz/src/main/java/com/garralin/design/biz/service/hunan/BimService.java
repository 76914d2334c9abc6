/*
 * Five BIM collaboration operations, each taking a fastjson JSONObject and returning a string: a
 * user and organisation schema query, plus save and delete for users and organisations.
 */
package com.garralin.design.biz.service.hunan;

import com.alibaba.fastjson.JSONObject;

/**
 * BIM协同模块业务处理
 **/
public interface BimService {

    String queryUserOrgSchema(JSONObject param);

    String saveUser(JSONObject param);

    String deleteUser(JSONObject param);

    String saveOrg(JSONObject param);

    String deleteOrg(JSONObject param);
}
