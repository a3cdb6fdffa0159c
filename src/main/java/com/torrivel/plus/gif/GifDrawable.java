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

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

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
        byte[] data = out.toByteArray();
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() <= 0) {
            throw new IOException("not a GIF (status " + header.getStatus() + ")");
        }
        StandardGifDecoder decoder = new StandardGifDecoder(new PlainBitmapProvider(), header, ByteBuffer.wrap(data));
        width = decoder.getWidth();
        height = decoder.getHeight();
        frames = new Bitmap[decoder.getFrameCount()];
        delays = new int[frames.length];
        int total = 0;
        for (int i = 0; i < frames.length; i++) {
            decoder.advance();
            frames[i] = decoder.getNextFrame();
            if (frames[i] == null) {
                throw new IOException("GIF frame " + i + " not decoded (status " + decoder.getStatus() + ")");
            }
            // Browsers play delays under 20 ms as 100 ms; so does this.
            int delay = decoder.getDelay(i);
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

    /** Hands the decoder fresh bitmaps and arrays; each frame keeps its own bitmap. */
    private static final class PlainBitmapProvider implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
