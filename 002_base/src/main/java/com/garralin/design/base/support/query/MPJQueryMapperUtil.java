/*
 * Turns string-encoded filter and sort parameters into a MyBatis-Plus-Join MPJLambdaWrapper whose
 * conditions name columns as the wrapper's alias plus the column resolved from the entity field.
 * Filters come in two syntaxes: semicolon-separated "field_TYPE_value" tokens with a bare "OR"
 * token, or strings starting "Q_" or "QOR_", which QueryParamUtil parses into QueryFilterParam
 * nodes. Bracketed ";(...)" groups are cut out by nestingManage and added as AND-nested
 * sub-wrappers. Each value is converted to its field's Java type by valueOfType, then one switch
 * maps the operation code to a wrapper call.
 */
package com.garralin.design.base.support.query;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.format.annotation.DateTimeFormat;

@Configuration
public class MPJQueryMapperUtil<T> {

    private final static Logger log = LoggerFactory.getLogger(MPJQueryMapperUtil.class);

    /**
     * Each ";"-separated sort term splits on "_" into an ignored first part, a field declared on
     * entityClass and a direction; anything but "desc" (any case) sorts ascending. For example
     * "s_createTime_desc;s_age_asc" orders by alias.create_time DESC, then alias.age ASC for
     * unannotated fields. A term with fewer than three parts throws
     * ArrayIndexOutOfBoundsException, and an unknown field throws NoSuchFieldException.
     */
    public MPJLambdaWrapper<T> queryMapper(String filterParams, String sortParams, Class entityClass) throws Exception {
        MPJLambdaWrapper<T> queryWrapper = queryMapper(filterParams, entityClass);
        if(StrUtil.isNotEmpty(sortParams)){
            String[] sortParamArr = sortParams.split(";");
            for (String sortParam : sortParamArr) {
                String[] sortCondition = sortParam.split("_");
                String sortFieldName = sortCondition[1];
                String sortType = sortCondition[2];
                Field field = entityClass.getDeclaredField(sortFieldName);
                String fieldName = this.findTableFiled(field);
                String column = queryWrapper.getAlias()+"."+fieldName;
                if("desc".equalsIgnoreCase(sortType)){
                    queryWrapper.orderByDesc(column);
                }else{
                    queryWrapper.orderByAsc(column);
                }
            }
        }
        return queryWrapper;
    }

    /**
     * A null, empty or whitespace-only filter returns a wrapper with no conditions.
     */
    public MPJLambdaWrapper<T> queryMapper(String filterParams, Class entityClass) throws Exception{

        MPJLambdaWrapper<T> queryWrapper = new MPJLambdaWrapper<>();

        if(StrUtil.isBlank(filterParams)){
            return queryWrapper;
        }

        try {
            // Bracketed groups are pulled out first, so the later split on ";" sees only top-level
            // conditions. Those then form one more group, so an OR among them does not reach past
            // the groups.
            String grouped = filterParams;
            // For example "name_EQ_a;OR;age_GT_3;(x_EQ_1;OR;y_EQ_2)": the first pass adds (x = 1
            // OR y = 2) and leaves "name_EQ_a;OR;age_GT_3". The second pass wraps that as one more
            // group, giving (x = 1 OR y = 2) AND (name = 'a' OR age > 3), and leaves an empty
            // string.
            filterParams = this.nestingManage(filterParams,queryWrapper,entityClass); //处理嵌套
            if (!filterParams.equals(grouped) && StrUtil.isNotBlank(filterParams)) {
                filterParams = this.nestingManage(";(" + filterParams + ")", queryWrapper, entityClass);
            }

            // After grouping the string is empty. The new-syntax path then splits it into one
            // empty token, which adds nothing.
            boolean isOldFilter = filterParams.startsWith("Q_") || filterParams.startsWith("QOR_");
            if(isOldFilter){
                bulidQueryWrapper2(filterParams,queryWrapper,entityClass);
            }else{
                bulidQueryWrapper(filterParams,queryWrapper,entityClass);
            }

        }catch (Exception e){
           // A malformed filter fails the query rather than return it with conditions missing.
           log.error("构建查询表达式出错:",e);
           throw e;
        }

        return queryWrapper;
    }

