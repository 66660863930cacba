/*
 * Copies the resource APKs listed in the host app's assets into a directory under the app's data
 * folder, reads the static int fields of each APK's generated R inner classes into per-package
 * tables, and installs a Resources object built from an AssetManager that covers every loaded APK
 * plus the host APK. initialize runs releaseApks and then loadApkFiles under a shared lock. Under
 * the same lock, loadResource looks up a resource description by id and dispatches by reflection
 * to a get_<type> method that reads from the matching package table. The singleton's
 * loaded-package map and replacement Resources object are the state these calls share.
 */
package cn.uc.gamesdk.core.res;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.uc.gamesdk.lib.env.DeviceInfo;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.FileUtils;
import cn.uc.gamesdk.lib.util.IoUtils;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.hash.HashUtils;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 资源包APKS加载器，负载初始化时加载所有APK
 */
@SuppressLint("DefaultLocale")
public class ResApkLoader {
    // TAG
    private static final String TAG = "RemoteApks";
    // 远程资源控件加载器
    private static volatile ResApkLoader instance = null;
    
    // 资源文件预制目录
    private static final String RES_DIR_NAME = "ucgamesdk"
            + File.separator + "res";
    /**
     * Computed once when the class is initialized by dereferencing GlobalVars.context, so the
     * context must be set before this class is first used, or class initialization fails.
     */
    private static final String filesResDir = GlobalVars.context.getFilesDir()
            .getParent()
            + File.separator
            + RES_DIR_NAME;
    /**
     * Used as the optimized-dex output directory for every DexClassLoader created in loadApk.
     */
    private static final String cacheResDir = GlobalVars.context.getCacheDir()
            + File.separator + "res";
    /**
     * Asset listing the files to copy, one per line, as "name" or "name,md5".
     */
    public static final String APK_LIST_FILE = "apk.list";
    // 资源列表apks集合
    private Map<String, ResApkInfo> loadedApks;
    /**
     * Kept as a field so the replacer built in replaceResources stays referenced after that method
     * returns.
     */
    private ResourceReplacer resources;
    
    /**
     * Shared by initialize and loadResource, so a lookup never runs while loadApkFiles is
     * rebuilding the map.
     */
    private Object lock = null;
    
    private ResApkLoader() {
        lock = new Object();
    }
    
    /**
     * Double-checked locking; the volatile instance field makes the fully constructed object
     * visible to other threads.
     */
    public static ResApkLoader getInstance() {
        if (instance == null) {
            synchronized (ResApkLoader.class) {
                if (instance == null) {
                    instance = new ResApkLoader();
                }
            }
        }
        return instance;
    }
    
    // 加载某一个apk资源文件
    private boolean loadApk(File apkFile) {
        // Returns true only when the R class and all fields of its inner classes were read and the
        // package was registered; a ClassNotFound, IllegalArgument or IllegalAccess exception
        // leaves it false and the APK unregistered.
        boolean bResult = false;
        // apk文件信息
        ResApkInfo resInfo = new ResApkInfo(apkFile);
        // 解析APK包名
        String fileName = apkFile.getName();
        // The package key is the file name up to its first dot: "skin.apk" gives "skin", and
        // "a.b.apk" gives "a"; a name with no dot makes substring throw, and that exception is not
        // among those caught below.
        String apkPkgName = fileName.substring(0, fileName.indexOf("."));
        // 加载APK资源文件
        ClassLoader classLoader = this.getClass().getClassLoader();
        Class<?> clazz = null;
        int resValue = 0;
        try {
            // 创建资源缓存目录，创建失败时跳过加载
            File cacheFile = new File(cacheResDir);
            if (!cacheFile.exists()) {
                if (!cacheFile.mkdirs()) {
                    
                    return true;
                }
            }
            // The APK is the dex path and cacheResDir the output directory, with no native library
            // path; the parent is this class's loader, so classes shared with the host resolve
            // from the host.
            DexClassLoader mLoader = new DexClassLoader(
                    apkFile.getAbsolutePath(), cacheResDir, null, classLoader);
            // The expected class is cn.uc.gamesdk.res.<key>.R; for example, key "skin" loads
            // cn.uc.gamesdk.res.skin.R.
            clazz = mLoader.loadClass(String.format("%s.%s.R",
                    "cn.uc.gamesdk.res", apkPkgName));
            // Each declared inner class, such as drawable or string, stands for one resource type.
            Class<?>[] childs = clazz.getDeclaredClasses();
            for (Class<?> c : childs) {
                Class<?> cRst = mLoader.loadClass(c.getName());
                Field[] fields = cRst.getDeclaredFields();
                for (Field f : fields) {
                    String f_name = f.getName();
                    // The fields are static constants, and getInt ignores the object argument for
                    // static fields, so this reads the constant value.
                    resValue = f.getInt(cRst.getClass());
                    // Keys combine type and name, for example "drawable.icon".
                    String key = cRst.getSimpleName() + "." + f_name;
                    resInfo.addResource(key, resValue);
                }
            }
            // Registered only after every field has been read, so a failure partway through adds
            // nothing for this APK.
            loadedApks.put(apkPkgName, resInfo);
            bResult = true;
        } catch (ClassNotFoundException e) {
            
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            
            
            e.printStackTrace();
        }
        return bResult;
    }
    
