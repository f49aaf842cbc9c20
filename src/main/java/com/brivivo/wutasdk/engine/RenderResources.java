package com.brivivo.wutasdk.engine;

import com.brivivo.wutasdk.util.ShaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The programs kept with the engine's share group.
 */
final class RenderResources {

    private static final List<ShaderUtils.Program> PROGRAMS = new ArrayList<>();

    private RenderResources() {
    }

    static synchronized void add(ShaderUtils.Program program) {
        if (!PROGRAMS.contains(program)) {
            PROGRAMS.add(program);
        }
    }

    /**
     * The group's contexts are going: its programs go with them and are built again on next use.
     */
    static synchronized void release() {
        for (ShaderUtils.Program program : PROGRAMS) {
            program.forget();
        }
    }
}
