/*
 * Static entry point holding one ModuleRegistry per process and forwarding context and module
 * lookups to it. install must run first: every getter calls checkInstalled, and a repeat install
 * keeps the first registry and ignores its argument. The no-argument getters use the tag "Core".
 */
package com.netease.cm.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.netease.cm.core.module.image.ImageModule;
import com.netease.cm.core.module.task.TaskService;

/**
 * 入口
 *
 */
public class CoreManager {

    @SuppressLint("StaticFieldLeak")
    private static ModuleRegistry instance;

    public static ModuleRegistry install(Application application) {
        if (instance == null) {
            instance = new ModuleRegistry(application);
        }
        return getRegistry();
    }

    public static ModuleRegistry getRegistry() {
        checkInstalled();
        return instance;
    }

    public static Context getContext() {
        checkInstalled();
        return instance.getContext();
    }

    public static ImageModule getImageModule() {
        return getImageModule("Core");
    }

    public static ImageModule getImageModule(String name) {
        checkInstalled();
        return instance.getImageModule(name);
    }

    public static TaskService getTaskModule() {
        return getTaskModule("Core");
    }

    public static TaskService getTaskModule(String name) {
        checkInstalled();
        return instance.getTaskModule(name);
    }

    private static void checkInstalled() {
        if (instance == null) {
            // Failing here makes a missing install show up at the first lookup rather than as a
            // null module later.
            throw new NullPointerException("请先调用install方法加载application");
        }
    }
}
