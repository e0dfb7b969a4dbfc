// Stand-in for the native half of Fresco's NativeMemoryChunk (libimagepipeline.so is built for
// Android only, so SoLoaderShadow loads nothing and every image fetch would stop there): each chunk is
// a byte array at a made-up address, and the copies work on those arrays.
package com.belvofen.webtv.client.android;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;
import java.util.Map;
import java.util.TreeMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these static methods in place of NativeMemoryChunk's native ones, so every
 * chunk lives in a byte array on the Java heap.
 */
@Implements(NativeMemoryChunk.class)
public class NativeMemoryChunkShadow {
    /**
     * The map is sorted by start address, so floorEntry finds the chunk that holds any address
     * inside it.
     */
    private static final TreeMap<Long, byte[]> chunks = new TreeMap<>();
    private static long next = 0x10000;

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = next;
        // Each chunk is followed by a 16-byte gap, so the ranges of two chunks never touch. For
        // example, a 100-byte chunk at address A moves next to A + 116.
        next += size + 16;
        chunks.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        chunks.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        // An address may point inside a chunk. With a chunk starting at A, address A + 10 finds A
        // as its floor key and copies count bytes from offset 10 of that array.
        System.arraycopy(chunk(address).getValue(), (int) (address - chunk(address).getKey()), array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        System.arraycopy(array, offset, chunk(address).getValue(), (int) (address - chunk(address).getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long destination, long source, int count) {
        // The source and destination are resolved separately, so they may lie in different chunks
        // or at different offsets of the same one.
        System.arraycopy(chunk(source).getValue(), (int) (source - chunk(source).getKey()),
                chunk(destination).getValue(), (int) (destination - chunk(destination).getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        return chunk(address).getValue()[(int) (address - chunk(address).getKey())];
    }

    private static synchronized Map.Entry<Long, byte[]> chunk(long address) {
        // The greatest start address not above the given address picks the chunk. An address below
        // every chunk gets null.
        return chunks.floorEntry(address);
    }
}
