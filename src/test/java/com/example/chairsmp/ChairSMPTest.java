/*
 * Drives the ChairSMP plug-in end to end through a StandInServer. Each test dispatches chat
 * commands or fires Bukkit events through the plug-in manager, then checks messages, inventories,
 * blocks, world entities or the event's own fields. The call helper returns the event it fired, so
 * a test can read what the handlers changed on it. Ability timers only advance through
 * server.tick. The tick counts used below treat twenty ticks as one second, matching the 20s
 * ability messages.
 */
package com.example.chairsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInEntity;
import standin.StandInPlayer;
import standin.StandInServer;

/** One test a job, through the plug-in as the stand-in server loads it; then their rules. */
class ChairSMPTest {
    /**
     * JUnit gives each test a new empty directory, so the resource-pack zip written on enable
     * never carries over from an earlier test.
     */
    @TempDir
    File folder;
    StandInServer server;
    StandInPlayer steve;

    @BeforeEach
    void start() throws Exception {
        // A new server per test means cooldowns, active abilities, blocks, entities and extra
        // listeners from one test never reach another.
        server = new StandInServer(folder);
        // Every test relies on the plug-in being enabled by this point, with its commands and
        // listeners registered.
        server.loadPlugin(null);
        // Steve starts with no messages, which the exact message counts below depend on.
        steve = server.addPlayer("Steve");
    }

    @Test
    void enableWritesThePackAndDisableLogs() throws Exception {
        // The pack must be written into the plug-in's data folder. The list compares entry names
        // in zip order, so the four entries must be written in exactly this order.
        try (ZipFile zip = new ZipFile(new File(folder, "plugins/ChairSMP/ChairSMP-resourcepack.zip"))) {
            assertEquals(List.of("pack.mcmeta", "assets/minecraft/models/item/clock.json",
                    "assets/minecraft/models/item/chair.json", "assets/minecraft/textures/item/chair.png"),
                    zip.stream().map(ZipEntry::getName).toList());
        }
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        // The plug-in is expected to log through the java.util.logging logger named ChairSMP; this
        // handler sees whatever that logger publishes.
        Logger.getLogger("ChairSMP").addHandler(handler);
        server.disablePlugins();
        // StreamHandler buffers its output, so without this flush the text might not be in the
        // stream yet when it is read.
        handler.flush();
        // Loggers are shared across the JVM, so the handler is removed rather than left writing
        // into this test's stream.
        Logger.getLogger("ChairSMP").removeHandler(handler);
        assertTrue(log.toString().contains("ChairSMP has been disabled!"));
    }

    @Test
    void helpForNoOrAnUnknownWordAndTheConsoleIsRefused() {
        server.dispatchCommand(steve, "chair");
        server.dispatchCommand(steve, "chair dance");
        // No argument and an unknown word each print the help, five lines a time. That makes ten
        // in all, with the second header at index 5.
        assertEquals(10, steve.getMessages().size());
        assertEquals("=== ChairSMP Commands ===", steve.getMessages().get(5));
        List<String> console = new ArrayList<>();
        // CommandSender has a single abstract method, so console::add serves as a sender that is
        // not a Player, and the command must refuse it.
        server.dispatchCommand(console::add, "chair get");
        assertEquals(List.of(ChatColor.RED + "Only players can use this command."), console);
    }

    @Test
    void getAddsOneOfTheTenChairs() {
        server.dispatchCommand(steve, "chair get");
        ItemStack chair = steve.getInventory().getItemInMainHand();
        // A chair is a clock told apart by custom model data 1000 and a gold display name.
        assertEquals(Material.CLOCK, chair.getType());
        assertEquals(1000, chair.getItemMeta().getCustomModelData());
        assertTrue(chair.getItemMeta().getDisplayName().startsWith(ChatColor.GOLD.toString()));
        // Strips the colour, then the suffix: "Miner Chair" gives "Miner", whose lower case must
        // be in VALID_TYPES.
        String type = name(chair).replace(" Chair", "");
        assertTrue(ChairCommand.VALID_TYPES.contains(type.toLowerCase()));
        assertTrue(last(steve).contains("You received a " + type + " Chair!"));
    }

