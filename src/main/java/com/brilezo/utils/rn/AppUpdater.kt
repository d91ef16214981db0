/*
 * Downloads and installs the app's update APK, and downloads other files when asked from React
 * Native. startUpdate gets storage permission on the UI thread and hands off to downloadUpdate.
 * downloadUpdate installs a cached APK named after the MD5 of MainActivity.updateUrl, or else
 * downloads one through OkGo into AppPaths.APKFileDir while a progress dialog is shown. Update
 * failures reach JavaScript as a "goRN" event from sendDownloadApkError, or as a retry dialog.
 * requestDownload and downloadFile follow the same permission-then-download path, but always
 * resolve the Promise with a success or error key and never reject it.
 */
package com.brilezo.utils.rn

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.brilezo.MainActivity
import com.brilezo.R
import com.brilezo.base.AppPaths
import com.brilezo.http.net.Md5Utils
import com.brilezo.utils.StringUtils
import com.brilezo.utils.ToastUtils2
import com.brilezo.utils.VideoPaths
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import java.io.IOException

object AppUpdater {

    /**
     * Goes through the same Android O install-permission check as the update flow, so callers need
     * no version check of their own.
     */
    @JvmStatic
    fun installApk(file: File, activity: Activity) {
        installOrRequestPermission(file, activity)
    }

    @JvmStatic
    fun startUpdate(context: Activity) {
        // All the work runs on the UI thread because downloadUpdate shows a dialog and the
        // permission request is tied to the activity.
        context.runOnUiThread {
            val rxPermission = RxPermissions(context)
            if (rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                downloadUpdate(context)
            } else {
                rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { granted ->
                        if (granted) {
                            downloadUpdate(context)
                        } else {
                            ToastUtils.showShort(StringUtils.getStringRes(R.string.toast_no_sd_permission))
                            // A denial is reported to JavaScript through the goRN event, so the
                            // JavaScript side is not left waiting with no answer.
                            sendDownloadApkError("you may have not permission!!")
                        }
                    }
            }
        }
    }

    @JvmStatic
    fun downloadUpdate(context: Activity) {
        // The path depends only on the update URL, so an APK already fetched for the same URL is
        // reused without another download, and a new URL gives a new file name.
        val updateApk = getUpdateApkFile()
        if (updateApk.exists()) {
            installOrRequestPermission(updateApk, context)
        } else {
            val apkUrl = MainActivity.updateUrl
            val waitingDialog = DialogHelper.createProgressDialog(
                context,
                R.string.dialog_title_updating,
                StringUtils.getStringRes(R.string.txt_waiting)
            )
                .canceledOnTouchOutside(false)
                .build()
            waitingDialog.show()
            // The download is written under a .temp name and only takes the .apk name after it
            // completes, so an interrupted download never passes the exists check above.
            val tempName = Md5Utils.md5(apkUrl) + ".temp"
            val destFileName = Md5Utils.md5(apkUrl) + ".apk"
            try {
                // Removes a temp file left by an earlier failed attempt; its absence is not an
                // error, so the exception is ignored.
                FileUtils.delete(AppPaths.APKFileDir + tempName)
            } catch (e: Exception) {
            }

            OkGo.get<File>(apkUrl).tag(context).execute(object : FileCallback(
                AppPaths.APKFileDir, tempName
            ) {
                override fun onSuccess(response: Response<File>) {
                    try {
                        // The rename keeps the file in APKFileDir and changes only its name, and
                        // dest is then looked up by the final .apk path.
                        val success = FileUtils.rename(response.body(), destFileName)
                        if (success) {
                            FileUtils.delete(AppPaths.APKFileDir + tempName)
                        }
                        val dest = FileUtils.getFileByPath(AppPaths.APKFileDir + destFileName)
                        installApk(dest, context)
                        // The catch branch also dismisses the dialog, so it never stays open after
                        // onSuccess.
                        waitingDialog.dismiss()
                    } catch (e: Exception) {
                        waitingDialog.dismiss()
                        sendDownloadApkError("install error")
                    }
                }

                override fun downloadProgress(progress: Progress?) {
                    // fraction runs from 0 to 1 and toInt truncates, so 0.375 shows as 37; a null
                    // progress shows 0.
                    val percent =
                        if (progress != null) (progress.fraction * 100).toInt() else 0
                    waitingDialog.setProgress(percent)
                }

                override fun onError(response: Response<File>) {
                    // A failed download deletes its partial temp file so the next attempt starts
                    // clean, then offers a retry through showUpdateFailureDialog.
                    waitingDialog.dismiss()
                    try {
                        FileUtils.delete(AppPaths.APKFileDir + tempName)
                    } catch (e: Exception) {
                    }
                    try {
                        showUpdateFailureDialog(context)
                    } catch (e: Exception) {
                        sendDownloadApkError("reload show error")
                    }
                }
            })
        }
    }

