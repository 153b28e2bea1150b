/*
 * Drains queued DrainEvent items from the shared DrainState and reports each one that passes
 * sampling to LogReportService, sending its eventId and toString text.
 */
package com.kwai.network.core;

import com.kuaishou.commercial.utility.ioc.ServiceManager;

import java.util.concurrent.ConcurrentLinkedQueue;

public class QueueDrainTask extends BaseTask {
    public final DrainState state;

    public QueueDrainTask(DrainState state) {
        this.state = state;
    }

    @Override
    public void drain() {
        // Without a recorder the queue is left untouched.
        if (state.recorder == null) {
            return;
        }
        ConcurrentLinkedQueue<DrainEvent> queue = state.queue;
        while (true) {
            DrainEvent event = queue.poll();
            if (event == null) {
                break;
            }
            // The service is looked up per event, so events polled while it is missing are
            // dropped.
            LogReportService reportService = ServiceManager.get(LogReportService.class);
            // only events that pass the sampling check are reported
            if (reportService != null && SamplingUtils.shouldReport(event.ratio)) {
                reportService.report(event.eventId, event.toString());
            }
            // state.queue is re-read on each iteration, so if the state's queue is replaced, the
            // new queue is drained next.
            queue = state.queue;
        }
    }
}
