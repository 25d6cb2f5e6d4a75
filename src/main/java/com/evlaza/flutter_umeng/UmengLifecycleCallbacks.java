/*
 * Activity lifecycle listener that onApplicationCreate registers in the main process only. Every
 * callback logs the activity's simple class name through logDebug. Resume and pause are the only
 * callbacks that also reach the analytics agent, passing the activity to MobclickAgent.onResume
 * and onPause.
 */
package com.evlaza.flutter_umeng;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.umeng.analytics.MobclickAgent;

class UmengLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        UmengUtils.logDebug("onActivityCreated ------------ " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        UmengUtils.logDebug("onActivityStarted ------------ " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        UmengUtils.logDebug("onActivityResumed ------------ " + activity.getClass().getSimpleName());
        // The listener is registered on the Application rather than on one activity, so resume and
        // pause are forwarded for every activity of the app, the Flutter host included.
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        UmengUtils.logDebug("onActivityPaused ------------ " + activity.getClass().getSimpleName());
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        UmengUtils.logDebug("onActivityStopped ------------ " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
        UmengUtils.logDebug("onActivitySaveInstanceState ------------ " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        UmengUtils.logDebug("onActivityDestroyed ------------ " + activity.getClass().getSimpleName());
    }
}
