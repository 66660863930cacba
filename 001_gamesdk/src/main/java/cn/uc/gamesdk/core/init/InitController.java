/*
 * Runs SDK initialization. init() first rejects devices that are low on storage and calls made
 * while another init is running. It then uses a background thread to reload config, native
 * libraries and resource packages, start a housekeeping thread, replay stored messages and run the
 * server check. Two completion flags must both be true before finishInitIfReady reports a result:
 * resourceTaskDone is set by the housekeeping thread and flowFinished by whichever branch ends the
 * server flow, so the two parallel paths may end in either order. The server step sends a system
 * config request, an optional channel check and an optional game version check as one
 * MultiRequest, and reads each result back by key. When local resources don't match the resource
 * flag, applyChannelResult installs new resources, and after a successful install the app exits
 * rather than reporting a normal result.
 */
package cn.uc.gamesdk.core.init;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.core.res.ResApkLoader;
import cn.uc.gamesdk.core.res.ResApkUpdater;
import cn.uc.gamesdk.core.common.Resources;
import cn.uc.gamesdk.core.common.ResultReporter;
import cn.uc.gamesdk.core.config.ResourceHelper;
import cn.uc.gamesdk.core.config.ResourceManager;
import cn.uc.gamesdk.core.message.dispatch.MessageDispatcher;
import cn.uc.gamesdk.core.message.dispatch.MessageQueue;
import cn.uc.gamesdk.core.so.NativeLibLoader;
import cn.uc.gamesdk.core.update.UpdateChecker;
import cn.uc.gamesdk.core.view.download.ApkInstaller;
import cn.uc.gamesdk.core.view.download.UpdateDialog;
import cn.uc.gamesdk.core.view.toast.ToastManager;
import cn.uc.gamesdk.core.view.widget.DownloadPathProvider;
import cn.uc.gamesdk.lib.config.AppInfo;
import cn.uc.gamesdk.lib.config.ChannelStore;
import cn.uc.gamesdk.lib.config.SettingsStore;
import cn.uc.gamesdk.lib.consts.UCOrientation;
import cn.uc.gamesdk.lib.data.QueueItem;
import cn.uc.gamesdk.lib.data.model.DownloadTaskInfo;
import cn.uc.gamesdk.lib.db.DatabaseHelper;
import cn.uc.gamesdk.lib.db.dao.TaskExecutor;
import cn.uc.gamesdk.lib.env.DeviceInfo;
import cn.uc.gamesdk.lib.config.SwitchConfig;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.EventReporter;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.multirequest.MultiRequest;
import cn.uc.gamesdk.lib.multirequest.RequestSender;
import cn.uc.gamesdk.lib.multirequest.Response;
import cn.uc.gamesdk.lib.net.config.ConfigPreparer;
import cn.uc.gamesdk.lib.net.config.ConfigUpdater;
import cn.uc.gamesdk.lib.net.request.ChannelCheckRequest;
import cn.uc.gamesdk.lib.net.request.GameCheckRequest;
import cn.uc.gamesdk.lib.net.request.SystemConfig;
import cn.uc.gamesdk.lib.util.CacheCleaner;
import cn.uc.gamesdk.lib.util.DeviceIdProvider;
import cn.uc.gamesdk.lib.util.FileSizeUtils;
import cn.uc.gamesdk.lib.util.FileUtils;
import cn.uc.gamesdk.lib.util.LoginHistoryMigrator;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.net.NetworkInfo;

import java.io.File;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONObject;

/**
 * The controller for SDK init
 */
public class InitController {

    // #################field area############################
    private static final String TAG = "InitCtrl";

    /**
     * Lock for the initializing flag
     */
    private static final Object initLock = new Object();

    /**
     * Initializing flag
     */
    private static boolean initInProgress = false;

    /**
     * Failure count. The first failure shows a dialog, later ones a toast.
     */
    private static int retryCount = 0;

    // Start time and end time of init is used for calculating time consuming
    private static long initStartTime;

    /**
     * Written only when both completion flags are true; its difference from initStartTime, in
     * milliseconds, is logged as the total init time.
     */
    private static long initEndTime;

    /**
     * Identifies if local resources had been updated
     */
    private static boolean resourceUpdated = false;

    // terms for initialization completion
    private static boolean resourceTaskDone = false;

