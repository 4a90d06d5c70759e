// Stand-in for Forge's IForgeRegistry: names a registry; the stand-in keeps no entries in it.
package net.minecraftforge.registries;

public interface IForgeRegistry<V> {
}
