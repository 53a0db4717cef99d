/*
 * Turns clock items with custom model data 1000 into timed "chair" abilities. Right-clicking one
 * reads the type from the item's display name, applies a potion effect, and starts a
 * once-per-second task that runs a 20-second active phase and then a 20-second cooldown. Two maps
 * carry this state: activeChair holds the type only while the ability is active, and timerTasks
 * holds the task through both phases. The block-break, breed, damage, death and consume handlers
 * act only when both entries exist, and the interact handler refuses a new activation while any
 * task exists. Chair items are also held out of death drops and cannot be dropped.
 */
package com.example.chairsmp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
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
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class ChairListener implements Listener {

    private static final int ABILITY_SECONDS = 20;

    // Active chair type and its task (non-null = on cooldown or active)
    private final Map<UUID, String>     activeChair  = new HashMap<>();
    /**
     * The task entry stays through the cooldown and is removed only when the task finishes or
     * finds the player offline, while the activeChair entry is removed as soon as the active phase
     * ends.
     */
    private final Map<UUID, BukkitTask> timerTasks   = new HashMap<>();

    // Chairs held back from death drops, returned on respawn
    private final Map<UUID, List<ItemStack>> deathChairs = new HashMap<>();

    private final ChairSMP plugin;
    /**
     * break3x3 returns at once while this is true, so the synthetic events it fires, which come
     * back into onBlockBreak, cannot start nested 3x3 breaks.
     */
    private boolean breaking3x3; // set while the 3x3's own break events run

    public ChairListener(ChairSMP plugin) {
        this.plugin = plugin;
    }

    // ─── Right-click to activate ──────────────────────────────────────────────

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Only right-clicks count; left-clicks and physical actions pass through untouched.
        if (event.getAction() != Action.RIGHT_CLICK_AIR &&
            event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Player player  = event.getPlayer();
        UUID   uuid    = player.getUniqueId();
        ItemStack item;

        // The event fires once per hand, so the item is read from the hand that triggered it; any
        // other slot value ends handling.
        if (event.getHand() == EquipmentSlot.HAND) {
            item = player.getInventory().getItemInMainHand();
        } else if (event.getHand() == EquipmentSlot.OFF_HAND) {
            item = player.getInventory().getItemInOffHand();
        } else {
            return;
        }

        if (!isChairItem(item)) return;
        // Cancelling stops the clock's normal use or block interaction, even when activation is
        // refused further down.
        event.setCancelled(true);

        // Only one chair type at a time
        if (timerTasks.containsKey(uuid)) {
            sendActionBar(player, ChatColor.RED + "Ability already active or on cooldown!");
            return;
        }

        // A chair whose display name lacks the " Chair" suffix yields null and is ignored, though
        // the event stays cancelled.
        String type = getChairType(item);
        if (type == null) return;

        // Stored before the countdown starts so ability handlers can read the type; the matching
        // timerTasks entry is added in startCountdown.
        activeChair.put(uuid, type);
        applyChairEffect(player, type);

        player.sendMessage(ChatColor.GOLD + "✦ " + ChatColor.GREEN + "Activated " +
            ChatColor.YELLOW + ChatColor.BOLD + ChairCommand.cap(type) + ChatColor.GREEN + " ability for " +
            ChatColor.YELLOW + ABILITY_SECONDS + "s" + ChatColor.GREEN + "!");

        startCountdown(player, type);
    }

    // ─── Keep chairs through death ────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        UUID   uuid   = player.getUniqueId();

        // Priority HIGH lets this run after lower-priority listeners have changed the drop list.
        // Each chair is cloned into a holding list and removed through the iterator, which avoids
        // a ConcurrentModificationException while scanning.
        List<ItemStack> chairs = new ArrayList<>();
        Iterator<ItemStack> it = event.getDrops().iterator();
        while (it.hasNext()) {
            ItemStack item = it.next();
            if (isChairItem(item)) {
                chairs.add(item.clone());
                it.remove();
            }
        }
        // An entry is stored only when at least one chair was found, so a respawn without one
        // returns early.
        if (!chairs.isEmpty()) deathChairs.put(uuid, chairs);
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        UUID   uuid   = player.getUniqueId();

        // Removing the list means the chairs are given back only once.
        List<ItemStack> chairs = deathChairs.remove(uuid);
        if (chairs == null) return;
        for (ItemStack chair : chairs) {
            player.getInventory().addItem(chair);
        }
        player.sendMessage(ChatColor.GREEN + "✦ Your chair has returned to your inventory.");
    }

    // ─── Countdown + Cooldown (single unified timer) ─────────────────────────

    private void startCountdown(Player player, String type) {
        UUID uuid = player.getUniqueId();

        // Scheduled with no delay and a 20-tick period, so run fires about once a second. With
        // ABILITY_SECONDS at 20, the active phase shows 20 down to 1 over twenty runs, the next
        // run ends it, the cooldown shows 20 down to 1, and one more run frees the slot: about 42
        // runs in all.
        BukkitTask task = new BukkitRunnable() {
            int activeLeft   = ABILITY_SECONDS;
            int cooldownLeft = -1; // -1 = still in active phase

            @Override
            public void run() {
                Player p = plugin.getServer().getPlayer(uuid);
                // If the player has logged off, both map entries are dropped and the task stops,
                // so a returning player can activate again at once.
                if (p == null || !p.isOnline()) {
                    activeChair.remove(uuid);
                    timerTasks.remove(uuid);
                    cancel();
                    return;
                }

                if (cooldownLeft < 0) {
                    // ── Active phase ──────────────────────────────────────
                    if (activeLeft > 0) {
                        sendActionBar(p,
                            ChatColor.YELLOW + "" + ChatColor.BOLD + ChairCommand.cap(type) +
                            ChatColor.GREEN + "  Active " +
                            buildBar(activeLeft, ABILITY_SECONDS, ChatColor.GREEN) +
                            ChatColor.GREEN + "  " + activeLeft + "s"
                        );
                        activeLeft--;
                    } else {
                        // Active phase just ended — remove effect, start cooldown
                        removeChairEffect(p, type);
                        activeChair.remove(uuid); // ability off, slot free
                        p.sendMessage(ChatColor.RED + "✦ " + ChairCommand.cap(type) +
                            " ability expired!");
                        // Any value of 0 or more sends later runs to the cooldown branch; no bar
                        // is shown on this run.
                        cooldownLeft = ABILITY_SECONDS;
                    }
                } else {
                    // ── Cooldown phase ────────────────────────────────────
                    if (cooldownLeft > 0) {
                        sendActionBar(p,
                            ChatColor.YELLOW + "" + ChatColor.BOLD + ChairCommand.cap(type) +
                            ChatColor.RED + "  Cooldown " +
                            buildBar(cooldownLeft, ABILITY_SECONDS, ChatColor.RED) +
                            ChatColor.RED + "  " + cooldownLeft + "s"
                        );
                        cooldownLeft--;
                    } else {
                        // Fully ready
                        clearActionBar(p);
                        // Removing the task entry is what lets onPlayerInteract accept a new
                        // activation.
                        timerTasks.remove(uuid);
                        p.sendMessage(ChatColor.GREEN + "✦ " + ChairCommand.cap(type) +
                            " is ready! Right-click to activate.");
                        cancel();
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);

        // This entry is what the interact guard and every ability handler test.
        timerTasks.put(uuid, task);
    }

    // ─── Action bar helpers ───────────────────────────────────────────────────

    private void sendActionBar(Player player, String message) {
        // Sent as an action-bar component through the Spigot API, so the text shows above the
        // hotbar instead of in chat.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
            TextComponent.fromLegacyText(message));
    }

    private void clearActionBar(Player player) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
            TextComponent.fromLegacyText(""));
    }

    private String buildBar(int current, int max, ChatColor color) {
        // Ten cells, rounded. For example, current 13 of max 20 gives 6.5, which rounds to 7
        // filled cells and 3 empty ones.
        int filled = (int) Math.round((double) current / max * 10);
        StringBuilder sb = new StringBuilder(color + "[");
        for (int i = 0; i < 10; i++) {
            // Each empty cell switches to dark gray and back to the bar colour, so the cells after
            // it and the closing bracket keep that colour.
            sb.append(i < filled
                ? "█"
                : ChatColor.DARK_GRAY + "░" + color);
        }
        sb.append(color + "]");
        return sb.toString();
    }

    // ─── Per-chair block-break abilities ─────────────────────────────────────

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        UUID   uuid   = player.getUniqueId();

        String type = activeChair.get(uuid);
        // Abilities need both the type and a live task. During cooldown activeChair has no entry,
        // so breaks are ordinary.
        if (type == null || !timerTasks.containsKey(uuid)) return;

        Block        block = event.getBlock();
        Material     mat   = block.getType();
        ItemStack    tool  = player.getInventory().getItemInMainHand();

        switch (type) {
            // The centre block breaks through this event itself; only its 26 neighbours go through
            // break3x3.
            case "miner" -> {
                if (tool != null && tool.getType().name().contains("PICKAXE"))
                    break3x3(player, block);
            }
            case "lumberjack" -> {
                if (tool != null && tool.getType().name().endsWith("_AXE") &&
                        (mat.name().contains("LOG") || mat.name().contains("WOOD"))) {
                    // The original break is cancelled because fellTree breaks the start block
                    // itself, without the held tool.
                    event.setCancelled(true);
                    fellTree(block);
                }
            }
            case "builder" -> {
                // Unlike miner, builder applies whatever tool is held, including an empty hand.
                if (isStoneType(mat) || mat.name().contains("LOG") || mat.name().contains("PLANK"))
                    break3x3(player, block);
            }
            case "farmer" -> {
                // Breaking an unripe crop is cancelled and the crop is grown to its maximum age
                // instead, while ripe crops break and drop normally. For example, wheat at age 3
                // of 7 is set to 7 and stays in place.
                if (mat == Material.WHEAT || mat == Material.CARROTS ||
                        mat == Material.POTATOES || mat == Material.BEETROOTS) {
                    BlockState state = block.getState();
                    if (state.getBlockData() instanceof Ageable ageable) {
                        if (ageable.getAge() < ageable.getMaximumAge()) {
                            event.setCancelled(true);
                            ageable.setAge(ageable.getMaximumAge());
                            state.setBlockData(ageable);
                            // update writes the changed data back to the world; without it only
                            // the snapshot would change.
                            state.update();
                        }
                    }
                }
            }
        }
    }

    @EventHandler
    public void onEntityBreed(EntityBreedEvent event) {
        if (!(event.getBreeder() instanceof Player player)) return;
        UUID uuid = player.getUniqueId();
        // Each breed by a player with farmer active spawns one more entity of the baby's type at
        // the same spot.
        if (!"farmer".equals(activeChair.get(uuid)) || !timerTasks.containsKey(uuid)) return;

        LivingEntity baby = event.getEntity();
        baby.getWorld().spawnEntity(baby.getLocation(), baby.getType());
    }

    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Only direct hits count, because for a ranged hit the projectile, not the player, is the
        // damager.
        if (!(event.getDamager() instanceof Player player)) return;
        UUID uuid = player.getUniqueId();
        if (!"warrior".equals(activeChair.get(uuid)) || !timerTasks.containsKey(uuid)) return;

        // For example, 6 damage becomes 9.
        event.setDamage(event.getDamage() * 1.5);
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        // getKiller is null for deaths not caused by a player, and those get no bonus.
        Player player = event.getEntity().getKiller();
        if (player == null) return;

        UUID   uuid = player.getUniqueId();
        String type = activeChair.get(uuid);
        if (type == null || !timerTasks.containsKey(uuid)) return;

        // Player deaths also reach this handler, since PlayerDeathEvent is an EntityDeathEvent, so
        // the warrior and enchanter bonuses apply to player kills too.
        switch (type) {
            case "warrior" -> {
                ItemStack soul = new ItemStack(Material.DIAMOND);
                ItemMeta m = soul.getItemMeta();
                m.setDisplayName(ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "Chair Soul");
                soul.setItemMeta(m);
                event.getDrops().add(soul);
                // 200 ticks of absorption at amplifier 0, about 10 seconds.
                player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 200, 0));
            }
            case "enchanter" -> event.setDroppedExp(event.getDroppedExp() + 3);
            case "merchant"  -> {
                if (event instanceof PlayerDeathEvent) break; // mob drops only
                // The size is read first so the clones appended below are not visited again; two
                // drops become four.
                int size = event.getDrops().size();
                for (int i = 0; i < size; i++) {
                    ItemStack drop = event.getDrops().get(i);
                    if (drop != null) event.getDrops().add(drop.clone());
                }
            }
        }
    }

    @EventHandler
    public void onPlayerItemConsume(PlayerItemConsumeEvent event) {
        Player player = event.getPlayer();
        UUID   uuid   = player.getUniqueId();
        if (!"healer".equals(activeChair.get(uuid)) || !timerTasks.containsKey(uuid)) return;

        if (event.getItem().getType() != Material.GOLDEN_APPLE) return;
        // Adds 4 health capped at the maximum, so 18 of 20 becomes 20. The exact type check leaves
        // out enchanted golden apples.
        player.setHealth(Math.min(player.getMaxHealth(), player.getHealth() + 4.0));
    }

    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        ItemStack item = event.getItemDrop().getItemStack();
        if (!isChairItem(item)) return;
        // Cancelling keeps the chair in the inventory.
        event.setCancelled(true);
        event.getPlayer().sendMessage(ChatColor.RED + "✗ You cannot drop your chair.");
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    /** Potion effects are active for the same 20 s active phase */
    private void applyChairEffect(Player player, String type) {
        int duration = ABILITY_SECONDS * 20; // 400 ticks
        // Effects use amplifier 0 and are ambient with particles. Types without a case here, such
        // as lumberjack, builder, farmer and merchant, get no potion effect.
        switch (type) {
            case "warrior"   -> player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH,        duration, 0, true, true));
            case "explorer"  -> player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED,           duration, 0, true, true));
            case "healer"    -> player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION,    duration, 0, true, true));
            case "miner"     -> player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE,           duration, 0, true, true));
            case "fisherman" -> player.addPotionEffect(new PotionEffect(PotionEffectType.LUCK,            duration, 0, true, true));
            case "enchanter" -> player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION,    duration, 0, true, true));
        }
    }

    private void removeChairEffect(Player player, String type) {
        // Mirrors the cases in applyChairEffect so each type's effect is removed when the active
        // phase ends.
        switch (type) {
            case "warrior"   -> player.removePotionEffect(PotionEffectType.STRENGTH);
            case "explorer"  -> player.removePotionEffect(PotionEffectType.SPEED);
            case "healer"    -> player.removePotionEffect(PotionEffectType.REGENERATION);
            case "miner"     -> player.removePotionEffect(PotionEffectType.HASTE);
            case "fisherman" -> player.removePotionEffect(PotionEffectType.LUCK);
            case "enchanter" -> player.removePotionEffect(PotionEffectType.NIGHT_VISION);
        }
    }

    private boolean isChairItem(ItemStack item) {
        // A chair is any clock whose custom model data is 1000, whatever its name; the name only
        // decides the type.
        if (item == null || item.getType() != Material.CLOCK) return false;
        if (!item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        return meta.hasCustomModelData() && meta.getCustomModelData() == 1000;
    }

    private String getChairType(ItemStack item) {
        if (!item.hasItemMeta()) return null;
        ItemMeta meta = item.getItemMeta();
        if (!meta.hasDisplayName()) return null;
        // Colour codes are stripped first, so a coloured "Miner Chair" yields "miner", the form
        // the ability switches compare against.
        String name = ChatColor.stripColor(meta.getDisplayName());
        if (!name.endsWith(" Chair")) return null;
        return name.replace(" Chair", "").toLowerCase();
    }

    private boolean isStoneType(Material mat) {
        return mat == Material.STONE       || mat == Material.COBBLESTONE  ||
               mat == Material.ANDESITE    || mat == Material.DIORITE      ||
               mat == Material.GRANITE;
    }

    private void break3x3(Player player, Block center) {
        // Nested calls from the synthetic events fired below return here.
        if (breaking3x3) return;
        breaking3x3 = true;
        ItemStack tool = player.getInventory().getItemInMainHand();
        for (int x = -1; x <= 1; x++)
            for (int y = -1; y <= 1; y++)
                for (int z = -1; z <= 1; z++) {
                    // Skips the centre, which the triggering event already breaks.
                    if (x == 0 && y == 0 && z == 0) continue;
                    Block b = center.getWorld().getBlockAt(
                        center.getX() + x, center.getY() + y, center.getZ() + z);
                    // Air, liquids and blocks with negative hardness, which the game treats as
                    // unbreakable, are skipped.
                    if (b.getType() == Material.AIR || b.getType().getHardness() < 0 || b.isLiquid()) continue;
                    // Each neighbour gets its own BlockBreakEvent so that other listeners, such as
                    // protection plugins, can cancel it.
                    BlockBreakEvent broken = new BlockBreakEvent(b, player);
                    plugin.getServer().getPluginManager().callEvent(broken);
                    if (!broken.isCancelled()) b.breakNaturally(tool);
                }
        breaking3x3 = false;
    }

    private void fellTree(Block block) {
        fellTreeRec(block, new HashSet<>());
    }

    private void fellTreeRec(Block block, Set<Block> visited) {
        // Stops once more than 150 blocks have been recorded, counting blocks that were only
        // checked, and add returning false skips blocks already seen.
        if (visited.size() > 150 || !visited.add(block)) return;
        Material mat = block.getType();
        // Leaves are broken too, so the spread runs through the canopy; any other material ends
        // this branch.
        if (!mat.name().contains("LOG") && !mat.name().contains("WOOD") && !mat.name().contains("LEAVES")) return;
        block.breakNaturally();
        // Each broken block has a 5% chance to drop an oak sapling, whatever the wood type.
        if (Math.random() < 0.05)
            block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(Material.OAK_SAPLING));
        // Every BlockFace value is followed, including the diagonal compass faces and SELF, which
        // is already in visited and returns at once.
        for (BlockFace face : BlockFace.values())
            fellTreeRec(block.getRelative(face), visited);
    }
}
