package com.bralefen.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void namesAreShortenedByCharactersOrByBytes() {
        assertEquals("abcdef...", StringUtilsLite.truncate("abcdefgh", 6, true, false));
        assertEquals("abc", StringUtils.truncate("abc", 8, true));
        // a Chinese character counts as two bytes
        assertEquals("快呀直...", StringUtilsLite.maxBytesWithEmpty("快呀直播间", 6, true, false));
        assertEquals("", StringUtilsLite.maxBytesWithEmpty(null, 8, true, false));
        assertEquals("ab", StringUtils.substring("ab", 0, 6));
    }

    @Test
    public void jsonIsEscapedForASingleQuotedScriptString() {
        assertEquals("{\\\"a\\\":\\'x\\'\\n}", StringUtils.escapeJs("{\"a\":'x'\n}"));
        assertEquals("100", StringUtils.extractLeadingNumber("100金币/个"));
        assertEquals("", StringUtils.extractLeadingNumber("金币"));
    }
}
