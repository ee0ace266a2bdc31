// Stand-in for the maker's utility library cn.zytec.java.utils (not served by any registry):
// string checks.
package cn.zytec.java.utils;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
