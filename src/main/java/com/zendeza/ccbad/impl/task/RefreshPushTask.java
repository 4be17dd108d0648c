/*
 * Each run asks PushTaskManager for its undone push messages, adds each one back as a task, then
 * clears the returned list; a null list is skipped.
 */
package com.zendeza.ccbad.impl.task;

import com.zendeza.ccbad.baidu.push.PushMessage;
import com.zendeza.ccbad.baidu.push.task.PushTaskManager;

import java.util.List;
import java.util.TimerTask;

/**
 * @Description 更新supending暂停的推送消息
 */
public class RefreshPushTask  extends TimerTask {

    @Override
    public void run() {
        List<PushMessage> pMessages = PushTaskManager.getInstance().getUnDoneTasks();
        if (pMessages != null) {
            for (int i = 0; i < pMessages.size(); i++) {
                PushTaskManager.getInstance().addTask(pMessages.get(i));
            }
            pMessages.clear();
        }
    }

}
