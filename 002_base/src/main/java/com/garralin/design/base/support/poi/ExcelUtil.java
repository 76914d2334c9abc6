/*
 * Writes lists of beans to .xlsx workbooks and reads workbooks back into beans through hutool's
 * ExcelWriter and ExcelReader. Both export overloads build the workbook in the private write
 * method and differ only in where it is flushed: an HTTP response or a file. Import matches header
 * cells to bean property names, which are what export writes as headers.
 */
package com.garralin.design.base.support.poi;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.poi.excel.ExcelReader;
import cn.hutool.poi.excel.ExcelWriter;

/**
 * Excel 导入导出：表头为实体类中简单类型属性的属性名，列表为空时只写表头（导入模板）
 */
public class ExcelUtil {

    /**
     * The file name is URL-encoded as UTF-8 so that non-ASCII names survive in the header, and
     * ".xlsx" is appended to it. Passing true to flush closes the response stream after writing.
     */
    public static void exportExcel(List<?> list, String title, String sheetName, Class<?> pojoClass, String fileName,
                                   boolean isCreateHeader, HttpServletResponse response) throws Exception {
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet;charset=utf-8");
        response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8") + ".xlsx");
        try (ExcelWriter writer = write(list, title, sheetName, pojoClass, isCreateHeader)) {
            writer.flush(response.getOutputStream(), true);
        }
    }

    public static void exportExcel(List<?> list, String title, String sheetName, Class<?> pojoClass, String fileName,
                                   boolean isCreateHeader, String filePath) {
        try (ExcelWriter writer = write(list, title, sheetName, pojoClass, isCreateHeader)) {
            writer.flush(new File(filePath));
        }
    }

    public static <T> List<T> importExcel(MultipartFile file, int titleRows, int headerRows, Class<T> pojoClass) throws IOException {
        try (ExcelReader reader = cn.hutool.poi.excel.ExcelUtil.getReader(file.getInputStream())) {
            // Row indexes start at zero. With one title row and one header row, the header is read
            // from row 1 and data starts at row 2.
            return reader.read(titleRows + headerRows - 1, titleRows + headerRows, pojoClass);
        }
    }

    private static ExcelWriter write(List<?> list, String title, String sheetName, Class<?> pojoClass, boolean isCreateHeader) {
        List<String> names = Arrays.stream(ReflectUtil.getFields(pojoClass))
                .filter(f -> !Modifier.isStatic(f.getModifiers()) && ClassUtil.isSimpleValueType(f.getType()))
                .map(Field::getName).collect(Collectors.toList());
        ExcelWriter writer = cn.hutool.poi.excel.ExcelUtil.getWriter(true);
        writer.renameSheet(sheetName);
        if (title != null) {
            // merge writes the title into the first row across columns 0 to names.size()-1, so it
            // spans exactly the header columns.
            writer.merge(names.size() - 1, title);
        }
        if (isCreateHeader) {
            writer.writeHeadRow(names);
        }
        for (Object row : list) {
            writer.writeRow(names.stream().map(n -> BeanUtil.getFieldValue(row, n)).collect(Collectors.toList()));
        }
        return writer;
    }
}