    @Test
    void rerollGivesAnotherTypeThenStatesItsCooldown() {
        // A new player each round, because the reroll cooldown is per player. Fifty rounds make a
        // same-type reroll unlikely to pass by chance.
        for (int i = 0; i < 50; i++) {
            StandInPlayer player = server.addPlayer("Player" + i);
            server.dispatchCommand(player, "chair get");
            server.dispatchCommand(player, "chair reroll");
            // Slot 0 holds the chair from get and slot 1 the rerolled one. If slot 0 held Miner,
            // slot 1 must hold some other type.
            assertNotEquals(name(player.getInventory().getContents()[0]), name(player.getInventory().getContents()[1]));
        }
        server.dispatchCommand(steve, "chair reroll");
        server.dispatchCommand(steve, "chair reroll");
        // The first reroll starts the 300-second cooldown, so the second only reports the time
        // left. 299 allows for the clock moving between the two calls.
        assertTrue(last(steve).matches(".*Reroll on cooldown for (299|300)s more\\."));
    }

    @Test
    void classesAndInfoListTheTenClassesAndTheTip() {
        server.dispatchCommand(steve, "chair classes");
        server.dispatchCommand(steve, "chair info");
        // classes and info together send 24 lines.
        assertEquals(24, steve.getMessages().size());
        for (String type : ChairCommand.VALID_TYPES) {
            // Each type in VALID_TYPES must appear in exactly two of those lines.
            assertEquals(2, steve.getMessages().stream().filter(line -> line.contains(ChairCommand.cap(type) + " - ")).count());
        }
        assertTrue(last(steve).startsWith("Tip: Right-click your chair"));
    }

    @Test
    void rightClickRunsTheAbilityThenTheCooldown() {
        steve.getInventory().setItemInOffHand(ChairCommand.createChairItem("miner"));
        // An off-hand right-click on a block activates too, and the interaction event is expected
        // to be cancelled.
        assertTrue(click(steve, Action.RIGHT_CLICK_BLOCK, EquipmentSlot.OFF_HAND).isCancelled());
        assertTrue(last(steve).endsWith("Activated Miner ability for 20s!"));
        assertTrue(steve.hasPotionEffect(PotionEffectType.HASTE));
        // One tick lets the repeating timer draw the action bar: the name, the state, a bracketed
        // bar and the seconds left, separated by two spaces.
        server.tick(1);
        assertTrue(steve.getActionBar().matches("Miner {2}Active \\[.+] {2}20s"));
        // 400 ticks is the 20-second ability, after which haste must be gone and the expiry
        // announced.
        server.tick(400);
        assertTrue(last(steve).endsWith("Miner ability expired!"));
        assertFalse(steve.hasPotionEffect(PotionEffectType.HASTE));
        // At tick 421 the bar shows Cooldown with 20s left. Ready arrives within 400 more ticks,
        // so the cooldown is expected to last about 20 seconds after expiry.
        server.tick(20);
        assertTrue(steve.getActionBar().matches("Miner {2}Cooldown \\[.+] {2}20s"));
        click(steve, Action.RIGHT_CLICK_AIR, EquipmentSlot.OFF_HAND);
        // A refused click answers on the action bar only, not in chat.
        assertEquals("Ability already active or on cooldown!", steve.getActionBar());
        server.tick(400);
        assertTrue(last(steve).endsWith("Miner is ready! Right-click to activate."));
        click(steve, Action.RIGHT_CLICK_AIR, EquipmentSlot.OFF_HAND);
        assertTrue(last(steve).endsWith("Activated Miner ability for 20s!"));
    }

