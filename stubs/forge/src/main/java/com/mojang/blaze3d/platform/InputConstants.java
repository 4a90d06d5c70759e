// Stand-in for blaze3d's InputConstants: the kinds of input a KeyMapping can be bound to.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
