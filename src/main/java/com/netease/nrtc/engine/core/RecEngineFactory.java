/*
 * Creates the recording engine, returning a new RecEngine behind IRecEngine.
 */
package com.netease.nrtc.engine.core;

import com.netease.nrtc.rec.IRecEngine;
import com.netease.nrtc.rec.impl.RecEngine;

class RecEngineFactory {

    static IRecEngine create() {
        return new RecEngine();
    }
}