    @Test
    void chairsComeBackAfterDeath() {
        // The drops list must be mutable. The plug-in is expected to take the chair out of it and
        // leave only the dirt.
        List<ItemStack> drops = new ArrayList<>(List.of(ChairCommand.createChairItem("builder"), new ItemStack(Material.DIRT)));
        call(new PlayerDeathEvent(steve, drops, 0));
        assertEquals(List.of(Material.DIRT), drops.stream().map(ItemStack::getType).toList());
        // The chair has to be held for the player between the death and respawn events, then
        // returned to the main hand.
        call(new PlayerRespawnEvent(steve));
        assertEquals("Builder Chair", name(steve.getInventory().getItemInMainHand()));
        assertTrue(last(steve).contains("Your chair has returned"));
    }

    @Test
    void chairsCannotBeDropped() {
        assertTrue(drop(ChairCommand.createChairItem("farmer")).isCancelled());
        assertFalse(drop(new ItemStack(Material.DIRT)).isCancelled());
        // Only the chair drop is cancelled and only it produces a message, hence one message.
        assertEquals(1, steve.getMessages().size());
        assertTrue(last(steve).endsWith("You cannot drop your chair."));
    }

    @Test
    void minerWithAPickaxeBreaksTheCubeAroundWhileActive() {
        // Fills the 5x5x5 cube from -2 to 2 on each axis with stone. For example, i = 0 is (-2,
        // -2, -2) and i = 62 is (0, 0, 0).
        for (int i = 0; i < 125; i++) fill(Material.STONE, i % 5 - 2, i / 5 % 5 - 2, i / 25 - 2);
        activate(steve, "miner");
        steve.getInventory().setItemInMainHand(new ItemStack(Material.IRON_PICKAXE));
        call(new BlockBreakEvent(block(0, 0, 0), steve));
        for (int i = 0; i < 125; i++) {
            int x = i % 5 - 2, y = i / 5 % 5 - 2, z = i / 25 - 2;
            // Chebyshev distance 1 picks the 26 neighbours of the centre. They must turn to air,
            // while the outer shell stays stone. The centre stays stone too, since the test only
            // fires the event and never breaks the block.
            boolean around = Math.max(Math.abs(x), Math.max(Math.abs(y), Math.abs(z))) == 1;
            assertEquals(around ? Material.AIR : Material.STONE, block(x, y, z).getType());
        }
        // A second listener that cancels breaks at x = 11. The Miner area break must leave blocks
        // it protects untouched.
        server.getPluginManager().registerEvents(new Protection(), null);
        fill(Material.BEDROCK, 10, 1, 0);
        fill(Material.STONE, 11, 0, 0);
        // When (10, 0, 0) is broken, its neighbour (10, 1, 0) is bedrock with hardness -1 and (11,
        // 0, 0) is protected, so both must remain.
        call(new BlockBreakEvent(fill(Material.STONE, 10, 0, 0), steve));
        assertEquals(List.of(Material.BEDROCK, Material.STONE), List.of(block(10, 1, 0).getType(), block(11, 0, 0).getType()));
        // 401 ticks ends the 20-second ability, so a break at the corner (2, 2, 2) no longer
        // clears (2, 2, 1).
        server.tick(401);
        call(new BlockBreakEvent(block(2, 2, 2), steve));
        assertEquals(Material.STONE, block(2, 2, 1).getType());
    }

    @Test
    void warriorHitsHarderAndItsKillsDropAChairSoul() {
        activate(steve, "warrior");
        // An active Warrior turns 4 damage into 6.
        assertEquals(6, call(new EntityDamageByEntityEvent(steve, 4)).getDamage());
        // The soul sits at index 1 because the zombie's own dirt drop stays at index 0.
        ItemStack soul = kill(steve).getDrops().get(1);
        assertEquals(Material.DIAMOND, soul.getType());
        assertEquals("Chair Soul", name(soul));
        assertTrue(steve.hasPotionEffect(PotionEffectType.ABSORPTION));
    }

    @Test
    void farmerBreedingBringsOneMoreAnimal() {
        activate(steve, "farmer");
        breed(steve);
        // breed spawns one cow as the child, so a second cow can only come from the Farmer
        // ability.
        assertEquals(List.of(EntityType.COW, EntityType.COW), types());
    }

