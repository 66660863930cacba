/*
 * Converts dip to pixels with the global context and loads images from the app's assets, returning
 * null for an empty path or an unreadable asset. loadDrawable always wraps the bitmap as a plain
 * drawable. loadNinePatch builds a nine-patch drawable only when the decoded bitmap carries a
 * valid chunk.
 */
package cn.uc.gamesdk.core.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.DensityUtil;
import cn.uc.gamesdk.lib.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 视图工具：dip换算，以及从SDK的assets读取图片(不存在时返回null)
 */
public class ViewUtil {

    public static int dipToPx(int dip) {
        return DensityUtil.dipToPx(GlobalVars.context, dip);
    }

    public static Drawable loadDrawable(String path) {
        Bitmap bitmap = loadBitmap(path);
        return bitmap == null ? null
                : new BitmapDrawable(GlobalVars.context.getResources(), bitmap);
    }

    /**
     * assets中的.9.png未经aapt编译：图片带有九宫格块时作为NinePatchDrawable，否则作为普通图片
     */
    public static Drawable loadNinePatch(String path) {
        Bitmap bitmap = loadBitmap(path);
        if (bitmap == null) {
            return null;
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            // The empty Rect gives the drawable no padding, and the path is passed as the
            // drawable's source name.
            return new NinePatchDrawable(GlobalVars.context.getResources(), bitmap,
                    chunk, new Rect(), path);
        }
        // Without a chunk, the image is stretched as a whole, including any 1-pixel guide border
        // that an uncompiled .9.png keeps.
        return new BitmapDrawable(GlobalVars.context.getResources(), bitmap);
    }

    private static Bitmap loadBitmap(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        InputStream in = null;
        try {
            in = GlobalVars.context.getAssets().open(path);
            // decodeStream returns null for data it cannot decode, so a non-image asset also
            // reaches callers as null.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A missing asset throws IOException here and is reported as null, like an empty path.
            return null;
        } finally {
            IoUtils.close(in);
        }
    }
}
