/*
 * Checks UrlUtils.parse on app links: surrounding spaces are dropped, the part before "?" becomes
 * baseUrl, and each key=value pair is put in params as a string.
 */
package com.sylarel.mallbase.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UrlUtilsTest {

    @Test
    public void parsesTheQueryOfAnAppLink() {
        UrlUtils.UrlEntity e = UrlUtils.parse(" mssupply://product?vpId=12&shopId=3 ");
        assertEquals("mssupply://product", e.baseUrl);
        assertEquals("12", e.params.get("vpId"));
        assertEquals("3", e.params.get("shopId"));
    }

    @Test
    public void aLinkWithoutQueryHasNoParams() {
        // A link without "?" leaves params null rather than empty, and an empty input gives no
        // baseUrl.
        assertNull(UrlUtils.parse("mssupply://shop").params);
        assertNull(UrlUtils.parse("").baseUrl);
    }
}
