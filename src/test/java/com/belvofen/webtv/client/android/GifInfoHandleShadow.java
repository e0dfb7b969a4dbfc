// Shadow for the native half of android-gif-drawable's GifInfoHandle (pl.droidsonroids.gif 1.2.10): its
// decoder, libpl_droidsonroids_gif.so, is built for Android devices only, so under Robolectric loading it
// fails ("Library libpl_droidsonroids_gif.so for supported ABIs not found in APK file"). Here each GIF
// opened is decoded with the JDK's GIF reader into whole frames, kept at a made-up address; renderFrame
// draws the current frame into GifDrawable's bitmap and moves on, as GifDrawable and its RenderTask expect.
package com.belvofen.webtv.client.android;

import android.graphics.Bitmap;
import android.os.SystemClock;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.IntStream;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import java.awt.image.BufferedImage;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric routes each native method of GifInfoHandle to the static method of the same name
 * here, passing the long address that openFd returned.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle")
public class GifInfoHandleShadow {

    /** A decoded GIF: its frames composed at full size, how long each shows, and where it is. */
    private static class Gif {
        /**
         * frame is the index of the next frame to draw and loop is the count of finished passes;
         * loopCount stays 1, one pass, unless the GIF gives another.
         */
        int width, height, loopCount = 1, frame, loop;
        /**
         * nextFrameTime is the uptime when the frame just drawn stops showing; remainder is what
         * was left of it at the last stop.
         */
        long nextFrameTime, remainder;
        final List<int[]> frames = new ArrayList<>();
        final List<Integer> durations = new ArrayList<>();
    }

    /**
     * Holds decoded GIFs by address in a concurrent map, as handles may be opened, drawn and freed
     * on different threads.
     */
    private static final Map<Long, Gif> gifs = new ConcurrentHashMap<>();
    /**
     * Each open takes the next value in steps of 16, so addresses never repeat within a run.
     */
    private static final AtomicLong next = new AtomicLong(0x10000);

