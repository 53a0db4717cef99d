// Stand-in for the Bukkit API.
package org.bukkit;

public enum ChatColor {
    RED('c'), GOLD('6'), GREEN('a'), YELLOW('e'), BOLD('l'), GRAY('7'), LIGHT_PURPLE('d'), DARK_GRAY('8');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }

    /** The text without its colour and format codes. */
    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("(?i)\u00A7[0-9a-fk-orx]", "");
    }
}
