/*
 * Entry point that NeoForge builds once with the mod's event bus and container; the constructor
 * does all setup in one pass. It registers three server config specs under an rpimmersion
 * subfolder and one client spec, hooks the static network handlers onto the mod bus, and runs
 * client setup only on the client side. Fog, weather and calendar handlers and the commands go on
 * the global game bus instead.
 */
package net.rp.rpimmersion;

import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.rp.rpimmersion.client.ClientSetup;
import net.rp.rpimmersion.command.ImmersionCommands;
import net.rp.rpimmersion.config.CalendarConfig;
import net.rp.rpimmersion.config.ClientImmersionConfig;
import net.rp.rpimmersion.config.FogConfig;
import net.rp.rpimmersion.config.WeatherConfig;
import net.rp.rpimmersion.event.CalendarServerEventHandler;
import net.rp.rpimmersion.event.FogServerEventHandler;
import net.rp.rpimmersion.event.WeatherServerEventHandler;
import net.rp.rpimmersion.network.NetworkHandler;

import org.slf4j.Logger;

/**
 * RPImmersion
 *
 * Responsabilités :
 *  - Brouillard, météo et calendrier RP
 *  - Synchronise une horloge RP indépendante (1 min RP = N ticks MC)
 *  - S'intègre avec le gamerule doDaylightCycle pour faire avancer jour/nuit
 */
@Mod("rpimmersion")
public class RpImmersion {
    public static final String MODID = "rpimmersion";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Mod-lifecycle listeners go on modEventBus, gameplay listeners on NeoForge.EVENT_BUS. Handler
     * instances expose instance methods, while classes passed in expose static ones.
     */
    public RpImmersion(IEventBus modEventBus, ModContainer modContainer) {

        // Serveur
        modContainer.registerConfig(ModConfig.Type.SERVER, FogConfig.SPEC,
                "rpimmersion/rpimmersion-fog.toml");
        modContainer.registerConfig(ModConfig.Type.SERVER, WeatherConfig.SPEC,
                "rpimmersion/rpimmersion-weather.toml");
        modContainer.registerConfig(ModConfig.Type.SERVER, CalendarConfig.SPEC,
                "rpimmersion/rpimmersion-calendar.toml");

        // Client
        modContainer.registerConfig(ModConfig.Type.CLIENT, ClientImmersionConfig.SPEC,
                "rpimmersion-client.toml");

        // Réseau
        modEventBus.register(NetworkHandler.class);

        // Client setup
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // The side check keeps dedicated servers from running client setup.
            ClientSetup.init(modEventBus);
        }

        // Serveur — brouillard
        NeoForge.EVENT_BUS.register(new FogServerEventHandler());

        // Serveur — météo
        NeoForge.EVENT_BUS.register(new WeatherServerEventHandler());

        // Serveur — calendrier
        NeoForge.EVENT_BUS.register(new CalendarServerEventHandler());

        // Commandes
        NeoForge.EVENT_BUS.register(ImmersionCommands.class);

        // Logged only after every registration above has returned.
        LOGGER.info("[RPImmersion] Mod initialized.");
    }
}
