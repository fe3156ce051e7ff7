/*
 * Posts "Download Completed" notifications that open the downloaded file in a viewer. On Android
 * 8.0 and later createChannel must run before showDownloadComplete, because both use the same
 * channel ID string resource and a post to a missing channel is not shown.
 */
package app.support

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.norvatra.clinics.doctor.R

class NotificationHelper(private val notificationManager: NotificationManager, private val applicationContext: Context) {
    fun createChannel() {
        // Channels exist only from API 26; earlier versions ignore the channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = applicationContext.getString(R.string.download_channel)
            val description = applicationContext.getString(R.string.download_channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            
            val channel = NotificationChannel(
                applicationContext.getString(R.string.download_channel_ID), name, importance)
            channel.description = description
            
            notificationManager.createNotificationChannel(channel)
        }
    }

    // Display download completed notification
    fun showDownloadComplete(filename: String, uri: Uri, mimeType: String?) {
        val downloadedIntent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, mimeType)
            // Lets the chosen viewer read a content URI; the assignment replaces any other flags.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        
        // FLAG_IMMUTABLE is required from API 31; with request code 0, an intent with equal data
        // and type reuses and updates the existing PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            applicationContext, 0, downloadedIntent, 
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        val notification = NotificationCompat.Builder(
            applicationContext, applicationContext.getString(R.string.download_channel_ID))
            .setContentTitle(filename)
            .setContentText("Download Completed")
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setChannelId(applicationContext.getString(R.string.download_channel_ID))
            .setSmallIcon(R.drawable.baseline_file_download_24)
            .build()

        // The id is the clock truncated to Int, so each download gets its own notification instead
        // of replacing the last.
        notificationManager.notify(System.currentTimeMillis().toInt(), notification)
    }
}
