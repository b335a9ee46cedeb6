/*
 * Requests Android runtime permissions through RxPermissions and returns an Observable that emits
 * one Unit and completes when everything is granted, or fails with PermissionDeniedException
 * otherwise. On denial it looks for a permission the system will no longer prompt for. For camera
 * and storage permissions it shows a dialog offering to open the app's settings page; other
 * denials end in a toast or just the error. The camera and image helpers pick the permission set
 * by API level before delegating to request.
 */
package com.yx.basic.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions3.RxPermissions
import com.yx.basic.R
import com.yx.basic.common.SingleManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter

class PermissionsUtils {
    companion object {
        // 1: 先判断权限是否可用
        // 2: 拒绝后,弹出对话框选择,如果用户同意前往应用设置,则跳转到应用设置页面去设置
        // 3: 如果用户拒绝则给出拒绝后的结果.
        @JvmStatic
        private fun getPermissionsRequestMsg(
            context: Context,
            permission: String
        ): String? {
            // Returns the dialog text for camera and storage permissions, filled in with the app
            // name. Any other permission yields null, which makes request skip the dialog.
            return when (permission) {
                Manifest.permission.CAMERA -> {
                    context.getString(
                        R.string.camera_permission_denied_tips_pattern,
                        context.getString(com.zaldavex.safety.R.string.app_name)
                    )
                }
                Manifest.permission.READ_EXTERNAL_STORAGE -> context.getString(
                    R.string.storage_permission_denied_tips_pattern,
                    context.getString(com.zaldavex.safety.R.string.app_name)
                )
                Manifest.permission.MANAGE_EXTERNAL_STORAGE -> context.getString(
                    R.string.storage_permission_denied_tips_pattern,
                    context.getString(com.zaldavex.safety.R.string.app_name)
                )
                Manifest.permission.WRITE_EXTERNAL_STORAGE -> context.getString(
                    R.string.storage_permission_denied_tips_pattern,
                    context.getString(com.zaldavex.safety.R.string.app_name)
                )
                else -> null
            }
        }

        @JvmStatic
        fun request(
            context: FragmentActivity,
            vararg permissions: String,
        ): Observable<Unit> {
            // RxPermissions emits a single true only when every requested permission is granted,
            // so one false covers any mix of denials.
            return RxPermissions(context).request(*permissions).flatMap {
                Observable.create<Unit> { emitter: ObservableEmitter<Unit> ->
                    if (it) {
                        emitter.onNext(Unit)
                        emitter.onComplete()
                    } else {
                        // the first permission that is denied and will no longer be asked for
                        val deniedPermission = permissions.firstOrNull { permission ->
                            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED
                                    && !context.shouldShowRequestPermissionRationale(permission)
                        }
                        val errorMessage = context.getString(R.string.permission_denied_tips)
                        // A null result means no denied permission is blocked from further
                        // prompts, so it can be asked again later. Only a toast is shown and the
                        // stream fails.
                        if (deniedPermission.isNullOrEmpty()) {
                            SingleManager.getTipTools()
                                .toastShort(errorMessage)
                            emitter.onError(PermissionDeniedException(errorMessage))
                            return@create
                        }
                        // firstOrNull scans in argument order. For example, with CAMERA granted
                        // and READ_MEDIA_IMAGES blocked, this gets READ_MEDIA_IMAGES. That
                        // permission has no message, so no dialog or toast appears and only the
                        // error is emitted.
                        val showDialogMsg = getPermissionsRequestMsg(context, deniedPermission)

                        if (!showDialogMsg.isNullOrEmpty()) {
                            SingleManager.getTipTools()
                                .showMessage(
                                    context,
                                    context.getString(R.string.permission_denied_dialog_title),
                                    showDialogMsg,
                                    context.getString(R.string.grant),
                                    {
                                        // Opens the system settings page for this app, the only
                                        // place a blocked permission can be granted again.
                                        AppUtils.gotoAppDetailsSettings(context)
                                    },
                                    context.getString(R.string.later),
                                    {
                                        SingleManager.getTipTools()
                                            .toastShort(errorMessage)
                                    },
                                    false
                                )
                        }
                        // The error is emitted right away, without waiting for the dialog choice.
                        // Subscribers see failure even if the user then goes to settings and
                        // grants the permission.
                        emitter.onError(PermissionDeniedException(errorMessage))
                    }
                }
            }
        }


        @JvmStatic
        fun requestCameraAndImagesPermissions(context: FragmentActivity): Observable<Unit> {
            // From API 33 (TIRAMISU), image access uses READ_MEDIA_IMAGES; earlier versions
            // request only the camera here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return request(
                    context,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES
                )
            }
            return request(
                context,
                Manifest.permission.CAMERA,
            )
        }


        @JvmStatic
        fun requestImagesPermissions(context: FragmentActivity): Observable<Unit> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return request(
                    context,
                    Manifest.permission.READ_MEDIA_IMAGES
                )
            }
            // Before API 33, image access is covered by the external storage permissions, both of
            // which have dialog text in getPermissionsRequestMsg.
            return request(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }

    }
}
