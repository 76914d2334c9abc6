/*
 * Splits a filter string on semicolons and turns each well-formed part into a QueryFilterParam.
 * Parts without '=', with fewer than four underscore-separated names, or with an unknown operation
 * are skipped rather than failing the whole parse.
 */
package com.garralin.design.base.support.query;

import cn.hutool.core.util.EnumUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析 "Q_字段_类型_操作=值;QOR_字段_类型_操作=值" 形式的查询条件，QOR_ 表示与下一个条件以 OR 连接
 */
public class QueryParamUtil {

    public static List<QueryFilterParam> parseQueryFilterParams(String filterParams) {
        List<QueryFilterParam> params = new ArrayList<>();
        for (String filter : filterParams.split(";")) {
            int eq = filter.indexOf('=');
            if (eq < 0) {
                continue;
            }
            // For example, "QOR_sort_S_BETWEEN=1,9" gives [QOR, sort, S, BETWEEN]. Here the name
            // is sort, the operation is BETWEEN, the value is "1,9", and the join is OR. The third
            // name is not used by this parser.
            String[] names = filter.substring(0, eq).split("_");
            if (names.length < 4) {
                continue;
            }
            // 无法识别的操作只跳过本条件
            OperationModel operationMode = EnumUtil.fromStringQuietly(OperationModel.class, names[3]);
            if (operationMode == null) {
                continue;
            }
            QueryFilterParam param = new QueryFilterParam();
            param.setParamName(names[1]);
            param.setOperation(names[3]);
            param.setOperationMode(operationMode);
            // Takes everything after the first '=', so a value may itself contain '='.
            param.setParamValue(filter.substring(eq + 1));
            // The prefix is matched ignoring case. Any other prefix, such as Q, keeps the default
            // AND.
            if ("QOR".equalsIgnoreCase(names[0])) {
                param.setJoinModel(QueryFilterParam.JoinModel.OR);
            }
            params.add(param);
        }
        return params;
    }
}
