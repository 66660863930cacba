package cn.uc.gamesdk.core.so;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.IoUtils;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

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
    public static boolean a(String src, String dst, String patch) {
        OutputStream out = null;
        try {
            byte[] oldBytes = Files.readAllBytes(new File(src).toPath());
            byte[] patchBytes = Files.readAllBytes(new File(patch).toPath());
            out = new FileOutputStream(dst);
            Patch.patch(oldBytes, patchBytes, out);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "patch", "合并补丁失败: " + e, e);
            IoUtils.close(out);
            out = null;
            new File(dst).delete();
            return false;
        } finally {
            IoUtils.close(out);
        }
    }
}
