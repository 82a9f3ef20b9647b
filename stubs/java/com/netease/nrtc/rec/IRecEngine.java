// Stand-in for the recorder type the engine's factory hands out (com.netease.nrtc.rec.IRecEngine).
package com.netease.nrtc.rec;

public interface IRecEngine extends RecEngine {
}
