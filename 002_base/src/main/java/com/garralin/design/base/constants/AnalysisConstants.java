package com.garralin.design.base.constants;

import lombok.Data;

/**
 * 分析评价常量表
 *
 */
@Data
public class AnalysisConstants {
    /**
     * 【一次分析计算】用地分析
     */
    public static final String DLFX = "DLFX_SDO";
    /**
     * 【一次分析计算】行政区分析
     */
    public static final String XZQFX = "XZQFX_SDO";
    /**
     * 【一次分析计算】权属分析
     */
    public static final String QSFX = "QSFX_SDO";
    /**
     * 【一次分析计算】规划地类分析
     */
    public static final String GHDLFX = "GHDLFX_SDO";
    /**
     * 【一次分析计算】规划用途区分析
     */
    public static final String GHYTQFX = "GHYTQFX_SDO";
    /**
     * 【一次分析计算】建设用地管制区分析
     */
    public static final String JSYDGZQFX = "JSYDGZQFX_SDO";
    /**
     * 【一次分析计算】粮票耗损分析
     */
    public static final String YPHXFX = "YPHXFX_SDO";
    /**
     * 【一次分析计算】粮票盈损分析
     */
    public static final String YPYSFX = "YPYSFX_SDO";
    /**
     * 【一次分析计算】占用耕地分析
     */
    public static final String ZYGDFX = "ZYGDFX_SDO";
    /**
     * 【一次分析计算】国标占农田分析
     */
    public static final String GBZNTFX = "GBZNTFX_SDO";
    /**
     * 【一次分析计算】永基基本农田分析
     */
    public static final String YJJBNTFX = "YJJBNTFX_SDO";

}
