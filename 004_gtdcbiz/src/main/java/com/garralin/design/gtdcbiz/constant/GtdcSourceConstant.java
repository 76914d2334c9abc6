/*
 * Holds two string constants: a lowercase code and a Chinese label.
 */
package com.garralin.design.gtdcbiz.constant;

public class GtdcSourceConstant {
    public static final String GTDC = "gtdc";
    public static final String JCKJ = "集成框架用户";
}
