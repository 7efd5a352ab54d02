/*
 * Draws every nation and village claim as a translucent one-chunk square on each BlueMap map, in
 * two toggleable marker layers. A single shared instance holds the server. init stores that server
 * and registers a BlueMap enable listener, which, like the public refreshAll, rebuilds both layers
 * from the saved nation data. Colors come from hashing the owner's ID to a hue and converting HSV
 * to RGB, so an owner keeps the same color across rebuilds. Villages hash their ID with a "v_"
 * prefix, which gives them a different hue from a nation with the same ID.
 */
package com.lanvefen.bluemap;

import com.flowpowered.math.vector.Vector2d;
import com.lanvefen.LanveFen;
import com.lanvefen.data.Nation;
import com.lanvefen.data.NationSavedData;
import com.lanvefen.data.Village;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;
import de.bluecolored.bluemap.api.BlueMapWorld;
import de.bluecolored.bluemap.api.markers.MarkerSet;
import de.bluecolored.bluemap.api.markers.ShapeMarker;
import de.bluecolored.bluemap.api.math.Color;
import de.bluecolored.bluemap.api.math.Shape;

import net.minecraft.server.MinecraftServer;

public class BlueMapIntegration {

    private static final String LAYER_NATIONS = "lanvefen_nations";
    private static final String LAYER_VILLAGES = "lanvefen_villages";
    private static final float FILL_OPACITY = 0.35f;
    private static final float BORDER_OPACITY = 0.85f;

    private static final float SHAPE_Y = 64f;

    /**
     * Created on the first getInstance call and reused afterwards, so init and refreshAll share
     * one server field.
     */
    private static BlueMapIntegration INSTANCE;
    private MinecraftServer server;

    public static BlueMapIntegration getInstance() {
        if (INSTANCE == null) INSTANCE = new BlueMapIntegration();
        return INSTANCE;
    }

    public void init(MinecraftServer server) {
        // Checked before the assignment, so a later init call only swaps in the new server and the
        // listener registered earlier works against it.
        boolean registered = this.server != null;
        this.server = server;
        if (registered) return; // Listener nur einmal anmelden, sie lesen stets den aktuellen Server
        BlueMapAPI.onEnable(api -> {
            LanveFen.LOGGER.info("[LanveFen] BlueMap erkannt - Registriere Claims...");
            refreshAll(api);
        });
        BlueMapAPI.onDisable(api -> LanveFen.LOGGER.info("[LanveFen] BlueMap deaktiviert."));
    }

    /**
     * Rebuilds the markers only when the BlueMap API is currently available; otherwise the call
     * does nothing.
     */
    public void refreshAll() {
        BlueMapAPI.getInstance().ifPresent(this::refreshAll);
    }

    private void refreshAll(BlueMapAPI api) {
        // Without a server from init there is no saved data to read, so nothing is drawn.
        if (server == null) return;
        NationSavedData data = NationSavedData.get(server);

        for (BlueMapWorld world : api.getWorlds()) {
            for (BlueMapMap map : world.getMaps()) {
                // The old layers are dropped and rebuilt from scratch so that claims released
                // since the last refresh disappear; the new sets are attached at the end of this
                // map's loop.
                map.getMarkerSets().remove(LAYER_NATIONS);
                map.getMarkerSets().remove(LAYER_VILLAGES);

                MarkerSet nationSet = MarkerSet.builder()
                        .label("Nationen").toggleable(true).defaultHidden(false).build();
                MarkerSet villageSet = MarkerSet.builder()
                        .label("Doerfer").toggleable(true).defaultHidden(false).build();

                for (Nation nation : data.getAllNations()) {
                    Color fill = fillColor(nation.getId());
                    Color border = borderColor(nation.getId());
                    for (long enc : nation.getClaimedChunks()) {
                        // Claims are packed as offset chunk X in the high 32 bits and offset chunk Z in the low 32 bits
                        int cx = (int)(enc >> 32) - 1000000;
                        // Example: enc = (1000003L << 32) | 999998 gives cx = 3 and cz = -2.
                        int cz = (int)(enc & 0xFFFFFFFFL) - 1000000;
                        // Marker keys combine owner ID and chunk coordinates, so each claimed
                        // chunk gets its own marker and a repeated key overwrites instead of
                        // duplicating.
                        nationSet.put("n_" + nation.getId() + "_" + cx + "_" + cz,
                                buildMarker(nation.getName(), cx, cz, fill, border,
                                        "<b>" + escapeHtml(nation.getName()) + "</b><br>Nationales Territorium"));
                    }
                }

                for (Village village : data.getAllVillages()) {
                    Color fill = fillColor("v_" + village.getId());
                    Color border = borderColor("v_" + village.getId());
                    String ownerInfo = village.getNationId() != null
                            ? "Nation: " + escapeHtml(village.getNationId()) : "Standalone";
                    for (long enc : village.getVillageClaims()) {
                        int cx = (int)(enc >> 32) - 1000000;
                        int cz = (int)(enc & 0xFFFFFFFFL) - 1000000;
                        // The main claim keeps the owner's border hue but draws it fully opaque
                        // instead of at 0.85, and its label gets a village-centre prefix.
                        boolean isMain = village.isMainClaim(cx, cz);
                        Color bc = isMain
                                ? new Color(border.getRed(), border.getGreen(), border.getBlue(), 1.0f)
                                : border;
                        String label = (isMain ? "[Dorfmitte] " : "") + village.getName();
                        String detail = "<b>" + escapeHtml(village.getName()) + "</b>"
                                + (isMain ? " <i>(Dorfmitte)</i>" : "")
                                + "<br>" + ownerInfo;
                        villageSet.put("v_" + village.getId() + "_" + cx + "_" + cz,
                                buildMarker(label, cx, cz, fill, bc, detail));
                    }
                }

                map.getMarkerSets().put(LAYER_NATIONS, nationSet);
                map.getMarkerSets().put(LAYER_VILLAGES, villageSet);
            }
        }
        LanveFen.LOGGER.info("[LanveFen] BlueMap-Marker aktualisiert.");
    }

