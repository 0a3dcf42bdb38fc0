/*
 * Integral boxes compare as longs. Anything else goes through double, so NaN and infinities are
 * handled first, then through a BigDecimal built from toString. Float 0.1f and Double 0.1 both
 * print "0.1" and so compare equal.
 */
package com.apptimize;

import java.math.BigDecimal;

/** Compares numbers by value, whatever their boxed types (so 1, 1L and 1.0 are equal). */
class NumberUtil {
    static boolean numbersEqual(Number left, Number right) {
        if (isIntegral(left) && isIntegral(right)) {
            return left.longValue() == right.longValue();
        }
        double l = left.doubleValue();
        double r = right.doubleValue();
        // BigDecimal cannot hold NaN or infinity, so these fall back to Double.compare, which
        // counts NaN equal to NaN and +inf equal only to +inf.
        if (Double.isNaN(l) || Double.isNaN(r) || Double.isInfinite(l) || Double.isInfinite(r)) {
            return Double.compare(l, r) == 0;
        }
        return toDecimal(left).compareTo(toDecimal(right)) == 0;
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    private static BigDecimal toDecimal(Number n) {
        return isIntegral(n) ? BigDecimal.valueOf(n.longValue()) : new BigDecimal(n.toString());
    }
}
