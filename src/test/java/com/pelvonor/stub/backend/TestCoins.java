package com.pelvonor.stub.backend;

/** Test code only: credits a user's coins in the stand-in backend (the app's payments stay unpaid). */
public final class TestCoins {

    private TestCoins() {
    }

    public static void credit(StandInBackend backend, long uid, long coins) {
        synchronized (backend) {
            com.alibaba.fastjson.JSONObject user = backend.store.get("user", uid);
            user.put("coins", user.getLongValue("coins") + coins);
        }
    }
}