    /**
     * Runs instead of the class's static initializer, so none of that initializer's work happens.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openFd(FileDescriptor fd, long offset) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        // Reading starts at offset within the file, so a GIF stored inside a larger file is found.
        reader.setInput(ImageIO.createImageInputStream(Channels.newInputStream(new FileInputStream(fd).getChannel().position(offset))));
        // The logical screen gives the size of every composed frame.
        IIOMetadataNode screen = child((IIOMetadataNode) reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
        Gif gif = new Gif();
        gif.width = number(screen, "logicalScreenWidth");
        gif.height = number(screen, "logicalScreenHeight");
        // The canvas starts all zero, fully transparent, and carries over from frame to frame.
        int[] canvas = new int[gif.width * gif.height];
        // getNumImages(true) scans the whole stream to count its images.
        for (int i = 0; i < reader.getNumImages(true); i++) {
            BufferedImage image = reader.read(i);
            IIOMetadataNode metadata = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode place = child(metadata, "ImageDescriptor"), control = child(metadata, "GraphicControlExtension");
            int left = number(place, "imageLeftPosition"), top = number(place, "imageTopPosition");
            // The frame's rectangle is clipped to the screen, so any part of a frame past the
            // edges is lost.
            int right = Math.min(gif.width, left + image.getWidth()), bottom = Math.min(gif.height, top + image.getHeight());
            // Keeps a copy from before this frame is drawn, for restoreToPrevious.
            int[] previous = canvas.clone();
            // Transparent pixels leave what is below them
            for (int y = top; y < bottom; y++) {
                for (int x = left; x < right; x++) {
                    int pixel = image.getRGB(x - left, y - top);
                    // The alpha byte decides: 0x00FFFFFF is skipped and 0xFF112233 is copied.
                    if (pixel >>> 24 != 0) canvas[y * gif.width + x] = pixel;
                }
            }
            // A copy is stored, because the canvas goes on changing with later frames.
            gif.frames.add(canvas.clone());
            // GIF delays count hundredths of a second: a delayTime of 5 gives 50 ms, and a frame
            // without a control block gives 0.
            gif.durations.add(control == null ? 0 : 10 * number(control, "delayTime"));
            String disposal = control == null ? "none" : control.getAttribute("disposalMethod");
            // Disposal runs after the frame is stored, so it shapes only the frames that follow.
            if (disposal.equals("restoreToPrevious")) {
                canvas = previous;
            } else if (disposal.equals("restoreToBackgroundColor")) {
                // The frame's rectangle is cleared to transparent, not to the background colour.
                for (int y = top; y < bottom; y++) Arrays.fill(canvas, y * gif.width + left, y * gif.width + right, 0);
            }
            // The NETSCAPE2.0 extension gives the loop count, 0 for ever
            IIOMetadataNode extensions = child(metadata, "ApplicationExtensions");
            for (int e = 0; extensions != null && e < extensions.getLength(); e++) {
                IIOMetadataNode extension = (IIOMetadataNode) extensions.item(e);
                byte[] data = (byte[]) extension.getUserObject();
                if (extension.getAttribute("applicationID").equals("NETSCAPE") && data.length >= 3) {
                    // Bytes 1 and 2 hold the count, low byte first: {1, 3, 0} gives 3.
                    gif.loopCount = (data[1] & 0xff) | (data[2] & 0xff) << 8;
                }
            }
        }
        // The GIF is registered only after every frame has decoded; a read failure throws and
        // registers nothing.
        long address = next.getAndAdd(16);
        gifs.put(address, gif);
        return address;
    }

    /** Draws the current frame and moves to the next; the time it shows, or -1 once the animation has ended. */
    @Implementation
    protected static long renderFrame(long address, Bitmap bitmap) {
        Gif gif = gifs.get(address);
        // The whole composed frame is copied into the bitmap, which must be at least the GIF's
        // size.
        bitmap.setPixels(gif.frames.get(gif.frame), 0, gif.width, 0, 0, gif.width, gif.height);
        long duration = gif.durations.get(gif.frame);
        gif.nextFrameTime = SystemClock.uptimeMillis() + duration;
        // While more frames remain, this frame's time is returned and the next call draws the
        // following frame.
        if (++gif.frame < gif.frames.size()) return duration;
        gif.frame = 0;
        // After the last frame, drawing wraps to the first. A single frame always ends here with
        // -1. With loopCount 3, passes one and two return the last frame's time and the third
        // returns -1, while loopCount 0 never ends.
        return gif.frames.size() > 1 && (gif.loopCount == 0 || ++gif.loop < gif.loopCount) ? duration : -1;
    }

    /** On stop: how long the frame shown has still to show. */
    @Implementation
    protected static void saveRemainder(long address) {
        Gif gif = gifs.get(address);
        // Clamped at 0 when the frame's time is already over.
        gif.remainder = Math.max(0, gif.nextFrameTime - SystemClock.uptimeMillis());
    }

    /** On start: that time, after which the next frame comes. */
    @Implementation
    protected static long restoreRemainder(long address) {
        // Returns what saveRemainder stored, or 0 if it never ran.
        return gifs.get(address).remainder;
    }

    @Implementation
    protected static void free(long address) {
        // Drops the decoded frames; the address is never handed out again.
        gifs.remove(address);
    }

    @Implementation
    protected static int getWidth(long address) {
        return gifs.get(address).width;
    }

    @Implementation
    protected static int getHeight(long address) {
        return gifs.get(address).height;
    }

    @Implementation
    protected static boolean isOpaque(long address) {
        // True only when every pixel of every frame is fully opaque; a single transparent pixel
        // anywhere makes it false.
        return gifs.get(address).frames.stream().flatMapToInt(IntStream::of).allMatch(pixel -> pixel >>> 24 == 0xff);
    }

    private static IIOMetadataNode child(IIOMetadataNode node, String name) {
        for (int i = 0; i < node.getLength(); i++) {
            // Returns the first direct child with that name, or null when there is none.
            if (node.item(i).getNodeName().equals(name)) return (IIOMetadataNode) node.item(i);
        }
        return null;
    }

    private static int number(IIOMetadataNode node, String name) {
        // Parses the attribute as a decimal int.
        return Integer.parseInt(node.getAttribute(name));
    }
}
