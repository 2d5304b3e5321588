package com.fendazo.boardroom.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetStateCacheTest {

    @After
    public void tearDown() {
        NetStateCache.getInstance().clear();
    }

    @Test
    public void lostNetworkTakesServiceAndSocketDownAndBackOnlyNetworkReturns() {
        NetStateCache cache = NetStateCache.getInstance();
        cache.setBoolNetworkStatus(false);
        assertFalse(cache.getBooleSrviceStatus());
        assertFalse(cache.getBoolSocketStatus());

        cache.setBoolNetworkStatus(true);
        assertTrue(cache.getBoolNetworkStatus());
        assertFalse(cache.getBoolSocketStatus());
    }
}
