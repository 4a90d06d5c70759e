// Stand-in for Minecraft 1.20.1's MouseHandler: the cursor in window pixels, moved by the host's input.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    void moveTo(double x, double y) {
        xpos = x;
        ypos = y;
    }
}
