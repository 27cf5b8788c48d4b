package net.rp.rpimmersion.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.DirectionalPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Central network configuration for rpimmersion.
 *
 * <p>This class registers all mod payloads with the NeoForge networking bus.
 * Each payload is registered as server → client with its codec and a
 * client-side handler.
 */
public class NetworkHandler {

    /**
     * Handles {@link RegisterPayloadHandlersEvent}.
     *
     * <ul>
     *   <li>{@code event.registrar("1")} — obtains a {@link PayloadRegistrar}
     *       with protocol version "1".</li>
     *   <li>{@code registrar.playToClient(type, codec, handler)} — registers a
     *       payload that travels server → client, with the given stream codec
     *       and client-side handler.</li>
     * </ul>
     */
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // "1" is the protocol version
        PayloadRegistrar reg = event.registrar("1");

        // ── FogSyncPacket: server → client ───────────────────────────────────
        // Only a client handler is given; the server handler is null.
        reg.playToClient(
                FogSyncPacket.TYPE,
                FogSyncPacket.STREAM_CODEC,
                new DirectionalPayloadHandler<>(FogSyncPacket::handleOnClient, null)
        );

        // ── CameraShakePacket: server → client ───────────────────────────────
        // Triggers a timed camera shake on the client.
        reg.playToClient(
                CameraShakePacket.TYPE,
                CameraShakePacket.STREAM_CODEC,
                new DirectionalPayloadHandler<>(CameraShakePacket::handleOnClient, null)
        );

        // ── CalendarSyncPacket: server → client ──────────────────────────────
        // Sends the current in-game date/time so the client HUD can render it.
        reg.playToClient(
                CalendarSyncPacket.TYPE,
                CalendarSyncPacket.STREAM_CODEC,
                new DirectionalPayloadHandler<>(CalendarSyncPacket::handleOnClient, null)
        );

        // ── WeatherSyncPacket: server → client ───────────────────────────────
        // Sends the shake / fog override permission states to the client.
        reg.playToClient(
                WeatherSyncPacket.TYPE,
                WeatherSyncPacket.STREAM_CODEC,
                new DirectionalPayloadHandler<>(WeatherSyncPacket::handleOnClient, null)
        );
    }
}
