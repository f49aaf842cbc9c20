/*
 * Controller lifecycle; DESTROYED, set on release, lets start run again.
 */
package com.brivivo.wutasdk.engine;

enum EngineState {
    CREATED,
    STARTED,
    DESTROYED
}