    /**
     * Tokens are applied in order on one wrapper, so adjacent conditions are ANDed unless an "OR"
     * token sits between them.
     */
    private void bulidQueryWrapper(String filterParams, MPJLambdaWrapper<T> queryWrapper, Class entityClass) throws Exception {
        String[] filtersSplit = filterParams.split(";");

        for (String filterParam : filtersSplit) {
            buildMybatisQuery(filterParam, queryWrapper,entityClass);
        }
    }


    private void buildMybatisQuery(String filterParam, MPJLambdaWrapper<T> queryWrapper, Class entityClass) throws Exception {
        if("OR".equalsIgnoreCase(filterParam)){
            queryWrapper.or();
            return;
        }

        // A value containing "_" is cut at it. Fewer than three parts adds nothing, so ISNULL
        // needs a placeholder value such as "remark_ISNULL_x", and that placeholder is still
        // converted by the field's type.
        String[] filters = filterParam.split("_");
        if (filters.length < 3) {
            //error
            return;
        }

        // Throws NoSuchFieldException for a name not declared on entityClass itself, since
        // inherited fields are not found. The outer catch then rethrows it.
        Field field = entityClass.getDeclaredField(filters[0]);
        String fieldName = this.findTableFiled(field);
        String column = queryWrapper.getAlias()+"."+fieldName;

        String type = filters[1];
        String value1 = null, value2 = null;
        if (filters.length >= 3) {
            value1 = filters[2];
        }
        if (filters.length >= 4) {
            value2 = filters[3];
        }

        Object result1=value1,result2=value2;

        // Codes containing "IN" (IN and NOTIN) take a comma-separated list: "age_IN_1,2,3" gives
        // [1, 2, 3] for an Integer field. Other codes convert value1 and value2 singly, and a
        // missing fourth part stays null.
        if(!type.contains("IN")){
            result1 = valueOfType(field,value1);
            result2 = valueOfType(field,value2);
        }else{
            result1 = Arrays.stream(value1.split(",")).map(f->{
                return valueOfType(field,f);
            }).collect(Collectors.toList());
        }
        buildQueryWrapper(queryWrapper, column, type, result1, result2);
    }


    private void bulidQueryWrapper2(String filterParams, MPJLambdaWrapper<T> queryWrapper, Class entityClass) throws Exception {
        List<QueryFilterParam> queryFilterParams = QueryParamUtil.parseQueryFilterParams(filterParams);
        for(QueryFilterParam queryFilterParam : queryFilterParams){
            bulidQueryWrapper(queryFilterParam,queryWrapper,entityClass);
        }
    }

