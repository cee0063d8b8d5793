/*
 * End-to-end tests that run the built plug-in. Each test starts a StandInServer with a settings
 * file, using the example stubs/server.yml unless the test gives one, and keeps the plugins folder
 * in a fresh temporary directory. It types command lines and compares what was printed since the
 * last type call. The set helper edits the plug-in's config.yml in place, so a test must then type
 * antiadmin reload, or set before start, for the change to be read. receiveWebhook starts a local
 * HTTP receiver that collects each request body into posted.
 */
package me.norsatec.antiadmin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.plugin.java.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Drives the plug-in from target/classes as the stand-in server loads it: typed lines in, printed lines out.
class AntiAdminTest {

    /**
     * Announcements expected for Kim's /give and the console's time set day; the console's command
     * appears without a slash, as typed, and the server prefixes every receiver's copy with that
     * receiver's name.
     */
    private static final String GIVE = "§8[§4AntiAdmin§8]§r§4§l Kim §ejust used the command §6§n/give Lee diamond§r§e.\n";
    private static final String TIME = "§8[§4AntiAdmin§8]§r§4§l CONSOLE §ejust used the command §6§ntime set day§r§e.\n";

    @TempDir
    Path folder;
    /**
     * Receives every line the server prints; type clears it first, so each call returns only its
     * own output.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Written from the HTTP server's own thread, hence a thread-safe list.
     */
    private final List<String> posted = new CopyOnWriteArrayList<>();
    private StandInServer server;
    private HttpServer receiver;

    // Starts the stand-in server with the given settings, or with its example stubs/server.yml.
    private void start(String... settings) throws Exception {
        // Only settings[0] is used, as the whole YAML text of the settings file; with no argument,
        // stubs/server.yml is read relative to the working directory.
        Path file = settings.length == 0 ? Path.of("stubs/server.yml") : Files.writeString(folder.resolve("server.yml"), settings[0]);
        server = new StandInServer(file.toFile(), folder.resolve("plugins").toFile(), new PrintStream(printed, true, UTF_8));
        // target/classes must already hold the compiled plug-in with its plugin.yml and
        // config.yml, so the build has to run before these tests.
        server.load(new File("target/classes"));
    }

    private String type(String... lines) throws Exception {
        printed.reset();
        for (String line : lines) {
            server.type(line);
        }
        return printed.toString(UTF_8);
    }

    // Sets a key in plugins/AntiAdmin/config.yml, written from the defaults when absent.
    private void set(String key, String value) throws IOException {
        Path config = folder.resolve("plugins/AntiAdmin/config.yml");
        if (!Files.exists(config)) {
            Files.createDirectories(config.getParent());
            // Copying the built default lets a test change the config before start, as the console
            // webhook test does; saveDefaultConfig then leaves the existing file as it is.
            Files.copy(Path.of("target/classes/config.yml"), config);
        }
        // The multiline pattern replaces the whole line that starts with key, so value is raw YAML
        // and strings need their own quotes; a key with no line is left unchanged.
        Files.writeString(config, Files.readString(config).replaceAll("(?m)^" + key + ":.*$", key + ": " + value));
    }

