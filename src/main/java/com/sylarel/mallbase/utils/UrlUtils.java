/*
 * Splits a URL into the part before the first '?' and a map of its query parameters, and draws
 * random integers from a half-open range.
 */
package com.sylarel.mallbase.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * url工具类
 */
public class UrlUtils {

    public static UrlEntity parse(String url) {
        UrlEntity entity = new UrlEntity();

        // Null or blank input gives an entity with both fields null.
        if (url == null) {
            return entity;
        } else {
            url = url.trim();
            if (url.equals("")) {
                return entity;
            } else {
                String ary[] = url.split("\\?");
                entity.baseUrl = ary[0];
                // params stays null without a query; a trailing '?' counts as none, since split
                // drops trailing empty strings.
                if (ary.length == 1) {
                    return entity;
                }

                String paramsAry[] = ary[1].split("&");

                entity.params = new HashMap<String, String>();

                for (String p : paramsAry) {
                    // Only text between the first and second '?' is parsed: a?x=1&y maps x to 1
                    // and y to the empty string, and later duplicates overwrite earlier ones.
                    String k[] = p.split("=");
                    entity.params.put(k[0], k.length > 1 ? k[1] : ""); // "vpId=" has no value
                }
            }
        }
        return entity;
    }

    public static class UrlEntity {
        public String baseUrl;// 地址
        public Map<String, String> params;// 参数
    }

    /**
     * 获取[0,rand) 之间的随机值
     *
     * @param rand 随机范围
     */
    public static int getRandomInt(int rand) {
        // Values of 1 or less become 0, so the result is 0; 2 yields 0 or 1.
        rand = rand > 1 ? rand : 0;
        int min = 0, max = rand;
        return (int) (Math.random() * (max - min) + min);
    }

    public static void main(String[] args) {
        System.out.println(getRandomInt(2));
        System.out.println(getRandomInt(2));
        System.out.println(getRandomInt(2));
        System.out.println(getRandomInt(2));
        System.out.println(getRandomInt(2));
    }
}
