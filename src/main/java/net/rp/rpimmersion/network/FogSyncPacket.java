package net.rp.rpimmersion.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.rp.rpimmersion.RpImmersion;
import net.rp.rpimmersion.client.fog.ClientFogCache;
import net.rp.rpimmersion.config.FogConfig;

/**
 * Server → Client synchronisation packet carrying all fog override data.
 *
 * <h3>Wire format</h3>
 * {@code active(boolean) | preset(String) | red | green | blue | start | end
 *        | transition | overrideFlags(int)}
 *
 * <p>When {@code active} is false the client clears all fog overrides.
 *
 * <p>The {@code overrideFlags} bitmask of the active preset is passed on to
 * {@link net.rp.rpimmersion.client.fog.ClientFogCache}.
 */
public record FogSyncPacket(
        boolean active,
        String  presetName,
        float   red,
        float   green,
        float   blue,
        float   start,
        float   end,
        float   transitionSeconds,
        int     overrideFlags
) implements CustomPacketPayload {

    /** Registration identifier: {@code rpimmersion:fog_sync}. */
    public static final CustomPacketPayload.Type<FogSyncPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("rpimmersion", "fog_sync"));

    public static final StreamCodec<FriendlyByteBuf, FogSyncPacket> STREAM_CODEC =
            new StreamCodec<FriendlyByteBuf, FogSyncPacket>() {
                @Override
                public FogSyncPacket decode(FriendlyByteBuf buf) {
                    return new FogSyncPacket(
                            buf.readBoolean(),
                            buf.readUtf(),
                            buf.readFloat(),
                            buf.readFloat(),
                            buf.readFloat(),
                            buf.readFloat(),
                            buf.readFloat(),
                            buf.readFloat(),
                            buf.readInt()
                    );
                }

                @Override
                public void encode(FriendlyByteBuf buf, FogSyncPacket p) {
                    buf.writeBoolean(p.active());
                    buf.writeUtf(p.presetName());
                    buf.writeFloat(p.red());
                    buf.writeFloat(p.green());
                    buf.writeFloat(p.blue());
                    buf.writeFloat(p.start());
                    buf.writeFloat(p.end());
                    buf.writeFloat(p.transitionSeconds());
                    buf.writeInt(p.overrideFlags());
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // ─────────────────────────────────────────────────────────────────────
    // Convenience factories
    // ─────────────────────────────────────────────────────────────────────

    /** Returns a packet that tells the client to clear all fog overrides. */
    public static FogSyncPacket inactive() {
        return new FogSyncPacket(false, "", 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Convenience factory that builds the packet directly from a
     * {@link FogConfig.FogPreset}, pulling in all values including the transition duration
     * and the override flags bitmask.
     *
     * @param presetName The preset name carried in the packet.
     * @param preset     The preset to serialise.
     */
    public static FogSyncPacket from(String presetName, FogConfig.FogPreset preset) {
        return new FogSyncPacket(
                true,
                presetName,
                preset.red(),
                preset.green(),
                preset.blue(),
                preset.start(),
                preset.end(),
                preset.transitionSeconds(),
                preset.overrideFlags()
        );
    }

    // ─────────────────────────────────────────────────────────────────────
    // Client-side handler — called on the client via playToClient
    // ─────────────────────────────────────────────────────────────────────

    /**
     * Invoked on the <strong>client</strong> when this packet arrives.
     *
     * <p>If {@code active} is true, passes all fog values to
     * {@link ClientFogCache#setTargetFog} along with the override flags.
     *
     * <p>If {@code active} is false, calls {@link ClientFogCache#clearFog()} to
     * remove any active fog overrides.
     */
    public static void handleOnClient(FogSyncPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (packet.active()) {
                ClientFogCache.setTargetFog(
                        packet.red(),
                        packet.green(),
                        packet.blue(),
                        packet.start(),
                        packet.end(),
                        packet.transitionSeconds(),
                        packet.overrideFlags()
                );
            } else {
                ClientFogCache.clearFog();
            }
            RpImmersion.LOGGER.debug(
                    "[FogSync] CLIENT received — active={} preset='{}'",
                    packet.active(), packet.presetName());
        });
    }
}
