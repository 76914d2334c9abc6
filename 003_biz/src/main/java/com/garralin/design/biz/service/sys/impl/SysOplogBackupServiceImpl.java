/*
 * Backs up the operation log one day at a time into Excel files and records each backed-up day as
 * a SysOplogBackup row. backup walks from a start date up to yesterday. For each day with no
 * record yet, it asks SysOplogService for that day's logs, writes them to a workbook and saves a
 * row holding the file path. queryPage lists the stored records, newest first.
 */
package com.garralin.design.biz.service.sys.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.base.support.poi.ExcelUtil;
import com.garralin.design.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.design.biz.entity.SysOplog;
import com.garralin.design.biz.entity.SysOplogBackup;
import com.garralin.design.biz.mapper.SysOplogBackupMapper;
import com.garralin.design.biz.service.sys.SysOplogBackupService;
import com.garralin.design.biz.service.sys.SysOplogService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysOplogBackupServiceImpl extends ServiceImpl<SysOplogBackupMapper, SysOplogBackup> implements SysOplogBackupService {
    private static final Logger log = LoggerFactory.getLogger(SysOplogBackupServiceImpl.class);

    @Autowired
    private SysOplogService sysOplogService;

    @Override
    public void backup(String startDate) throws Exception {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        LocalDate inputDate = LocalDate.parse(startDate, formatter);
        // The range ends at yesterday, because today's log is still growing.
        LocalDate currentDate = LocalDate.now().minusDays(1);
        long daysBetween = ChronoUnit.DAYS.between(inputDate, currentDate);
        if (daysBetween < 0) {
            throw new RuntimeException("只能备份昨天及之前的日志！");
        }
        // The range is capped at one year: if the start lies 400 days before yesterday, the loop
        // begins exactly one year before yesterday instead.
        if (daysBetween > 365) {
            inputDate = currentDate.minusYears(1);
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        while (!inputDate.isAfter(currentDate)) {
            String dateStr = inputDate.format(formatter);
            SysOplogBackup sysOplogBackup = this.getOne(Wrappers.lambdaQuery(SysOplogBackup.class).eq(SysOplogBackup::getDate, inputDate));
            // The date is advanced before the skip check so that the continue below still moves
            // the loop forward; days already recorded are never exported twice.
            inputDate = inputDate.plusDays(1);
            if (sysOplogBackup != null) {
                continue;
            }
            sysOplogBackup = SysOplogBackup.builder()
                    .name(dateStr)
                    .date(simpleDateFormat.parse(dateStr))
                    .build();
            try {
                String[] dateStrArr = dateStr.split("-");
                // Files are grouped by month: the year and month parts of the day are joined into
                // one folder name under data/logBackup.
                String folder = "data/logBackup/" + dateStrArr[0] + dateStrArr[1];
                Path folderPath = Paths.get(folder);
                if (!Files.exists(folderPath)) {
                    Files.createDirectories(folderPath);
                }
                // The filter covers the whole day, from its first second to its last, on the
                // createtime column.
                String oplogFilter = String.format("Q_createtime_S_GE=%s 00:00:00;Q_createtime_S_LE=%s 23:59:59", dateStr, dateStr);
                List<SysOplog> logs = sysOplogService.findByFilterParam(oplogFilter);
                String filePath = folder + File.separator + dateStr + ".xlsx";
                ExcelUtil.exportExcel(logs, null, "sheet1", SysOplog.class, dateStr, true, filePath);
                sysOplogBackup.setPath(filePath);
            } catch (Exception ex) {
                log.error("备份日志出错", ex);
            }
            this.save(sysOplogBackup);
        }
    }

    @Override
    public IPage<SysOplogBackup> queryPage(String filterParam, int page, int size) throws Exception {
        MyBatisQueryMapperUtils<SysOplogBackup> qum = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qum.queryMapper(filterParam, SysOplogBackup.class);
        // Sorting uses the raw column name, so it must match the table column and not the entity
        // field.
        queryWrapper.orderByDesc("f_createtime");
        Page<SysOplogBackup> pages = new Page<>(page, size);
        return this.page(pages, queryWrapper);
    }
}
