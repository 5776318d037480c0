package com.bralefen.bean;

/**
 * A label template of the chat list, one entry of the cloud setting "listTagTpl".
 */
public class ImLabelBean {
}
