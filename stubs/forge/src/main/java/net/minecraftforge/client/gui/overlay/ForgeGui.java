// Stand-in for Forge's ForgeGui: the in-game HUD that overlays are drawn on.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
