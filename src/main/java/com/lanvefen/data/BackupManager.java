/*
 * Writes the nation save data into a backups folder under the world directory and lists the files
 * it finds there. It also starts a backup by itself once six hours have passed since the last one
 * that succeeded. A single lazily created instance holds lastBackupMs; createBackup sets it after
 * a successful write and tickAutoBackup reads it.
 */
package com.lanvefen.data;

import com.lanvefen.LanveFen;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/** Sichert die Nationsdaten gzip-komprimiert nach <Welt>/lanvefen_backups/ */
public class BackupManager {

    private static BackupManager INSTANCE;
    public static BackupManager getInstance() {
        if (INSTANCE == null) INSTANCE = new BackupManager();
        return INSTANCE;
    }

    /** Abstand der automatischen Backups: 6 Stunden */
    private static final long AUTO_BACKUP_INTERVAL_MS = 6 * 60 * 60 * 1000L;
    private static final String BACKUP_DIR = "lanvefen_backups";
    private static final String STAMP_FORMAT = "yyyy-MM-dd_HH-mm-ss";

    /** Zeitpunkt des letzten erfolgreichen Backups (ms); 0 = noch keins */
    private long lastBackupMs = 0L;

    private File backupDir(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78182_).resolve(BACKUP_DIR).toFile();
    }

    /** Backup erstellen; liefert eine Ergebniszeile für den Chat */
    public String createBackup(MinecraftServer server, String reason) {
        try {
            File dir = backupDir(server);
            // The result of mkdirs is ignored: if the folder is missing, the write below fails and
            // the catch turns that into a failure line.
            dir.mkdirs();
            String stamp = new SimpleDateFormat(STAMP_FORMAT).format(new Date());
            // Any character outside letters, digits, underscore and hyphen becomes an underscore.
            // For example, reason "pre war!" gives a file named "nations_<stamp>_pre_war_.dat".
            File file = new File(dir, "nations_" + stamp + "_" + reason.replaceAll("[^A-Za-z0-9_-]", "_") + ".dat");

            CompoundTag tag = NationSavedData.get(server).m_7176_(new CompoundTag());
            NbtIo.m_128944_(tag, file);
            // Set only after the write succeeds. After a failure the old time stays, so
            // tickAutoBackup tries again on its next call.
            lastBackupMs = System.currentTimeMillis();
            LanveFen.LOGGER.info("[LanveFen] Backup erstellt: " + file.getName());
            return "§aBackup erstellt: §e" + file.getName();
        } catch (Exception e) {
            LanveFen.LOGGER.error("[LanveFen] Backup fehlgeschlagen: " + e.getMessage());
            // Errors are returned as a red chat line instead of being thrown, so a failed backup
            // does not break the caller.
            return "§cBackup fehlgeschlagen: " + e.getMessage();
        }
    }

    /** Dateinamen aller Backups, neueste zuerst */
    public List<String> listBackups(MinecraftServer server) {
        List<String> names = new ArrayList<>();
        String[] files = backupDir(server).list((d, n) -> n.endsWith(".dat"));
        // File.list gives null when the folder does not exist yet or cannot be read; that case
        // yields an empty list.
        if (files == null) return names;
        // Namen beginnen mit "nations_<Datum>_<Uhrzeit>": umgekehrt sortiert = neueste zuerst
        names.addAll(Arrays.asList(files));
        // The stamp's fields are zero-padded with the largest unit first, so descending string
        // order is newest-first order.
        names.sort(Comparator.reverseOrder());
        return names;
    }

    /** Einmal pro Minute aufgerufen: automatisches Backup nach Ablauf des Intervalls */
    public void tickAutoBackup(MinecraftServer server) {
        // lastBackupMs starts at 0, so the first call after startup already creates a backup.
        if (System.currentTimeMillis() - lastBackupMs < AUTO_BACKUP_INTERVAL_MS) return;
        createBackup(server, "auto");
    }
}
