/*
 * Manages a region tree stored as SysRegion rows, each linked to its parent through pcode and
 * carrying a level counted from the tree root. Reads go through the shared query-string utility or
 * custom mapper queries, and constructTree turns the rows into nested lists by grouping them under
 * their parent code. registerRegionByXzq replaces a subtree with copies taken from the
 * SysXzqRegion catalogue, picking the rows by code prefix. excelImport first fills that catalogue
 * from a sheet and then calls registerRegionByXzq, while excelOutput writes a catalogue subtree to
 * a sheet. Deletion also removes whole subtrees by code prefix.
 */
package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.poi.excel.ExcelReader;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.support.StringUtils;
import com.garralin.design.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.design.biz.entity.SysRegion;
import com.garralin.design.biz.entity.SysXzqRegion;
import com.garralin.design.biz.mapper.SysRegionMapper;
import com.garralin.design.biz.service.sys.ISysRegionService;
import com.garralin.design.biz.service.sys.ISysXzqRegionService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysRegionServiceImpl extends ServiceImpl<SysRegionMapper, SysRegion> implements ISysRegionService {

    @Autowired
    ISysXzqRegionService sysXzqRegionService;

    @Override
    public void saveOrUp(SysRegion region) throws Exception {
        // code and regionCode mirror each other: whichever one is blank is filled from the other,
        // so either one is enough on input.
        if (StrUtil.isBlank(region.getCode())) {
            region.setCode(region.getRegionCode());
        }
        if (StrUtil.isBlank(region.getRegionCode())) {
            region.setRegionCode(region.getCode());
        }
        LambdaQueryWrapper<SysRegion> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysRegion::getCode, region.getCode());
        // On update the row's own id is excluded, so saving an unchanged code does not count as a
        // duplicate.
        if (StrUtil.isNotBlank(region.getId())) {
            wrapper.ne(SysRegion::getId, region.getId());
        }
        int iCount = this.count(wrapper);
        if (iCount > 0) {
            throw new Exception("辖区编码已存在");
        }
        // The same wrapper is cleared and reused for the parent lookup; without the clear, the
        // code and id conditions above would still apply.
        wrapper.clear();
        wrapper.eq(SysRegion::getCode, region.getPcode());
        wrapper.last(" limit 1 ");
        SysRegion pRegion = this.getOne(wrapper);
        // The level is derived from the parent: under a level-2 parent the region gets level 3,
        // and with no parent found it becomes level 1.
        int level = pRegion == null ? 1 : pRegion.getLevel() + 1;
        region.setLevel(level);
        this.saveOrUpdate(region);
    }

    @Override
    public List<SysRegion> queryTree(String filterParam, String sortParam) throws Exception {
        List<SysRegion> regions = this.queryList(filterParam, sortParam);
        return constructTree(regions);
    }

    @Override
    public List<SysRegion> queryAllTree(String filterParam, String sortParam) throws Exception {
        //符合条件的行政区（按排序）之后补上其所有上级
        Map<String, SysRegion> all = new LinkedHashMap<>();
        List<SysRegion> regions = this.queryList(filterParam, sortParam);
        // The map is keyed by id, so a shared ancestor of several matches is stored only once, and
        // putIfAbsent keeps the matching row's own instance when it is also an ancestor of another
        // match.
        regions.forEach(region -> all.put(region.getId(), region));
        for (SysRegion region : regions) {
            baseMapper.getAllParentRegion(region.getCode()).forEach(pRegion -> all.putIfAbsent(pRegion.getId(), pRegion));
        }
        // Roots are the nodes with the lowest level in the combined set, which after adding
        // ancestors is normally the top ancestor.
        return constructTree(new ArrayList<>(all.values()));
    }

    @Override
    public List<SysRegion> queryList(String filterParam, String sortParam) throws Exception {
        MyBatisQueryMapperUtils<SysRegion> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, sortParam, SysRegion.class);
        return this.list(queryWrapper);
    }

    @Override
    public List<SysRegion> queryRegionListByCode(String regionCode) {
        List<SysRegion> children = baseMapper.getRegionListByCode(regionCode);
        // The mapper's order is reversed before returning, so callers see the opposite of the SQL
        // order.
        Collections.reverse(children);
        return children;
    }

    @Override
    public List<SysRegion> queryAllParentRegion(String regionCode) {
        List<SysRegion> result = baseMapper.getAllParentRegion(regionCode);
        // The ancestor chain is reversed here, while queryAllTree uses the mapper's order
        // directly, where order does not matter.
        Collections.reverse(result);
        return result;
    }

    @Override
    public IPage<SysRegion> queryPage(String filterParam, int page, int size) throws Exception {
        MyBatisQueryMapperUtils<SysRegion> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysRegion.class);
        // Unlike queryList, no sort is applied, so the order of a page is left to the database.
        Page<SysRegion> pages = new Page<>(page, size);
        return this.page(pages, queryWrapper);
    }

    @Override
    public void batchDelete(String ids) {
        if (StrUtil.isBlank(ids)) {
            return;
        }
        // Each comma-separated id removes its whole subtree; an id already removed with an earlier
        // subtree is found missing in deleteTree and skipped.
        List<String> idList = Arrays.asList(ids.split(","));
        for (String id : idList) {
            this.deleteTree(id);
        }
    }

    @Override
    public SysRegion findOne(String id, String filterParam) throws Exception {
        SysRegion region = this.getById(id);
        filterParam = filterParam == null ? "" : filterParam;
        // Only direct children are loaded, through an extra pcode condition; when filterParam is
        // null the string begins with the separator.
        filterParam = filterParam + ";pcode_EQ_" + region.getCode();
        List<SysRegion> childrens = this.queryList(filterParam, "SORT_code_ASC");
        region.setChildren(childrens);
        return region;
    }

    @Override
    public List<SysRegion> registerRegionByXzq(String rootRegionCode) {
        LambdaQueryWrapper<SysXzqRegion> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysXzqRegion::getCode, rootRegionCode);
        SysXzqRegion rootRegion = sysXzqRegionService.getOne(wrapper);
        String matchCode = rootRegionCode;
        // The root's catalogue level decides how many leading characters act as the subtree
        // prefix: 2, 4, 6 or 9 for levels 1 to 4, and the full code for any other level. For
        // example, a level-3 root keeps its first 6 characters, so every catalogue code starting
        // with them is selected.
        if (rootRegion.getLevel() == 1) {
            matchCode = rootRegionCode.substring(0, 2);
        } else if (rootRegion.getLevel() == 2) {
            matchCode = rootRegionCode.substring(0, 4);
        } else if (rootRegion.getLevel() == 3) {
            matchCode = rootRegionCode.substring(0, 6);
        } else if (rootRegion.getLevel() == 4) {
            matchCode = rootRegionCode.substring(0, 9);
        }
        wrapper.clear();
        wrapper.likeRight(SysXzqRegion::getCode, matchCode);
        // Sorting by code and then level keeps parents ahead of their children in the saved batch
        // and in the tree lists.
        wrapper.orderByAsc(SysXzqRegion::getCode, SysXzqRegion::getLevel);
        List<SysXzqRegion> xzqRegions = sysXzqRegionService.list(wrapper);
        //删除原有辖区与导入的xzqRegions有冲突的点位
        LambdaQueryWrapper<SysRegion> wrapper2 = Wrappers.lambdaQuery();
        // Existing regions under the same prefix are removed first, so the import replaces the
        // subtree instead of duplicating codes.
        wrapper2.likeRight(SysRegion::getCode, matchCode);
        this.remove(wrapper2);
        SysRegion region = null;
        List<SysRegion> regions = new ArrayList<>();
        int minusLevel = rootRegion.getLevel();
        for (SysXzqRegion xzqRegion : xzqRegions) {
            region = new SysRegion();
            BeanUtils.copyProperties(xzqRegion, region);
            region.setRegionCode(xzqRegion.getCode());
            // Levels are rebased so that the root becomes 1: with a level-3 root, a catalogue
            // level-5 entry is stored as level 3.
            int level = xzqRegion.getLevel() - minusLevel + 1;
            region.setLevel(level);
            regions.add(region);
        }
        this.saveBatch(regions);
        return constructTree(regions);
    }

    @Override
    public void excelOutput(OutputStream outputStream, String rootRegionCode) throws IOException {
        ExcelWriter excelWriter = null;
        try {
            LambdaQueryWrapper<SysXzqRegion> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(SysXzqRegion::getCode, rootRegionCode);
            SysXzqRegion rootRegion = sysXzqRegionService.getOne(wrapper);
            //向下查询
            String matchCode = rootRegionCode;
            // The same level-to-prefix rule as in registerRegionByXzq selects the catalogue
            // subtree to export.
            if (rootRegion.getLevel() == 1) {
                matchCode = rootRegionCode.substring(0, 2);
            } else if (rootRegion.getLevel() == 2) {
                matchCode = rootRegionCode.substring(0, 4);
            } else if (rootRegion.getLevel() == 3) {
                matchCode = rootRegionCode.substring(0, 6);
            } else if (rootRegion.getLevel() == 4) {
                matchCode = rootRegionCode.substring(0, 9);
            }
            wrapper.clear();
            wrapper.likeRight(SysXzqRegion::getCode, matchCode);
            wrapper.orderByAsc(SysXzqRegion::getCode, SysXzqRegion::getLevel);
            List<SysXzqRegion> xzqRegions = sysXzqRegionService.list(wrapper);
            List<Map<String, Object>> excelObjects = new ArrayList<>();
            for (SysXzqRegion sysXzqRegion : xzqRegions) {
                // A LinkedHashMap keeps the header order fixed, so the columns come out as name,
                // code, parent code and level, matching the order excelImport reads.
                Map<String, Object> excelObject = new LinkedHashMap<>();
                excelObject.put("行政区名称", sysXzqRegion.getName());
                excelObject.put("行政区代码", sysXzqRegion.getCode());
                excelObject.put("父级行政区代码", sysXzqRegion.getPcode());
                // Only levels 1 to 5 get a label; any other level leaves that row without a level
                // column.
                if (sysXzqRegion.getLevel() == 1) {
                    excelObject.put("行政区级别", "省");
                } else if (sysXzqRegion.getLevel() == 2) {
                    excelObject.put("行政区级别", "市");
                } else if (sysXzqRegion.getLevel() == 3) {
                    excelObject.put("行政区级别", "县");
                } else if (sysXzqRegion.getLevel() == 4) {
                    excelObject.put("行政区级别", "乡镇");
                } else if (sysXzqRegion.getLevel() == 5) {
                    excelObject.put("行政区级别", "村");
                }

                excelObjects.add(excelObject);
            }
            //生成Excel文件
            excelWriter = ExcelUtil.getWriter();
            excelWriter.write(excelObjects);
            excelWriter.flush(outputStream, true);
        } catch (Exception ex) {
            this.log.error(DateUtil.now() + " 辖区导出，Excel异常：" + ex.getMessage());
        } finally {
            if (excelWriter != null) {
                excelWriter.close();
            }
            // The caller's stream is closed in every case, so nothing can be written to it after
            // this returns.
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    @Override
    public List<SysRegion> queryUserRegions(String userId) {
        return baseMapper.queryUserRegions(userId);
    }

    @Override
    public void excelImport(InputStream stream) {
        try {
            // 从第2行开始（索引为1）读取
            ExcelReader excelReader = ExcelUtil.getReader(stream, 0);
            // Each row must have four cells: name, code, parent code and level label.
            List<List<Object>> excelList = excelReader.read(1);
            List<SysXzqRegion> sysRegionList = new ArrayList<>();

            for (List<Object> excelObject : excelList) {
                SysXzqRegion sysRegion = new SysXzqRegion();
                String name = excelObject.get(0).toString();
                String code = excelObject.get(1).toString();
                String pCode = excelObject.get(2).toString();
                String level = excelObject.get(3).toString();
                sysRegion.setName(name);
                sysRegion.setCode(code);
                // The labels are the reverse of the mapping excelOutput writes; an unknown label
                // aborts the whole import before anything is saved.
                switch (level) {
                    case "省":
                        sysRegion.setLevel(1);
                        break;
                    case "市":
                        sysRegion.setLevel(2);
                        break;
                    case "县":
                        sysRegion.setLevel(3);
                        break;
                    case "乡镇":
                        sysRegion.setLevel(4);
                        break;
                    case "村":
                        sysRegion.setLevel(5);
                        break;
                    default:
                        throw new RuntimeException("行政区划级别设置有误！");
                }
                sysRegion.setPcode(pCode);
                sysRegionList.add(sysRegion);
            }

            for (SysXzqRegion sysXzqRegion : sysRegionList) {
                // Catalogue rows are upserted by matching code, not id, so re-importing the same
                // sheet updates rows instead of adding copies.
                sysXzqRegionService.saveOrUpdate(sysXzqRegion, Wrappers.lambdaQuery(SysXzqRegion.class).eq(SysXzqRegion::getCode, sysXzqRegion.getCode()));
            }

            //按级别排序，以最高级别的行政区为根
            Collections.sort(sysRegionList, (o1, o2) -> o1.getLevel() - o2.getLevel());

            this.registerRegionByXzq(sysRegionList.get(0).getCode());
        } catch (Exception ex) {
            // Every failure, including an empty sheet or a bad level label, is reported with this
            // single message and without the original cause.
            throw new RuntimeException("导入行政区划失败");
        }
    }

    private void deleteTree(String id) {
        SysRegion region = this.getById(id);
        // Rows that are missing or have no code are ignored, which also covers ids repeated in
        // batchDelete.
        if (region == null || StrUtil.isBlank(region.getCode())) {
            return;
        }
        //向下查询
        String rootRegionCode = region.getCode();
        String matchCode = rootRegionCode;
        // The prefix follows the administrative level of the code, since registerRegionByXzq
        // rebases the stored level to 1 at its root; the stored level serves for other codes.
        SysXzqRegion xzqRegion = sysXzqRegionService.getOne(Wrappers.<SysXzqRegion>lambdaQuery().eq(SysXzqRegion::getCode, rootRegionCode), false);
        int level = xzqRegion != null ? xzqRegion.getLevel() : region.getLevel();
        if (level == 1) {
            matchCode = rootRegionCode.substring(0, 2);
        } else if (level == 2) {
            matchCode = rootRegionCode.substring(0, 4);
        } else if (level == 3) {
            matchCode = rootRegionCode.substring(0, 6);
        } else if (level == 4) {
            matchCode = rootRegionCode.substring(0, 9);
        }
        LambdaQueryWrapper<SysRegion> wrapper = Wrappers.lambdaQuery();
        wrapper.likeRight(SysRegion::getCode, matchCode);
        // The prefix match also covers the region itself, so the node and all its descendants are
        // removed in one statement.
        this.remove(wrapper);
    }

    //获取父编码
    private String getPCode(String level, String code) {
        String parentCode = "";
        // A province has no parent and gets "-1", which is the same marker constructTree skips.
        // For city, county and township labels, the code is cut to 2, 4 or 6 characters and padded
        // with zeros back to its original length.
        switch (level) {
            case "省":
                return "-1";
            case "市":
                parentCode = code.substring(0, 2);
                parentCode = parentCode + StrUtil.repeat('0', code.length() - 2);
                break;
            case "县":
                parentCode = code.substring(0, 4);
                parentCode = parentCode + StrUtil.repeat('0', code.length() - 4);
                break;
            case "乡镇":
                parentCode = code.substring(0, 6);
                parentCode = parentCode + StrUtil.repeat('0', code.length() - 6);
                break;
            case "村":
                parentCode = code.substring(0, 8);
                parentCode = parentCode + StrUtil.repeat('0', code.length() - 9);
                break;
            default:
                throw new RuntimeException("行政区划级别设置有误！");
        }
        return parentCode;
    }

    //按父编码构建辖区树，最小级别的辖区作为根节点
    private List<SysRegion> constructTree(List<SysRegion> list) {
        // The minimum starts at 9, so only levels below 9 can become roots.
        int minLevel = 9;
        Map<String, List<SysRegion>> mapParam = new HashMap<>();
        for (SysRegion region : list) {
            String key = region.getPcode();
            // Empty parent codes and the "-1" marker mark top nodes, so those nodes are not
            // grouped under any parent.
            if (!StringUtils.isEmpty(key) && !key.equals("-1")) {
                if (mapParam.containsKey(key)) {
                    mapParam.get(key).add(region);
                } else {
                    List<SysRegion> childList = new ArrayList<>();
                    childList.add(region);
                    mapParam.put(key, childList);
                }
            }
            if (region.getLevel() < minLevel) {
                minLevel = region.getLevel();
            }
        }
        List<SysRegion> results = new ArrayList<>();
        for (SysRegion region : list) {
            String key = region.getCode();
            // Child lists are attached to the same objects that appear elsewhere in the list, so
            // children keep their own children and nested levels build up without recursion.
            if (StringUtils.isNotBlank(key) && mapParam.containsKey(key)) {
                region.setChildren(mapParam.get(key));
            }
            // Only nodes at the lowest level present are returned; for levels 1, 2 and 2, the one
            // level-1 node is the root. Deeper nodes whose parent is missing from the list cannot
            // be reached from any root, and an empty list gives an empty result.
            if (region.getLevel() == minLevel) {
                results.add(region);
            }
        }
        return results;
    }
}
