/*
 * An empty Spring service bean with no fields or methods.
 */
package com.garralin.design.biz.util;

import org.springframework.stereotype.Service;

@Service
public class RequestUtil {
}
