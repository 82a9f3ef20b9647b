// Stand-in for PromptDialog's PromptButton (me.leefeng.promptlibrary): a sheet button's text, colour and listener
// (a null listener makes a button that only closes the sheet).
package me.leefeng.promptlibrary;

public class PromptButton {
    private final String text;
    private final PromptButtonListener listener;
    private int textColor = 0xFF333333;

    public PromptButton(String text, PromptButtonListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public PromptButtonListener getListener() {
        return listener;
    }
}
