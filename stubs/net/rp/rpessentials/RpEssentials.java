// Stand-in for the RpEssentials mod: registers its server config (named zones, opening hours).
package net.rp.rpessentials;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.rp.rpessentials.config.RpEssentialsConfig;

@Mod("rpessentials")
public class RpEssentials {
    public RpEssentials(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.SERVER, RpEssentialsConfig.SPEC, "rpessentials-server.toml");
    }
}
