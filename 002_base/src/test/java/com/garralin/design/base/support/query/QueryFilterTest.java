/*
 * Feeds filter strings to the two builders, MyBatisQueryMapperUtils (QueryWrapper) and
 * MPJQueryMapperUtil (MPJLambdaWrapper), and compares the SQL segments and bound values they
 * produce. It covers prefixed Q_/QOR_ filters, plain name_OP_value filters with ;OR; and bracketed
 * groups, sort specs, and invalid input. Generated parameter names are hidden by turning
 * placeholders into ? and ordering values by parameter key, so assertions stay independent of
 * naming.
 */
package com.garralin.design.base.support.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

/**
 * The filter language (JOBS.md B2) as the list and page endpoints hand it to both query builders.
 */
class QueryFilterTest {

    /**
     * Annotated fields map to their f_ columns. fullName has no annotation and is expected as
     * full_name, from camel case to underscores.
     */
    static class Row {
        @TableId("f_id")
        private String id;
        @TableField("f_name")
        private String name;
        @TableField("f_sort")
        private int sort;
        @TableField("f_level")
        private Integer level;
        private String fullName;
    }

    private static String sql(Wrapper<?> w) {
        // For example, #{ew.paramNameValuePairs.MPGENVAL1} becomes "?".
        return w.getSqlSegment().replaceAll("#\\{ew.paramNameValuePairs.(MPGENVAL\\d+)}", "?");
    }

    private static Object[] values(Map<String, Object> pairs) {
        // Keys sort as strings (MPGENVAL1, MPGENVAL2, and so on). This matches bind order only
        // while there are at most nine values; the largest case here binds eight.
        return pairs.entrySet().stream().sorted(Map.Entry.comparingByKey())
                .map(Map.Entry::getValue).toArray();
    }

    @Test
    void prefixedFiltersBuildTypedConditions() throws Exception {
        QueryWrapper<?> w = new MyBatisQueryMapperUtils<Row>().queryMapper(
                "Q_name_S_LK=a b:c;Q_sort_S_EQ=3;Q_level_S_IN=1,2;QOR_sort_S_BETWEEN=1,9;Q_level_S_NOTBTW=4,5", Row.class);
        // LK wraps the value as %a b:c%, while IN and BETWEEN split their value on commas. QOR on
        // the BETWEEN condition puts OR between it and the next condition, not the one before.
        assertEquals("(f_name LIKE ? AND f_sort = ? AND f_level IN (?,?) AND f_sort BETWEEN ? AND ? "
                + "OR f_level NOT BETWEEN ? AND ?)", sql(w));
        assertEquals("[%a b:c%, 3, 1, 2, 1, 9, 4, 5]", java.util.Arrays.toString(values(w.getParamNameValuePairs())));
        // The "3" for sort is bound as Integer because the field is an int, even though the filter
        // marks it S.
        assertTrue(values(w.getParamNameValuePairs())[1] instanceof Integer);
    }

    @Test
    void plainFiltersAndSort() throws Exception {
        QueryWrapper<?> w = new MyBatisQueryMapperUtils<Row>().queryMapper(
                "name_EQ_x;OR;level_IN_7,8", "s_sort_desc;s_name_asc", Row.class);
        assertEquals("(f_name = ? OR f_level IN (?,?)) ORDER BY f_sort DESC,f_name ASC", sql(w));
        assertEquals("[x, 7, 8]", java.util.Arrays.toString(values(w.getParamNameValuePairs())));
    }

    @Test
    void badFilterFailsTheQuery() throws Exception {
        // An unknown field fails the whole query, as does a non-numeric value for an int field.
        assertThrows(Exception.class, () -> new MyBatisQueryMapperUtils<Row>().queryMapper("nosuch_EQ_1;name_EQ_x", Row.class));
        assertThrows(Exception.class, () -> new MPJQueryMapperUtil<Row>().queryMapper("Q_sort_S_EQ=x;Q_name_S_EQ=x", Row.class));
        // An unknown operation such as XX drops only its own condition, leaving the query with the
        // first condition alone.
        QueryWrapper<?> unknownOp = new MyBatisQueryMapperUtils<Row>().queryMapper("Q_name_S_EQ=x;Q_name_S_XX=1", Row.class);
        assertEquals("(f_name = ?)", sql(unknownOp));
    }

    @Test
    void groupAtTheEndKeepsTopLevelOrInItsOwnBracket() throws Exception {
        // The trailing group is placed first and the top-level OR pair gets its own brackets, so
        // the OR cannot bind across the AND. The join builder emits the same shape with the t.
        // alias.
        String filter = "fullName_EQ_a;OR;name_EQ_b;(sort_EQ_1)";
        assertEquals("((f_sort = ?) AND (full_name = ? OR f_name = ?))",
                sql(new MyBatisQueryMapperUtils<Row>().queryMapper(filter, Row.class)));
        assertEquals("((t.f_sort = ?) AND (t.full_name = ? OR t.f_name = ?))",
                sql(new MPJQueryMapperUtil<Row>().queryMapper(filter, Row.class)));
    }

    @Test
    void joinWrapperTakesTheSameLanguage() throws Exception {
        MPJLambdaWrapper<Row> w = new MPJQueryMapperUtil<Row>().queryMapper(
                "Q_level_S_IN=1,2;QOR_name_S_EQ=x;Q_sort_S_NOTBTW=1,2", "s_sort_desc", Row.class);
        String sql = w.getSqlSegment().replaceAll("#\\{ew.paramNameValuePairs.(MPGENVAL\\d+)}", "?");
        // The join builder reads the same prefixed language and sort spec, qualifying every column
        // with t.
        assertEquals("(t.f_level IN (?,?) AND t.f_name = ? OR t.f_sort NOT BETWEEN ? AND ?) ORDER BY t.f_sort DESC", sql);
        // The level values are bound as Integer here too, converted from the field's type.
        assertTrue(values(w.getParamNameValuePairs())[0] instanceof Integer);
    }
}
