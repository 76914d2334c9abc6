/*
 * Turns filter and sort strings into MyBatis-Plus QueryWrapper conditions on an entity class, or,
 * in toJavaType, into an instance of that class. A plain filter is a ";"-separated list of
 * "field_OP_value[_value2]" conditions and "OR" tokens, and ";(...)" groups are cut out by
 * nestingManage into nested AND blocks. A filter starting with "Q_" or "QOR_" goes instead through
 * QueryParamUtil into QueryFilterParam trees. Each condition finds its field by reflection, maps
 * it to a column with findTableFiled, converts the text to the field's Java type with valueOfType,
 * and hands the operator to the buildQueryWrapper switch. The overloads without a class argument
 * read the shared clazz field, which is set by the constructor taking an instance or by
 * toJavaType(String, Class).
 */
package com.garralin.design.base.support.query;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.springframework.format.annotation.DateTimeFormat;

public class MyBatisQueryMapperUtils<T> {

    /**
     * Entity class for the overloads without a class argument; it stays null after the no-argument
     * constructor until toJavaType(String, Class) assigns it.
     */
    private Class clazz;

    public MyBatisQueryMapperUtils(){}

    public MyBatisQueryMapperUtils(T t){
        this.clazz = t.getClass();
    }

    /**
     * Order-by clauses are added after all filter conditions. Each ";"-separated sort entry is
     * split on "_": part 1 is the field and part 2 the direction, and part 0 is not read. For
     * example "S_createTime_desc" gives orderByDesc("create_time"), and any direction other than
     * "desc" (any case) sorts ascending. An entry with fewer than three parts, or a field not
     * declared on entityClass itself, throws.
     */
    public QueryWrapper<T> queryMapper(String filterParams, String sortParams, Class entityClass) throws Exception
    {
        QueryWrapper<T> queryWrapper = queryMapper(filterParams, entityClass);
        if (StrUtil.isNotEmpty(sortParams)) {
            String[] sortParamArr = sortParams.split(";");
            for (String sortParam : sortParamArr) {
                String[] sortCondition = sortParam.split("_");
                String sortFieldName = sortCondition[1];
                String sortType = sortCondition[2];
                Field field = entityClass.getDeclaredField(sortFieldName);
                String column = findTableFiled(field);
                if ("desc".equalsIgnoreCase(sortType)) {
                    queryWrapper.orderByDesc(column);
                }
                else {
                    queryWrapper.orderByAsc(column);
                }
            }
        }
        return queryWrapper;
    }

    public QueryWrapper<T> queryMapper(String filterParams, String sortParams) throws Exception
    {
        return queryMapper(filterParams, sortParams, clazz);
    }

    /**
     * A null or empty filter returns an empty wrapper, so the query has no conditions.
     */
    public QueryWrapper queryMapper(String filterParams, Class entityClass) throws Exception {
        QueryWrapper queryWrapper = new QueryWrapper<T>();
        if(StrUtil.isEmpty(filterParams))
        {
            return queryWrapper;
        }
        try {
            // Parenthesised groups are added first and cut out, so they precede the remaining
            // conditions wherever they appear in the string. The remaining conditions then form
            // one more group, so an OR among them does not reach past the groups.
            String grouped = filterParams;
            filterParams = nestingManage(filterParams,queryWrapper,entityClass);
            if (!filterParams.equals(grouped) && StrUtil.isNotBlank(filterParams)) {
                filterParams = nestingManage(";(" + filterParams + ")", queryWrapper, entityClass);
            }
            // After the grouping above the remainder is usually empty. A "Q_" or "QOR_" prefix
            // selects the QueryFilterParam parser, and any other text goes to the plain ";"
            // parser, where an empty string adds nothing.
            boolean isOldFilter = filterParams.startsWith("Q_")||filterParams.startsWith("QOR_");
            if(isOldFilter){
                bulidQueryWrapper2(filterParams, queryWrapper, entityClass);
            }else {
                bulidQueryWrapper(filterParams, queryWrapper, entityClass);
            }
        }
        catch (Exception e){
            // A malformed filter fails the query rather than return it with conditions missing.
            throw e;
        }
        return queryWrapper;
    }

