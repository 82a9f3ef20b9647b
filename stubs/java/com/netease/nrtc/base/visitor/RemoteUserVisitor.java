// Stand-in for the engine's visitor of the users in a call (com.netease.nrtc.base.visitor.RemoteUserVisitor).
package com.netease.nrtc.base.visitor;

public interface RemoteUserVisitor {
    void visit(long uid);
}
