/*
 * Plugin entry point. On enable it binds the "chair" command, registers one ChairListener for all
 * events, and then packs the bundled resource-pack files into a zip in the data folder for the
 * server owner to host.
 */
package com.example.chairsmp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bukkit.plugin.java.JavaPlugin;

public class ChairSMP extends JavaPlugin {

    @Override
    public void onEnable() {
        getLogger().info("ChairSMP has been enabled!");
        ChairListener chairListener = new ChairListener(this);
        // getCommand returns null unless "chair" is declared in plugin.yml, so that declaration is
        // required.
        getCommand("chair").setExecutor(new ChairCommand(this));
        getServer().getPluginManager().registerEvents(chairListener, this);
        extractResourcePack();
    }

    @Override
    public void onDisable() {
        getLogger().info("ChairSMP has been disabled!");
    }

    /** Extracts the bundled resource pack zip to plugins/ChairSMP/ for the user to host */
    private void extractResourcePack() {
        // The zip is rewritten on every enable, replacing any earlier copy.
        File packFile = new File(getDataFolder(), "ChairSMP-resourcepack.zip");
        getDataFolder().mkdirs();

        String[] packEntries = {
            "pack/pack.mcmeta",
            "pack/assets/minecraft/models/item/clock.json",
            "pack/assets/minecraft/models/item/chair.json",
            "pack/assets/minecraft/textures/item/chair.png"
        };

        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(packFile))) {
            for (String entry : packEntries) {
                InputStream is = getResource(entry);
                // A missing bundled file is logged and left out; the zip is still written with the
                // rest.
                if (is == null) {
                    getLogger().warning("Missing resource pack file: " + entry);
                    continue;
                }
                // Strip leading "pack/" so files land at zip root correctly
                String zipPath = entry.substring("pack/".length());
                // For example, "pack/pack.mcmeta" becomes "pack.mcmeta" at the zip root.
                zos.putNextEntry(new ZipEntry(zipPath));
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) > 0) zos.write(buf, 0, len);
                zos.closeEntry();
                is.close();
            }
            getLogger().info("Resource pack extracted to: " + packFile.getAbsolutePath());
            getLogger().info("Upload this file to a web server and set it as your server resource pack.");
        } catch (IOException e) {
            // A failure is only logged, and enabling continues without the pack.
            getLogger().severe("Failed to extract resource pack: " + e.getMessage());
        }
    }
}