    // 加载所有资源文件
    private boolean loadApkFiles() {
        // Starts true and is ANDed with each result, so one failing APK skips replaceResources,
        // although APKs that succeeded stay in loadedApks.
        boolean bResult = true;
        // 资源包路径
        String resDir = ApkPackage.getResDir();
        // 资源包列表
        File[] files = new File(resDir).listFiles();
        // A fresh map on each call drops any earlier entries.
        loadedApks = new HashMap<String, ResApkInfo>();
        // 逐个加载
        for (int n = 0; files != null && n < files.length; n++) {
            bResult &= loadApk(files[n]);
        }
        // 替换资源
        if (bResult) {
            bResult &= replaceResources();
        }
        return bResult;
    }
    
    // 替换res资源对象
    private boolean replaceResources() {
        boolean bRes = false;
        
        // 存放资源列表
        Iterator<Map.Entry<String, ResApkInfo>> iter = loadedApks.entrySet()
                .iterator();
        // One extra slot holds the host APK, which goes last; with two packages the length is 3:
        // indices 0 and 1 hold packages and 2 holds the host. Package order follows HashMap
        // iteration, not file order.
        String[] resApkPaths = new String[loadedApks.size() + 1];
        int i = 0;
        while (iter.hasNext()) { // 加载resPaths 添加到 apkPaths
            ResApkInfo androidAssetPath = iter.next().getValue();
            resApkPaths[i] = androidAssetPath.getPackage().getPath();
            i++;
        }
        // 主包
        resApkPaths[i] = FileUtils.getAppInfo().sourceDir;
        try {
            // addAssetPaths is reached by reflection, so any failure to create the manager or call
            // it lands in the catch below and returns false.
            AssetManager assetManager = AssetManager.class.newInstance();
            assetManager.getClass().getMethod("addAssetPaths", String[].class)
                    .invoke(assetManager, new Object[] { resApkPaths });
            // Display metrics and configuration come from the app's current Resources, so the new
            // object resolves density and locale the same way.
            Resources globalRes = GlobalVars.context.getApplicationContext()
                    .getResources();
            resources = new ResourceReplacer(assetManager,
                    globalRes.getDisplayMetrics(), globalRes.getConfiguration());
            // bRes becomes true only if replace returns normally.
            resources.replace();
            bRes = true;
            Logger.debug(TAG, "createResource", "replace resource succ");
        } catch (Exception e) {
            bRes = false;
            Logger.report(TAG, "createResource", "INNER", "创建访问资源对象失败", e,
                    2, "core_4.0.0.5");
        }
        return bRes;
    }
    
    // 以下方法由loadResource按名称 get_<资源类型> 反射调用
    @SuppressWarnings("unused")
    private Drawable get_drawable(String apkName, String rid_type, String rid_cname) {
        // apkName must equal a key registered by loadApk; for an unknown key get returns null and
        // the call throws, which loadResource's catch turns into a null result.
        return loadedApks.get(apkName).getDrawable(rid_type, rid_cname);
    }
    
    /**
     * These four are the only types loadResource can dispatch to; any other RES_TYPE fails
     * getDeclaredMethod and yields null.
     */
    @SuppressWarnings("unused")
    private Integer get_id(String apkName, String rid_type, String rid_cname) {
        return loadedApks.get(apkName).getId(rid_type, rid_cname);
    }
    
    @SuppressWarnings("unused")
    private View get_layout(String apkName, String rid_type, String rid_cname) {
        return loadedApks.get(apkName).getLayout(rid_type, rid_cname);
    }
    
    @SuppressWarnings("unused")
    private String get_string(String apkName, String rid_type, String rid_cname) {
        return loadedApks.get(apkName).getString(rid_type, rid_cname);
    }
    
