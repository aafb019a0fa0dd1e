/*
 * Deserializes a JSON array of write-back beans and submits them as one TjsjbWriteBackTask to the
 * shared thread pool; a null argument is only logged and nothing is submitted.
 */
package kd.taxc.tctsa.formplugin.eventcenter.threadPools;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.tctsa.common.entity.TsjsbWriteBackBean;
import kd.taxc.tctsa.common.json.JsonUtil;
import kd.taxc.tctsa.common.threadpools.ThreadPoolsService;

/**
 * 将回写任务提交到线程池的服务类
 */
public class TjsjbWriteBackThreadTaskService {
    private static Log logger = LogFactory.getLog(TjsjbWriteBackThreadTaskService.class);

    /**
     * 解析回写数据并提交回写任务
     */
    public static void executorTjsjbWriteBack(String json) {
        long start = System.currentTimeMillis();
        logger.info("TjsjbWriteBackThreadTaskService,start write back tjsjb,now time :" + start);
        // Only a null string is skipped; any other string goes to the parser.
        if(null != json){
            try{
                List<TsjsbWriteBackBean> list = JsonUtil.fromJsonList(json,TsjsbWriteBackBean.class);
                // Copies the parsed beans, in the same order, into a fresh list that is handed to
                // the task.
                List<TsjsbWriteBackBean> newlist = new ArrayList<>(16);
                for (TsjsbWriteBackBean ts : list) {
                    newlist.add(ts);
                }
                // The task runs asynchronously, so this method returns before the write-back
                // finishes. Parse or submit errors are logged and thrown to the caller.
                ThreadPoolsService.getInstance().submit(new TjsjbWriteBackTask(newlist));
            }catch (Exception e){
                logger.error("TjsjbWriteBackThreadTaskService,the error exception", e);
                throw e;
            }
        }else {
            logger.info("the str is null");
        }
        // Logs the milliseconds spent parsing and submitting, not the duration of the write-back
        // itself.
        logger.info("start write back tjsjb,now time :" + (System.currentTimeMillis() - start));
    }

}
