/*
 * Bridges the "flutter_umeng" method channel to the Umeng analytics, game and remote-config SDKs.
 * onMethodCall reads each call's arguments as a positional list and dispatches on the method name
 * to a private helper, which casts the elements by index and forwards them to the SDK. The
 * activity field, kept up to date by the ActivityAware callbacks, is handed to the SDK calls that
 * take a context. SDK setup is separate: the static onApplicationCreate takes the Application and
 * a UmengConfig, initialises the SDK in every process and registers lifecycle callbacks only in
 * the main one.
 */
package com.evlaza.flutter_umeng;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.cconfig.listener.OnConfigStatusChangedListener;
import com.umeng.commonsdk.UMConfigure;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;

/**
 * FlutterUmengPlugin
 */
public class UmengPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /**
     * Created in onAttachedToEngine and cleared in onDetachedFromEngine, so it is null outside
     * that window.
     */
    private MethodChannel channel;
    /**
     * Current host activity, or null after onDetachedFromActivity until the next attach;
     * reportError, reportEvent and the remote-config init pass whatever it holds at call time.
     */
    private Activity activity;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The name must match the channel the Dart side opens, or its calls never reach this
        // handler.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_umeng");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        UmengUtils.logDebug("flutter_umeng on MethodCall [method]" + call.method + "arguments" + call.arguments);
        // Any cast, index or parse failure is logged and answered as an error, not rethrown, so one
        // malformed call does not take down the platform thread.
        try {
            // Unchecked cast: null arguments pass here and fail only when a helper indexes them,
            // while a map or single value throws ClassCastException at once; onProfileSignOff and
            // the two page-mode calls never read the list, so they work with no arguments.
            List<Object> arguments = (List<Object>) call.arguments;
            switch (call.method) {
                // getRemoteConfig and setRemoteConfigAutoUpdate answer result themselves, possibly
                // later; every other case calls success(null) only after its helper returns, so a
                // helper that throws skips that line and the catch answers instead, and each call
                // is answered once.
                case "getRemoteConfig":
                    handleGetRemoteConfig(arguments, result);
                    break;
                case "setRemoteConfigAutoUpdate":
                    setRemoteConfigAutoUpdate(arguments, result);
                    break;
                case "onEvent":
                    reportEvent(arguments);
                    result.success(null);
                    break;
                case "onProfileSignIn":
                    reportProfileSignIn(arguments);
                    result.success(null);
                    break;
                case "onProfileSignOff":
                    reportProfileSignOff();
                    result.success(null);
                    break;
                case "setPageCollectionModeAuto":
                    setPageCollectionModeAuto();
                    result.success(null);
                    break;
                case "setPageCollectionModeManual":
                    setPageCollectionModeManual();
                    result.success(null);
                    break;
                case "onPageStart":
                    reportPageStart(arguments);
                    result.success(null);
                    break;
                case "onPageEnd":
                    reportPageEnd(arguments);
                    result.success(null);
                    break;
                case "reportError":
                    reportError(arguments);
                    result.success(null);
                    break;
                case "setLogEnabled":
                    setLogEnabled(arguments);
                    result.success(null);
                    break;
                case "setCatchUncaughtExceptions":
                    setCatchUncaughtExceptions(arguments);
                    result.success(null);
                    break;
                case "startLevel":
                    reportStartLevel(arguments);
                    result.success(null);
                    break;
                case "finishLevel":
                    reportFinishLevel(arguments);
                    result.success(null);
                    break;
                case "failLevel":
                    reportFailLevel(arguments);
                    result.success(null);
                    break;
                case "setPlayerLevel":
                    setPlayerLevel(arguments);
                    result.success(null);
                    break;
                case "buy":
                    reportBuy(arguments);
                    result.success(null);
                    break;
                case "pay":
                    reportPay(arguments);
                    result.success(null);
                    break;
                case "payItem":
                    reportPayItem(arguments);
                    result.success(null);
                    break;
                case "exchange":
                    reportExchange(arguments);
                    result.success(null);
                    break;
                case "use":
                    reportUse(arguments);
                    result.success(null);
                    break;
                case "bonus":
                    reportBonus(arguments);
                    result.success(null);
                    break;
                case "bonusItem":
                    reportBonusItem(arguments);
                    result.success(null);
                    break;
                default:
                    // Unknown method names get notImplemented, which the Dart side sees as a
                    // MissingPluginException.
                    result.notImplemented();
                    break;
            }
        } catch (Exception e) {
            // The stack trace is printed whatever the log setting, while the logDebug line below
            // appears only when debug logging is on.
            e.printStackTrace();
            UmengUtils.logDebug("Exception:" + e.getMessage());
            // getMessage() can be null, in which case the Dart error carries the code "error" and
            // no message.
            result.error("error", e.getMessage(), null);
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
        // Only the activity is kept from the binding; nothing is registered on it.
        this.activity = activityPluginBinding.getActivity();
    }

    /**
     * Leaves the old activity in place; onReattachedToActivityForConfigChanges then overwrites it
     * with the recreated one.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {
        this.activity = activityPluginBinding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        this.activity = null;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // The handler is removed before the reference is dropped, so no further calls reach this
        // instance.
        channel.setMethodCallHandler(null);
        channel = null;
    }

    /**
     * Umeng Game capture
     */

    /*
     * 虚拟币购买道具
     * 参数: item String 道具名称, amount int 道具数量, price double 道具单价
     */
    private void reportBuy(List<Object> arguments) {
        // Types follow the standard codec: Dart ints that fit 32 bits arrive as Integer, larger
        // ones as Long, and doubles as Double, so a price sent as 5 instead of 5.0 arrives as
        // Integer and the Double cast throws ClassCastException.
        String item = (String) arguments.get(0);
        Integer amount = (Integer) arguments.get(1);
        Double price = (Double) arguments.get(2);
        UMGameAgent.buy(item, amount, price);
        UmengUtils.logDebug("buy");
    }

    /**
     * 真实货币购买虚拟币
     * 参数: cash double, virtualCoinAmount double, source int
     */
    private void reportPay(List<Object> arguments) {
        Double cash = (Double) arguments.get(0);
        Double virtualCoinAmount = (Double) arguments.get(1);
        Integer source = (Integer) arguments.get(2);
        // UMGameAgent.pay is overloaded: this call passes three values, while reportPayItem calls
        // the five-value form with an item name.
        UMGameAgent.pay(cash, virtualCoinAmount, source);
        UmengUtils.logDebug("pay");
    }

    /**
     * 真实货币购买道具
     * 参数: money double, item String, amount int, price double, source int
     */
    private void reportPayItem(List<Object> arguments) {
        Double money = (Double) arguments.get(0);
        String item = (String) arguments.get(1);
        Integer amount = (Integer) arguments.get(2);
        Double price = (Double) arguments.get(3);
        Integer source = (Integer) arguments.get(4);
        UMGameAgent.pay(money, item, amount, price, source);
        UmengUtils.logDebug("payItem");
    }

    /**
     * 兑换
     * 参数: cash double, currencyType String, virtualCoinAmount double, channel int, orderId String
     */
    private void reportExchange(List<Object> arguments) {
        Double cash = (Double) arguments.get(0);
        String currencyType = (String) arguments.get(1);
        Double virtualCoinAmount = (Double) arguments.get(2);
        // Named paymentChannel so it does not shadow the channel field holding the MethodChannel.
        Integer paymentChannel = (Integer) arguments.get(3);
        String orderId = (String) arguments.get(4);
        UMGameAgent.exchange(cash, currencyType, virtualCoinAmount, paymentChannel, orderId);
        UmengUtils.logDebug("exchange");
    }

    /**
     * 完成关卡
     */
    private void reportFinishLevel(List<Object> arguments) {
        String level = (String) arguments.get(0);
        UMGameAgent.finishLevel(level);
        UmengUtils.logDebug("finishLevel");
    }

    /**
     * 获取云配置参数
     */
    private void handleGetRemoteConfig(List<Object> arguments, @NonNull MethodChannel.Result result) {
        String configKey = (String) arguments.get(0);
        // Answers synchronously with the SDK's value for the key; the only UMRemoteConfig init in
        // this class is the one in setRemoteConfigAutoUpdate.
        result.success(UMRemoteConfig.getInstance().getConfigValue(configKey));
        UmengUtils.logDebug("getRemoteConfig");
    }

    /**
     * 设置云配置参数自动更新
     */
    private void setRemoteConfigAutoUpdate(List<Object> arguments, @NonNull MethodChannel.Result result) {
        // A null flag unboxes in the if below and throws NullPointerException, which onMethodCall
        // answers as an error.
        Boolean autoUpdate = (Boolean) arguments.get(0);
        // Defaults come from the app's cloud_config_parms XML resource and are set again on every
        // call, in both modes.
        UMRemoteConfig.getInstance().setDefaults(R.xml.cloud_config_parms);
        if (autoUpdate) {
            UMRemoteConfig.getInstance().setConfigSettings(new RemoteConfigSettings.Builder()
                    .setAutoUpdateModeEnabled(true)
                    .build());
            // Auto mode answers true at once, before the init below has run.
            result.success(true);
        } else {
            // 手动模式：拉取完成后激活配置，激活完成后回调结果
            UMRemoteConfig.getInstance().setConfigSettings(new RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(false).build());

            // In manual mode the Dart call completes only when onActiveComplete fires, so if no
            // fetch completes the call stays unanswered; each call registers a fresh listener
            // holding its own result.
            UMRemoteConfig.getInstance().setOnNewConfigfecthed(new OnConfigStatusChangedListener() {
                @Override
                public void onActiveComplete() {
                    result.success(true);
                }

                @Override
                public void onFetchComplete() {
                    UMRemoteConfig.getInstance().activeFetchConfig();
                }
            });
        }
        // The SDK reads the defaults and applies the settings only in init.
        UMRemoteConfig.getInstance().init(activity);
    }

    /**
     * Runs in every process that calls onApplicationCreate. Encryption is switched on before
     * UMConfigure.init, and the page mode and crash flag are set after it; page mode starts as
     * MANUAL.
     */
    private static void initUmeng(Application application, UmengConfig config) {
        UmengUtils.logDebug("init umeng");
        //直接初始化SDK
        /** * 日志加密设置 */
        UMConfigure.setEncryptEnabled(true);
        UMConfigure.init(application, config.appKey, config.channel, UMConfigure.DEVICE_TYPE_PHONE
                , null);
        /** 支持采集在子进程中打点的自定义事件 */
        UMConfigure.setProcessEvent(true);
        // 选用MANUAL页面采集模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        // This is only the starting value; a setCatchUncaughtExceptions call from Dart replaces it
        // at runtime.
        MobclickAgent.setCatchUncaughtExceptions(config.catchExceptions);
        //初始化游戏统计
        UMGameAgent.init(application);
    }

    /**
     * Static and independent of any engine or channel, so it can run before a Flutter engine
     * exists; the caller supplies the Application and a UmengConfig.
     */
    public static void onApplicationCreate(Application application, UmengConfig config) {
        // Set before the first logDebug below, because logDebug prints only when UMConfigure
        // reports debug logging.
        UMConfigure.setLogEnabled(config.logEnabled);
        // Null when this process is not found; TextUtils.equals then returns false and no
        // lifecycle callbacks are registered.
        String processName = UmengUtils.getProcessName(application);
        UmengUtils.logDebug("onApplicationCreate - isDebug: " + config.logEnabled + " - " + processName);

        initUmeng(application, config);
        // Lifecycle callbacks are only registered in the main process
        if (TextUtils.equals(application.getPackageName(), processName)) {
            UmengUtils.logDebug("onApplicationCreate - registerActivityLifecycleCallbacks");
            application.registerActivityLifecycleCallbacks(new UmengLifecycleCallbacks());
        }
    }

    /**
     * 上报错误日志
     */
    private void reportError(List<Object> arguments) {
        String error = (String) arguments.get(0);
        // activity is passed as the context, and it is null once the plugin is detached from its
        // activity.
        MobclickAgent.reportError(activity, error);
        UmengUtils.logDebug("reportError:" + error);
    }

    /**
     * Set whether umeng to catch exceptions
     */
    private void setCatchUncaughtExceptions(List<Object> arguments) {
        Boolean isCatch = (Boolean) arguments.get(0);
        // Overrides the flag that initUmeng set from UmengConfig.
        MobclickAgent.setCatchUncaughtExceptions(isCatch);
        UmengUtils.logDebug("setCatchUncaughtExceptions:" + arguments.get(0));
    }

    /**
     * 日志信息显示开关
     */
    private void setLogEnabled(List<Object> arguments) {
        Boolean enabled = (Boolean) arguments.get(0);
        UMConfigure.setLogEnabled(enabled);
        UmengUtils.logDebug("setLogEnabled:" + arguments.get(0));
    }


    /**
     * 统计SDK自动页面统计
     */
    private void setPageCollectionModeAuto() {
        // Overrides the MANUAL mode set by initUmeng for the rest of the process;
        // setPageCollectionModeManual restores it.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UmengUtils.logDebug("setPageCollectionModeAuto");
    }

    /**
     * 统计SDK手动页面统计
     */
    private void setPageCollectionModeManual() {
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        UmengUtils.logDebug("setPageCollectionModeManual");
    }

    /**
     * 页面开始
     */
    private void reportPageStart(List<Object> arguments) {
        String pageName = (String) arguments.get(0);
        // The name goes to the SDK unchanged, and reportPageEnd takes its name the same way, so a
        // matching start and end need identical strings.
        MobclickAgent.onPageStart(pageName);
        UmengUtils.logDebug("onPageStart:" + pageName);
    }

    /**
     * 页面结束
     */
    private void reportPageEnd(List<Object> arguments) {
        String pageName = (String) arguments.get(0);
        MobclickAgent.onPageEnd(pageName);
        UmengUtils.logDebug("onPageEnd:" + pageName);
    }

    /**
     * 用户帐号登录
     */
    private void reportProfileSignIn(List<Object> arguments) {
        String userId = (String) arguments.get(0);
        // A null list element passes the String cast and reaches the SDK as null.
        MobclickAgent.onProfileSignIn(userId);
        UmengUtils.logDebug("onProfileSignIn:" + userId);
    }

    /**
     * 用户退出
     */
    private void reportProfileSignOff() {
        MobclickAgent.onProfileSignOff();
        UmengUtils.logDebug("onProfileSignOff");
    }

    /**
     * 统计事件，可带参数
     */
    private void reportEvent(List<Object> arguments) {
        String eventId = (String) arguments.get(0);
        Map<String, Object> eventMap = null;
        // The map is optional: ["login"] goes to onEvent, ["buy", {"sku": "a1"}] to onEventObject,
        // and ["buy", null] also falls back to onEvent; a second element that is not a map throws
        // ClassCastException.
        if (arguments.size() > 1) {
            eventMap = (Map<String, Object>) arguments.get(1);
        }
        if (eventMap == null) {
            MobclickAgent.onEvent(activity, eventId);
        } else {
            MobclickAgent.onEventObject(activity, eventId, eventMap);
        }
        if (eventMap != null) {
            UmengUtils.logDebug("onEventObject:" + eventId + "(" + eventMap.toString() + ")");
        } else {
            UmengUtils.logDebug("onEventObject:" + eventId);
        }
    }

    /**
     * 开始关卡
     */
    private void reportStartLevel(List<Object> arguments) {
        String level = (String) arguments.get(0);
        UMGameAgent.startLevel(level);
        UmengUtils.logDebug("startLevel");
    }

    /**
     * 玩家升级
     * 参数为字符串形式的等级
     */
    private void setPlayerLevel(List<Object> arguments) {
        // The level must be sent as a String; a Dart int arrives as Integer and fails this cast
        // before any parsing.
        String playerLevel = (String) arguments.get(0);
        // The level arrives as text: "12" becomes 12, while "12a" or "" throws
        // NumberFormatException and onMethodCall answers it as an error.
        UMGameAgent.setPlayerLevel(Integer.parseInt(playerLevel));
        UmengUtils.logDebug("setPlayerLevel");
    }

    /**
     * 失败过关
     */
    private void reportFailLevel(List<Object> arguments) {
        String level = (String) arguments.get(0);
        UMGameAgent.failLevel(level);
        UmengUtils.logDebug("failLevel");
    }

    /**
     * 消耗道具
     * 参数: item String 道具名称, amount int 道具数量, price double 道具单价
     */
    private void reportUse(List<Object> arguments) {
        String item = (String) arguments.get(0);
        Integer amount = (Integer) arguments.get(1);
        Double price = (Double) arguments.get(2);
        UMGameAgent.use(item, amount, price);
        UmengUtils.logDebug("use");
    }

    /**
     * 免费赠送虚拟币
     * 参数: double 虚拟币数量, int 来源
     */
    private void reportBonus(List<Object> arguments) {
        Double virtualCoinAmount = (Double) arguments.get(0);
        Integer source = (Integer) arguments.get(1);
        // As with pay, this is the two-value bonus overload; reportBonusItem calls the four-value
        // form with an item name.
        UMGameAgent.bonus(virtualCoinAmount, source);
        UmengUtils.logDebug("bonus");
    }

    /**
     * 免费赠送道具
     * 参数: item String 道具名称, amount int 道具数量, price double 道具单价, int 来源
     */
    private void reportBonusItem(List<Object> arguments) {
        String item = (String) arguments.get(0);
        Integer amount = (Integer) arguments.get(1);
        Double price = (Double) arguments.get(2);
        Integer source = (Integer) arguments.get(3);
        UMGameAgent.bonus(item, amount, price, source);
        UmengUtils.logDebug("bonusItem");
    }

}
