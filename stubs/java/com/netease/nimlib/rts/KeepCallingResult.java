// Stand-in for the IM SDK's answer to a keep-calling notice. Nothing in the project reads it.
package com.netease.nimlib.rts;

public class KeepCallingResult {
}