    private ShapeMarker buildMarker(String label, int cx, int cz,
                                    Color fill, Color border, String detail) {
        // Chunk-to-block conversion: cx = 3, cz = -2 gives a square from x 48 to 64 and z -32 to
        // -16.
        float x0 = cx * 16f;
        float z0 = cz * 16f;
        Shape shape = Shape.builder()
                .addPoint(new Vector2d(x0, z0))
                .addPoint(new Vector2d(x0 + 16, z0))
                .addPoint(new Vector2d(x0 + 16, z0 + 16))
                .addPoint(new Vector2d(x0, z0 + 16))
                .build();
        return ShapeMarker.builder()
                .label(label).detail(detail)
                .shape(shape, SHAPE_Y)
                .fillColor(fill).lineColor(border)
                .lineWidth(1).depthTestEnabled(false)
                .build();
    }

    /**
     * Escapes the five HTML-special characters so names can be embedded in the detail markup; null
     * becomes an empty string.
     */
    private static String escapeHtml(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&#39;");
                default -> sb.append(ch);
            }
        }
        return sb.toString();
    }

    private Color fillColor(String id) {
        // Fill uses a lighter, less saturated tone at 0.35 alpha, while borderColor uses the same
        // hue darker and more saturated at 0.85 alpha.
        int[] rgb = hsvToRgb(hue(id), 0.55f, 0.85f);
        return new Color(rgb[0], rgb[1], rgb[2], FILL_OPACITY);
    }

    private Color borderColor(String id) {
        int[] rgb = hsvToRgb(hue(id), 0.80f, 0.60f);
        return new Color(rgb[0], rgb[1], rgb[2], BORDER_OPACITY);
    }

    private float hue(String id) {
        // Maps the hash magnitude onto 360 steps; for example, a hash of 725 gives 725 % 360 = 5
        // and a hue of 5/360, about 0.014.
        return (Math.abs(id.hashCode()) % 360) / 360f;
    }

    /**
     * In the HSV conversion, c is the chroma, x the middle component and m the offset added to all
     * three. Example with h = 0.5, s = 0.8, v = 0.6: c = 0.48, x = 0.48, m = 0.12, sector 3,
     * giving RGB (30, 153, 153).
     */
    private int[] hsvToRgb(float h, float s, float v) {
        float c = v * s;
        float x = c * (1 - Math.abs((h * 6) % 2 - 1));
        float m = v - c;
        float r, g, b;
        // h * 6 picks one of six hue sectors, and sector 5 falls through to default.
        switch ((int)(h * 6) % 6) {
            case 0 -> { r = c; g = x; b = 0; }
            case 1 -> { r = x; g = c; b = 0; }
            case 2 -> { r = 0; g = c; b = x; }
            case 3 -> { r = 0; g = x; b = c; }
            case 4 -> { r = x; g = 0; b = c; }
            default -> { r = c; g = 0; b = x; }
        }
        return new int[]{ (int)((r + m) * 255),
                (int)((g + m) * 255),
                (int)((b + m) * 255) };
    }
}