    private void bulidQueryWrapper(QueryFilterParam queryFilterParam, MPJLambdaWrapper<T> queryWrapper, Class entityClass) {

        // Leaf node. An unknown field name here only prints the stack trace and drops this one
        // condition, so the rest of the query still applies.
        if(!queryFilterParam.isNest()){
            Field field = null;
            try {
                field = entityClass.getDeclaredField(queryFilterParam.getParamName());
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            if(field == null){
                return;
            }
            String fieldName = this.findTableFiled(field);
            String column = queryWrapper.getAlias()+"."+fieldName;

            String value1=queryFilterParam.getParamValue(),value2 = null;
            // Between modes carry both bounds in one comma-separated value: "10,20" gives value1
            // "10" and value2 "20". Other modes keep the whole value in value1 and leave value2
            // null.
            if(queryFilterParam.getOperationMode() == OperationModel.BETWEEN
                    || queryFilterParam.getOperationMode() == OperationModel.BTW
                    || queryFilterParam.getOperationMode() == OperationModel.NOTBETWEEN
                    || queryFilterParam.getOperationMode() == OperationModel.NOTBTW
            ){
                String[] values = queryFilterParam.getParamValue().split(",");
                if(values.length >= 1){
                    value1 = values[0];
                }
                if(values.length >= 2){
                    value2 = values[1];
                }
            }

            Object result1=value1,result2=value2;

            if(queryFilterParam.getOperationMode() != OperationModel.IN
                && queryFilterParam.getOperationMode() != OperationModel.NOTIN
            ){
                result1 = valueOfType(field,value1);
                result2 = valueOfType(field,value2);
            }else{
                Field finalField = field;
                result1 = Arrays.stream(value1.split(",")).map(f->{
                    return valueOfType(finalField,f);
                }).collect(Collectors.toList());
            }
            String type = queryFilterParam.getOperation();
            buildQueryWrapper(queryWrapper, column, type, result1, result2);
            // or() is called after the condition, so a node's OR join links it to the node that
            // follows, not the one before.
            if(queryFilterParam.getJoinModel() == QueryFilterParam.JoinModel.OR){
                queryWrapper.or();
            }

        }else{
            List<QueryFilterParam> subQueryFilterParams = queryFilterParam.getChildrens();
            if(subQueryFilterParams == null || subQueryFilterParams.size() ==0){
                return ;
            }

            // A nested node becomes one bracketed sub-wrapper, filled recursively from its
            // children and joined to the earlier conditions with OR, or otherwise AND. A node with
            // no children adds nothing.
            if(queryFilterParam.getJoinModel() == QueryFilterParam.JoinModel.OR){
                queryWrapper.or((subQueryWrapper)->{
                    for (QueryFilterParam subFilterParam : subQueryFilterParams){
                        bulidQueryWrapper(subFilterParam,subQueryWrapper,entityClass);
                    }
                });
            }else {
                queryWrapper.and((subQueryWrapper)->{
                    for (QueryFilterParam subFilterParam : subQueryFilterParams){
                        bulidQueryWrapper(subFilterParam,subQueryWrapper,entityClass);
                    }
                });
            }
        }
    }

    /**
     * Short and long codes share a case. Only the between pair uses result2, the null checks use
     * no value, and IN and NOTIN need result1 to be a List. Codes are case-sensitive, and an
     * unknown code adds no condition.
     */
    private MPJLambdaWrapper<T> buildQueryWrapper(MPJLambdaWrapper<T> queryWrapper, String column, String type, Object result1, Object result2) {
        switch (type){
            case "EQ":{
                queryWrapper.eq(column, result1);
                break;
            }
            case "NE":{
                queryWrapper.ne(column,result1);
                break;
            }
            case "GT":{
                queryWrapper.gt(column,result1);
                break;
            }
            case "GE":{
                queryWrapper.ge(column, result1);
                break;
            }
            case "LT":{
                queryWrapper.lt(column, result1);
                break;
            }
            case "LE":{
                queryWrapper.le(column, result1);
                break;
            }
            case "BTW":
            case "BETWEEN":{
                queryWrapper.between(column, result1, result2);
                break;
            }
            case "NOTBTW":
            case "NOTBETWEEN":{
                queryWrapper.notBetween(column, result1, result2);
                break;
            }
            case "LK":
            case "LIKE":{
                queryWrapper.like(column, result1);
                break;
            }
            case "NLK":
            case "NOTLIKE":{
                queryWrapper.notLike(column, result1);
                break;
            }
            case "LFK":
            case "LIKELEFT":{
                queryWrapper.likeLeft(column, result1);
                break;
            }
            case "RHK":
            case "LIKERIGHT":{
                queryWrapper.likeRight(column, result1);
                break;
            }
            case "ISNULL":{
                queryWrapper.isNull(column);
                break;
            }
            case "ISNOTNULL":{
                queryWrapper.isNotNull(column);
                break;
            }
            case "IN":{
                queryWrapper.in(column, ((List) result1).toArray());
                break;
            }
            case "NOTIN":{
                queryWrapper.notIn(column, ((List)result1).toArray());
                break;
            }
        }

        return queryWrapper;
    }

    /**
     * 根据type 自动转类型
     * @param field
     * @param value
     * @return
     */
    private Object valueOfType(Field field,String value){
        try{
            String valueType = field.getType().getName();
            Object result = value;
            // A null value stays null, which is how a missing bound reaches between.
            if(value == null){
                return result;
            }
            // The switch is keyed on the field's type name and covers primitives and their
            // wrappers. Any other type, such as String, keeps the raw string. Text like "abc" for
            // an Integer field throws NumberFormatException, which is rewrapped below.
            switch (valueType){
                case "int":
                case "java.lang.Integer":{
                    result = Integer.parseInt(value);
                    break;
                }
                case "long":
                case "java.lang.Long":{
                    result = Long.parseLong(value);
                    break;
                }
                case "short":
                case "java.lang.Short":{
                    result = Short.parseShort(value);
                    break;
                }
                case "double":
                case "java.lang.Double":{
                    result = Double.parseDouble(value);
                    break;
                }
                case "float":
                case "java.lang.Float":{
                    result = Float.parseFloat(value);
                    break;
                }
                case "byte":
                case "java.lang.Byte":{
                    result = Byte.parseByte(value);
                    break;
                }
                case "java.lang.Boolean":
                case "boolean":{
                    // parseBoolean gives true only for "true" in any case, so "1" becomes false.
                    result = Boolean.parseBoolean(value);
                    break;
                }
                case "java.util.Date":{
                    String dateType = "yyyy-MM-dd HH:mm:ss";

                    boolean hasDateTimeFormat = field.isAnnotationPresent(DateTimeFormat.class);
                    if(hasDateTimeFormat){
                        DateTimeFormat dateTimeFormat = field.getAnnotation(DateTimeFormat.class);
                        dateType = dateTimeFormat.pattern();
                    }

                    // Only these four patterns are parsed. Any other @DateTimeFormat pattern,
                    // including its empty default, leaves the raw String. Unparseable text throws
                    // ParseException.
                    switch (dateType){
                        case "yyyy-MM-dd HH:mm:ss":{
                            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            result =sdf.parse(value);
                            break;
                        }
                        case "yyyy-MM-dd":{
                            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                            result =sdf.parse(value);
                            break;
                        }
                        case "yyyy年MM月dd日 HH时mm分ss秒":{
                            SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
                            result =sdf.parse(value);
                            break;
                        }
                        case "yyyy年MM月dd日":{
                            SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
                            result =sdf.parse(value);
                            break;
                        }
                    }
                    break;
                }
            }

            return result;
        }catch (Exception e){
            // Checked parse exceptions become unchecked, so the stream lambdas that build IN lists
            // can call this method.
            throw new RuntimeException(e);
        }
    }

    /**
     *  判断是表字段还是主键字段
     * @param field bean中字段
     * @return 表字段名
     */
    private String findTableFiled(Field field){
        String fieldValue = null;
        boolean isTableField = field.isAnnotationPresent(TableField.class);
        boolean isTableId = field.isAnnotationPresent(TableId.class);

        if(isTableField){
            TableField tableField = field.getAnnotation(TableField.class);
            fieldValue = tableField.value();
        }

        // @TableId is read last, so it wins when both annotations are present. Without a column in
        // the annotations, MyBatis-Plus maps the field in underscore case.
        if (isTableId) {
            TableId tableId = field.getAnnotation(TableId.class);
            fieldValue = tableId.value();
        }
        if (StrUtil.isEmpty(fieldValue)) {
            // For example, an unannotated createTime gives "create_time", while
            // @TableField("user_name") gives "user_name".
            fieldValue = StringUtils.camelToUnderline(field.getName());
        }

        return fieldValue;
    }

    private String nestingManage(String filterParams,MPJLambdaWrapper<T> queryWrapper,Class entityClass) {

        // Each ";(" is two characters long, so the removed length halved counts the groups: two
        // groups remove 4 characters, giving 2.
        int count = (filterParams.length() - filterParams.replace(";(","").length())/2;
        for(int i = 0; i < count;i++){
            // This pairs the first ";(" with the first ");" (or a ")" ending the string), so groups
            // cannot nest.
            int start = filterParams.indexOf(";(");
            // Appending ";" lets a group that ends the string with ")" match ");" as well, with
            // end at that ")". deleteStr runs from ";(" through ")", and subFilter is the text
            // between them.
            int end = (filterParams + ";").indexOf(");");

            String deleteStr = filterParams.substring(start,end+1);
            String subFilter = filterParams.substring(start + 2,end);
            // The group is built through the same two syntax paths. The lambda cannot throw
            // checked exceptions, so they are wrapped as RuntimeException.
            queryWrapper.and(subQueryWrapper -> {
                try{
                    boolean isOldFilter = subFilter.startsWith("Q_") || subFilter.startsWith("QOR_");
                    if(isOldFilter){
                        bulidQueryWrapper2(subFilter,subQueryWrapper,entityClass);
                    }else{
                        bulidQueryWrapper(subFilter,subQueryWrapper,entityClass);
                    }
                }catch (Exception e){
                   throw new RuntimeException(e);
                }

            });
            // Removing the group means the next pass finds the next ";(". Whatever is left is
            // returned as the top-level filter.
            filterParams = filterParams.replace(deleteStr,"");
        }

        return filterParams;
    }
}
