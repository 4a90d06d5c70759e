// Stand-in for Forge's KeyConflictContext; the stand-in host clicks mappings only while no screen is open.
package net.minecraftforge.client.settings;

public enum KeyConflictContext implements IKeyConflictContext { UNIVERSAL, GUI, IN_GAME }
