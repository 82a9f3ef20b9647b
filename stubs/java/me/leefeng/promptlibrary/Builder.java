// Stand-in for PromptDialog's Builder (me.leefeng.promptlibrary): the look and behaviour of a PromptDialog's
// prompts. touchAble: whether the screen under a message prompt still takes touches; round: corner radius in dp;
// loadingDuration: how long a message prompt stays, in ms.
package me.leefeng.promptlibrary;

public class Builder {
    boolean touchAble;
    float round = 8f;
    long loadingDuration = 1500L;

    Builder() {
    }

    public Builder touchAble(boolean touchAble) {
        this.touchAble = touchAble;
        return this;
    }

    public Builder round(float round) {
        this.round = round;
        return this;
    }

    public Builder loadingDuration(long duration) {
        this.loadingDuration = duration;
        return this;
    }
}
