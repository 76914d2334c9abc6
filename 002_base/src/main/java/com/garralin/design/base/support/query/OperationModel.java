/*
 * Operator names for QueryFilterParam; toString() of a constant is matched against the
 * buildQueryWrapper switch.
 */
package com.garralin.design.base.support.query;

public enum OperationModel {
    LT,
    GT,
    EQ,
    NE,
    LE,
    GE,
    IN,
    NOTIN,
    LK,
    LFK,
    RHK,
    NLK,
    NOTLIKE,
    LIKELEFT,
    LIKERIGHT,
    BTW,
    BETWEEN,
    NOTBTW,
    NOTBETWEEN,
    ISNULL,
    ISNOTNULL;


}
