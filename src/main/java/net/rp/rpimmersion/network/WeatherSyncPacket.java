/*
 * Sends the server's permission flags for shake and fog overrides to the client. The payload is
 * two booleans, written in the order they are listed in the composite codec. The client handler
 * stores both flags in ClientPermissions in a single queued task.
 */
package net.rp.rpimmersion.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.rp.rpimmersion.client.ClientPermissions;

/**
 * S2C packet — sends the server's shake override and fog override permission
 * flags to the client.
 *
 * <p>The payload is two booleans.
 */
public record WeatherSyncPacket(
        boolean allowShakeOverride,
        boolean allowFogOverride
) implements CustomPacketPayload {

    public static final Type<WeatherSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("rpimmersion", "weather_sync"));

    /**
     * Each BOOL is one byte, so the payload is two bytes. The first byte is the shake flag and the
     * second is the fog flag, matching the constructor's parameter order.
     */
    public static final StreamCodec<ByteBuf, WeatherSyncPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, WeatherSyncPacket::allowShakeOverride,
                    ByteBufCodecs.BOOL, WeatherSyncPacket::allowFogOverride,
                    WeatherSyncPacket::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Client-side handler — stores the permission flags in {@link ClientPermissions}.
     */
    public static void handleOnClient(WeatherSyncPacket packet, IPayloadContext ctx) {
        // Both setters run in one task on the main thread, so client code there sees both flags
        // change in the same step.
        ctx.enqueueWork(() -> {
            ClientPermissions.setAllowShakeOverride(packet.allowShakeOverride());
            ClientPermissions.setAllowFogOverride(packet.allowFogOverride());
        });
    }
}
