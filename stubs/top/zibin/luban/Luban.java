// Stand-in for the Luban image compressor (top.zibin.luban.Luban). Each image larger than the
// ignoreBy size (KB) is decoded at a reduced size (longest side at most 1280 px) and written as a
// JPEG into the target directory; smaller ones are handed back as they are. Work runs on a
// background thread; the listener is called on the main thread, once per file, in input order.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreKb = 100;
        private String targetDir;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(List<String> list) {
            paths.addAll(list);
            return this;
        }

        public Builder ignoreBy(int sizeKb) {
            ignoreKb = sizeKb;
            return this;
        }

        public Builder setTargetDir(String dir) {
            targetDir = dir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (final String path : paths) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) listener.onStart();
                            }
                        });
                        File result = null;
                        Throwable error = null;
                        try {
                            result = compress(new File(path), dir);
                        } catch (IOException | RuntimeException e) {
                            error = e;
                        }
                        final File file = result;
                        final Throwable e = error;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener == null) return;
                                if (e != null) listener.onError(e);
                                else listener.onSuccess(file);
                            }
                        });
                    }
                }
            }).start();
        }

        private File compress(File source, File dir) throws IOException {
            if (!source.exists()) {
                throw new IOException("no such file: " + source);
            }
            if (source.length() <= ignoreKb * 1024L) {
                return source;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getPath(), opts);
            int sample = 1;
            while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            // Unlike Luban, which turns a JPEG upright by its EXIF orientation before compressing,
            // this stub decodes and writes the pixels as stored, so a photo taken sideways stays
            // sideways in the output.
            Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), opts);
            if (bitmap == null) {
                throw new IOException("not an image: " + source);
            }
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File out = new File(dir, System.currentTimeMillis() + "_" + source.getName().replaceAll("\\.\\w+$", "") + ".jpg");
            OutputStream os = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
            } finally {
                os.close();
                bitmap.recycle();
            }
            return out;
        }
    }
}
