/*
 * Acts as a singleton front for one PushNotifier, which init creates. Until init runs, every
 * forwarding call does nothing and returns null or Unit. init attaches the notifier to the
 * Application as an activity lifecycle callback, and every later call forwards to that same
 * instance.
 */
package push

import android.app.Application
import android.content.Context
import androidx.annotation.MainThread
import app.model.ConversationType
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tim.push.TIMPushMessage

object PushManager {
    val instance: PushManager
        get() = this

    private var tracker: PushNotifier? = null

    // 撤回指定消息对应的系统通知。
    fun handleMessageId(messageId: String?) = tracker?.revokeNotification(messageId)

    // 取消通知跟踪器中待处理的任务。
    fun onPushDisabled() = tracker?.cancelPendingJobs()

    // 清除当前账号的通知。
    fun onAppBackground() = tracker?.clearAccountNotifications()

    // 注册应用级通知跟踪器，并监听 Activity 生命周期。
    fun init(context: Context) {
        // Repeated calls keep the first notifier, so the lifecycle callbacks are registered only
        // once.
        if (tracker != null) return

        // Uses the application context so that the notifier does not hold on to whatever activity
        // was passed in.
        val app = context.applicationContext as Application
        val notifier = PushNotifier(app)
        app.registerActivityLifecycleCallbacks(notifier)
        tracker = notifier
    }

    // 取消指定会话的通知。
    fun setCurrentConversation(type: ConversationType, targetId: String) =
        tracker?.cancelConversation(type, targetId)

    // 释放 owner 登记的会话绑定。
    @MainThread
    fun unregisterOwner(owner: Any) {
        tracker?.releaseOwner(owner)
    }

    // 为 owner 登记当前会话。
    @MainThread
    fun registerOwner(owner: Any, type: ConversationType, targetId: String) {
        tracker?.registerOwner(owner, type, targetId)
    }

    // 将在线推送消息交给通知跟踪器处理。
    fun handlePushMessage(message: TIMPushMessage?) = tracker?.handleOnlineMessage(message)

    // 将群提示消息交给通知跟踪器处理。
    fun handleIMMessage(message: V2TIMMessage) = tracker?.handleGroupTipsMessage(message)
}
