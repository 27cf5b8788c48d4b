// Stand-in for NeoForge's PacketDistributor: encodes each payload; the local client's are decoded and handled.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketDistributor {

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload);
        for (CustomPacketPayload more : payloads) send(player, more);
    }

    @SuppressWarnings("unchecked")
    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        var id = payload.type().id();
        var registration = (PayloadRegistrar.Registration<CustomPacketPayload>) PayloadRegistrar.PAYLOADS.get(id);
        if (registration == null) throw new IllegalStateException("Payload " + id + " is not registered");
        System.out.println("[" + player.getName().getString() + " <- " + id + "] " + payload);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        registration.codec().encode(buf, payload);
        LocalPlayer local = Minecraft.getInstance().player;
        // Only a matching local player's payload is decoded and handled, with queued work run at
        // once on the calling thread; NeoForge sends it over the connection and queues the work on
        // the main thread.
        if (local == null || !local.getUUID().equals(player.getUUID())) return;
        registration.handler().handle(registration.codec().decode(buf), Runnable::run);
    }
}
