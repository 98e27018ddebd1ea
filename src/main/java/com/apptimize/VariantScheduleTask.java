/*
 * When run, queues a VariantReportTask through Manager.schedule; that task reads variantId from
 * this instance.
 */
package com.apptimize;

final class VariantScheduleTask extends NamedRunnable {

    final Long variantId;

    VariantScheduleTask(Long variantId) {
        this.variantId = variantId;
    }

    @Override
    public void run() {
        Manager.schedule(new VariantReportTask(this));
    }
}
