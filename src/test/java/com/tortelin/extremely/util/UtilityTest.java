package com.tortelin.extremely.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UtilityTest {

    @Test
    public void getMd5SortsAndJoinsLikeTheHandSignAndOneValueIsPlainMd5() {
        // Fragment_Sy by hand: {ctype, timeline, key} sorted, joined, Times.md5
        String byHand = Times.md5("1" + "1714528800000" + "SIGN_CODE_PLACEHOLDER");
        assertEquals(byHand, Utility.getMd5("1", "1714528800000", "SIGN_CODE_PLACEHOLDER"));
        assertEquals(byHand, Utility.getMd5("SIGN_CODE_PLACEHOLDER", "1714528800000", "1"));
        // the password login sends
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Utility.getMd5("123456"));
    }
}