    // A webhook receiver on this machine, set as discord_webhook_url.
    private void receiveWebhook() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            // Status 204 with length -1 sends no body; the plug-in only reads the response code.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        receiver.start();
        set("discord_webhook_url", "'http://127.0.0.1:" + receiver.getAddress().getPort() + "/hook'");
    }

    @AfterEach
    void stopReceiver() {
        if (receiver != null) {
            // stop(0) closes the receiver at once, without waiting for open exchanges.
            receiver.stop(0);
        }
    }

    @Test
    void startWritesTheDefaultConfigAndAnswersWithTheUsage() throws Exception {
        start();
        assertEquals(Files.readString(Path.of("target/classes/config.yml")), Files.readString(folder.resolve("plugins/AntiAdmin/config.yml")));
        assertTrue(type("console antiadmin").startsWith("[CONSOLE] §cSorry, but that is not a valid command. Please use /antiadmin credits"));
    }

    @Test
    void discordShowsThePrefixAndTheInvite() throws Exception {
        start();
        assertEquals("[Lee] §8[§4AntiAdmin§8]§9§l Discord: §9https://chat.example/invite\n", type("Lee /antiadmin discord"));
    }

    @Test
    void scoreCountsTheEnabledOptions() throws Exception {
        start();
        // Each option switched off lowers the expected rating one step: Excellent with none off,
        // then Good, Bad, and Very Bad with three off.
        assertTrue(type("console antiadmin score").endsWith("score is: §2§lExcellent\n"));
        set("luckperms", "false");
        assertTrue(type("console antiadmin reload", "console antiadmin score").endsWith("score is: §a§lGood\n"));
        set("play_sound", "false");
        assertTrue(type("console antiadmin reload", "console antiadmin score").endsWith("score is: §c§lBad\n"));
        set("enable_op_list", "false");
        assertTrue(type("console antiadmin reload", "console antiadmin score").endsWith("score is: §4§lVery Bad\n"));
    }

    @Test
    void permissionsListsTheLuckPermsNodesOrSaysWhyNot() throws Exception {
        start();
        // Alex's nodes are the permissions list that stubs/server.yml gives Alex, served through
        // LuckPermsStandIn.
        assertEquals("[Lee] §eAlex's permissions:\n[Lee] group.admin, essentials.fly\n", type("Lee /antiadmin permissions Alex"));
        assertEquals("[Lee] §cUsage: /antiadmin permissions {user}\n", type("Lee /antiadmin permissions"));
        assertTrue(type("Lee /antiadmin permissions Nobody").endsWith("§c Player not found.\n"));
        set("luckperms", "false");
        assertTrue(type("console antiadmin reload", "Lee /antiadmin permissions Alex").endsWith("§c LuckPerms compatibility is disabled in the configuration\n"));
        // A new server whose settings name no plugins, so LuckPerms is absent, and whose only
        // player is Lee.
        start("players: {Lee: {online: true}}");
        assertTrue(type("Lee /antiadmin permissions Alex").endsWith("§c LuckPerms is not installed.\n"));
    }

    @Test
    void reloadNeedsItsPermissionAndRereadsTheConfig() throws Exception {
        start();
        assertEquals("[Lee] §cYou do not have permission to use this command.\n", type("Lee /antiadmin reload"));
        set("plugin_prefix", "'&6%player_name%'");
        // Alex may reload and Lee may not; %player_name% in the prefix is filled with the sender's
        // name for a player but left raw for the console.
        assertEquals("[Alex] §6Alex Configuration reloaded.\n", type("Alex /antiadmin reload"));
        assertEquals("[CONSOLE] §6%player_name% Configuration reloaded.\n", type("console antiadmin reload"));
    }

    @Test
    void creditsNameTheDevelopers() throws Exception {
        start();
        assertTrue(type("console antiadmin credits").contains("[CONSOLE] §eDevelopers: §6Alex Example & Sam Example\n"));
    }

    @Test
    void opListShowsOnlineAndOfflineOpsUnlessDisabled() throws Exception {
        start();
        // Online operators are shown in green and offline ones in grey, in settings order.
        assertEquals("[Lee] §ePlayers with operator status:\n[Lee] §aAlex, §7Sam\n", type("Lee /antiadmin op-list"));
        set("enable_op_list", "false");
        assertTrue(type("console antiadmin reload", "Lee /antiadmin op-list").endsWith("[Lee] §cApologies, but this command is disabled in the configuration.\n"));
    }

    @Test
    void versionComesFromThePom() throws Exception {
        start();
        assertEquals("[CONSOLE] §aThis server is currently using AntiAdmin version §c1.0.0\n", type("console antiadmin version"));
    }

    @Test
    void tabCompletesTheSubCommands() throws Exception {
        start();
        // The trailing tab asks for completions of the partial word re, and the server prints the
        // returned list.
        assertEquals("[Alex] [reload]\n", type("Alex /antiadmin re\t"));
    }

    @Test
    void vanillaCommandOfAnOpOrAPermittedPlayerIsAnnounced() throws Exception {
        start();
        receiveWebhook();
        // The webhook URL was set after start, so this reload, which Alex may run, is what picks
        // it up.
        type("Alex /antiadmin reload");
        // A player's command goes to the console first, then to each online player in settings
        // order; the sound plays only to the sender.
        assertEquals("[CONSOLE] " + GIVE + "[Alex] " + GIVE + "[Kim] " + GIVE + "[Lee] " + GIVE + "[Kim] sound ENTITY_WITHER_SPAWN\n",
                type("Kim /give Lee diamond"));
        assertTrue(type("Alex /tellraw @a \"hi\"").endsWith("[Alex] sound ENTITY_WITHER_SPAWN\n"));
        // Quotes in the command reach the JSON body escaped once.
        assertEquals(List.of("{\"content\": \":warning: **Kim** just used the command** /give Lee diamond**\"}",
                "{\"content\": \":warning: **Alex** just used the command** /tellraw @a \\\"hi\\\"**\"}"), posted);
        // Nothing is printed for Lee, who may not trigger announcements, or for /spawn, which is
        // not a vanilla command.
        assertEquals("", type("Lee /give Lee diamond", "Alex /spawn"));
    }

    @Test
    void vanillaConsoleCommandIsAnnouncedWithTheSoundToAll() throws Exception {
        // The receiver is set up before start, so the URL is read on enable without a reload.
        receiveWebhook();
        start();
        assertEquals("[CONSOLE] " + TIME + "[Alex] " + TIME + "[Kim] " + TIME + "[Lee] " + TIME
                + "[Alex] sound ENTITY_WITHER_SPAWN\n[Kim] sound ENTITY_WITHER_SPAWN\n[Lee] sound ENTITY_WITHER_SPAWN\n", type("console time set day"));
        assertEquals(List.of("{\"content\": \":warning: **CONSOLE** just used the command** /time set day**\"}"), posted);
        set("play_sound", "false");
        // With play_sound off, the output ends with the last announcement and has no sound lines.
        assertTrue(type("console antiadmin reload", "console time set day").endsWith("[Lee] " + TIME));
    }

    @Test
    void gamemodeIsDisabled() throws Exception {
        start();
        // Namespaced and bare gamemode, from a player or from the console with or without a slash,
        // are all cancelled with a message to the sender only.
        assertEquals("[Lee] §cThe gamemode command is disabled.\n", type("Lee /minecraft:gamemode creative"));
        assertEquals("[CONSOLE] §cThe gamemode command is disabled.\n", type("console minecraft:gamemode creative Lee"));
        assertEquals("[Lee] §cThe gamemode command is disabled.\n", type("Lee /gamemode creative"));
        assertEquals("[CONSOLE] §cThe gamemode command is disabled.\n", type("console /gamemode creative Lee"));
    }
}
