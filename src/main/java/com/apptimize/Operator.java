package com.apptimize;

/** The operator of a targeting rule. Its wire form is its name. */
public enum Operator {
    EQUALS, NOT_EQUALS, MATCHES_REGEX, NOT_MATCHES_REGEX, GREATER_THAN, GREATER_OR_EQUAL, LESS_THAN, LESS_OR_EQUAL,
    IS_TRUE, MATCHES_ATTRIBUTES, IN_LIST, NOT_IN_LIST, INTERSECTS, AND, OR, NOT, IS_UNDEFINED, IS_DEFINED,
    IS_NULL, IS_NOT_NULL, EXISTS, NOT_EXISTS, IS_OPERATOR, IS_NOT_OPERATOR, UNRECOGNIZED;

    /** The operator of this wire form, or UNRECOGNIZED. */
    public static Operator fromString(String source) {
        if (source != null) {
            for (Operator operator : values()) {
                if (operator != UNRECOGNIZED && operator.toString().equals(source)) {
                    return operator;
                }
            }
        }
        return UNRECOGNIZED;
    }
}