    @Test
    void healerGoldenAppleHealsFourUpToTheMaximum() {
        activate(steve, "healer");
        steve.setHealth(10);
        call(new PlayerItemConsumeEvent(steve, new ItemStack(Material.GOLDEN_APPLE)));
        // A golden apple heals 4: 10 becomes 14.
        assertEquals(14, steve.getHealth());
        steve.setHealth(18);
        call(new PlayerItemConsumeEvent(steve, new ItemStack(Material.GOLDEN_APPLE)));
        // From 18 the health stops at the maximum of 20 rather than reaching 22.
        assertEquals(20, steve.getHealth());
    }

    @Test
    void leftClicksAndOtherItemsDoNothingAndQuittingFreesTheTimer() {
        steve.getInventory().setItemInMainHand(ChairCommand.createChairItem("explorer"));
        // A left click with a chair and a right click with a plain clock must neither cancel the
        // event nor send a message.
        assertFalse(click(steve, Action.LEFT_CLICK_AIR, EquipmentSlot.HAND).isCancelled());
        steve.getInventory().setItemInMainHand(new ItemStack(Material.CLOCK));
        assertFalse(click(steve, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND).isCancelled());
        assertTrue(steve.getMessages().isEmpty());
        activate(steve, "explorer");
        steve.setOnline(false);
        // One tick while offline is expected to end the running timer and clear the active state.
        server.tick(1);
        steve.setOnline(true);
        activate(steve, "explorer");
        // Without that reset, the second activation would be refused on the action bar only, and
        // the count would stay at 1.
        assertEquals(2, steve.getMessages().size());
    }

    @Test
    void builderLumberjackAndFarmerBreakByTheirOwnRules() {
        // The Protection listener from the Miner test is absent here, because each test gets a new
        // server.
        StandInPlayer builder = server.addPlayer("builder"), lumberjack = server.addPlayer("lumberjack");
        activate(builder, "builder");
        fill(Material.OAK_PLANKS, 1, 0, 0);
        fill(Material.DIRT, 11, 0, 0);
        call(new BlockBreakEvent(fill(Material.STONE, 0, 0, 0), builder));
        call(new BlockBreakEvent(fill(Material.DIRT, 10, 0, 0), builder));
        assertEquals(Material.AIR, block(1, 0, 0).getType());
        // Builder must clear the plank next to broken stone but leave the dirt next to broken
        // dirt.
        assertEquals(Material.DIRT, block(11, 0, 0).getType());

        activate(lumberjack, "lumberjack");
        lumberjack.getInventory().setItemInMainHand(new ItemStack(Material.IRON_AXE));
        fill(Material.DIRT, 20, -1, 0);
        fill(Material.OAK_LEAVES, 20, 2, 0);
        fill(Material.OAK_LOG, 20, 1, 0);
        // With an axe, breaking the bottom log fells the column: the log at y 1 and the leaves at
        // y 2 go, and the dirt below stays. The event is cancelled, yet (20, 0, 0) is air, so the
        // plug-in is expected to break that log itself.
        assertTrue(call(new BlockBreakEvent(fill(Material.OAK_LOG, 20, 0, 0), lumberjack)).isCancelled());
        assertEquals(List.of(Material.DIRT, Material.AIR, Material.AIR, Material.AIR),
                List.of(block(20, -1, 0).getType(), block(20, 0, 0).getType(), block(20, 1, 0).getType(), block(20, 2, 0).getType()));

        activate(steve, "farmer");
        Block wheat = fill(Material.WHEAT, 30, 0, 0);
        assertTrue(call(new BlockBreakEvent(wheat, steve)).isCancelled());
        // The first break is cancelled and leaves the wheat at age 7. The second, on that age-7
        // crop, is let through.
        assertEquals(7, ((Ageable) wheat.getState().getBlockData()).getAge());
        assertFalse(call(new BlockBreakEvent(wheat, steve)).isCancelled());
    }

