package com.garralin.design.base.support.poi;

/**
 * Declares no fields or methods, so nothing here can be called.
 */
public class ExcelUtil {
}
