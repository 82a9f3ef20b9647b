// Stand-in for the engine's missing room-server callback (com.netease.nrtc.engine.rawapi.IRtcRoomServerHandler),
// written from its caller RoomServerClient.
package com.netease.nrtc.engine.rawapi;

public interface IRtcRoomServerHandler {

    void onResult(int code, String message);
}