    public QueryWrapper queryMapper(String filterParams) throws Exception
    {
        return queryMapper(filterParams, this.clazz);
    }

    /**
     * Uses the same sort format as queryMapper, but starts from a new wrapper with no filter and
     * resolves fields on clazz.
     */
    public QueryWrapper<T> queryMapperSort(String sortParams) throws Exception {
        QueryWrapper<T> queryWrapper = new QueryWrapper<>();
        if (StrUtil.isNotEmpty(sortParams)) {
            String[] sortParamArr = sortParams.split(";");
            for (String sortParam : sortParamArr) {
                String[] sortCondition = sortParam.split("_");
                String sortFieldName = sortCondition[1];
                String sortType = sortCondition[2];
                Field field = clazz.getDeclaredField(sortFieldName);
                String column = findTableFiled(field);
                if ("desc".equalsIgnoreCase(sortType)) {
                    queryWrapper.orderByDesc(column);
                }
                else {
                    queryWrapper.orderByAsc(column);
                }
            }
        }
        return queryWrapper;
    }

    @SneakyThrows
    public<T> T toJavaType(String filterParams)
    {
        filterParams = filterParams.replaceAll("\\(|\\)", "");
        String[] filtersSplit = filterParams.split(";");
        HashMap<String, Object> map = new HashMap<>();
        for (String str : filtersSplit) {
            if("OR".equalsIgnoreCase(str)){
                continue;
            }
            String[] filters = str.split("_");
            if(filters.length<3){
                continue;
            }
            Field field = clazz.getDeclaredField(filters[0]);
            String value =  filters[2];
            Object result = valueOfType(field, value);
            map.put(field.getName(), result);
        }
        return (T) BeanUtil.mapToBean(map, clazz, true);
    }
    /**
     * Assigning this.clazz also changes the entity class for every later call on this instance
     * that relies on it.
     */
    public<T> T toJavaType(String filterParams, Class clazz)
    {
        this.clazz = clazz;
        return toJavaType(filterParams);
    }


    /**
     * Pieces are added in string order, so an "OR" piece calls or() and links the conditions on
     * either side of it.
     */
    private void bulidQueryWrapper(String filterParams,QueryWrapper<T> queryWrapper, Class entityClass) throws Exception {
        String[] filtersSplit = filterParams.split(";");

        for (String filterParam : filtersSplit) {
            buildMybatisQuery(filterParam, queryWrapper,entityClass);
        }
    }
    /**
     * Each parsed parameter is added in list order through the QueryFilterParam overload.
     */
    private void bulidQueryWrapper2(String filterParams,QueryWrapper<T> queryWrapper, Class entityClass) throws Exception {
        List<QueryFilterParam> queryFilterParams = QueryParamUtil.parseQueryFilterParams(filterParams);
        for(QueryFilterParam queryFilterParam : queryFilterParams){
            bulidQueryWrapper(queryFilterParam,queryWrapper,entityClass);
        }
    }

