// Stand-in for Forge's ModConfig: a registered config spec and its file name under config/.
package net.minecraftforge.fml.config;

public record ModConfig(Type type, IConfigSpec<?> spec, String fileName) {
    public enum Type { COMMON, CLIENT, SERVER }
}
