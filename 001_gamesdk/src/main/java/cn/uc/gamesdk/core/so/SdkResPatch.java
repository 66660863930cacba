/*
 * Rebuilds a file by applying a bsdiff patch to an old file. patch reads the old file and the
 * patch fully into memory through readFile, then writes the jbsdiff output straight into the
 * destination. On any exception it logs the error and deletes the destination, so a half-written
 * result does not stay behind.
 */
package cn.uc.gamesdk.core.so;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.IoUtils;

import io.sigpipe.jbsdiff.Patch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 资源包差量合并：以bsdiff补丁由旧文件生成新文件
 */
public class SdkResPatch {
    private static final String TAG = "SdkResPatch";

    /**
     * @param src 旧文件
     * @param dst 生成的新文件
     * @param patch bsdiff补丁
     * @return 是否合并成功；失败时不留下新文件
     */
    public static boolean patch(String src, String dst, String patch) {
        // success becomes true only once Patch.patch returns, so an exception at any earlier step
        // leads to the delete below.
        boolean success = false;
        OutputStream out = null;
        try {
            byte[] oldBytes = readFile(src);
            byte[] patchBytes = readFile(patch);
            // If readFile throws first, dst is never opened here, but an existing file at dst is
            // still deleted by the failure branch below.
            out = new FileOutputStream(dst);
            Patch.patch(oldBytes, patchBytes, out);
            success = true;
        } catch (Exception e) {
            Logger.error(TAG, "patch", "合并补丁失败: " + e, e);
        } finally {
            // The stream is closed in finally before the failure check, so the file is no longer
            // held open when it is deleted.
            IoUtils.close(out);
        }
        if (!success) {
            new File(dst).delete();
        }
        return success;
    }

    /**
     * Reads the whole file into a byte array in 8 KB chunks, so memory use grows with file size; a
     * missing file throws FileNotFoundException, which patch catches.
     */
    private static byte[] readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) != -1;) {
                buf.write(b, 0, n);
            }
            return buf.toByteArray();
        } finally {
            IoUtils.close(in);
        }
    }
}
