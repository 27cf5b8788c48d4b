/*
 * Asks the client to start a camera shake. A composite codec sends intensity and then
 * durationSeconds as two floats, and builds the record again through its canonical constructor.
 * The handler defers CameraShakeHandler.trigger to the client main thread.
 */
package net.rp.rpimmersion.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.rp.rpimmersion.client.camera.CameraShakeHandler;

/**
 * Server → Client packet that instructs the client to add a camera shake.
 *
 * @param intensity       Shake intensity.
 * @param durationSeconds Shake duration in seconds.
 */
public record CameraShakePacket(float intensity, float durationSeconds)
        implements CustomPacketPayload {

    public static final Type<CameraShakePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("rpimmersion", "camera_shake"));

    /**
     * composite writes the fields in the order they are listed and passes them to the constructor
     * in that order. Each FLOAT takes four bytes, so the payload is eight bytes.
     */
    public static final StreamCodec<ByteBuf, CameraShakePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.FLOAT, CameraShakePacket::intensity,
                    ByteBufCodecs.FLOAT, CameraShakePacket::durationSeconds,
                    CameraShakePacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** Client-side handler — routes to CameraShakeHandler. */
    public static void handleOnClient(CameraShakePacket packet, IPayloadContext ctx) {
        // The shake starts from the main thread through enqueueWork, so the camera handler is
        // never called from the network thread.
        ctx.enqueueWork(() ->
                CameraShakeHandler.trigger(packet.intensity(), packet.durationSeconds()));
    }
}
