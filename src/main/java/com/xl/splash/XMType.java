package com.xl.splash;

/**
 * A splash image's size, from its WIDTHxHEIGHT name, and its width/height rate.
 */
public class XMType {
    public int width;
    public int height;
    public double rate;
}
