// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.Component): literal and translatable chat text.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public interface Component {

    String getString();

    MutableComponent m_6881_();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** Text als JSON, wie er in Item-NBT (Name, Lore) steht. */
    class Serializer {
        public static String m_130703_(Component c) {
            return toTree(c).toString();
        }

        private static JsonObject toTree(Component c) {
            MutableComponent m = c.m_6881_();
            JsonObject o = new JsonObject();
            if (m.key == null) {
                o.addProperty("text", m.text);
            } else {
                o.addProperty("translate", m.key);
                JsonArray with = new JsonArray();
                for (Object a : m.args) {
                    if (a instanceof Component ac) with.add(toTree(ac));
                    else with.add(String.valueOf(a));
                }
                o.add("with", with);
            }
            // Of the style, only italic is written; Minecraft writes every style field.
            if (m.m_7383_().m_131161_() != null) o.addProperty("italic", m.m_7383_().m_131161_());
            return o;
        }

        /** fromJson: liest einen mit m_130703_ geschriebenen Text. */
        public static MutableComponent m_130701_(String json) {
            return fromTree(JsonParser.parseString(json));
        }

        private static MutableComponent fromTree(JsonElement e) {
            // Style fields, extra siblings and top-level arrays are not read here, unlike
            // Minecraft.
            if (e.isJsonPrimitive()) return m_237113_(e.getAsString());
            JsonObject o = e.getAsJsonObject();
            if (o.has("text")) return m_237113_(o.get("text").getAsString());
            JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
            Object[] args = new Object[with.size()];
            for (int i = 0; i < args.length; i++) args[i] = fromTree(with.get(i));
            return m_237110_(o.get("translate").getAsString(), args);
        }
    }
}
