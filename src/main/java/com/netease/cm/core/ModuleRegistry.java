/*
 * Keeps the Application and per-tag caches of ImageModule and TaskService, building each module on
 * its first request and returning that same instance for later requests with the tag. Its
 * constructor and lookups are package-private, so only code in this package, such as CoreManager,
 * can create it or fetch modules.
 */
package com.netease.cm.core;

import android.app.Application;
import android.content.Context;

import com.netease.cm.core.module.image.ImageModule;
import com.netease.cm.core.module.task.TaskService;

import java.util.HashMap;
import java.util.Map;

/**
 * 模块注册表
 *
 */
public class ModuleRegistry {

    private Application application;
    
    private Map<String, Object> objectCache;
    private Map<String, ImageModule> imageModules;
    private Map<String, TaskService> taskModules;
    private Map<String, Object> handlers;
    private Map<String, Object> holders;

    ModuleRegistry(Application application) {
        this.application = application;
        // Capacity 1 means each map starts tiny and grows as tags are added.
        this.objectCache = new HashMap<>(1);
        this.imageModules = new HashMap<>(1);
        this.taskModules = new HashMap<>(1);
        this.handlers = new HashMap<>(1);
        this.holders = new HashMap<>(1);
    }

    Context getContext() {
        return application;
    }

    /**
     * Check-then-put on a HashMap: two calls with "Core" return one object, and a null tag is
     * cached under the null key like any other.
     */
    ImageModule getImageModule(String tag) {
        ImageModule imageModule = imageModules.get(tag);
        if (imageModule == null) {
            imageModule = new ImageModule(tag);
            imageModules.put(tag, imageModule);
        }
        return imageModule;
    }

    TaskService getTaskModule(String tag) {
        TaskService taskModule = taskModules.get(tag);
        if (taskModule == null) {
            taskModule = new TaskService(tag);
            taskModules.put(tag, taskModule);
        }
        return taskModule;
    }
}
