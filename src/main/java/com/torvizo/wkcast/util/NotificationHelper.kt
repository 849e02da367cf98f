/*
 * Posts heads-up style notifications that open the app's main activity, and cancels all of the
 * app's notifications. On Android O and later, showNotification first registers a channel keyed by
 * the package name, then builds the notification against that same id. Each call draws fresh
 * random ids for both the PendingIntent request code and the notification id, so every
 * notification is posted separately rather than replacing an earlier one. Every failure is caught
 * inside each method, so callers never see an exception.
 */
package com.torvizo.wkcast.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.torvizo.wkcast.intl.R
import java.util.Random

class NotificationHelper {

    companion object {

        private fun cancelAllNotifications(context: Context) {
            try {
                val mNotificationManager = context.getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as NotificationManager
                mNotificationManager.cancelAll()
            } catch (e: Exception) {
                // ignore
            }
        }

        /**
         * A new Random is made per call; the result is used as a throwaway id with no record of
         * ids already in use.
         */
        private fun nextRandomId(): Int {
            val randomGenerator = Random()
            // nextInt(MAX_VALUE - 1) yields 0 to MAX_VALUE - 2, and adding 1 shifts the range to 1
            // to MAX_VALUE - 1, so the id is never zero or negative.
            return randomGenerator.nextInt(Integer.MAX_VALUE - 1) + 1
        }

        /**
         * Uses the application context, so the Context passed in may be an Activity or a Service.
         */
        fun cancelAllForApp(context: Context) {
            val applicationContext = context.applicationContext
            cancelAllNotifications(applicationContext)
        }

        fun showNotification(context: Context, title: String, content: String) {
            try {
                val mNotificationManager = context.getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as NotificationManager
                // The same id names the channel and is given to the builder below, so both must
                // stay in step.
                val channelId = context.packageName
                // Channels exist only from Android O. Re-creating a channel that already has this
                // id does not change its sound or vibration, so edits to these settings reach only
                // fresh installs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val importance = NotificationManager.IMPORTANCE_HIGH
                    val notificationChannel = NotificationChannel(
                        channelId, "quick_cast", importance
                    )
                    val audioAttributes = AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                    notificationChannel.setSound(
                        Settings.System.DEFAULT_NOTIFICATION_URI,
                        audioAttributes
                    )
                    notificationChannel.enableLights(true)
                    notificationChannel.enableVibration(true)
                    // The pattern alternates off and on durations in milliseconds, starting with a
                    // 100 ms delay.
                    notificationChannel.vibrationPattern =
                        longArrayOf(
                            100, 200, 300, 400, 500, 400, 300, 200, 400
                        )
                    mNotificationManager.createNotificationChannel(notificationChannel)
                }

                val notificationBuilder = NotificationCompat.Builder(context, channelId)
                    .setAutoCancel(true)

                // Empty or null strings are skipped, so a call with both empty posts a
                // notification showing only the icon.
                if (!TextUtils.isEmpty(title)) {
                    notificationBuilder.setContentTitle(title)
                }

                if (!TextUtils.isEmpty(content)) {
                    notificationBuilder.setContentText(content)
                }
                // The small icon is set on both branches; only the accent colour depends on
                // Lollipop or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notificationBuilder.setSmallIcon(R.drawable.ic_notifications_black_24dp)
                    notificationBuilder.setColor(context.resources.getColor(R.color.black14))
                } else {
                    notificationBuilder.setSmallIcon(R.drawable.ic_notifications_black_24dp)
                }

                // Builder sound and vibration take effect only below Android O; from O onward, the
                // channel settings govern.
                notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                notificationBuilder.setVibrate(
                    longArrayOf(
                        100, 200, 300, 400, 500, 400, 300, 200, 400
                    )
                )
                val packageManager = context.packageName

                val launchIntent =
                    Intent.makeMainActivity(ComponentName(packageManager, "com.torvizo.wkcast.main.MainActivity"))
                launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                var pintentFlag = PendingIntent.FLAG_UPDATE_CURRENT
                // Android S and later require an explicit mutability flag, and creating the
                // PendingIntent without one throws.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pintentFlag = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                }
                // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT
                // does not overwrite the intent of an earlier notification.
                val activity = PendingIntent.getActivity(
                    context, nextRandomId(), launchIntent, pintentFlag
                )
                notificationBuilder.setContentIntent(activity)
                val notification = notificationBuilder.build()
                mNotificationManager.notify(nextRandomId(), notification)
            } catch (e: Exception) {
                e.message
            }
        }
    }
}
