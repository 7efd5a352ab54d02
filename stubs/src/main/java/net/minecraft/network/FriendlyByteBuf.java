// Stand-in for Minecraft 1.20.1 (net.minecraft.network.FriendlyByteBuf): a byte buffer with UTF strings.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] bytes = new byte[0];
    private int readIndex = 0;

    /** writeUtf: Laenge als VarInt, dann UTF-8. */
    public FriendlyByteBuf m_130070_(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        int n = b.length;
        while ((n & ~0x7F) != 0) { out.write((n & 0x7F) | 0x80); n >>>= 7; }
        out.write(n);
        out.writeBytes(b);
        bytes = out.toByteArray();
        return this;
    }

    /** readUtf */
    public String m_130277_() {
        // Neither the 32767-character limit nor the five-byte VarInt cap is checked here, unlike
        // Minecraft's readUtf and writeUtf.
        int n = 0, shift = 0, b;
        do {
            if (readIndex >= bytes.length) throw new IndexOutOfBoundsException("Puffer ist leer");
            b = bytes[readIndex++];
            n |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        String s = new String(bytes, readIndex, n, StandardCharsets.UTF_8);
        readIndex += n;
        return s;
    }
}
