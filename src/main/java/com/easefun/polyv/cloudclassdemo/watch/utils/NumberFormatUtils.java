/*
 * Shortens an int count for display: values up to 9999 stay plain digits, larger ones become a
 * one-decimal number of 万 (10000) or 亿 (100000000). formatNum picks the unit and the rounding
 * mode, formatNumber rounds through BigDecimal, and zeroFill keeps a decimal digit in the text;
 * ToDBC separately maps full-width characters to half-width.
 */
package com.easefun.polyv.cloudclassdemo.watch.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 *
 * 类说明：格式化
 */
public class NumberFormatUtils {

    private final static String TEN_THOUSAND_UNIT = "万";//万单位
    private final static String HUNDRED_MILLION_UNIT = "亿";//亿单位
    private final static Double TEN_THOUSAND = 10000d;//万
    private final static Double MILLION = 1000000d;//百万
    private final static Double HUNDRED_MILLION = 100000000d;//亿
    /**
     * Largest count shown as plain digits; it and every negative count skip all three branches of
     * formatNum.
     */
    private final static Double MAX_PLAIN = 9999d;

    public static void main(String[] args) {
        System.out.println(formatNum(9));
        System.out.println(formatNum(9999));
        System.out.println(formatNum(10000));
        System.out.println(formatNum(22166));
        System.out.println(formatNum(381664));
        System.out.println(formatNum(4222188));
        System.out.println(formatNum(52221885));
        System.out.println(formatNum(629887783));
        System.out.println(formatNum(100000000));

    }

    /**
     * 根据传来的数字形式来格式化文字
     *
     * @param num 格式化之前的数字
     * @return 格式化之后最终展示值形式
     */
    public static String formatNum(int num) {
        String formatCount = String.valueOf(num);
        double doubleVal = num;

        // Here the quotient can round up to 10000.0: 99999999 gives 9999.9999, its remainder 9999
        // picks HALF_UP, and the result is shown as "1.0亿".
        if (doubleVal > MILLION && doubleVal < HUNDRED_MILLION) {
            double initCount = doubleVal / TEN_THOUSAND;
            // The mode follows the whole remainder below one 万, so 22166 (remainder 2166)
            // truncates 2.2166 to 2.2, while 15600 (remainder 5600) rounds 1.56 half-up to 1.6.
            if (doubleVal % TEN_THOUSAND < TEN_THOUSAND / 2) {
                initCount = formatNumber(initCount, 1, false);
            } else {
                initCount = formatNumber(initCount, 1, true);
            }
            if (initCount == TEN_THOUSAND) {
                formatCount = zeroFill(initCount / TEN_THOUSAND) + HUNDRED_MILLION_UNIT;
            } else {
                formatCount = zeroFill(initCount) + TEN_THOUSAND_UNIT;
            }
        } else if (doubleVal > MAX_PLAIN && doubleVal < HUNDRED_MILLION) {
            double initCount = doubleVal / TEN_THOUSAND;
            if (doubleVal % TEN_THOUSAND < TEN_THOUSAND / 2) {
                initCount = formatNumber(initCount, 1, false);
            } else {
                initCount = formatNumber(initCount, 1, true);
            }
            formatCount = zeroFill(initCount) + TEN_THOUSAND_UNIT;
        } else if (doubleVal >= HUNDRED_MILLION) {
            double initCount = doubleVal / HUNDRED_MILLION;
            if (doubleVal % HUNDRED_MILLION < HUNDRED_MILLION / 2) {
                initCount = formatNumber(initCount, 1, false);
            } else {
                initCount = formatNumber(initCount, 1, true);
            }
            formatCount = zeroFill(initCount) + HUNDRED_MILLION_UNIT;
        }
        return formatCount;
    }

    /**
     * @param v          需要四舍五入的数字
     * @param scale      小数点后保留几位
     * @param roundUp 是否四舍五入
     * @return 四舍五入后的结果
     */
    public static Double formatNumber(double v, int scale, boolean roundUp) {
        // Uses the double's shortest decimal form (1.2, not 1.19999...), then keeps scale digits by
        // the chosen mode.
        BigDecimal bigDecimal = BigDecimal.valueOf(v);

        if (roundUp) {
            return bigDecimal.setScale(scale, RoundingMode.HALF_UP).doubleValue();
        } else {
            return bigDecimal.setScale(scale, RoundingMode.DOWN).doubleValue();
        }
    }

    public static String zeroFill(double value) {
        // Ensures at least one digit after the point, so whole results read "1.0".
        String r = String.valueOf(value);
        if (r.indexOf(".") < 0) {
            r = r + ".0";
        } else {
            if (r.substring(r.indexOf(".") + 1).length() < 1) {
                r = r + "0";
            }
        }
        return r;
    }

    /** 全角转半角 */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // 12288 is U+3000, the ideographic space, mapped to an ASCII space.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // 65281 to 65374 are full-width '!' to '~'; subtracting 65248 gives ASCII 33 to 126,
            // and other characters pass unchanged.
            if (c[i] > 65280 && c[i] < 65375) c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }
}
