package com.garralin.design.biz.dto;

import lombok.Data;

/**
 * 一码通校验后返回的结果封装类
 */
@Data
public class OneLoginResponseData {
    //验证结果状态
    private int status;
    //验证失败信息
    private String error_msg;
    //返回结果
    private String result;
    //是否收费
    private boolean charge;
    //网信风险标识
    private String riskflag;
    //网信风险运营商
    private String operator;
}
