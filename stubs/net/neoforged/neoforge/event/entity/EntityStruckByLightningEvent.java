// Stand-in for NeoForge's EntityStruckByLightningEvent: an entity hit by a bolt.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.neoforged.bus.api.Event;

public class EntityStruckByLightningEvent extends Event {

    private final LightningBolt lightning;

    /** {@code entity} was struck by {@code lightning}. */
    public EntityStruckByLightningEvent(Entity entity, LightningBolt lightning) { this.lightning = lightning; }

    /** Typed Entity: Java 17 rejects {@code instanceof LightningBolt} on an expression already of that type. */
    public Entity getLightning() { return lightning; }
}
