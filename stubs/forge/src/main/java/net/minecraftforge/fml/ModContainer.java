// Stand-in for Forge's ModContainer: one loaded mod, its mod bus and its configs.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.forgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class ModContainer {
    private final String modId;
    private final IModInfo modInfo;
    final EventBus eventBus = new EventBus();
    final List<ModConfig> configs = new ArrayList<>();

    ModContainer(String modId, String version) {
        this.modId = modId;
        DefaultArtifactVersion artifactVersion = new DefaultArtifactVersion(version);
        // Unlike Forge's mod info, which also carries the mod's id, display name and other
        // metadata from mods.toml, this one gives only the version.
        this.modInfo = () -> artifactVersion;
    }

    public String getModId() {
        return modId;
    }

    public IModInfo getModInfo() {
        return modInfo;
    }

    public EventBus getEventBus() {
        return eventBus;
    }
}
