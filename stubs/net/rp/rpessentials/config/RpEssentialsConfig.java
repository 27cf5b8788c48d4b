// Stand-in for RpEssentials' server config.
package net.rp.rpessentials.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public class RpEssentialsConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.ConfigValue<List<? extends String>> NAMED_ZONES = BUILDER
            .comment("Named circular zones. Format : name;centerX;centerZ;radius")
            .defineList("namedZones", List.of(), obj -> obj instanceof String s && s.split(";").length >= 4);

    public static final ModConfigSpec.ConfigValue<List<? extends String>> OPENING_HOURS = BUILDER
            .comment("Opening hours of the server, local time. Format : HH:mm-HH:mm (both minutes included)")
            .defineList("openingHours", List.of("00:00-23:59"),
                    obj -> obj instanceof String s && s.matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d"));

    public static final ModConfigSpec SPEC = BUILDER.build();
}
