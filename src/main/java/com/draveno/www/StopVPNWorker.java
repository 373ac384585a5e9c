/*
 * Runs as a WorkManager job that stops the VPN through the shared UninitializedApp instance, then
 * reports success.
 */
package com.draveno.www;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public final class StopVPNWorker extends Worker {
     public StopVPNWorker(Context appContext, WorkerParameters params) {
         super(appContext, params);
     }
     @Override
    public Result doWork() {
        UninitializedApp.get().stopVPN();
        // Reporting success whenever stopVPN returns normally means WorkManager never reschedules
        // this job.
        return Result.success();
    }
}
