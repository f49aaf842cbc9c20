package com.pelvonor.stub.backend;

/** Test code only: the stand-in backend gets a newer release of the app (with its apk) to offer. */
public final class TestReleases {

    private TestReleases() {
    }

    public static void publish(StandInBackend backend, int number, String name) {
        backend.files.release(number, name, "新版本 " + name);
    }

    /** A newer release that the installed one must update to, whose apk is not in the file store. */
    public static void publishRequiredWithoutApk(StandInBackend backend, int number, String name) {
        publish(backend, number, name);
        backend.files.release.put("support_number", number);
        backend.files.release.put("filename", "apk/gone.apk");
    }
}
