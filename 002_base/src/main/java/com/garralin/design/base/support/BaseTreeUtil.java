/*
 * Turns flat lists of records that point to their parents into trees, in two ways. The
 * ListBuildTree overloads pass the list to Hutool's TreeUtil.build and copy every field declared
 * in clazz into each node's extras, so they return generic Tree nodes. listToTree keeps the
 * caller's own objects instead. It reads id, parent id and weight by reflection, using the field
 * names held in TreeNodeConfig, and writes each child list back into the children field.
 */
package com.garralin.design.base.support;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.lang.tree.TreeUtil;
import cn.hutool.core.util.ReflectUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * @Description: Tree扩展类
 */
public class BaseTreeUtil {
    /**
     * @param list        列表
     * @param clazz       类
     * @param treeNodeConfig 配置对象
     * @param <T>         任意的泛型
     * @return : List<Tree < String>>
     */
    public static <T> List<Tree<String>> ListBuildTree(List<T> list,
                                                       Class<?> clazz, TreeNodeConfig treeNodeConfig) {
        // Roots are the items whose parent id equals the string "-1". Any other item appears only
        // if it can be reached from such a root.
        return TreeUtil.build(list, "-1", treeNodeConfig,
                (t, tree) -> {
                    // The field list comes from clazz, including fields inherited from its
                    // superclasses, and is fetched again for every node. Fields that exist only in
                    // a subclass of clazz are not copied.
                    Field[] fields = ReflectUtil.getFieldsDirectly(clazz, true);
                    for (Field field : fields) {
                        final String fieldName = field.getName();
                        final Object fieldValue = ReflectUtil.getFieldValue(t, field);
                        tree.putExtra(fieldName, fieldValue);
                    }
                });
    }


    /**
     * 根据传入值列表，转化为树形VO列表
     *
     * @param tList
     * @param treeNodeConfig
     * @param parentId
     * @param <T>
     * @return
     */
    public static <T> List<T> listToTree(List<T> tList, TreeNodeConfig treeNodeConfig, String parentId) {
        // Null or empty input returns a new empty list, not null.
        if (tList == null || tList.isEmpty()) {
            return new ArrayList<T>();
        }
        // Only items whose parent id field equals parentId become roots, and parentId must be
        // non-null because equals is called on it. Each root gets its children before sorting.
        // Roots are ordered by weight, with a missing or non-numeric weight counting as 0, so
        // weights null, 2 and 1 sort as null, 1, 2.
        return tList.stream()
                .filter(root -> parentId.equals(ReflectUtil.getFieldValue(root, treeNodeConfig.getParentIdKey())))
                .peek(children -> ReflectUtil.setFieldValue(children, treeNodeConfig.getChildrenKey(), getChildren(children, tList, treeNodeConfig)))
                .sorted(Comparator.nullsLast(Comparator.comparingInt(o -> Convert.toInt(ReflectUtil.getFieldValue(o, treeNodeConfig.getWeightKey()), 0)))).collect(Collectors.toList());
    }

    /**
     * @param root   树的根
     * @param all    列表
     * @param treeNodeConfig 配置对象
     * @param <T>
     * @return : List<T>
     */
    private static <T> List<T> getChildren(T root, List<T> all, TreeNodeConfig treeNodeConfig) {
        // Recursively gathers the items whose parent id equals root's id, filling each child's own
        // children first and then sorting by weight as for roots. Ids are compared with equals, so
        // a Long id of 5 does not match a String parent id of "5".
        return all.stream()
                .filter(menu -> ReflectUtil.getFieldValue(root, treeNodeConfig.getIdKey()).equals(ReflectUtil.getFieldValue(menu, treeNodeConfig.getParentIdKey())))
                .peek(children -> ReflectUtil.setFieldValue(children, treeNodeConfig.getChildrenKey(), getChildren(children, all, treeNodeConfig)))
                .sorted(Comparator.nullsLast(Comparator.comparingInt(o -> Convert.toInt(ReflectUtil.getFieldValue(o, treeNodeConfig.getWeightKey()), 0)))).collect(Collectors.toList());
    }


    public static <T> List<Tree<String>> ListBuildTree(List<T> list,
                                                       Class<?> clazz, TreeNodeConfig treeNodeConfig,String parentId) {
        // Works like the three-argument overload, except that roots are the items whose parent id
        // equals the given parentId instead of "-1".
        return TreeUtil.build(list, parentId, treeNodeConfig,
                (t, tree) -> {
                    Field[] fields = ReflectUtil.getFieldsDirectly(clazz, true);
                    for (Field field : fields) {
                        final String fieldName = field.getName();
                        final Object fieldValue = ReflectUtil.getFieldValue(t, field);
                        tree.putExtra(fieldName, fieldValue);
                    }
                });
    }
}