    private void bulidQueryWrapper(QueryFilterParam queryFilterParam,QueryWrapper<T> queryWrapper, Class entityClass){

        if(!queryFilterParam.isNest()){
            Field field = null;
            try {
                field = entityClass.getDeclaredField(queryFilterParam.getParamName());
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            // An unknown field name skips just this condition, whereas the plain string format
            // fails the query.
            if(field == null){
                return;
            }
            String column = findTableFiled(field);
            String value1 = queryFilterParam.getParamValue().toString();
            String value2 = null;
            // Only the BETWEEN forms split the value on "," into low and high; for example "18,30"
            // gives 18 and 30. IN and NOTIN are split later in valueOfType.
            if( queryFilterParam.getOperationMode()==OperationModel.BETWEEN||
                    queryFilterParam.getOperationMode()==OperationModel.BTW||
                    queryFilterParam.getOperationMode()==OperationModel.NOTBETWEEN||
                    queryFilterParam.getOperationMode()==OperationModel.NOTBTW){

                String[] values = queryFilterParam.getParamValue().split(",");
                if (values.length >= 1) {
                    value1 = values[0];
                }
                if (values.length >= 2) {
                    value2 = values[1];
                }
            }
            String type = queryFilterParam.getOperationMode().toString();
            Object result1 = valueOfType(field, value1, type);
            // value2 is null except for BETWEEN, and valueOfType passes null straight through.
            Object result2 = valueOfType(field, value2);
            buildQueryWrapper(queryWrapper, column, type, result1, result2);
            // or() is called after this condition, so it joins this condition to the next one.
            if( queryFilterParam.getJoinModel()== QueryFilterParam.JoinModel.OR){
                queryWrapper.or();
            }
        }else {
            List<QueryFilterParam> subQueryFilterParams = queryFilterParam.getChildrens();
            if(subQueryFilterParams==null||subQueryFilterParams.size()==0){
                return;
            }
            // The children are built inside one nested wrapper. With the OR join model that block
            // is joined by OR, and otherwise by AND.
            if( queryFilterParam.getJoinModel()== QueryFilterParam.JoinModel.OR){
                queryWrapper.or(subQueryWrapper -> {
                    for (QueryFilterParam subFilterParam : subQueryFilterParams) {
                        bulidQueryWrapper(subFilterParam, subQueryWrapper, entityClass);
                    }
                });
            }else {
                queryWrapper.and(subQueryWrapper -> {
                    for (QueryFilterParam subFilterParam : subQueryFilterParams) {
                        bulidQueryWrapper(subFilterParam, subQueryWrapper, entityClass);
                    }
                });
            }
        }
    }
    /**
     * Plain condition "field_OP_v1[_v2]". For example "age_BTW_18_30" on an Integer field gives
     * between("age", 18, 30). Parts after the fourth are ignored.
     */
    private void buildMybatisQuery(String filterParam, QueryWrapper<T> queryWrapper,Class entityClass) throws Exception {
        if("OR".equalsIgnoreCase(filterParam)){
            queryWrapper.or();
            return;
        }
        String[] filters = filterParam.split("_");
        // Fewer than three parts are skipped without error, which also covers empty pieces. ISNULL
        // and ISNOTNULL therefore need a placeholder value, as in "deleted_ISNULL_x".
        if(filters.length<3){
            return;
        }
        // An unknown field throws NoSuchFieldException, which propagates and fails the whole
        // query.
        Field field = entityClass.getDeclaredField(filters[0]);
        String column = findTableFiled(field);
        String type = filters[1];
        String value1 = null, value2 = null;
        if (filters.length >= 3) {
            value1 = filters[2];
        }
        if (filters.length >= 4) {
            value2 = filters[3];
        }

        Object result1 = valueOfType(field, value1, type);
        Object result2 = valueOfType(field, value2);
        buildQueryWrapper(queryWrapper, column, type, result1, result2);
    }
    /**
     * Format "Q_field_x_OP=value", where part 1 of the name is the field and part 3 the operator.
     * For example "Q_age_S_BETWEEN=18_30" gives between on age from 18 to 30. A "QOR" prefix adds
     * or() after the condition.
     */
    private void buildMybatisQuery2(String filterParam, QueryWrapper<T> queryWrapper,Class entityClass) throws Exception {
        if("OR".equalsIgnoreCase(filterParam)){
            queryWrapper.or();
            return;
        }
        String[] paramValPair = filterParam.split("=");
        if(paramValPair.length<2){
            return;
        }
        String parseParam = paramValPair[0];
        String parseValue = paramValPair[1];

        String[] filters = parseParam.split("_");
        if(filters.length<4){
            return;
        }
        Field field = entityClass.getDeclaredField(filters[1]);
        String column = findTableFiled(field);
        String type = filters[3];
        String value1 = parseValue, value2 = null;
        if(type.toUpperCase().indexOf("BETWEEN")>-1) {
            String[] values = parseValue.split("_");
            if (values.length >= 1) {
                value1 = values[0];
            }
            if (values.length >= 2) {
                value2 = values[1];
            }

        }

        Object result1 = valueOfType(field, value1);
        Object result2 = valueOfType(field, value2);
        buildQueryWrapper(queryWrapper, column, type, result1, result2);
        if("QOR".equalsIgnoreCase(filters[0])){
            queryWrapper.or();
        }
    }

    /**
     * Matches case-sensitive upper-case operator names only; an unknown operator adds no
     * condition. It returns the same wrapper it was given.
     */
    private QueryWrapper<T> buildQueryWrapper(QueryWrapper<T> queryWrapper, String column, String type, Object result1, Object result2) {
        switch (type) {
            case "EQ":
                queryWrapper.eq(column, result1);
                break;
            case "NE":
                queryWrapper.ne(column, result1);
                break;
            case "GT":
                queryWrapper.gt(column, result1);
                break;
            case "GE":
                queryWrapper.ge(column, result1);
                break;
            case "LT":
                queryWrapper.lt(column, result1);
                break;
            case "LE":
                queryWrapper.le(column, result1);
                break;
            case "BTW":
            case "BETWEEN":
                queryWrapper.between(column, result1, result2);
                break;
            case "NOTBTW":
            case "NOTBETWEEN":
                queryWrapper.notBetween(column, result1, result2);
                break;
            case "LK":
            case "LIKE":
                queryWrapper.like(column, result1);
                break;
            case "NLK":
            case "NOTLIKE":
                queryWrapper.notLike(column, result1);
                break;
            case "LFK":
            case "LIKELEFT":
                queryWrapper.likeLeft(column, result1);
                break;
            case "RHK":
            case "LIKERIGHT":
                queryWrapper.likeRight(column, result1);
                break;
            // The null checks take no value, so the parsed values are ignored here.
            case "ISNULL":
                queryWrapper.isNull(column);
                break;
            case "ISNOTNULL":
                queryWrapper.isNotNull(column);
                break;
            case "IN":
                // IN lists arrive split on "," and converted to the field type.
                queryWrapper.in(column, (List<?>) result1);
                break;
            case "NOTIN":
                queryWrapper.notIn(column, (List<?>) result1);
                break;
        }
        return queryWrapper;
    }
    /**
     * IN and NOTIN take a "," list, each element converted to the field type.
     */
    private Object valueOfType(Field field, String value, String type) {
        if (!"IN".equals(type) && !"NOTIN".equals(type)) {
            return valueOfType(field, value);
        }
        // Example: "1,2,3" on an Integer field gives the list [1, 2, 3].
        return Arrays.stream(value.split(",")).map(v -> valueOfType(field, v)).collect(Collectors.toList());
    }
    /**
     * Conversion is chosen by the field type's name. A null value is returned as null, and types
     * not listed, such as enums or BigDecimal, keep the raw string. Parse failures, such as "abc"
     * for an int, are wrapped in RuntimeException. Boolean.parseBoolean yields false for anything
     * other than "true" in any case.
     */
    private Object valueOfType(Field field, String value) {
        try {
            String valueType = field.getType().getName();
            Object result = value;
            if (value == null) {
                return result;
            }
            switch (valueType) {
                case "java.lang.String":
                    break;
                case "int":
                case "java.lang.Integer":
                    result = Integer.parseInt(value);
                    break;
                case "long":
                case "java.lang.Long":
                    result = Long.parseLong(value);
                    break;
                case "short":
                case "java.lang.Short":
                    result = Short.parseShort(value);
                    break;
                case "double":
                case "java.lang.Double":
                    result = Double.parseDouble(value);
                    break;
                case "float":
                case "java.lang.Float":
                    result = Float.parseFloat(value);
                    break;
                case "byte":
                case "java.lang.Byte":
                    result = Byte.parseByte(value);
                    break;
                case "java.lang.Boolean":
                case "boolean":
                    result = Boolean.parseBoolean(value);
                    break;
                case "java.util.Date":
                    // Without @DateTimeFormat the value must match "yyyy-MM-dd HH:mm:ss". An
                    // annotation pattern outside the four cases below leaves the value as an
                    // unparsed string.
                    String dateType = "yyyy-MM-dd HH:mm:ss";
                    boolean hasDateTimeFormat = field.isAnnotationPresent(DateTimeFormat.class);
                    if (hasDateTimeFormat) {
                        DateTimeFormat dateTimeFormat = field.getAnnotation(DateTimeFormat.class);
                        dateType = dateTimeFormat.pattern();
                    }
                    // 解析date 类型
                    switch (dateType) {
                        case "yyyy-MM-dd HH:mm:ss":
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            result = sdf.parse(value);
                            break;
                        case "yyyy-MM-dd":
                            sdf = new SimpleDateFormat("yyyy-MM-dd");
                            result = sdf.parse(value);
                            break;
                        case "yyyy年MM月dd日 HH时mm分ss秒":
                            sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
                            result = sdf.parse(value);
                            break;
                        case "yyyy年MM月dd日":
                            sdf = new SimpleDateFormat("yyyy年MM月dd日");
                            result = sdf.parse(value);
                            break;
                    }
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    private String findTableFiled(Field field){
        String fieldValue = null;
        boolean isTableField = field.isAnnotationPresent(TableField.class);
        boolean isTableId = field.isAnnotationPresent(TableId.class);
        if (isTableField) {
            TableField tableField = field.getAnnotation(TableField.class);
            fieldValue = tableField.value();
        }
        // TableId is read after TableField, so when a field carries both, the TableId value wins.
        if (isTableId) {
            TableId tableId = field.getAnnotation(TableId.class);
            fieldValue = tableId.value();
        }
        // Without a column in the annotations, MyBatis-Plus maps the field in underscore case.
        if (StrUtil.isEmpty(fieldValue)) {
            // Example: createTime becomes create_time.
            fieldValue = StringUtils.camelToUnderline(field.getName());
        }
        return fieldValue;
    }
    // Each ";(...)" group becomes its own AND-ed nested condition and is cut out of the filter string
    private String nestingManage(String filterParams, QueryWrapper<T> queryWrapper,Class entityClass){

        // Each ";(" removed shortens the string by two, so halving the length difference counts
        // the groups; for example two groups remove four characters, giving 2.
        int count = (filterParams.length() - filterParams.replace(";(", "").length()) / 2;

        for (int i = 0; i < count; i++) {

            // Pairs the first ";(" with the first ");" (or a ")" ending the string). Groups therefore
            // cannot nest, and a group at the very start without a leading ";" is not detected.
            int start = filterParams.indexOf(";(");
            // Appending ";" lets a group that closes at the very end of the string match ");".
            int end = (filterParams + ";").indexOf(");");
            // deleteStr runs from the ";" through the ")", while subFilter holds only the text
            // between "(" and ")".
            String deleteStr = filterParams.substring(start, end+1);
            String subFilter = filterParams.substring(start+2, end);
            queryWrapper.and(subWrapper -> {
                try {
                    boolean isOldFilter = subFilter.startsWith("Q_")||subFilter.startsWith("QOR_");
                    if(isOldFilter){
                        bulidQueryWrapper2(subFilter, subWrapper, entityClass);
                    }else {
                        bulidQueryWrapper(subFilter, subWrapper, entityClass);
                    }
                } catch (Exception e) {
                    // The wrapper's lambda cannot throw checked exceptions, so they are rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            });
            filterParams = filterParams.replace(deleteStr,"");
        }
        return filterParams;
    }
    /**
     * Returns true when the text contains a parenthesised run of at least one character with no
     * inner parentheses. For example "(a_EQ_1)" gives true and "()" gives false.
     */
    public static boolean isComplexExpession(String matchParam){
        String regex = "\\([^\\(\\)]+\\)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(matchParam);
        return matcher.find();
    }

}
