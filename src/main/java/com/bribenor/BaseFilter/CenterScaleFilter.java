package com.bribenor.BaseFilter;

/**
 * Stand-in for the GL filter that scales its input about the centre (the pre-pass of the
 * rectangle blur): there is no GL device in this host, so it draws as the plain filter does.
 */
public class CenterScaleFilter extends BaseFilter {
}
