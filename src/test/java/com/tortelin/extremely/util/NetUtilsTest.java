package com.tortelin.extremely.util;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.ServerTestBase;

import org.junit.Test;



import static org.junit.Assert.assertEquals;

public class NetUtilsTest extends ServerTestBase {

    @Test
    public void pointsAreAskedAgainOnlyAFewTimesWhileTheServerIsDown() {
        mServer.stop();
        NetUtils.getPoints();
        settle();
        restartServer();
        settle();
        assertEquals(0, mServer.hits("user/p_center"));
    }

}