    /**
     * Set by each branch that ends the server and resource flow, whether it fails, succeeds or
     * installs resources; resourceTaskDone is set by the housekeeping thread in initResources.
     * Both are reset under initLock when a new init starts.
     */
    private static boolean flowFinished = false;

    // #################method area###########################
    /**
     * Download the 9Game client package on WIFI if it is not installed
     */
    private static void checkNineGameInstall() {
        // check switch, installation and WIFI network type
        if (SettingsStore.getNineGameDownloadSwitch() == 1
                && !FileUtils.isAppInstalled("cn.ninegame.gamemanager")
                && "WIFI".equals(NetworkInfo.getNetworkType(GlobalVars.context)
                .toUpperCase())) {
            String apkPath = DownloadPathProvider.getNineGameApkPath();
            // An empty download path skips the download entirely.
            if (StringUtils.isNotEmpty(apkPath)) {
                // An empty local file result means no copy has been downloaded yet, so a fresh
                // download starts; otherwise the existing package is kept and only a log line is
                // written.
                if (StringUtils
                        .isEmpty(ApkInstaller.getLocalFile(apkPath))) {
                    // download the installation package
                    new ApkInstaller(null).download(
                            apkPath, "", "application/vnd.android.package-archive");
                } else {
                    Logger.debug(TAG,
                            "check9GameInstallation",
                            "已经存在九游游戏中心安装包，不重新下载");
                }
            }
        }
    }

    /**
     * Initialize SDK. The process will check resources first.
     */
    public static void init() {
        // check available space
        Logger.debug(TAG, "init", "应用机身存储剩余空间：" + DeviceInfo.getFreeInternalSpace() + "MB");
        // record initial time
        InitController.initStartTime = System.currentTimeMillis();

        // check internal space
        if (!DeviceInfo.hasEnoughInternalSpace(2)) {
            // When hasEnoughInternalSpace(2) is false, init fails at once: the toast is shown and
            // dismissed, and the caller receives -100 before any flag is set or thread started.
            ToastManager.getInstance().show("手机内存不足，初始化失败");
            ToastManager.getInstance().dismiss(700, null);

            // init failure
            ResultReporter.onInitResult(-100, "手机内存不足，初始化失败");
            return;
        }
        // check SD card existence and available space
        File sdcardDir = Environment.getExternalStorageDirectory();
        // The SD card check applies only when external storage is mounted and writable. A missing
        // or read-only card does not block init; only a mounted, writable card that fails
        // hasEnoughSdCardSpace(1) does.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)
                && sdcardDir.canWrite() && !DeviceInfo.hasEnoughSdCardSpace(1)) {
            // SD card not enough space
            EventReporter.report("LW_INIT_FAIL_SDCARD");
            ToastManager.getInstance().show("SD卡空间不足，初始化失败");
            ToastManager.getInstance().dismiss(700, null);
            // init failure
            ResultReporter.onInitResult(-100, "SD卡内存不足，初始化失败");
            return;
        }

        // 资源版本检查，解决多Activity直接调用sdk的init导致初始化多次的问题
        if (ResourceManager.ResourceChecker.isChecking()) {
            // A resource check already in progress means an earlier call, for example from another
            // Activity, started init. This call only shows a developer hint in dev mode and tries
            // to finish, which completes only if both flags are already set.
            if (GlobalVars.devMode) {
                DeviceInfo.showMessage("开发提示：初始化正在执行中。如需改变联调模式、横竖屏、初始化参数等选项，请在初始化完成后进行，并再次执行初始化");
            }

            finishInitIfReady();
            return;
        }

        // clear old request info when re-init
        SettingsStore.setLastRequestTime(-1L);
        // The response listener and the last request time are cleared so a new run does not act on
        // state left by an earlier init.
        Response.setListener(null);

        // flag for initializing. If it's initializing, set flag return, else
        // set flag initializing.
        synchronized (initLock) {
            // The check and the set share initLock, so only one of several concurrent callers gets
            // past this point. The completion flags are reset in the same block so the new run
            // waits for both of its own completion signals.
            if (initInProgress) {
                return;
            }
            initInProgress = true;
            // clear statuses
            resourceTaskDone = false;
            flowFinished = false;
        }

        // start inner-init flow
        SdkStarter.start();

