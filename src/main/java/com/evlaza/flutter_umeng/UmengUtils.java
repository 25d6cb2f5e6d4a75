/*
 * Static helpers shared by the plugin: a JSON string builder for report payloads, a lookup of the
 * current process name, and two log wrappers that print under the UMLog tag only while UMConfigure
 * reports debug logging.
 */
package com.evlaza.flutter_umeng;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.umeng.commonsdk.UMConfigure;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengUtils {

    private UmengUtils() {
    }

    /**
     * Android's JSONObject.put removes a key whose value is null, so buildReportJson("android",
     * null, null, null) yields {"platform":"android"}; data, when present, becomes a nested
     * object.
     */
    public static String buildReportJson(String platform, @Nullable Integer action, @Nullable Map<String, String> data,
                                         @Nullable String errorInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", platform);
            jsonObject.put("action", action);
            jsonObject.put("data", data == null ? null : new JSONObject(data));
            jsonObject.put("errorInfo", errorInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String getProcessName(Context context) {
        // Matches this process's pid against the running processes and returns null when that list
        // is null or empty, or when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses != null && runningAppProcesses.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * 调试日志以字符串 UMLog 作为标记进行输出
     */
    public static void logDebug(String msg) {
        if (UMConfigure.isDebugLog()) {
            Log.i("UMLog", msg);
        }
    }

    public static void logDebugException(String msg, Throwable tr) {
        if (UMConfigure.isDebugLog()) {
            Log.i("UMLog", msg, tr);
        }
    }

}
