package com.belvezo.bean;

/**
 * An entry of the dialogs list of the message centre.
 */
public class DialogInfo {

}
