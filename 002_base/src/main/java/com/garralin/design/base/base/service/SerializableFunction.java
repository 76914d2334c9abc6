package com.garralin.design.base.base.service;

import java.io.Serializable;
import java.util.function.Function;

/**
 * 可序列化的 Function
 */
@FunctionalInterface
public interface SerializableFunction<T, R> extends Function<T, R>, Serializable {
}
