package com.bralefen.main.message.kefu;

/** Event: the customer service conversation changed, so message lists reload. */
public class KefuBean {
}