        // init param for multi-request flow
        MultiRequest multiRequest = MultiRequest.getInstance();
        // The shared request is cleared and seeded with the system.config entry here;
        // sendInitRequests later adds the channel and game entries and sends them all together.
        multiRequest.clear();
        SystemConfig systemConfigRequest = new SystemConfig();
        systemConfigRequest.setDebug(GlobalVars.debugMode);
        multiRequest.addParam("system.config", systemConfigRequest);
        // reset flag for updating resources
        resourceUpdated = false;
        // The remaining steps run off the caller's thread because they load files and make
        // synchronous network calls. Their order matters: resources are reset before configs and
        // native libraries are reloaded, resource packages are re-initialized before housekeeping
        // and stored messages run, and the server check comes last.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // check screen orientation change
                boolean orientationChanged = checkOrientationChanged();
                boolean needReload = false;

                // check force reinstall
                if (1 == SettingsStore.getForceResetFlag()) {
                    Logger.debug(TAG, "init",
                            "强制重置资源");
                    needReload = true;
                }

                if (orientationChanged) {
                    Logger.debug(TAG, "init", "屏幕方向发生改变，重置资源");
                    needReload = true;
                }

                // A stored force-reset flag of 1 or a changed screen orientation triggers
                // ResourceManager.reset(false) before anything is reloaded.
                if (needReload) {
                    ResourceManager.reset(false);
                }

                // (re)load configs
                ConfigLoader.load();

                // (re)load nativelib
                NativeLibLoader.load();

                // 重置core状态
                resetCoreState();

                // 初始化操作
                initResources();

                // 刷新待执行操作
                flushPendingTasks();

