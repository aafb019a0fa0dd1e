/*
 * Wraps one batch of declaration beans for a thread pool. run writes them back with scene "1",
 * source "1" and no extra tax types. Under scene "1", beans of bills not yet audited only have
 * their old rows removed.
 */
package kd.taxc.tctsa.formplugin.eventcenter.threadPools;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.tctsa.common.entity.TsjsbWriteBackBean;
import kd.taxc.tctsa.formplugin.eventcenter.impl.TsjsbWriteBackServiceImpl;

/**
 * Background write-back of the statistics rows of declaration bills after a bill event.
 */
public class TjsjbWriteBackTask implements Runnable {
    private static Log logger = LogFactory.getLog(TjsjbWriteBackTask.class);

    /**
     * The caller's list is kept as given, so it must not change while the task waits or runs.
     */
    private final List<TsjsbWriteBackBean> beans;

    public TjsjbWriteBackTask(List<TsjsbWriteBackBean> beans) {
        this.beans = beans;
    }

    @Override
    public void run() {
        try {
            TsjsbWriteBackServiceImpl.startWriteBack(beans, "1", null, "1");
        } catch (Exception e) {
            logger.error("TjsjbWriteBackTask,the write back failed", e);
        }
    }
}
