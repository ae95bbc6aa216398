package com.tortelin.extremely.util;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.ServerTestBase;

import org.junit.Test;

import java.net.URI;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

public class NetUtilsTest extends ServerTestBase {

    @Test
    public void pointsAreAskedAgainOnlyAFewTimesWhileTheServerIsDown() {
        mServer.stop();
        NetUtils.getPoints();
        pause();
        mServer = StubServer.start(URI.create(Constant.BASE_URL).getPort());
        pause();
        assertEquals(0, mServer.hits("user/p_center"));
    }

    private static void pause() {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
