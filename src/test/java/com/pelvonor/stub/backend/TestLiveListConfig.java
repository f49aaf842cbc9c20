package com.pelvonor.stub.backend;

import com.alibaba.fastjson.JSONArray;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test code only: the stand-in backend answers the live list config as an empty list, and counts
 * the live tab's own asks for it (infos=live_list_config alone), failing them when told.
 */
public final class TestLiveListConfig {

    private TestLiveListConfig() {
    }

    /** From now on the config is an empty list; returns the count of the live tab's own asks. */
    public static AtomicInteger empty(boolean failOwnAsk) throws Exception {
        AtomicInteger asks = new AtomicInteger();
        table().put("live_list_config", (c, t) -> {
            if ("live_list_config".equals(c.str("infos"))) {
                asks.incrementAndGet();
                if (failOwnAsk) {
                    throw new IllegalStateException("live list config unavailable");
                }
            }
            return new JSONArray();
        });
        return asks;
    }

    /** The tabs the stand-in serves again. */
    public static void restore() throws Exception {
        table().put("live_list_config", Discovery::liveListConfig);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, UserInfos.Info> table() throws ReflectiveOperationException {
        Field table = UserInfos.class.getDeclaredField("TABLE");
        table.setAccessible(true);
        return (Map<String, UserInfos.Info>) table.get(null);
    }
}
