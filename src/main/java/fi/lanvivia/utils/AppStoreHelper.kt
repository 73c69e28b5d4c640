package fi.lanvivia.utils

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import java.nio.charset.Charset

object AppStoreHelper {

    @JvmStatic
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val name: String
        if (model.startsWith(manufacturer)) {
            name = model
        } else {
            name = "$manufacturer $model"
        }
        return StringUtils.capitalizeFirst(name);
    }

    private fun openPlayStoreWeb(context: Context, ownPackageName: String) {
        context.startActivity(buildViewIntent("https://play.google.com/store/apps/details?id=$ownPackageName"))
    }

    @JvmStatic
    fun openOwnAppStore(context: Context){
        // For example "fi.lanvivia.beta" becomes "fi.lanvivia". replace removes every occurrence
        // of ".beta", not only a trailing one.
        openMarketPage(context, context.packageName.replace(".beta", ""))
    }

    @JvmStatic
    fun openMarketPage(context: Context, packageName: String) {
        val marketIntent = buildViewIntent("market://details?id=$packageName")
        for (resolveInfo in context.packageManager.queryIntentActivities(marketIntent, 0)) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equals(
                    "com.android.vending"
                )) {
                // intentcs is the same object as marketIntent, so the flags and component set here
                // stay on it across loop iterations.
                var intentcs: Intent = marketIntent
                intentcs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intentcs.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                intentcs.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intentcs.setComponent(
                    ComponentName(
                        resolveInfo.activityInfo.applicationInfo.packageName,
                        resolveInfo.activityInfo.name
                    )
                )
                try {
                    context.startActivity(intentcs)
                    return
                } catch (e: ActivityNotFoundException) {
                }
            }
        }
        // The web fallback builds a fresh intent and is not wrapped in a try, so an exception from
        // startActivity here reaches the caller.
        openPlayStoreWeb(context, packageName)
    }

    private fun buildViewIntent(str: String): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse(str))
    }

    @JvmStatic
    @JvmOverloads
    fun readAssetText(context: Context, fileName: String, charset: Charset = Charsets.UTF_8): String {
        val iS = context.assets.open(fileName)
        return FileUtils.readTextAndClose(iS, charset)
    }

}
