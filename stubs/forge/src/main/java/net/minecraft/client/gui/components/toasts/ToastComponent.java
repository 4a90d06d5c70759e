// Stand-in for Minecraft 1.20.1's ToastComponent: the stand-in game raises no vanilla toasts, so it holds none.
package net.minecraft.client.gui.components.toasts;

public class ToastComponent {
}