    // 加载远程资源，同步方法
    public Object loadResource(String rid) {
        synchronized (lock) {
            Logger.debug(TAG, "loadResource", "id：" + rid);
            Object oResult = null;
            // An unknown id gives null here, and the method returns null without using reflection.
            JSONObject jsonResource = ApkPackage.findResource(rid);
            if (jsonResource != null) {
                Method method = null;
                String apiName = "";
                // All three values are lower-cased, so a type such as "Drawable" maps to
                // get_drawable, and the apk name matches only keys taken from lower-case file
                // names.
                String apkName = jsonResource.optString("RES_APK_NAME", "")
                        .toLowerCase();
                String rid_type = jsonResource.optString("RES_TYPE", "")
                        .toLowerCase();
                String rid_cname = jsonResource.optString("RES_NAME", "")
                        .toLowerCase();
                try {
                    apiName = String.format("get_%s", rid_type);
                    method = this.getClass().getDeclaredMethod(apiName,
                            String.class, String.class, String.class);
                    method.setAccessible(true);
                    // Any failure, whether no such method or no loaded package, is caught and
                    // leaves oResult null.
                    oResult = method.invoke(this, apkName, rid_type, rid_cname);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return oResult;
        }
    }
    
    // 对资源包进行加载
    public boolean initialize() {
        synchronized (lock) {
            // Runs on every call; releaseApks returns early when the resource directory already
            // holds files.
            boolean released = releaseApks();
            // 释放成功且尚未加载时，加载apk
            if (released
                    && (loadedApks == null || loadedApks.size() == 0)) {
                loadApkFiles();
            }
            return released;
        }
    }
    /**
     * Not taken under the lock; true once any APK is registered, even if replaceResources later
     * failed.
     */
    public boolean isReady(){
        return loadedApks != null && loadedApks.size() > 0;
    }
    // 释放所需资源
    public boolean releaseApks() {
        // Returns false only when copying some listed file threw IOException; a missing list or an
        // error reading it still returns true.
        boolean bRet = true;
        // 先判断是否已经释放过
        String resDir = ApkPackage.getResDir();
        File[] existedApks = new File(resDir).listFiles();
        // Copying happens only when the directory from ApkPackage.getResDir is missing or empty;
        // files already there are not rechecked against the list.
        boolean needRelease = (existedApks == null || existedApks.length == 0);
        if (!needRelease) {
            return bRet;
        }
        InputStream inputstream = null;
        // One 1 KB buffer is reused for every file copied.
        byte[] buffers = new byte[1024];
        try {
            BufferedReader reader = null;
            inputstream = DeviceInfo.getAssets().open(
                    RES_DIR_NAME + File.separator + APK_LIST_FILE);
            reader = new BufferedReader(new InputStreamReader(inputstream));
            String line = null;
            File releaseDir = new File(filesResDir);
            // The mkdirs result is ignored; if it fails, the failure shows up as an IOException
            // for each entry.
            releaseDir.mkdirs();
            
            while ((line = reader.readLine()) != null) {
                // With no second field, fileMd5 stays null.
                String[] values = line.split(",");
                String fileName = values[0];
                String fileMd5 = null;
                if (values.length >= 2) {
                    fileMd5 = values[1];
                }
                InputStream apkInput = null;
                OutputStream apkOutput = null;
                InputStream dstInput = null;
                try {
                    apkInput = DeviceInfo.getAssets().open(
                            RES_DIR_NAME + File.separator + fileName);
                    
                    File dstFile = new File(filesResDir + File.separator
                            + fileName);
                    String dstMd5 = null;
                    if (dstFile.exists()) {
                        dstInput = new FileInputStream(dstFile);
                        // Hash of the copy already on disk, compared with the listed value.
                        dstMd5 = HashUtils.streamMd5(dstInput);
                        
                        Logger.debug(TAG, "releaseApks", fileName + " : "
                                + dstMd5 + " : " + fileMd5);
                        // A match skips the copy through continue; the finally block still closes
                        // the streams.
                        boolean matched = StringUtils.isEqual(fileMd5, dstMd5);
                        if (!matched) {
                            Logger.debug(TAG, "releaseApks", "资源库: "
                                    + fileName + " md5不匹配，需要重新释放 ");
                            dstFile.delete();
                        } else {
                            // 直接读下一资源
                            continue;
                        }
                    } else {
                        // FileOutputStream below opens with append false, so the file is written
                        // from the start in either branch.
                        dstFile.createNewFile();
                        
                    }
                    int len = 0;
                    apkOutput = new FileOutputStream(dstFile, false);
                    // read returns -1 at end of stream, which ends the loop.
                    while ((len = apkInput.read(buffers)) > 0) {
                        apkOutput.write(buffers, 0, len);
                    }
                    
                    String msg = "release res file: " + fileName + " succ";
                    Logger.debug(TAG, "releaseApks", msg);
                } catch (IOException e) {
                    // One failing entry makes the result false, but the loop goes on to the next
                    // line.
                    bRet = false;
                    Logger.report(TAG, "releaseApks", "io", "复制资源库:"
                            + fileName + "错误", e, 2,
                            "core_4.0.0.5");
                } finally {
                    IoUtils.close(dstInput);
                    IoUtils.close(apkOutput);
                    IoUtils.close(apkInput);
                }
            }
        } catch (FileNotFoundException e) {
            // A missing list is treated as nothing to copy, so the result is true.
            Logger.debug(TAG, "releaseApks", "读取apk.list文件失败，可能不存在于assets");
            bRet = true;
        } catch (IOException e) {
            Logger.report(TAG, "releaseApks", "io", "读取apk.list错误", e,
                    2, "core_4.0.0.5");
            bRet = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            bRet = true;
        } finally {
            IoUtils.close(inputstream);
        }
        return bRet;
    }
    
}
