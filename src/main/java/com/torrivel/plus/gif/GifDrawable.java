package com.torrivel.plus.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Animated GIF. The constructor reads the whole stream and decodes every frame, so the caller may
 * close the stream right after; a stream that is not a GIF throws an IOException. Each draw shows
 * the frame due at that time and, when the GIF has several frames, asks for one more draw when
 * the next frame is due: the callback then runs on the main thread and the host view redraws.
 * Once the host stops drawing (it is gone from screen), no further frame is requested.
 */
public class GifDrawable extends Drawable {

    public interface GifFrameCallback {
        void onFrameUpdated();
    }

    private final Bitmap[] frames;
    private final int[] delays;
    private final int width;
    private final int height;
    private final int duration;
    private final GifFrameCallback callback;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int currentFrame = 0;
    private long frameStartTime = -1;
    private boolean nextFrameScheduled = false;

    private final Runnable nextFrameTask = new Runnable() {
        @Override
        public void run() {
            nextFrameScheduled = false;
            invalidateSelf();
            if (callback != null) {
                callback.onFrameUpdated();
            }
        }
    };

    public GifDrawable(InputStream inputStream, GifFrameCallback callback) throws IOException {
        this.callback = callback;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        Decoder decoder = new Decoder(out.toByteArray());
        decoder.decode();
        width = decoder.width;
        height = decoder.height;
        frames = decoder.frames.toArray(new Bitmap[0]);
        delays = new int[frames.length];
        int total = 0;
        for (int i = 0; i < frames.length; i++) {
            // Browsers play delays under 20 ms as 100 ms; so does this.
            int delay = decoder.delays.get(i);
            delays[i] = delay < 20 ? 100 : delay;
            total += delays[i];
        }
        duration = total;
        setBounds(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (frameStartTime < 0) {
            frameStartTime = now;
        }
        if (frames.length > 1) {
            long elapsed = now - frameStartTime;
            if (elapsed >= duration) {
                // Skips whole loops missed while nothing was drawn.
                frameStartTime += (elapsed / duration) * duration;
            }
            while (now - frameStartTime >= delays[currentFrame]) {
                frameStartTime += delays[currentFrame];
                currentFrame = (currentFrame + 1) % frames.length;
            }
        }
        canvas.drawBitmap(frames[currentFrame], null, getBounds(), paint);
        if (frames.length > 1 && !nextFrameScheduled) {
            nextFrameScheduled = true;
            handler.postDelayed(nextFrameTask, frameStartTime + delays[currentFrame] - now);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * GIF87a/89a decoder: colour tables, graphic control (delay, transparency, disposal),
     * interlacing and LZW image data. Each frame is the whole canvas after that image is drawn.
     */
    private static final class Decoder {

        private final byte[] data;
        private int pos = 0;
        int width;
        int height;
        final List<Bitmap> frames = new ArrayList<>();
        final List<Integer> delays = new ArrayList<>();

        private int[] globalTable;
        // Graphic control of the next image
        private int disposal = 0;
        private int delay = 0;
        private boolean transparency = false;
        private int transIndex = 0;

        Decoder(byte[] data) {
            this.data = data;
        }

        private int read() {
            // Past the end reads 0, which ends any block list.
            return pos < data.length ? data[pos++] & 0xff : 0;
        }

        private int readShort() {
            return read() | (read() << 8);
        }

        private int[] readTable(int size) {
            int[] table = new int[256];
            for (int i = 0; i < size; i++) {
                int r = read();
                int g = read();
                int b = read();
                table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
            return table;
        }

        private void skipBlocks() {
            int size;
            while ((size = read()) > 0) {
                pos += size;
            }
        }

        void decode() throws IOException {
            if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
                throw new IOException("not a GIF");
            }
            pos = 6;
            width = readShort();
            height = readShort();
            int packed = read();
            read(); // background colour index
            read(); // pixel aspect ratio
            if ((packed & 0x80) != 0) {
                globalTable = readTable(2 << (packed & 7));
            }
            if (width <= 0 || height <= 0) {
                throw new IOException("bad GIF size");
            }
            int[] canvas = new int[width * height];
            int[] saved = null;
            int lastDisposal = 0;
            int lastX = 0, lastY = 0, lastW = 0, lastH = 0;

            loop:
            while (pos < data.length) {
                switch (read()) {
                    case 0x2C: { // image descriptor
                        int ix = readShort();
                        int iy = readShort();
                        int iw = readShort();
                        int ih = readShort();
                        int p = read();
                        int[] table = (p & 0x80) != 0 ? readTable(2 << (p & 7)) : globalTable;
                        if (table == null) {
                            throw new IOException("GIF without colour table");
                        }
                        boolean interlace = (p & 0x40) != 0;

                        // What the previous image asked to leave behind
                        if (lastDisposal == 2) {
                            for (int y = lastY; y < Math.min(lastY + lastH, height); y++) {
                                for (int x = lastX; x < Math.min(lastX + lastW, width); x++) {
                                    canvas[y * width + x] = 0;
                                }
                            }
                        } else if (lastDisposal == 3 && saved != null) {
                            System.arraycopy(saved, 0, canvas, 0, canvas.length);
                        }
                        if (disposal == 3) {
                            saved = canvas.clone();
                        }

                        byte[] pixels = decodeImageData(iw * ih);
                        int pass = 0, inc = 8, row = 0;
                        for (int i = 0; i < ih; i++) {
                            int line = i;
                            if (interlace) {
                                while (row >= ih && pass < 3) {
                                    pass++;
                                    if (pass == 1) {
                                        row = 4;
                                        inc = 8;
                                    } else if (pass == 2) {
                                        row = 2;
                                        inc = 4;
                                    } else {
                                        row = 1;
                                        inc = 2;
                                    }
                                }
                                line = row;
                                row += inc;
                            }
                            int y = iy + line;
                            if (y >= height) {
                                continue;
                            }
                            for (int j = 0; j < iw; j++) {
                                int x = ix + j;
                                if (x >= width) {
                                    break;
                                }
                                int index = pixels[i * iw + j] & 0xff;
                                if (transparency && index == transIndex) {
                                    continue;
                                }
                                canvas[y * width + x] = table[index];
                            }
                        }
                        frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
                        delays.add(delay);

                        lastDisposal = disposal;
                        lastX = ix;
                        lastY = iy;
                        lastW = iw;
                        lastH = ih;
                        disposal = 0;
                        delay = 0;
                        transparency = false;
                        break;
                    }
                    case 0x21: { // extension
                        int label = read();
                        if (label == 0xF9) { // graphic control
                            read(); // block size, 4
                            int p = read();
                            disposal = (p & 0x1c) >> 2;
                            transparency = (p & 1) != 0;
                            delay = readShort() * 10;
                            transIndex = read();
                        }
                        skipBlocks();
                        break;
                    }
                    case 0x3B: // trailer
                    default:
                        break loop;
                }
            }
            if (frames.isEmpty()) {
                throw new IOException("GIF without images");
            }
        }

        /**
         * LZW-decodes the sub-blocks of one image into colour indices; missing pixels stay 0.
         */
        private byte[] decodeImageData(int pixelCount) {
            byte[] pixels = new byte[pixelCount];
            int minCodeSize = read();
            int clear = 1 << minCodeSize;
            int end = clear + 1;
            int available = clear + 2;
            int codeSize = minCodeSize + 1;
            int codeMask = (1 << codeSize) - 1;
            short[] prefix = new short[4096];
            byte[] suffix = new byte[4096];
            byte[] stack = new byte[4097];
            for (int c = 0; c < clear && c < 4096; c++) {
                suffix[c] = (byte) c;
            }
            int oldCode = -1;
            int first = 0;
            int top = 0;
            int datum = 0;
            int bits = 0;
            int blockRemaining = 0;
            boolean dataEnded = false;
            int out = 0;

            while (out < pixelCount) {
                if (top == 0) {
                    while (bits < codeSize) {
                        if (blockRemaining == 0) {
                            blockRemaining = read();
                            if (blockRemaining == 0) {
                                dataEnded = true;
                                break;
                            }
                        }
                        datum |= read() << bits;
                        bits += 8;
                        blockRemaining--;
                    }
                    if (dataEnded) {
                        break;
                    }
                    int code = datum & codeMask;
                    datum >>= codeSize;
                    bits -= codeSize;
                    if (code == clear) {
                        codeSize = minCodeSize + 1;
                        codeMask = (1 << codeSize) - 1;
                        available = clear + 2;
                        oldCode = -1;
                        continue;
                    }
                    if (code == end || code > available) {
                        break;
                    }
                    if (oldCode == -1) {
                        stack[top++] = suffix[code];
                        oldCode = code;
                        first = suffix[code] & 0xff;
                        continue;
                    }
                    int inCode = code;
                    if (code == available) {
                        stack[top++] = (byte) first;
                        code = oldCode;
                    }
                    while (code >= clear + 2) {
                        stack[top++] = suffix[code];
                        code = prefix[code];
                    }
                    first = suffix[code] & 0xff;
                    stack[top++] = (byte) first;
                    if (available < 4096) {
                        prefix[available] = (short) oldCode;
                        suffix[available] = (byte) first;
                        available++;
                        if ((available & codeMask) == 0 && available < 4096) {
                            codeSize++;
                            codeMask += available;
                        }
                    }
                    oldCode = inCode;
                }
                top--;
                pixels[out++] = stack[top];
            }
            // Skips what is left of the image data.
            if (!dataEnded) {
                pos += blockRemaining;
                skipBlocks();
            }
            return pixels;
        }
    }
}