    @Test
    void enchanterAndMerchantKillsAndNoPowersForOthers() {
        StandInPlayer enchanter = server.addPlayer("enchanter");
        activate(enchanter, "enchanter");
        // An Enchanter kill raises the zombie's 5 experience to 8.
        assertEquals(8, kill(enchanter).getDroppedExp());
        StandInPlayer merchant = server.addPlayer("merchant");
        activate(merchant, "merchant");
        // A Merchant kill adds one item to the single dirt drop.
        assertEquals(2, kill(merchant).getDrops().size());
        steve.setKiller(merchant);
        // A player killed by a Merchant gets no bonus: the one drop stays one.
        assertEquals(1, call(new PlayerDeathEvent(steve, new ArrayList<>(List.of(new ItemStack(Material.DIRT))), 0)).getDrops().size());
        EntityDeathEvent plain = kill(steve);
        // Steve has no active chair, so his kill keeps the base 5 experience and one drop.
        assertEquals(5, plain.getDroppedExp());
        assertEquals(1, plain.getDrops().size());
        // Only Warrior changes damage, so the Enchanter's 4 stays 4.
        assertEquals(4, call(new EntityDamageByEntityEvent(enchanter, 4)).getDamage());
        breed(merchant);
        // Merchant breeding adds no animal. The list holds the three zombies spawned by the kills
        // above, in spawn order, then the bred cow.
        assertEquals(List.of(EntityType.ZOMBIE, EntityType.ZOMBIE, EntityType.ZOMBIE, EntityType.COW), types());
    }

    /** A protection plug-in: keeps x = 11. */
    public static class Protection implements Listener {
        @EventHandler
        public void onBlockBreak(BlockBreakEvent event) {
            if (event.getBlock().getX() == 11) event.setCancelled(true);
        }
    }

    /**
     * Fires the event through every registered handler and returns the same object, so callers can
     * read cancellation, damage, drops or experience.
     */
    private <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    private PlayerInteractEvent click(StandInPlayer player, Action action, EquipmentSlot hand) {
        return call(new PlayerInteractEvent(player, action, hand));
    }

    private void activate(StandInPlayer player, String type) {
        // Replaces whatever the main hand held with a new chair of that type.
        player.getInventory().setItemInMainHand(ChairCommand.createChairItem(type));
        click(player, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND);
    }

    private PlayerDropItemEvent drop(ItemStack item) {
        // Given a null location; the event only needs the Item that wraps the stack.
        return call(new PlayerDropItemEvent(steve, server.getWorld().dropItemNaturally(null, item)));
    }

    private EntityDeathEvent kill(StandInPlayer killer) {
        // Each call spawns a zombie that stays in the world's entity list, which later types()
        // calls count.
        StandInEntity zombie = (StandInEntity) server.getWorld().spawnEntity(null, EntityType.ZOMBIE);
        zombie.setKiller(killer);
        // The drops list is mutable and starts as one dirt, with 5 experience, so handlers can add
        // to both.
        return call(new EntityDeathEvent(zombie, new ArrayList<>(List.of(new ItemStack(Material.DIRT))), 5));
    }

    private void breed(StandInPlayer breeder) {
        // The child is a newly spawned cow, so each call already adds one COW before any handler
        // runs.
        call(new EntityBreedEvent((LivingEntity) server.getWorld().spawnEntity(null, EntityType.COW), breeder));
    }

    private List<EntityType> types() {
        // Types in the world's entity order, which the breeding assertions compare as whole lists.
        return server.getWorld().getEntities().stream().map(Entity::getType).toList();
    }

    private Block block(int x, int y, int z) {
        return server.getWorld().getBlockAt(x, y, z);
    }

    private Block fill(Material type, int x, int y, int z) {
        block(x, y, z).setType(type);
        return block(x, y, z);
    }

    private static String last(StandInPlayer player) {
        // Throws when the player has no messages, so it is only used after something was sent.
        return player.getMessages().get(player.getMessages().size() - 1);
    }

    private static String name(ItemStack item) {
        return ChatColor.stripColor(item.getItemMeta().getDisplayName());
    }
}
