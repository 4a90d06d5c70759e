// Stand-in for Forge's ServerStoppingEvent, posted on MinecraftForge.EVENT_BUS.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStoppingEvent extends Event {
}
