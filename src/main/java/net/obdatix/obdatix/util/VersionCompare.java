/*
 * Compares dotted version strings segment by segment, reading the digits of each segment as a
 * number and skipping other characters, and returns 1, 0 or -1.
 */
package net.obdatix.obdatix.util;

/**
 * 比较版本号
 */
public class VersionCompare {

    /*
     * @param version1 版本号1
     * @param version2 版本号2
     * @return 1 版本号1大。0 相等。-1 版本号2大
     */
    public static int compare(String version1, String version2) {
        // Neither argument may be null. An empty string, or a segment with no digits, counts as 0.
        int vnum1 = 0, vnum2 = 0;
        // 开始遍历
        for (int i = 0, j = 0; (i < version1.length() || j < version2.length());) {
            while (i < version1.length() && version1.charAt(i) != '.') {
                char c1 = version1.charAt(i);
                // 非数字字符被忽略
                if (c1 >= '0' && c1 <= '9') {
                    vnum1 = vnum1 * 10 + (c1 - '0');//字符串到数字转换
                }
                i++;
            }
            i++; // i++是不想比较.这个元素
            while (j < version2.length() && version2.charAt(j) != '.') {
                char c2 = version2.charAt(j);
                if (c2 >= '0' && c2 <= '9') {
                    vnum2 = vnum2 * 10 + (c2 - '0');//字符串到数字转换
                }
                j++;
            }
            j++;
            // 根据版本号大小返回
            if (vnum1 > vnum2) return 1; // 版本1比版本2大
            if (vnum2 > vnum1) return -1;// 版本1比版本2小
            // 开始比较下一个子串，需要重置
            vnum1 = vnum2 = 0;
        }
        return 0;//版本号相同
    }

}
