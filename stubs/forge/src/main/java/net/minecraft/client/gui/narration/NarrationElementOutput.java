// Stand-in for Minecraft 1.20.1's NarrationElementOutput: the stand-in has no narrator.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
