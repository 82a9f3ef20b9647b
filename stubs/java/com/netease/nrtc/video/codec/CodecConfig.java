// Stand-in for the engine's missing codec settings (com.netease.nrtc.video.codec.CodecConfig), written from
// VideoSender2, which hands the serialized form to the codec: a JSON object of the fields.
package com.netease.nrtc.video.codec;

import org.json.JSONException;
import org.json.JSONObject;

public class CodecConfig {
    public int type;
    public int frameRate;
    public int layers;
    public boolean skipFrame;

    public String serialize() {
        try {
            return new JSONObject().put("type", type).put("frame_rate", frameRate).put("layers", layers)
                    .put("skip_frame", skipFrame).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
