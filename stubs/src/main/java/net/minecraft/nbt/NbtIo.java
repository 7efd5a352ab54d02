// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.NbtIo): binary NBT files, gzip-compressed.
package net.minecraft.nbt;

import java.io.*;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    /** writeCompressed: the compound as an unnamed root tag, gzipped, to file. */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            out.writeByte(10);
            out.writeUTF("");
            write(tag, out);
        }
    }

    /** readCompressed: the root compound of a gzipped NBT file. */
    public static CompoundTag m_128937_(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
            if (in.readByte() != 10) throw new IOException("Root tag of " + file + " is not a compound");
            in.readUTF();
            return (CompoundTag) read((byte) 10, in, 0);
        }
    }

    /**
     * Here and in read, short, float and byte-array tags (types 2, 5 and 7) raise IOException;
     * Minecraft reads and writes them.
     */
    private static void write(Tag tag, DataOutput out) throws IOException {
        switch (tag.m_7060_()) {
            case 1 -> out.writeByte(((ByteTag) tag).value.byteValue());
            case 3 -> out.writeInt(((IntTag) tag).value.intValue());
            case 4 -> out.writeLong(((LongTag) tag).value.longValue());
            case 6 -> out.writeDouble(((DoubleTag) tag).value.doubleValue());
            case 8 -> out.writeUTF(tag.m_7916_());
            case 9 -> {
                ListTag list = (ListTag) tag;
                out.writeByte(list.elementType());
                out.writeInt(list.size());
                for (Tag t : list) write(t, out);
            }
            case 10 -> {
                CompoundTag c = (CompoundTag) tag;
                for (String key : c.m_128431_()) {
                    Tag t = c.m_128423_(key);
                    out.writeByte(t.m_7060_());
                    out.writeUTF(key);
                    write(t, out);
                }
                out.writeByte(0);
            }
            case 11 -> {
                int[] a = ((IntArrayTag) tag).data;
                out.writeInt(a.length);
                for (int v : a) out.writeInt(v);
            }
            case 12 -> {
                long[] a = ((LongArrayTag) tag).data;
                out.writeInt(a.length);
                for (long v : a) out.writeLong(v);
            }
            default -> throw new IOException("Cannot write NBT tag type " + tag.m_7060_());
        }
    }

    private static Tag read(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT nested too deeply");
        switch (type) {
            case 1: return new ByteTag(in.readByte());
            case 3: return new IntTag(in.readInt());
            case 4: return new LongTag(in.readLong());
            case 6: return new DoubleTag(in.readDouble());
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: {
                byte elem = in.readByte();
                int n = length(in);
                if (elem == 0 && n > 0) throw new IOException("NBT list of end tags");
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(read(elem, in, depth + 1));
                return list;
            }
            case 10: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    c.m_128365_(key, read(t, in, depth + 1));
                }
                return c;
            }
            case 11: {
                int[] a = new int[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case 12: {
                long[] a = new long[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            default: throw new IOException("Unsupported NBT tag type " + type);
        }
    }

    private static int length(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative NBT length " + n);
        return n;
    }
}
