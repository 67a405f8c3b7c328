/*
 * Handles push-service broadcasts. A custom message is shown as a local notification built with
 * NotificationManager. An opened notification is cleared, and the page named in its JSON extras is
 * started. Both custom messages and received notifications re-register the basic notification
 * style. The fields hold the parsed type and target id from the parse step until the routing step
 * within one onReceive call, and they keep those values on this instance afterwards.
 */
package com.ZensaRen.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.ZensaRen.R;
import com.ZensaRen.activity.ClassicalOriginalActivity;
import com.ZensaRen.activity.LoginActivity;
import com.ZensaRen.activity.MyReplyActivity;
import com.ZensaRen.activity.TipDetailActivity;
import com.ZensaRen.utils.sp.PreferenceEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送广播
 */
public class MyReceiver extends BroadcastReceiver {
    private String message;
    private NotificationManager notifimanager;// 通知管理器
    private RemoteViews contentView;
    /**
     * Page selector from the extras' "type": 1 and 4 open the reply page (or login), 2 the post
     * detail and 3 the topic detail; any other value, including 0, opens nothing.
     */
    private int type;// 点击打开那个页面
    private NotificationCompat.Builder notifyBuilder;
    /**
     * Target id from the extras' "tid", passed to the detail pages; 0 when absent.
     */
    private int tid;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Actions not matched by these branches are ignored.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                // Shows the custom message as a notification, then refreshes the basic style used
                // for later notifications.
                processCustomMessage(context, bundle);
                setStyleBasic(context);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            setStyleBasic(context);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            notifimanager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notifyBuilder = new NotificationCompat.Builder(context);
            notifyBuilder.setSmallIcon(R.drawable.luntan);
            // Posts an empty notification under the opened notification's id and cancels that id
            // at once, which clears the entry with that id from the status bar.
            notifimanager.notify(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID),
                    notifyBuilder.build());
            notifimanager.cancel(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
            bundle.getString(JPushInterface.EXTRA_TITLE);
            // 消息中携带的自定义信息
            String string = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // With no extras, or extras that fail to parse, type and tid keep their previous
            // values on this instance.
            if (string != null) {
                try {
                    JSONObject object = new JSONObject(string);
                    // optInt yields 0 when the key is missing or not numeric, so that case falls
                    // through every branch below.
                    type = object.optInt("type");// 1:我的回复页面 2：帖子详情页面 3：专题详情页面
                                                 // 4：提醒页面
                    tid = object.optInt("tid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 响应点击重新打开app,进入app相应页面
            Intent intent2;
            if (type == 1) {
                // The reply page needs a signed-in user; the "denglu" flag in the "text"
                // preferences decides this, and it defaults to false, so an unknown state leads to
                // login.
                boolean isLogin = PreferenceEngine.getInstance().getBoolean("text", "denglu",
                        false);
                if (isLogin) {
                    intent2 = new Intent(context, MyReplyActivity.class);
                    // NEW_TASK is required because this context is not an activity.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                } else {
                    intent2 = new Intent(context, LoginActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                }
            } else if (type == 2) {
                intent2 = new Intent(context, TipDetailActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // For example, extras {"type":2,"tid":57} open TipDetailActivity with tiezi_id 57.
                intent2.putExtra("tiezi_id", tid);
                context.startActivity(intent2);
            } else if (type == 3) {
                intent2 = new Intent(context, ClassicalOriginalActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("zhuti_id", tid);
                context.startActivity(intent2);
            } else if (type == 4) {
                boolean isLogin = PreferenceEngine.getInstance().getBoolean("text", "denglu",
                        false);
                if (isLogin) {
                    intent2 = new Intent(context, MyReplyActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                } else {
                    intent2 = new Intent(context, LoginActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                }
            }
        }
    }

    /**
     * Fills notifyBuilder with default sound, title and message, reads "type" from the extras, and
     * shows the notification.
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        notifimanager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notifyBuilder = new NotificationCompat.Builder(context);
        // Uses only the system default sound, not default vibration or lights.
        notifyBuilder.setDefaults(Notification.DEFAULT_SOUND);
        notifyBuilder.setSmallIcon(R.drawable.luntan);// 此设置图标是通知每条栏目的图标，建议设为应用默认图标

        String title;
        title = bundle.getString(JPushInterface.EXTRA_TITLE);
        message = bundle.getString(JPushInterface.EXTRA_MESSAGE);

        // 获取自定义参数
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (extras != null) {
            try {
                JSONObject object = new JSONObject(extras);
                // Only type is read here; tid is not updated by this path.
                type = object.optInt("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        notifyBuilder.setContentTitle(title);
        notifyBuilder.setContentText(message);
        notifyBuilder.setAutoCancel(true);
        // The id is the current time cast to int, keeping the low 32 bits, so messages arriving in
        // different milliseconds get different ids and stack rather than replace each other.
        notifimanager.notify((int) System.currentTimeMillis(), notifyBuilder.build());
    }

    // 设置极光推送的基本通知样式
    private void setStyleBasic(Context context) {

        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
                context);
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        builder.notificationDefaults = Notification.DEFAULT_VIBRATE; // 设置为铃声（ Notification.DEFAULT_SOUND）或者震动（ Notification.DEFAULT_VIBRATE）
        // Registers this style under builder id 1 with the push service; it is rebuilt on every
        // received message or notification.
        JPushInterface.setPushNotificationBuilder(1, builder);
    }
}