                // check resources
                checkResource();
            }

        }).start();
    }

    /**
     * Application of channel check result
     *
     * @param response     response returned by sdk subsystem
     * @param packChannelId channel id stored in assets
     * @param callback     callback
     */
    @TargetApi(9)
    private static void applyChannelResult(Response response, String packChannelId,
                                           final UniversalCallback<Boolean> callback) {
        // 根据服务器返回的渠道号重置GlobalVars.packChannelId

        GlobalVars.packChannelId = packChannelId;
        // The globals start from the packaged channel id and the stored resource flag. They are
        // overwritten with the server values only in the branch where a local record for that flag
        // already exists.
        String resFlag = SettingsStore.getResFlag();
        GlobalVars.resFlag = resFlag;

        String sChannelId = packChannelId;
        String sResFlag = resFlag;
        // With no stored flag, the given response is used, or a new channel request is made when
        // the response is null.
        if (StringUtils.isEmpty(resFlag)) {// no local resFlag, request
            // server-side channel id
            if (null == response) {
                response = requestChannelId();
            }
            // A successful response stores the channel id and flag. A failed response with
            // IO_ERROR ends here with code -12. Other failures fall through with the packaged
            // channel id and an empty flag, which the check below turns into -2.
            if (response.isSuccess()) {
                JSONObject jsonObj = response.getData();
                sChannelId = jsonObj.optString("channelId");
                sResFlag = jsonObj.optString("resFlag");
                SettingsStore.setResFlag(sResFlag);
                SettingsStore.setChannelId(sChannelId);
                ChannelStore.saveChannelId(sChannelId);

            } else {
                // check failed
                // due to the unstable of network
                if (RequestSender.IO_ERROR == response.getCode()) {
                    callback.callback(-12, false);
                    return;
                }

            }
        }

        // Both values must be non-empty to continue. For example, a failed non-IO response leaves
        // sResFlag empty, so the callback receives -2 and false.
        if (StringUtils.isNotEmpty(sResFlag) && StringUtils.isNotEmpty(sChannelId)) {// valid
            // channelId&&resFlag
            Logger.debug(TAG, "initChannelData", String.format("assets' channelId=%s,server's channelId=%s",
                    packChannelId, sChannelId));
            Logger.debug(TAG, "initChannelData", String.format("server's resFlag=%s", sResFlag));

            // A local download record for this flag means matching resources are already
            // installed, so the version is only reloaded and prepared; the callback gets 0 and
            // whatever prepare returns.
            if (sChannelId != null
                    && sResFlag != null
                    && ResourceHelper.findRecord(sResFlag) != null) {

                GlobalVars.packChannelId = sChannelId;
                GlobalVars.resFlag = sResFlag;
                ResourceManager.loadVersion(ResourceManager.getLocalVersion());
                boolean prepareRet = ResourceHelper.prepare();

                callback.callback(0, prepareRet);
            } else {
                // No record exists for the flag, so local resources are reset and an update for
                // this flag is requested from its resource URL.
                ToastManager.getInstance().show("正在更新资源，请稍候……");
                // update resources
                ResourceManager.reset(false);
                boolean checkResult = UpdateChecker.requestUpdate(
                        UpdateChecker.getResourceUrl(sResFlag), sResFlag, false);
                if (checkResult) {
                    /* update assets resources successfully */
                    Logger.debug(TAG, "initChannelData", "请求资源更新成功");

                    // The version code falls back to the current time in milliseconds when there
                    // is still no record for the flag, so the release directory still gets a name.
                    String resVerCode = String.valueOf(System.currentTimeMillis());
                    DownloadTaskInfo localUpdate = ResourceHelper
                            .findRecord(sResFlag);
                    if (localUpdate != null) {
                        resVerCode = localUpdate.getVersionCode();
                    }
                    // copy jar files from asset
                    String jarReleaseDir = ResourceHelper.getReleaseDir(
                            resVerCode, false);

                    Logger.debug(TAG, "initChannelData", "释放路径: " + jarReleaseDir);

                    // copy jar
                    Logger.debug(TAG, "initChannelData", "复制jar结果："
                            + FileUtils.copyAssets(
                                    "common"
                                            + File.separator
                                            + "jars",
                                    jarReleaseDir, ResourceHelper.getJarNames(),
                                    null));

                    // The packaged jars are copied into the release directory first, then the
                    // downloaded package is extracted into the same directory. A version record is
                    // written only if the extraction succeeds.
                    if (UpdateChecker.extract(UpdateChecker.getUpdatePackage(), jarReleaseDir)) {
                        /* Resource extraction succeed */
                        Logger.debug(TAG, "initChannelData", "解压资源更新");
                        TaskExecutor dbManager = DatabaseHelper
                                .getTaskExecutor();

                        // write record to database
                        DownloadTaskInfo info = new DownloadTaskInfo();
                        // The record describes a finished, non-incremental install in state 1,
                        // sized from the release directory.
                        info.setVersionCode(resVerCode);
                        info.setIncremental(false);
                        info.setFinished(true);
                        info.setState(1);
                        info.setSize(FileSizeUtils
                                .getFileSize(jarReleaseDir));

                        // A result of -1 is treated as a failed insert. The resource size is
                        // stored either way, but the resource version only when the insert
                        // succeeded.
                        long returnValue = dbManager.insert(info);

                        long fileSize = FileSizeUtils
                                .getDirectorySize(ResourceHelper.getReleaseDir(
                                        info.getVersionCode(), false));
                        Logger.debug(
                                TAG,
                                "doAssetsUICopy",
                                "检查初始化－执行初始化后的资源项目文件大小＝"
                                        + fileSize);
                        SettingsStore.setResourceSize(fileSize);
                        if (returnValue != -1L) {
                            SettingsStore
                                    .setResourceVersion(info.getVersionCode());
                        }

                        ResourceHelper.prepare();

                        // This flag makes finishInitIfReady show a restart message and exit the
                        // app instead of delivering the normal init result.
                        resourceUpdated = true;
                        callback.callback(0, true);

                    } else {
                        // A failed extraction and a failed update request both report -2, which
                        // the caller shows as a server failure.
                        callback.callback(-2, false);
                    }
                } else {
                    callback.callback(-2, false);
                }
            }
        } else {
            callback.callback(-2, false);
        }
    }

    /**
     * Request server to get channelId
     *
     * @return response
     */
    public static Response requestChannelId() {
        // invoke service
        String deviceId = DeviceIdProvider
                .getDeviceId(GlobalVars.context);

        String macAddress = DeviceIdProvider
                .getMacAddress(GlobalVars.context);
        String osId = DeviceIdProvider
                .getOsId(GlobalVars.context);
        String installId = DeviceIdProvider
                .getInstallId(GlobalVars.context);

        // The request carries the same four device identifiers that sendInitRequests puts in the
        // combined request, but this path sends it as a direct synchronous call.
        ChannelCheckRequest request = new ChannelCheckRequest();
        request.setDeviceId(deviceId);
        request.setMac(macAddress);
        request.setOsId(osId);
        request.setInstallId(installId);

        Logger.debug(TAG, "getChannelId", String.format(
                "请求服务端渠道号，deviceId：%s, MAC=%s, osId=%s,installId=%s", deviceId,
                macAddress, osId, installId));
        Response response = RequestSender
                .send("system.channel.check", request, "core_4.0.0.5");

        Logger.debug(TAG, "getChannelId", "请求服务端渠道号，deviceId：" + deviceId + ",响应码："
                + response.getCode());

        // Codes 99 and 10 are replaced by a failure with code -5 and a no-response message; any
        // other code, success or not, is returned unchanged.
        if (response.getCode() == 99
                || response.getCode() == 10) {
            response = Response.fail(-5, "网络没有响应，请稍后再试");
        }

        return response;
    }

    // #################private method area###################

    /**
     * Check if orientation the screen changed
     *
     * @return true if screen orientation changed
     */
    private static boolean checkOrientationChanged() {
        boolean orientationChanged = false;

        // check screen orientation change
        String currentOrientation = "P";
        // Any orientation other than LANDSCAPE is recorded as P. For example, a stored P with a
        // current landscape screen gives L, which counts as a change.
        if (UCOrientation.LANDSCAPE.ordinal() == Resources
                .screenOrientation.ordinal()) {
            currentOrientation = "L";
        }
        String oldOrientation = SettingsStore.getOrientation();

        // The first run has no stored orientation, so it never counts as a change. The current
        // value is saved either way so the next call compares against it.
        if (SettingsStore.hasOrientation()
                && !currentOrientation.equals(oldOrientation)) {
            orientationChanged = true;
        }

        // update screen orientation
        SettingsStore.setOrientation(currentOrientation);

        return orientationChanged;
    }

    /**
     * Start 9Game client background service
     */
    private static void startNineGameService() {
        Logger.debug(TAG, "startNineGameClientBackgroundService", "启动九游客户端后台服务");
        try {
            // Starts a named service of another package through an explicit component and action;
            // any exception is only logged, so delivery of the init result continues.
            ComponentName name = new ComponentName(
                    "cn.ninegame.gamemanager",
                    "cn.ninegame.gamemanager.system.service.NotificationsPushService");
            Intent mIntent = new Intent();
            mIntent.setComponent(name);
            mIntent.setAction("cn.ninegame.gamemanager.pullup");
            GlobalVars.context.startService(mIntent);
        } catch (Exception e) {
            Logger.error(
                    TAG,
                    "startNineGameClientBackgroundService",
                    "启动九游客户端后台服务失败，出错信息：" + e.getMessage());
        }
    }

    /**
     * Reset states in SDK-Core
     */
    private static void resetCoreState() {
        // release apks
        ResApkLoader.getInstance().releaseApks();
        // (re)initialize config
        ResApkLoader.getInstance().initialize();
    }

    /**
     * Init resources and tasks
     */
    private static void initResources() {
        // Housekeeping runs on its own thread in parallel with the server check. When it ends it
        // sets resourceTaskDone and tries to finish, which completes only if the main flow has
        // already set flowFinished.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // clear caches
                CacheCleaner.clean();

                Logger.debug(TAG, "initRes", "清除数据库结束");

                DatabaseHelper.getInstance().clearExpired();
                // migrate login history
                LoginHistoryMigrator.migrate(DeviceInfo
                        .getDataDir());
                Logger.debug(TAG, "init", "迁移登录历史结束");
                // The flag is set before the call below so finishInitIfReady counts this path as
                // done. If the main flow is still running, its own later call completes init.
                resourceTaskDone = true;

                finishInitIfReady();
            }

        }).start();
    }

    /**
     * Flush tasks in queue
     */
    private static void flushPendingTasks() {
        // check pending messages
        Queue<QueueItem> resPendingTaskQueue = DatabaseHelper
                .getMessageStore().loadMessages(false);
        // Stored messages are handed to the dispatcher one by one in queue order; a null or empty
        // queue does nothing.
        if (resPendingTaskQueue != null && resPendingTaskQueue.size() > 0) {
            // dispatch message
            Iterator<QueueItem> it = resPendingTaskQueue.iterator();
            while (it.hasNext()) {
                MessageDispatcher.getInstance().dispatch(
                        it.next());
            }
        }
    }

    /**
     * Check resource
     */
    private static void checkResource() {
        Logger.debug(TAG, "checkResource", "check resource&&channel");

        String resFlag = SettingsStore.getResFlag();
        GlobalVars.resFlag = resFlag;
        // The packaged channel id is captured before a successful channel check below overwrites
        // the global, and it is later passed to applyChannelResult.
        String packChannelId = GlobalVars.packChannelId;

        // A false result means the combined call failed or SdkStarter was not ready, so init is
        // marked failed and this path ends without a message.
        if (!sendInitRequests()) {
            // 没有真实请求发起，直接结束流程
            GlobalVars.initSucceeded = false;
            flowFinished = true;
            finishInitIfReady();
            return;
        }

        MultiRequest multiRequest = MultiRequest.getInstance();
        Response channelResponse = null;
        // no local resFlag: take the channel check result
        if (StringUtils.isEmpty(resFlag)) {
            // With no stored flag, the channel result is taken from the combined request; a
            // missing or failed result is retried once with a direct request.
            channelResponse = multiRequest.takeResult(
                    "system.channel.check", true);
            if (channelResponse == null || !channelResponse.isSuccess()) {
                channelResponse = requestChannelId();
            }

            // Success overwrites both the global and the stored channel id and flag with server
            // values, so the version check below runs against the server's flag.
            if (channelResponse.isSuccess()) {
                JSONObject jsonObj = channelResponse.getData();
                String sChannelId = jsonObj.optString("channelId");
                resFlag = jsonObj.optString("resFlag");

                // 重载GlobalVars变量
                GlobalVars.packChannelId = sChannelId;
                GlobalVars.resFlag = resFlag;

                // update SettingsStore
                SettingsStore.setChannelId(GlobalVars.packChannelId);
                ChannelStore.saveChannelId(GlobalVars.packChannelId);
                SettingsStore.setResFlag(resFlag);

            } else {// 第一次就失败
                String errMsg;
                // A failure here ends init. IO_ERROR gets the unstable-network message; any other
                // code gets the server-no-response message and an event report.
                if (RequestSender.IO_ERROR == channelResponse
                        .getCode()) {
                    errMsg = "当前网络不稳定，请检查您的网络设置！";
                } else {
                    errMsg = "服务器无响应，请稍后重试！";
                    EventReporter.report("server_no_response", true);
                }
                DeviceInfo.showMessage(errMsg);
                // finish init flow
                GlobalVars.initSucceeded = false;
                flowFinished = true;
                finishInitIfReady();
                return;
            }
        }

        // check local resources against resFlag
        if (ResourceManager.checkVersion(
                ResourceManager.getLocalVersion(), resFlag)) {
            // Local resources match the flag, so config is refreshed if due, download data is
            // loaded, and the game check decides the result.
            Logger.debug(TAG, "init", "check resource successfully");
            prepareInitConfig();

            ToastManager.getInstance().show("检查是否存在更新资源……");

            // load download data
            UpdateChecker.loadDownloadData();

            // resources were just updated, finish init
            if (resourceUpdated) {
                GlobalVars.initSucceeded = true;
                flowFinished = true;
                finishInitIfReady();
                return;
            } else {
                // reload local resource info
                ResourceHelper.prepare();

                // check app
                checkGameUpdate();
            }
        } else {// has resFlag exception, download resources
            // The version check failed, so applyChannelResult reloads or installs resources.
            // channelResponse is null when a flag was already stored, which lets that method make
            // its own request if it still needs one.
            Logger.debug(TAG, "init", "check resource fails");
            applyChannelResult(channelResponse, packChannelId,
                    new UniversalCallback<Boolean>() {
                        @Override
                        public void callback(Integer errCode, Boolean result) {
                            // On success the failure count resets and the flow continues to the
                            // game check, as in the matching branch above.
                            if (result) {// 下载成功
                                // 准备配置信息
                                prepareInitConfig();
                                retryCount = 0;
                                checkGameUpdate();
                            } else {
                                // 下载资源失败
                                String errMsg;
                                // -12 comes from an IO_ERROR channel response; -2 and any other
                                // code are shown as a server failure.
                                if (-12 == errCode.intValue()) {
                                    errMsg = "当前网络不稳定，请检查您的网络设置！";
                                } else {
                                    errMsg = "服务器无响应，请稍后重试！";
                                    EventReporter.report("server_no_response", true);
                                }
                                // try many times
                                retryCount++;
                                // The first failure since the last success shows a dialog, and
                                // later ones only a toast. For example, a second failed init has
                                // retryCount 2 and gets a toast.
                                if (retryCount > 1) {
                                    ToastManager.getInstance().show(errMsg);
                                } else {
                                    ToastManager.getInstance().showDialog("提示", errMsg);
                                }

                                // result is false on this branch, so init is reported as failed.
                                GlobalVars.initSucceeded = result;
                                // finishing init flow
                                flowFinished = true;
                                finishInitIfReady();
                            }
                        }
                    });
        }
    }

    /**
     * Prepare config info for init
     */
    private static void prepareInitConfig() {
        Logger.debug(TAG, "PrepareInitConfig", "PrepareInitConfig start");
        // Config is prepared on the current thread only when an update is due. The update itself
        // runs on a separate thread that init does not wait for.
        if (ConfigUpdater.needUpdate()) {
            ConfigPreparer.prepare();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ConfigUpdater.update(0, null);
                }
            }).start();
        }
    }

    /**
     * Check game update
     */
    private static void checkGameUpdate() {
        // check app module
        boolean appSwitch = SwitchConfig
                .isEnabled("appUpdateSwitch");
        Logger.debug(TAG, "gameUpdate", "appUpdateSwitch：" + appSwitch);
        // With the switch off, sendInitRequests never added system.game.check, so the flow ends as
        // a success without looking for a result.
        if (!appSwitch) {
            // disable app update switch
            Logger.debug(TAG, "init", "游戏更新功能禁用, 继续初始化");
            // return if switch is down
            markInitSucceeded();
        } else {
            Logger.debug(TAG, "init", "游戏更新功能可用");
            // check game versions
            Response gameResponse = MultiRequest.getInstance().takeResult("system.game.check", true);
            // A missing or failed game check does not fail init; the else branch still ends as a
            // success.
            if (gameResponse != null && gameResponse.isSuccess()) {
                JSONObject jsonObject = gameResponse
                        .getData();
                // force udpate
                final boolean forceUpdate = jsonObject.optInt("isForceUpdate",
                        0) != 0;
                // check need update
                boolean needUpdate = jsonObject.optInt("isNeedUpdate",
                        0) != 0;
                // update url
                final String updateUrl = jsonObject.optString("updateUrl", "");
                final String desc = jsonObject.optString("desc", "");

                // Flags are read as integers, where any non-zero value means true and a missing
                // key means 0. Only isNeedUpdate decides whether the dialog appears; isForceUpdate
                // is just passed on to it.
                if (needUpdate) {
                    // Log event in need update
                    EventReporter.stat("st_init_update");
                    // The dialog is built on the main looper. Init stays unfinished until the
                    // dialog calls back, whatever the callback's code or result, and the finish
                    // then runs on a new worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            UpdateDialog dialog = new UpdateDialog();
                            dialog.setForceUpdate(forceUpdate);
                            dialog.setUpdateUrl(updateUrl);
                            dialog.setDesc(desc);
                            dialog.setCallback(new UniversalCallback<String>() {
                                @Override
                                public void callback(Integer errCode, final String result) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            markInitSucceeded();

                                        }
                                    }).start();
                                }

                            });
                            dialog.show();
                        }
                    });
                } else {
                    markInitSucceeded();
                }
            } else {
                Logger.debug(TAG, "init", "检查游戏更新接口返回失败, 继续初始化");
                // return if update fails
                markInitSucceeded();
            }
        }

    }

    /**
     * Shared end for each successful path: it marks success, sets flowFinished and tries to
     * finish, which waits for the housekeeping thread if that is still running.
     */
    private static void markInitSucceeded() {
        GlobalVars.initSucceeded = true;
        flowFinished = true;
        finishInitIfReady();
    }

    /**
     * Send request to server as it is supposed to do
     *
     * @return requests have been sent
     */
    private static boolean sendInitRequests() {
        // check resource
        String resFlag = SettingsStore.getResFlag();

        // add params
        MultiRequest multiRequest = MultiRequest.getInstance();
        // The channel check is added only when no resource flag is stored, which matches
        // checkResource taking that result only in the same case.
        if (StringUtils.isEmpty(resFlag)) {
            String deviceId = DeviceIdProvider
                    .getDeviceId(GlobalVars.context);
            String macAddress = DeviceIdProvider
                    .getMacAddress(GlobalVars.context);
            String osId = DeviceIdProvider
                    .getOsId(GlobalVars.context);
            String installId = DeviceIdProvider
                    .getInstallId(GlobalVars.context);

            ChannelCheckRequest request = new ChannelCheckRequest();
            request.setDeviceId(deviceId);
            request.setMac(macAddress);
            request.setOsId(osId);
            request.setInstallId(installId);
            multiRequest.addParam("system.channel.check", request);
        }

        // check app configure
        boolean appSwitch = SwitchConfig
                .isEnabled("appUpdateSwitch");
        Logger.debug(TAG, "multiRequest", "appUpdateSwitch:" + appSwitch);
        // The game check is added only when the app update switch is on; checkGameUpdate reads the
        // same switch to decide whether to take this result.
        if (appSwitch) {
            String appId = AppInfo.getAppId(GlobalVars.context);
            int versionCode = AppInfo
                    .getVersionCode(GlobalVars.context);
            String appChannel = AppInfo
                    .getAppChannel(GlobalVars.context);

            GameCheckRequest request = new GameCheckRequest();
            request.setAppId(appId);
            request.setVersionCode(versionCode);
            request.setChannel(appChannel);
            multiRequest.addParam("system.game.check", request);
        }

        // After syncCombine, each result is taken by the key used in addParam. A false return
        // here, or SdkStarter not being ready, makes checkResource end init as failed.
        if (!multiRequest.syncCombine()) {
            return false;
        }

        return SdkStarter.isReady();
    }

    /**
     * Finish init once all tasks are done.
     */
    private static synchronized void finishInitIfReady() {
        // Both flags must be true, so whichever path ends second performs the finish. The method
        // is synchronized on the class, so the two threads never run it at the same time.
        if (flowFinished && resourceTaskDone) {
            // write time costing into log
            InitController.initEndTime = System.currentTimeMillis();
            Logger.debug(TAG, "initFinishCallback",
                    String.format("初始化共耗时: %d", (initEndTime - initStartTime)));
            EventReporter.stat("st_init_end");

            // cancel flag
            synchronized (initLock) {
                // Clearing the flag here lets a new init call start, even though the notification
                // below is still pending.
                initInProgress = false;
            }

            // After a resource install, both outcomes of the event report show the restart message
            // and call exitApp with 3500, so no init result reaches the caller.
            if (resourceUpdated) {
                // resource updated oprations
                EventReporter.report("resource_force_exit_updated",
                        new Logger.ResourceUpdateListener() {

                            @Override
                            public void onSuccess() {
                                ToastManager.getInstance().show("资源更新完成，即将退出，请重新进入游戏");
                                Logger.debug(TAG, "initFinishCallback",
                                        "资源更新完成，即将退出，请重新进入游戏");
                                FileUtils.exitApp("", 3500, false, true);
                            }

                            @Override
                            public void onFailure() {
                                ToastManager.getInstance().show("资源更新完成，即将退出，请重新进入游戏");
                                Logger.debug(TAG, "initFinishCallback",
                                        "资源更新完成，即将退出，请重新进入游戏");
                                FileUtils.exitApp("", 3500, false, true);
                            }

                        }, true);
            } else {
                // notify result
                int delay = 700;
                // Success shortens the dismiss delay from 700 to 300 and shows a success toast
                // first; the result is delivered only in the dismissal callback.
                if (GlobalVars.initSucceeded) {
                    delay = 300;
                    ToastManager.getInstance().show("初始化成功");
                }

                ToastManager.getInstance().dismiss(delay, new UniversalCallback<Object>() {
                    @Override
                    public void callback(Integer errCode, Object result) {
                        notifyInitResult();
                    }
                });
            }
        }
    }

    /**
     * Runs after the toast is dismissed. It reports 0 or -100 to the caller, then starts the
     * follow-up work: the other package's service, the optional package download, the resource
     * update service and the core package check. Finally it starts the message queue and
     * dispatches event 101.
     */
    private static void notifyInitResult() {
        // notify outer sdk for init result
        if (GlobalVars.initSucceeded) {
            EventReporter.report("LW_INIT_SUCC");
            ResultReporter.onInitResult(0, "初始化成功");
        } else {
            EventReporter.report("LW_INIT_FAIL");
            ResultReporter.onInitResult(-100, "初始化失败");
        }
        Logger.debug(TAG, "init", "回调初始化接口执行完毕");
        // start 9Game if necessary
        startNineGameService();
        checkNineGameInstall();
        // the last step will be starting resource update service after init is
        // finished (callback oninitresult).
        UpdateChecker.startUpdateService(null);

        // Check SDK-Core update
        ResApkUpdater.getInstance().asyncCheckResApk();
        // The message queue starts only after the result has been delivered and the update checks
        // have been launched; event 101 is dispatched right after it.
        MessageQueue.getInstance().start();

        // dispatch init message immediately
        MessageDispatcher.getInstance().dispatchEvent(
                101);
    }
}
