/*
 * Sets up process-wide services when the application starts. SDK init comes first, then the debug
 * flag that later code reads. Crash reporting, with ANR and native monitoring, starts only if the
 * user has accepted the privacy terms and the build is not debuggable. The database is initialised
 * in every case. The one-key login SDK starts only after privacy acceptance, once the database is
 * ready.
 */
package com.welsania.pglive;

import android.app.Application;
import android.util.Log;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.welsania.p2p.support.Logger;
import com.welsania.pglive.activity.ActivityTracker;
import com.welsania.pglive.database.DatabaseHelper;
import com.welsania.pglive.util.PrivacyPrefs;
import com.tencent.bugly.crashreport.CrashReport;

import p2p.sdk.core.client.SdkInitializer;

/////////////////////////////////////////////////////////////////////////////////////
// Describe : App类用来提供应用程序的全局状态，在整个应用程序的生命中始终存在的状态
/////////////////////////////////////////////////////////////////////////////////////
public class App extends Application {
    private String TAG = "Application";

    public void initJVerification() {
        JVerificationInterface.setDebugMode(false);
        // Captured before init so the callback can log how many milliseconds init took.
        final long startTime = System.currentTimeMillis();
        JVerificationInterface.init(this, (code, result) -> Log.d("MyApp", "[init] code = " + code + " result = " + result + " consists = " + (System.currentTimeMillis() - startTime)));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before the debug flag and everything else in onCreate.
        SdkInitializer.init(this);

        //是否是调试模式
        Logger.debugMode = Logger.isDebuggable(getApplicationContext());
        Logger.debug(TAG, "Level.DEBUG = " + Logger.debugMode);

        //隐私授权使用
        PrivacyPrefs privacyPrefs = new PrivacyPrefs();
        // Without acceptance no crash reporting starts; the same check is repeated below for the
        // login SDK.
        if (privacyPrefs.isPrivacyAccepted(this)) {
            if (!Logger.debugMode) {
                //腾讯bugly初始化
                CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
                strategy.setEnableCatchAnrTrace(true);
                strategy.setEnableRecordAnrMainStack(true);
                strategy.setEnableCatchAnrTrace(true);
                strategy.setEnableNativeCrashMonitor(true);
                strategy.setEnableANRCrashMonitor(true);// enable anr monitor
                //打开需要记录Anr trace堆的线程的flag
                CrashReport.setAllThreadStackEnable(this, true, true);
                CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);
                // Installed after initCrashReport and built with whatever default handler is set
                // at that moment.
                Thread.setDefaultUncaughtExceptionHandler(new ActivityTracker(this, Thread.getDefaultUncaughtExceptionHandler()));
            }
        }
        //数据库初始化
        DatabaseHelper.initDatabase(this);
        //极光认证sdk初始化,有用户协议标志，执行该操作
        if (privacyPrefs.isPrivacyAccepted(this)) {
            // Same privacy check as above, made after the database is initialised.
            initJVerification();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only logs; nothing is released at any trim level.
        Logger.debug(TAG, "onTrimMemory()");
    }
}
