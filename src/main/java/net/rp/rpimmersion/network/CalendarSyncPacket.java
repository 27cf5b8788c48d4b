/*
 * Carries a snapshot of the server's calendar to the client for the HUD. The codec writes six
 * ints, then the paused flag, then the display string, and reads them back in that same order. On
 * the client, handleOnClient queues the update to CalendarHudCache through the payload context
 * instead of applying it straight away. TYPE is returned by type(), which lets the network layer
 * match this payload with its codec.
 */
package net.rp.rpimmersion.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.rp.rpimmersion.client.hud.CalendarHudCache;

/**
 * Server → Client packet that synchronises the in-game calendar state to the
 * player's HUD.
 *
 * <h3>Packet layout</h3>
 * <ul>
 *   <li>year          (int)</li>
 *   <li>month         (int)</li>
 *   <li>day           (int)</li>
 *   <li>hour          (int)</li>
 *   <li>minute        (int)</li>
 *   <li>dayOfWeek     (int)</li>
 *   <li>paused        (boolean)</li>
 *   <li>displayString (String)</li>
 * </ul>
 */
public record CalendarSyncPacket(
        int     year,
        int     month,
        int     day,
        int     hour,
        int     minute,
        int     dayOfWeek,
        boolean paused,
        String  displayString
) implements CustomPacketPayload {

    /**
     * Payload id rpimmersion:calendar_sync. Any other payload must not reuse this id.
     */
    public static final Type<CalendarSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("rpimmersion", "calendar_sync"));

    public static final StreamCodec<FriendlyByteBuf, CalendarSyncPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public CalendarSyncPacket decode(FriendlyByteBuf buf) {
                    // Java evaluates constructor arguments left to right, so the reads take the
                    // fields from the buffer in the order encode wrote them.
                    return new CalendarSyncPacket(
                            buf.readInt(),
                            buf.readInt(),
                            buf.readInt(),
                            buf.readInt(),
                            buf.readInt(),
                            buf.readInt(),
                            buf.readBoolean(),
                            buf.readUtf()
                    );
                }

                @Override
                public void encode(FriendlyByteBuf buf, CalendarSyncPacket p) {
                    // This write order must match the reads in decode exactly. The six ints carry
                    // no labels, so swapping two writes would silently swap fields, such as month
                    // and day.
                    buf.writeInt(p.year());
                    buf.writeInt(p.month());
                    buf.writeInt(p.day());
                    buf.writeInt(p.hour());
                    buf.writeInt(p.minute());
                    buf.writeInt(p.dayOfWeek());
                    buf.writeBoolean(p.paused());
                    buf.writeUtf(p.displayString());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** Client-side handler — updates the HUD cache. */
    public static void handleOnClient(CalendarSyncPacket packet, IPayloadContext ctx) {
        // enqueueWork runs the cache update on the client main thread, not on the network thread
        // that received the packet.
        ctx.enqueueWork(() -> CalendarHudCache.update(packet));
    }
}
