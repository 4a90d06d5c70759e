package com.teltebex.client;

import com.teltebex.TelteBexMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Static holder; not instantiable.
 */
public final class TelteBexSounds {

    /** Sound-event registry for the mod's sounds. */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, TelteBexMod.MOD_ID);

    /**
     * Each id is also the path in the teltebex namespace, so sound definitions must use the same
     * names.
     */
    public static final RegistryObject<SoundEvent> UPLOAD_START = register("upload_start");
    public static final RegistryObject<SoundEvent> UPLOAD_SUCCESS = register("upload_success");
    public static final RegistryObject<SoundEvent> UPLOAD_FAIL = register("upload_fail");

    private static RegistryObject<SoundEvent> register(String id) {
        ResourceLocation loc = new ResourceLocation(TelteBexMod.MOD_ID, id);
        // The supplier defers creating the event until the registry fires.
        return SOUNDS.register(id, () -> SoundEvent.createVariableRangeEvent(loc));
    }

    /** Wires the register to the mod event bus. */
    public static void register(IEventBus modEventBus) {
        // Must run before the registry events fire, or these three objects never resolve.
        SOUNDS.register(modEventBus);
    }

    private TelteBexSounds() {}
}
