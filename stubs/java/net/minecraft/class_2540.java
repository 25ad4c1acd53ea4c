// Stand-in for Minecraft's PacketByteBuf: booleans, floats and varints written to and read from bytes.
package net.minecraft;

import java.io.ByteArrayOutputStream;

public class class_2540 {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] readBuffer;
    private int readIndex;

    public class_2540() {
    }

    /** A buffer holding bytes already written, as a receiver gets them. */
    public class_2540(byte[] bytes) {
        out.writeBytes(bytes);
    }

    public class_2540 writeBoolean(boolean value) {
        out.write(value ? 1 : 0);
        return this;
    }

    public class_2540 writeFloat(float value) {
        int bits = Float.floatToIntBits(value);
        for (int shift = 24; shift >= 0; shift -= 8) out.write(bits >>> shift);
        return this;
    }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
        return this;
    }

    private int next() {
        // The bytes are copied on the first read, so anything written after that is never read
        // back, while a Minecraft buffer, backed by netty, also reads later writes.
        if (readBuffer == null) readBuffer = out.toByteArray();
        if (readIndex >= readBuffer.length) throw new IndexOutOfBoundsException("No more bytes to read");
        return readBuffer[readIndex++] & 0xFF;
    }

    public boolean readBoolean() { return next() != 0; }

    public float readFloat() {
        int bits = 0;
        for (int i = 0; i < 4; i++) bits = (bits << 8) | next();
        return Float.intBitsToFloat(bits);
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = next();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
            if (shift > 28) throw new IllegalStateException("VarInt too big");
        }
    }

    public byte[] bytes() { return out.toByteArray(); }
}
