// Stand-in for PromptDialog's PromptButtonListener (me.leefeng.promptlibrary): called when its button is tapped.
package me.leefeng.promptlibrary;

public interface PromptButtonListener {
    void onClick(PromptButton button);
}
