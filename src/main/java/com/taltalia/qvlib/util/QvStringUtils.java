/*
 * Adds, strips and compares phone number country prefixes using the fixed code "+86", plus small
 * string checks.
 */
package com.taltalia.qvlib.util;

public class QvStringUtils {
    private static String countryCode = "+86";
    private static int countryCodeLen = countryCode.length();

    /**
     * Only numbers longer than the code and not already starting with it get the prefix:
     * "13800000000" becomes "+8613800000000", while null, "123" and "+8613800000000" come back
     * unchanged.
     */
    public static String addCountryCodePrefix(String phone) {
        if (phone != null && phone.length() > countryCodeLen && !phone.substring(0, countryCodeLen).contains(countryCode)) {
            phone = countryCode + phone;
        }
        return phone;
    }

    public static String removeCountryCodePrefix(String phone) {
        if (phone == null || phone.length() < countryCodeLen) {
            return phone;
        }
        if (!phone.substring(0, countryCodeLen).contains(countryCode)) {
            return phone;
        }
        return phone.substring(phone.indexOf(countryCode) + countryCode.length());
    }

    /**
     * Compares the last four characters, or the whole string when it has four or fewer:
     * "13800001234" and "+861234" both end in "1234" and match. Null arguments throw.
     */
    public static boolean compareStrLast4Char(String str1, String str2) {
        int length1 = str1.length();
        int startIndex1 = (length1 > 4 ? length1 - 4 : 0);
        int length2 = str2.length();
        int startIndex2 = (length2 > 4 ? length2 - 4 : 0);
        String substring1 = str1.substring(startIndex1);
        String substring2 = str2.substring(startIndex2);
        return substring1.equals(substring2);
    }

    public static boolean isSpace(String s) {
        return (s == null || s.trim().length() == 0);
    }

    /**
     * Returns the index of the first ASCII digit, or -1 for null or when there is no digit.
     */
    public static int findFirstNum(String str){
        if (str == null) {
            return -1;
        }
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            if (ch >= '0' && ch <= '9') {
                return i;
            }
        }
        return -1;
    }
}
