// Stand-in for the engine's parameter privilege levels (com.netease.nrtc.base.annotation.Privilege): public
// parameters may be set by any app, protected ones only by a privileged app.
package com.netease.nrtc.base.annotation;

public enum Privilege {
    PUBLIC,
    PROTECTED
}
