/*
 * A Runnable that, each time it runs, looks up the monitor host from the HostManager singleton,
 * logs it, and posts monitor data there through MonitorReporter, passing along the service it was
 * built with.
 */
package com.netease.cloud.nos.android.service;

import com.netease.cloud.nos.android.core.HostManager;
import com.netease.cloud.nos.android.monitor.MonitorReporter;
import com.netease.cloud.nos.android.util.Logger;

class PostMonitorDataTask implements Runnable {

    final MonitorService service;

    PostMonitorDataTask(MonitorService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The host is read from the singleton when the task runs, not when it is built, so a host
        // change made before the run is the one used.
        Logger.log(MonitorService.TAG,"postMonitorData to host " + HostManager.getInstance().getMonitorHost());
        MonitorReporter.postMonitorData(service, HostManager.getInstance().getMonitorHost());
    }
}
