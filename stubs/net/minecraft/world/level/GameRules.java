// Stand-in for Minecraft's GameRules: boolean rules, all true at first.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class GameRules {

    public static final String RULE_DAYLIGHT = "doDaylightCycle";
    public static final String RULE_WEATHER_CYCLE = "doWeatherCycle";

    private final Map<String, BooleanValue> rules = new HashMap<>();

    public BooleanValue getRule(String key) { return rules.computeIfAbsent(key, k -> new BooleanValue()); }

    public static class BooleanValue {
        private boolean value = true;

        public boolean get() { return value; }

        /**
         * Only stores the value; Minecraft's set also runs the rule's change callback with the
         * server.
         */
        public void set(boolean value, MinecraftServer server) { this.value = value; }
    }
}
