package com.syviria.dreammoments.util;

public class StringUtil {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * A number in Chinese numerals, e.g. 3 gives "三", 10 "十", 15 "十五", 21 "二十一", 105
     * "一百零五". Numbers from 0 to 9999; others are given in digits.
     */
    public static String convert(int number) {
        if (number < 0 || number > 9999) {
            return String.valueOf(number);
        }
        if (number < 10) {
            return DIGITS[number];
        }
        String[] units = {"", "十", "百", "千"};
        String digits = String.valueOf(number);
        StringBuilder sb = new StringBuilder();
        boolean zero = false;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            int unit = digits.length() - 1 - i;
            if (d == 0) {
                zero = true;
                continue;
            }
            if (zero) {
                sb.append(DIGITS[0]);
                zero = false;
            }
            // 10..19 read "十", "十五", not "一十五".
            if (!(d == 1 && unit == 1 && i == 0)) {
                sb.append(DIGITS[d]);
            }
            sb.append(units[unit]);
        }
        return sb.toString();
    }
}
