/*
 * Builds response bodies as a string-keyed map that always starts with status, code and message
 * entries; the static factories overwrite those three for failures or merge extra data.
 */
package com.garralin.design.base.base.dto;

import com.garralin.design.base.constants.CommonConstants;

import java.util.HashMap;
import java.util.Map;

public class ResponseDataBase extends HashMap<String, Object> {
    /**
     * 构造函数
     */
    public ResponseDataBase () {
        //状态标志 OK：成功，FAILURE：失败
        put("status", "OK");
        put("code", CommonConstants.STATUS_SUCCESS);
        put("message", "");
    }

    public static ResponseDataBase resetPassword(String msg){
        ResponseDataBase r = new ResponseDataBase();
        // Reports a FAILURE status but with the reset-password code rather than the general
        // failure code, so clients can tell the two apart.
        r.put("code", CommonConstants.STATUS_RESETPASSWORD);
        r.put("status", "FAILURE");
        r.put("message", msg);
        return r;
    }

    public static ResponseDataBase error(String msg){
        ResponseDataBase r = new ResponseDataBase();
        r.put("code", CommonConstants.STATUS_FALL);
        r.put("status", "FAILURE");
        r.put("message", msg);
        return r;
    }

    public static ResponseDataBase ok(Map<String, Object> map){
        ResponseDataBase r = new ResponseDataBase();
        // Merged after the defaults are set, so a map holding status, code or message replaces
        // them.
        r.putAll(map);
        return r;
    }

    public static ResponseDataBase ok(){
        return new ResponseDataBase();
    }
}
