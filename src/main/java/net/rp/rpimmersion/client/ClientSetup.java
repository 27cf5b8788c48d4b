/*
 * Registers ClientEventHandler's static listeners on the NeoForge game event bus during client
 * initialisation.
 */
package net.rp.rpimmersion.client;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;

public class ClientSetup {

    public static void init(IEventBus modEventBus) {
        NeoForge.EVENT_BUS.register(ClientEventHandler.class);
    }
}
