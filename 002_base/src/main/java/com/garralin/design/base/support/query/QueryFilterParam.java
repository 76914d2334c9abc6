/*
 * One parsed filter condition. A leaf holds the field, operation and value, while a nested one
 * holds its sub-conditions in childrens.
 */
package com.garralin.design.base.support.query;

import java.util.List;

import lombok.Data;

/**
 * 一个查询条件：字段名、操作、值和与前后条件的连接方式；nest 为 true 时是一组子条件
 */
@Data
public class QueryFilterParam {

    public enum JoinModel {
        AND,
        OR
    }

    /**
     * When true, childrens carries a bracketed group and the leaf fields are not what the
     * condition is built from.
     */
    private boolean nest;
    private List<QueryFilterParam> childrens;
    /** 实体类的属性名 */
    private String paramName;
    private String paramValue;
    /** 操作的原文，如 EQ */
    private String operation;
    private OperationModel operationMode;
    /**
     * Defaults to AND, so the parser only sets this for the OR prefix.
     */
    private JoinModel joinModel = JoinModel.AND;
}
