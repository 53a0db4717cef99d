/*
 * Handles the /chair command for players: "get" gives a random chair item, "reroll" gives a random
 * chair that differs from one already held, under a per-player cooldown, and "classes" or "info"
 * prints the class list, with anything else showing help. A chair item is a clock tagged with
 * custom model data 1000 and a gold "<Type> Chair" display name, built by createChairItem. Reroll
 * reads the type back from that display name to leave it out of the draw. Cooldowns sit in a map
 * keyed by player UUID, written on each successful reroll and cleared lazily once expired.
 */
package com.example.chairsmp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ChairCommand implements CommandExecutor {

    private final ChairSMP plugin;
    /**
     * Holds the time in epoch milliseconds of each player's last successful reroll, kept only for
     * the life of this executor instance.
     */
    private final Map<UUID, Long> rerollCooldowns = new HashMap<>();

    /**
     * Equals 300,000 ms.
     */
    private static final long REROLL_COOLDOWN_MS = 5 * 60 * 1000L; // 5 minutes
    /**
     * Lower-case ids used both for random draws and, through cap, for display names, so "miner"
     * becomes "Miner Chair".
     */
    static final List<String> VALID_TYPES = Arrays.asList(
            "miner", "farmer", "lumberjack", "warrior",
            "builder", "explorer", "enchanter", "merchant", "healer", "fisherman"
    );

    public ChairCommand(ChairSMP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks are refused because every branch below needs a player
        // inventory.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        if (args.length == 0) { sendHelp(player); return true; }

        // Lower-casing lets "GET" or "Reroll" match the same branches.
        switch (args[0].toLowerCase()) {
            case "get" -> {
                // Math.random() is in [0, 1), so the index runs from 0 to 9; for example 0.57 * 10
                // = 5.7 truncates to 5, which is "explorer".
                String type = VALID_TYPES.get((int) (Math.random() * VALID_TYPES.size()));
                player.getInventory().addItem(createChairItem(type));
                player.sendMessage(ChatColor.GOLD + "✦ " + ChatColor.GREEN + "You received a "
                        + ChatColor.YELLOW + "" + ChatColor.BOLD + cap(type) + " Chair"
                        + ChatColor.GREEN + "! Right-click it to activate.");
            }
            case "reroll" -> {
                // The cooldown is checked before any inventory scan or draw, so a refused reroll
                // changes nothing.
                long remaining = getRerollCooldown(player);
                if (remaining > 0) {
                    // Integer division truncates, so 4,500 ms remaining is shown as "4s".
                    player.sendMessage(ChatColor.RED + "✗ Reroll on cooldown for "
                            + ChatColor.YELLOW + (remaining / 1000) + "s" + ChatColor.RED + " more.");
                    return true;
                }

                // Find current chair in inventory to exclude it
                String currentType = findChairTypeInInventory(player);

                // Build pool excluding current chair
                List<String> pool = new ArrayList<>(VALID_TYPES);
                // The size guard keeps the pool from ever becoming empty. remove only succeeds
                // when the parsed name matches a listed id exactly, so an unknown name leaves all
                // ten types in the pool.
                if (currentType != null && pool.size() > 1) {
                    pool.remove(currentType);
                }
                String newType = pool.get((int) (Math.random() * pool.size()));

                // The timestamp is stored only on this success path; the cooldown branch returns
                // before reaching it.
                rerollCooldowns.put(player.getUniqueId(), System.currentTimeMillis());
                player.getInventory().addItem(createChairItem(newType));
                player.sendMessage(ChatColor.GOLD + "✦ " + ChatColor.GREEN + "Rerolled! You got a "
                        + ChatColor.YELLOW + "" + ChatColor.BOLD + cap(newType) + " Chair"
                        + ChatColor.GREEN + "!");
            }
            case "classes", "info" -> sendClasses(player);
            default -> sendHelp(player);
        }
        return true;
    }

    /** Reads the chair type already in the player's inventory from its display name. */
    private String findChairTypeInInventory(Player player) {
        // Slots are scanned in order and the first chair with a readable type wins. Null slots are
        // handled by isChairItem.
        for (ItemStack item : player.getInventory().getContents()) {
            if (isChairItem(item)) {
                String typeName = getChairTypeFromItem(item);
                if (typeName != null) return typeName;
            }
        }
        return null;
    }

    private boolean isChairItem(ItemStack item) {
        // Material CLOCK plus model data 1000 is the marker set by createChairItem; both must
        // match.
        if (item == null || item.getType() != Material.CLOCK) return false;
        if (!item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        return meta.hasCustomModelData() && meta.getCustomModelData() == 1000;
    }

    /** Extracts the lower-case class name from a chair item's display name. */
    private String getChairTypeFromItem(ItemStack item) {
        if (!item.hasItemMeta()) return null;
        ItemMeta meta = item.getItemMeta();
        if (!meta.hasDisplayName()) return null;
        // Stripping colour codes removes the gold prefix, so "§6Miner Chair" becomes "Miner Chair"
        // and then "miner".
        String name = ChatColor.stripColor(meta.getDisplayName());
        if (!name.endsWith(" Chair")) return null;
        // replace removes every occurrence of " Chair", not only the trailing one checked above.
        return name.replace(" Chair", "").toLowerCase();
    }

    private void sendHelp(Player player) {
        player.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "=== ChairSMP Commands ===");
        player.sendMessage(ChatColor.YELLOW + "/chair get" + ChatColor.GRAY + " - Get a random chair");
        player.sendMessage(ChatColor.YELLOW + "/chair reroll" + ChatColor.GRAY + " - Reroll your chair (5 min cooldown, never duplicates)");
        player.sendMessage(ChatColor.YELLOW + "/chair classes" + ChatColor.GRAY + " - View all chair classes");
        player.sendMessage(ChatColor.YELLOW + "/chair info" + ChatColor.GRAY + " - View all chair abilities");
    }

    private void sendClasses(Player player) {
        player.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "======= Chair Classes =======");
        player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "⚔ Warrior" + ChatColor.GRAY + " - Strength I for 20s, +50% dmg, drops Chair Soul on kills, Absorption after kill");
        player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "⛏ Miner" + ChatColor.GRAY + " - Haste I for 20s, breaks 3x3x3 area around targeted block");
        player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "🌾 Farmer" + ChatColor.GRAY + " - Instantly grows wheat/carrots/potatoes/beetroots, spawns extra baby animals on breed");
        player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "🪓 Lumberjack" + ChatColor.GRAY + " - Fells entire trees in one chop (up to 150 logs)");
        player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "🏗 Builder" + ChatColor.GRAY + " - Breaks 3x3x3 area on stone and wood blocks");
        player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "🏃 Explorer" + ChatColor.GRAY + " - Speed I for 20s");
        player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "✨ Enchanter" + ChatColor.GRAY + " - Night Vision for 20s, +3 bonus XP per mob kill");
        player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "🏪 Merchant" + ChatColor.GRAY + " - Doubles all mob drops on kill");
        player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "💚 Healer" + ChatColor.GRAY + " - Regeneration I for 20s, +2 hearts from golden apples");
        player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "🎣 Fisherman" + ChatColor.GRAY + " - Luck I for 20s");
        player.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "Tip: " + ChatColor.GRAY + "Right-click your chair (main hand or offhand) to activate for 20s!");
    }

    /**
     * Defines the item format that isChairItem and getChairTypeFromItem parse. Changing the
     * material, model data or name pattern here stops rerolls from recognising existing chairs.
     */
    public static ItemStack createChairItem(String type) {
        ItemStack item = new ItemStack(Material.CLOCK);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + cap(type) + " Chair");
        meta.setCustomModelData(1000);
        item.setItemMeta(meta);
        return item;
    }

    static String cap(String s) {
        // Null and empty input are returned unchanged rather than throwing.
        if (s == null || s.isEmpty()) return s;
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /** Returns ms remaining on reroll cooldown, or 0 if ready. */
    private long getRerollCooldown(Player player) {
        Long last = rerollCooldowns.get(player.getUniqueId());
        if (last == null) return 0;
        // For example, if the last reroll was 60,000 ms ago, then 300,000 - 60,000 = 240,000 ms
        // remain.
        long remaining = (last + REROLL_COOLDOWN_MS) - System.currentTimeMillis();
        // Expired entries are removed here, so the map only keeps players whose cooldown is still
        // running or who have not called this since rerolling.
        if (remaining <= 0) { rerollCooldowns.remove(player.getUniqueId()); return 0; }
        return remaining;
    }
}
