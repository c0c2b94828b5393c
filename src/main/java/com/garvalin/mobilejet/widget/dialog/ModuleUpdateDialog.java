/*
 * Shows an update prompt for one module, built in full by the constructor; callers then set the
 * text with setMessage and display it with show. The positive button dismisses the dialog and asks
 * the AppModuleManager to update the given package name. The negative button dismisses it and
 * starts the target Intent only when a target was passed, so its result depends on the caller's
 * choice of screen.
 */
package com.garvalin.mobilejet.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.garvalin.mobilejet.service.AppModuleManager;

public class ModuleUpdateDialog {
    /**
     * Assigned once in the constructor and used afterwards only by setMessage and show.
     */
    private AlertDialog noticeDialog;

    public ModuleUpdateDialog(final Context context,
                              final AppModuleManager moduleManager, final String packageName, final Intent target) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);// 创建升级提示对话框
        builder.setTitle("功能更新");// 标题
        builder.setPositiveButton("立即更新", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {// 更新按钮
                // 隐藏当前版本升级提示的对话框;
                dialog.dismiss();
                // 更新模块
                moduleManager.updateModule(packageName);
            }
        });


        builder.setNegativeButton("以后再说", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {// 稍后更新
                // With a null target, no activity is started from this button.
                if (null != target) {
                    dialog.dismiss();
                    context.startActivity(target);
                }
            }
        });

        noticeDialog = builder.create(); // 生成升级提示对话框
        // Taps outside the dialog do not close it, but cancelable is left at its default, so the
        // back key can still close it.
        noticeDialog.setCanceledOnTouchOutside(false); // 对话框外部点击无效

    }

    public void setMessage(String msg) {
        if (null != noticeDialog) {
            noticeDialog.setMessage(msg);
        }
    }

    public void show() {
        if (null != noticeDialog) {
            noticeDialog.show();
        }
    }

}
