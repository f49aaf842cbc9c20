package com.pelvonor.stub.backend;

/** Test code only: dates every gift the stand-in backend keeps at another time (unix seconds), as if given then. */
public final class TestGiftLog {

    private TestGiftLog() {
    }

    public static void dateAll(StandInBackend backend, long createdAt) {
        synchronized (backend) {
            for (com.alibaba.fastjson.JSONObject row : backend.store.find("gift_log", r -> true)) {
                row.put("created_at", createdAt);
            }
        }
    }
}
