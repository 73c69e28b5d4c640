/*
 * Routes the kit's log messages and analytics maps to an optional remote logger by broadcasting
 * them as local Intents. initialize stores a weak Context and uses reflection to probe whether the
 * remote logger manager class is present. If it is, initialize enqueues WorkManager work to start
 * that logger. Each log call funnels into writeLog, which drops everything while loggingEnabled is
 * false and otherwise hands the message to sendRemoteLog when a Context is still reachable. Before
 * initialize runs, remoteLoggerAvailable is false, so no call broadcasts anything.
 */
package com.fenravo.sanomakit.utility.logger;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fenravo.sanomakit.utility.logger.remotelogger.SKRemoteLoggerStartWork;
import com.fenravo.sanomakit.utility.logger.remotelogger.SKRemoteLoggerStopWork;
import com.fenravo.sanomakit.utility.logger.remotelogger.SKRemoteMessageType;
import com.fenravo.sanomakit.utility.logger.remotelogger.SkRemoteLogLevel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SKLogger {

    public enum LogType {
        VERBOSE,
        DEBUG,
        INFO,
        WARNING,
        ERROR
    }

    /**
     * Weak so the logger doesn't keep the Context alive; sendRemoteLog needs it to reach
     * LocalBroadcastManager.
     */
    public static WeakReference<Context> contextRef;
    public static boolean loggingEnabled = true;
    /**
     * Set only by initialize. sendRemoteLog, writeLog, logAnalytics and both work methods do
     * nothing remote while it is false.
     */
    public static boolean remoteLoggerAvailable;

    public static void initialize(Context context) {
        contextRef = new WeakReference<>(context);

        try {
            // Only the presence of the class matters; a ClassNotFoundException means the remote
            // logger module is absent.
            Class.forName("com.fenravo.sanomakit.utility.logger.remotelogger.SKRemoteLoggerManager");
            remoteLoggerAvailable = true;
        } catch (ClassNotFoundException e) {
            // remoteLoggerAvailable is not true at this point, so this message is not broadcast.
            SKLogger.logMessage(LogType.INFO, "RemoteLogger not available.");
            remoteLoggerAvailable = false;
        }

        startRemoteLogWork(context);
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static void logMessage(LogType logType, String message) {
        logMessageWithTag(logType, message, "FenravoKit");
    }

    public static void logMessageWithTag(LogType logType, String message, String tag) {
       writeLog(logType, message, tag, null);
    }

    public static void logWithThrowable(LogType logType, String message, Throwable throwable) {
        writeLog(logType, message, "FenravoKit", throwable);
    }

    public static void writeLog(LogType type, String message, String tag, Throwable throwable) {
        if (!loggingEnabled) {
            return;
        }

        // A null or empty tag falls back to the kit's default tag.
        String logTag = TextUtils.isEmpty(tag) ? "FenravoKit" : tag;
        if (remoteLoggerAvailable && contextRef != null && contextRef.get() != null && remoteLoggerAvailable) {
            // Levels map by position: the LogType at ordinal i becomes
            // SkRemoteLogLevel.values()[i], so ERROR at ordinal 4 needs a fifth remote level.
            // Reordering either enum changes the mapping, and a shorter SkRemoteLogLevel throws
            // ArrayIndexOutOfBoundsException.
            sendRemoteLog(logTag, SkRemoteLogLevel.values()[type.ordinal()], SKRemoteMessageType.MESSAGE, null, message, throwable);
        }
        type.ordinal();
    }

    public static void logAnalytics(Map<String, ?> analyticsData, String tag) {
        // Null or empty maps are dropped before any work.
        if (analyticsData == null || analyticsData.isEmpty()) {
            return;
        }
        String logTag = TextUtils.isEmpty(tag) ? "FenravoKit" : tag;
        for (Map.Entry<String, ?> entry : analyticsData.entrySet()) {
            entry.toString();
        }
        if (contextRef != null && contextRef.get() != null && remoteLoggerAvailable) {
            // Analytics are always sent at INFO level, with the map as parameters and no message
            // text.
            sendRemoteLog(logTag, SkRemoteLogLevel.INFO, SKRemoteMessageType.ANALYTICS, analyticsData, null, null);
        }
    }

    public static void setLoggingEnabled(boolean loggingEnabled) {
        SKLogger.loggingEnabled = loggingEnabled;
    }

    public static void startRemoteLogWork(Context context) {
        if(!remoteLoggerAvailable) {
            return;
        }

        try {
            Constraints.Builder constraintsBuilder = new Constraints.Builder();
            // The start work runs only on an unmetered network.
            constraintsBuilder.setRequiredNetworkType(NetworkType.UNMETERED);
            Constraints constraints = constraintsBuilder.build();

            OneTimeWorkRequest startRemoteLoggerWork =
                    new OneTimeWorkRequest.Builder(SKRemoteLoggerStartWork.class).setConstraints(constraints).build();
            WorkManager.getInstance(context).enqueue(startRemoteLoggerWork);
        } catch (Exception e) {
            SKLogger.logMessage(LogType.WARNING, "RemoteLogger is not available");
        }
    }

    public static void stopRemoteLogWork(Context context) {
        if(!remoteLoggerAvailable) {
            return;
        }
        // Unlike the start request, this one has no network constraint and no exception handling.
        OneTimeWorkRequest stopRemoteLoggerWork = new OneTimeWorkRequest.Builder(SKRemoteLoggerStopWork.class).build();
        WorkManager.getInstance(context).enqueue(stopRemoteLoggerWork);
    }

    public static void sendRemoteLog(String tag, SkRemoteLogLevel logLevel, SKRemoteMessageType messageType, Map<String, ?> data, String message, Throwable throwable) {
        if (!remoteLoggerAvailable) {
            return;
        }
        try {
            Intent intent = new Intent("FenravoKit_REMOTE_LOG");
            intent.putExtra("SKLoggerService_Extra_Module", tag);
            // Level and message type are sent as ordinals, so the receiver must decode them with
            // the same enum order.
            intent.putExtra("SKLoggerService_Extra_LogLevel", logLevel.ordinal());
            intent.putExtra("SKLoggerService_Extra_MessageType", messageType.ordinal());
            if (data != null) {
                // The map is copied into a HashMap, which is Serializable, so it can be stored as
                // an Intent extra.
                intent.putExtra("SKLoggerService_Extra_Parameters", new HashMap(data));
            }
            // Stack frames are appended only when there is message text. For message x and two
            // frames, the extra becomes x followed by each frame on its own line. The throwable's
            // own message is not included.
            if (!TextUtils.isEmpty(message)) {
                StringBuilder builder = new StringBuilder();
                builder.append(message);
                if (throwable != null) {
                    for (StackTraceElement element : throwable.getStackTrace()) {
                        builder.append("\n");
                        builder.append(element);
                    }
                }
                intent.putExtra("SKLoggerService_Extra_Message", builder.toString());
            }

            // Delivery is in-process only, so a receiver must be registered with the same
            // LocalBroadcastManager for this action.
            LocalBroadcastManager.getInstance(contextRef.get()).sendBroadcast(intent);
        } catch (Exception e) {
            // Remote logging failures are ignored
        }
    }
}
