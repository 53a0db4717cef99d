// Stand-in server (see README): a player, who prints each message and action bar as "[name] text".
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer extends StandInEntity implements Player {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final List<String> messages = new ArrayList<>();
    private String actionBar = "";
    private boolean online = true;

    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            // The position is ignored, so chat messages sent this way also replace the action bar.
            actionBar = BaseComponent.toPlainText(components);
            if (!actionBar.isEmpty()) print(actionBar);
        }
    };

    public StandInPlayer(World world, String name) {
        super(world, new Location(), EntityType.PLAYER);
        this.name = name;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(ChatColor.stripColor(message));
        print(message);
    }

    private void print(String text) {
        System.out.println("[" + name + "] " + ChatColor.stripColor(text));
    }

    /** The chat messages received, colour codes stripped. */
    public List<String> getMessages() {
        return messages;
    }

    /** The last action bar, as plain text. */
    public String getActionBar() {
        return actionBar;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    /** false: the player quits. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }

    /** Slots 0 to 35, slot 0 being the hotbar slot in the main hand, and the off hand at 40. */
    public static class Inventory implements PlayerInventory {
        private final ItemStack[] slots = new ItemStack[41];

        @Override
        public ItemStack getItemInMainHand() {
            // This is always slot 0 and is null while empty, while Bukkit uses the held hotbar
            // slot and gives AIR.
            return slots[0];
        }

        public void setItemInMainHand(ItemStack item) {
            slots[0] = item;
        }

        @Override
        public ItemStack getItemInOffHand() {
            return slots[40];
        }

        public void setItemInOffHand(ItemStack item) {
            slots[40] = item;
        }

        @Override
        public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
            HashMap<Integer, ItemStack> left = new HashMap<>();
            // Each item takes a whole empty slot with no stacking, while Bukkit first merges onto
            // matching stacks.
            for (int i = 0; i < items.length; i++) {
                int free = 0;
                while (free < 36 && slots[free] != null) free++;
                if (free < 36) slots[free] = items[i];
                else left.put(i, items[i]);
            }
            return left;
        }

        @Override
        public ItemStack[] getContents() {
            return slots.clone();
        }
    }
}
