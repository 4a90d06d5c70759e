// Stand-in for blaze3d's Window: an 854x480 window at GUI scale 2; its GLFW window (hidden, no GL context)
// is made only when first asked for, so that everything else runs without a display.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class Window {
    public static final int GUI_SCALE = 2;
    private long window;

    public long getWindow() {
        if (window == 0) {
            if (!GLFW.glfwInit()) throw new IllegalStateException("Unable to initialize GLFW");
            GLFW.glfwDefaultWindowHints();
            GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
            GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
            window = GLFW.glfwCreateWindow(getScreenWidth(), getScreenHeight(), "Minecraft* 1.20.1", 0, 0);
        }
        return window;
    }

    public int getScreenWidth() {
        return 854;
    }

    public int getScreenHeight() {
        return 480;
    }

    public int getGuiScaledWidth() {
        return getScreenWidth() / GUI_SCALE;
    }

    public int getGuiScaledHeight() {
        return getScreenHeight() / GUI_SCALE;
    }
}
