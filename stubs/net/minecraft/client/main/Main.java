// Stand-in for the Minecraft client with its integrated server: loads the mods as NeoForge does and drives them from a console.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.material.FogType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class Main {

    private static MinecraftServer server;

    // The mods save with CompletableFuture.runAsync: below 2 threads it starts a thread a task, which stopServer can't await
    static {
        System.setProperty("java.util.concurrent.ForkJoinPool.common.parallelism",
                String.valueOf(Math.max(2, Runtime.getRuntime().availableProcessors() - 1)));
    }

    public static void main(String[] args) throws Exception {
        loadMods();
        startServer(Path.of("world"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            if (!line.isBlank()) run(line);
        }
        stopServer();
    }

    // ── Loading ───────────────────────────────────────────────────────────────

    /** Constructs each @Mod class of this jar or class folder, with its subscribers and payloads. */
    public static void loadMods() throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        Path source = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (FileSystem jar = Files.isDirectory(source) ? null : FileSystems.newFileSystem(source)) {
            Path root = jar == null ? source : jar.getPath("/");
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = root.relativize(file).toString();
                    if (name.endsWith(".class") && !name.endsWith("-info.class"))
                        classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false,
                                Main.class.getClassLoader()));
                }
            }
        }
        for (Class<?> modClass : classes) {
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod == null) continue;
            IEventBus modBus = BusBuilder.builder().build();
            // Only a public constructor taking exactly (IEventBus, ModContainer) is accepted;
            // NeoForge also builds mods through other parameter sets, such as none or one with
            // Dist.
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, new ModContainer());
            for (Class<?> subscriber : classes) {
                EventBusSubscriber s = subscriber.getAnnotation(EventBusSubscriber.class);
                if (s != null && s.modid().equals(mod.value()) && Arrays.asList(s.value()).contains(FMLEnvironment.dist))
                    NeoForge.EVENT_BUS.register(subscriber);
            }
            modBus.post(new RegisterPayloadHandlersEvent());
        }
    }

    public static void startServer(Path worldFolder) {
        server = new MinecraftServer(worldFolder);
        ServerLifecycleHooks.handleServerAboutToStart(server);
        // Commands are registered once, at start; Minecraft also posts RegisterCommandsEvent again
        // when data packs reload.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** Stops the server, logs its players out and lets pending saves finish. */
    public static void stopServer() {
        settle();
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) leave(player);
        settle();
        server.saveLevelData();
        ServerLifecycleHooks.handleServerStopped(server);
    }

    /** Waits for the mods' asynchronous saves, in the common pool. */
    private static void settle() {
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
    }

    // ── Console ───────────────────────────────────────────────────────────────

    /** Runs one console line, once the saves that earlier lines started are written (real lines lie seconds apart). */
    public static void run(String line) {
        settle();
        String[] w = line.strip().split(" +");
        ServerLevel level = server.overworld();
        try {
            switch (w[0]) {
                case "join" -> join(w[1], Double.parseDouble(w[2]), Double.parseDouble(w[3]), w.length > 4 && w[4].equals("op"));
                case "leave" -> leave(player(w[1]));
                case "move" -> player(w[1]).moveTo(Double.parseDouble(w[2]), 64, Double.parseDouble(w[3]));
                case "biome" -> level.setBiome(Integer.parseInt(w[1]), Integer.parseInt(w[2]), ResourceLocation.parse(w[3]));
                case "roof" -> level.addRoof(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                case "border" -> level.getWorldBorder().setSize(Double.parseDouble(w[1]));
                case "time" -> level.setDayTime(Long.parseLong(w[1]));
                case "lightning" -> {
                    LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
                    bolt.moveTo(Double.parseDouble(w[1]), 64, Double.parseDouble(w[2]));
                    level.addFreshEntity(bolt);
                }
                case "tick" -> {
                    for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                        settle();
                        server.tickServer();
                        // Client ticks run in step with server ticks on this one thread; in
                        // Minecraft the client and its integrated server tick on separate threads.
                        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                    }
                }
                case "wait" -> Thread.sleep((long) (Double.parseDouble(w[1]) * 1000));
                case "frame" -> frame(w.length > 1 ? FogType.valueOf(w[1].toUpperCase()) : FogType.NONE);
                case "as" -> command(player(w[1]), line.stripLeading().split(" ", 3)[2]);
                case "suggest" -> {
                    String partial = line.stripLeading().split(" ", 3)[2];
                    System.out.println("suggestions: " + String.join(", ", server.getCommands()
                            .getCompletionSuggestions(unslash(partial), new CommandSourceStack(server, player(w[1])))));
                }
                default -> command(null, line.strip());
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("Can't run '" + line.strip() + "': missing arguments");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            System.out.println("Can't run '" + line.strip() + "': " + e);
        }
    }

    private static void join(String name, double x, double z, boolean op) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is already online");
        ServerPlayer player = new ServerPlayer(server.overworld(), name, op ? 4 : 0);
        player.moveTo(x, 64, z);
        server.getPlayerList().getPlayers().add(player);
        Minecraft mc = Minecraft.getInstance();
        boolean local = mc.player == null;
        if (local) mc.player = new LocalPlayer(name);
        System.out.println(name + " joined" + (local ? " (this machine's client)" : ""));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private static void leave(ServerPlayer player) {
        server.getPlayerList().getPlayers().remove(player);
        System.out.println(player.getName().getString() + " left");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.getUUID().equals(player.getUUID())) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            mc.player = null;
        }
    }

    private static ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("no player named " + name + " is online");
        return player;
    }

    private static void command(ServerPlayer player, String command) {
        CommandSourceStack source = new CommandSourceStack(server, player);
        try {
            server.getCommands().execute(unslash(command), source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    private static String unslash(String command) {
        return command.startsWith("/") ? command.substring(1) : command;
    }

    /** Draws a frame as the client would, and prints its fog, camera angles and HUD. */
    private static void frame(FogType fluid) {
        Camera camera = new Camera(fluid);
        // The fog colour the listeners start from is fixed; the client computes it from the sky,
        // biome and time of day.
        var colour = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, 0.7f, 0.8f, 1.0f));
        // The far plane is fixed at 192 here; the client takes it from its render distance option.
        var sky = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(camera, FogRenderer.FogMode.FOG_SKY, 0f, 192f));
        var terrain = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(camera, FogRenderer.FogMode.FOG_TERRAIN, 172.8f, 192f));
        var angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(camera, 0f, 0f));
        GuiGraphics gui = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui));
        System.out.printf("[frame] fog colour %.2f %.2f %.2f | terrain %s | sky %s | yaw %.2f pitch %.2f | hud %s%n",
                colour.getRed(), colour.getGreen(), colour.getBlue(), range(terrain, 172.8f), range(sky, 0f),
                angles.getYaw(), angles.getPitch(), gui.getDrawn().isEmpty() ? "none" : String.join(" ", gui.getDrawn()));
    }

    // The distances set by a listener count only when it cancelled the event
    private static String range(ViewportEvent.RenderFog fog, float vanillaNear) {
        return fog.isCanceled() ? String.format("%.1f-%.1f", fog.getNearPlaneDistance(), fog.getFarPlaneDistance())
                : String.format("%.1f-%.1f", vanillaNear, 192f);
    }
}