    @JvmStatic
    fun showUpdateFailureDialog(context: Activity) {
        val confirmDialog = DialogHelper.createConfirmDialog(
            context,
            R.string.dialog_title_update_failure,
            StringUtils.getStringRes(R.string.dialog_title_isredownload),
            R.string.dialog_btn_redownload,
            R.string.dialog_btn_cancel,
            MaterialDialog.SingleButtonCallback { _, which ->
                if (which == DialogAction.POSITIVE) {
                    // A retry re-enters downloadUpdate, which checks again for a finished APK
                    // before downloading.
                    downloadUpdate(context)
                } else {
                    // Only an explicit cancel is reported to JavaScript; touches outside the
                    // dialog are disabled, so it cannot be dismissed silently that way.
                    if (which === DialogAction.NEGATIVE) {
                        sendDownloadApkError("cancel download")
                    }
                }
            }
        ).canceledOnTouchOutside(false).build()
        confirmDialog.show()
    }

    @JvmStatic
    private fun installOrRequestPermission(apkFile: File, activity: Activity) {
        // Before Oreo the package is installed directly; from Oreo the app needs its own
        // install-unknown-apps permission first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (activity.packageManager.canRequestPackageInstalls()) {
                installPackage(apkFile)
            } else {
                ToastUtils2.showToast(StringUtils.getStringRes(R.string.toast_no_permission))
                // Opens this package's unknown-sources settings screen, and no install is
                // attempted in this call.
                openUnknownSourcesSettings(activity)
            }
        } else {
            installPackage(apkFile)
        }
    }

    @JvmStatic
    fun installPackage(apk: File) {
        // AppUtils.installApp hands the file to the system package installer.
        AppUtils.installApp(apk)
    }

    @JvmStatic
    private fun openUnknownSourcesSettings(activity: Activity) {
        val packageURI = Uri.parse("package:${activity.packageName}")
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
        activity.startActivityForResult(intent, 10010)
    }

    @JvmStatic
    fun getUpdateApkFile(): File {
        val apkUrl = MainActivity.updateUrl
        return File(AppPaths.APKFileDir, Md5Utils.md5(apkUrl) + ".apk")
    }

    @JvmStatic
    fun sendDownloadApkError(error: String) {
        // Every update error goes to JavaScript under the single key downloadApkError, with a
        // short plain-text reason as its value.
        val params = Arguments.createMap()
        params.putString("downloadApkError", error)
        RnEventEmitter.emitEvent("goRN", params)
    }

    @JvmStatic
    fun requestDownload(context: Activity, url: String, promise: Promise) {
        // Works like startUpdate but for any URL; even a permission denial resolves the promise,
        // with a downloadPicError key.
        context.runOnUiThread {
            val rxPermission = RxPermissions(context)
            if (rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                downloadFile(context, url, promise)
            } else {
                rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { granted ->
                        if (granted) {
                            downloadFile(context, url, promise)
                        } else {
                            ToastUtils.showShort(StringUtils.getStringRes(R.string.toast_no_sd_permission))
                            val map = Arguments.createMap()
                            map.putString("downloadPicError", "you may have not permission!!")
                            promise.resolve(map)
                        }
                    }
            }
        }
    }

    @JvmStatic
    fun downloadFile(context: Activity, url: String, promise: Promise) {
        // The final name is the MD5 of the URL plus the extension that VideoPaths.getExtension
        // takes from it, so the same URL always maps to the same file in APKFileDir.
        val tempExt = ".temp"
        val tempName = Md5Utils.md5(url) + tempExt
        val ext = VideoPaths.getExtension(url)
        val destFileName = Md5Utils.md5(url) + ext

        OkGo.get<File>(url).tag(context).execute(object : FileCallback(
            AppPaths.APKFileDir,
            tempName
        ) {
            override fun onSuccess(response: Response<File>) {
                try {
                    val success = FileUtils.rename(response.body(), destFileName)
                    if (success) {
                        FileUtils.delete(AppPaths.APKFileDir + tempName)
                    }
                    // A failed rename leaves no picture under the name reported below.
                    if (!FileUtils.isFileExists(AppPaths.APKFileDir + destFileName)) {
                        throw IOException("rename failed")
                    }
                    // On success the toast shows the full saved path, and the promise resolves
                    // with the downloadPicSuccess key.
                    ToastUtils2.showToast("已下载到" + AppPaths.APKFileDir + destFileName)
                    val map = Arguments.createMap()
                    map.putString("downloadPicSuccess", "congratulations")
                    promise.resolve(map)
                } catch (e: Exception) {
                    ToastUtils2.showToast("下载失败")
                    val map = Arguments.createMap()
                    map.putString("downloadPicError", "file read fail!!")
                    promise.resolve(map)
                }
            }

            // This download shows no progress.
            override fun downloadProgress(progress: Progress?) {
            }

            // A network or write failure also resolves rather than rejects, so JavaScript tells
            // the outcome apart by the key in the map.
            override fun onError(response: Response<File>) {
                ToastUtils2.showToast("下载失败")
                try {
                    FileUtils.delete(AppPaths.APKFileDir + tempName)
                } catch (e: Exception) {
                }
                val map = Arguments.createMap()
                map.putString("downloadPicError", "download fail!!")
                promise.resolve(map)
            }
        })
    }
}
