/*
 * Posts a user notification for each new DailyInteraction observed, unless the stored notification
 * alert state is NEVER. The alert state picks which count drives the wording: ALL uses the total
 * interactions, and any other non-NEVER state uses the critical ones. Title and short text come
 * from plural resources keyed by that count, while the expanded text always shows both counts. The
 * notification goes on its own channel, opens MainActivity when tapped and reuses a fixed id.
 */
package app.bluetooth;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.daldedex.novid.MainActivity;
import com.daldedex.novid.R;
import com.daldedex.novid.bluetooth.BluetoothService;
import app.interactions.InteractionsSharedRepository;
import app.interactions.model.DailyInteraction;
import app.interactions.model.RecordingMode;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.Observer;
import kotlin.jvm.internal.Intrinsics;

public final class NewInteractionNotifier implements Observer {
    public final BluetoothService service;

    public NewInteractionNotifier(BluetoothService bluetoothService) {
        this.service = bluetoothService;
    }

    @Override
    public final void onChanged(Object value) {
        BluetoothService this$0 = this.service;
        DailyInteraction dailyInteraction = (DailyInteraction) value;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(dailyInteraction, "newDailyInteraction");
        InteractionsSharedRepository.Companion companion = InteractionsSharedRepository.Companion;
        Context applicationContext = this$0.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        // Reads the current value of the alert-state flow once per interaction, so a change to the
        // setting applies from the next interaction on.
        RecordingMode notifState = companion.getInstance(applicationContext).getNotificationAlertStateFlow().getValue();
        if (notifState != RecordingMode.NEVER) {
            ForegroundNotificationManager foregroundNotificationManager = this$0.notification;
            // notification is late-initialized; if it is still unset, the throw call always throws
            // and the throw null after it is never reached.
            if (foregroundNotificationManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("notification");
                throw null;
            }
            Intrinsics.checkNotNullParameter(notifState, "notifState");
            Intrinsics.checkNotNullParameter(dailyInteraction, "newDailyInteraction");
            int interactionsForType;
            int notificationDescriptionTitleId;
            int notificationDescriptionIdShort;
            // Example: with 5 total and 2 critical interactions, ALL makes the plurals agree with
            // 5, while the other branch uses the critical wording and agrees with 2.
            if (notifState == RecordingMode.ALL) {
                interactionsForType = dailyInteraction.totalInteractions;
                notificationDescriptionTitleId = R.plurals.notif_new_interaction_plural_title;
                notificationDescriptionIdShort = R.plurals.notif_new_interaction_short_android;
            } else {
                interactionsForType = dailyInteraction.criticalInteractions;
                notificationDescriptionIdShort = R.plurals.notif_new_interaction_critical_details_short_android;
                notificationDescriptionTitleId = R.plurals.notif_new_interaction_prolonged_plural_title;
            }
            // getQuantityString picks the plural form by the chosen count only, so the title and
            // the short text always agree with the same number.
            String notificationTitle = foregroundNotificationManager.getService().getResources().getQuantityString(notificationDescriptionTitleId, interactionsForType);
            Intrinsics.checkNotNullExpressionValue(notificationTitle, "service.resources.getQuantityString(notificationDescriptionTitleId, interactionsForType)");
            String notificationDescriptionShort = foregroundNotificationManager.getService().getResources().getQuantityString(notificationDescriptionIdShort, interactionsForType);
            Intrinsics.checkNotNullExpressionValue(notificationDescriptionShort, "service.resources.getQuantityString(\n                notificationDescriptionIdShort,\n                interactionsForType)");
            // The expanded text always receives both counts, total first and critical second,
            // whatever the alert state.
            String notificationDescription = foregroundNotificationManager.getService().getResources().getString(R.string.notif_new_interaction_details, Integer.valueOf(dailyInteraction.totalInteractions), Integer.valueOf(dailyInteraction.criticalInteractions));
            Intrinsics.checkNotNullExpressionValue(notificationDescription, "service.resources.getString(\n                R.string.notif_new_interaction_details,\n                newDailyInteraction.totalInteractions,\n                newDailyInteraction.criticalInteractions)");
            int largeIconResId = R.drawable.ic_logo_purple;
            Bitmap largeIcon = BitmapFactory.decodeResource(foregroundNotificationManager.getService().getResources(), largeIconResId);
            Context context = foregroundNotificationManager.getService();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            Intrinsics.checkNotNullExpressionValue(notificationManager, "from(service)");
            // Notification channels exist only from API 26, and creating a channel whose id
            // already exists adds no duplicate, so doing this on every interaction is harmless.
            if (Build.VERSION.SDK_INT >= 26) {
                // Importance 3 is NotificationManager.IMPORTANCE_DEFAULT, which makes the alert
                // sound without popping up on screen.
                NotificationChannel channel = new NotificationChannel("com.daldedex.novid.everythingelse", foregroundNotificationManager.getService().getString(R.string.notification_channel_title), 3);
                if (Build.VERSION.SDK_INT >= 26) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
            // The same channel id as above, so on API 26 and up the notification uses the channel
            // just created.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(foregroundNotificationManager.getService(), "com.daldedex.novid.everythingelse");
            builder.setCategory("social");
            builder.setContentTitle(notificationTitle);
            builder.setContentText(notificationDescriptionShort);
            // 2 is BADGE_ICON_LARGE, as the check string below records.
            builder.setBadgeIconType(2);
            builder.setSmallIcon(R.drawable.ic_logo_no_background);
            builder.setLargeIcon(largeIcon);
            builder.setPriority(0);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(notificationDescription);
            builder.setStyle(style);
            // 134217728 is FLAG_UPDATE_CURRENT, so a repeated request with the same request code
            // updates the existing PendingIntent rather than creating another.
            builder.setContentIntent(PendingIntent.getActivity(foregroundNotificationManager.getService(), 2432, new Intent(foregroundNotificationManager.getService(), MainActivity.class), 134217728));
            // The notification is dismissed once the user taps it.
            builder.setAutoCancel(true);
            Intrinsics.checkNotNullExpressionValue(builder, "Builder(service, channelId)\n                .setCategory(NotificationCompat.CATEGORY_SOCIAL)\n                .setContentTitle(notificationTitle)\n                .setContentText(notificationDescriptionShort)\n                .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)\n                .setSmallIcon(R.drawable.ic_logo_no_background)\n                .setLargeIcon(largeIcon)\n                .setPriority(NotificationCompat.PRIORITY_DEFAULT)\n                .setStyle(NotificationCompat.BigTextStyle().bigText(notificationDescription))\n                .setContentIntent(PendingIntent.getActivity(service, 2432, Intent(service, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT))\n                .setAutoCancel(true)");
            // A fixed id means each new interaction notification replaces the one already shown
            // instead of stacking.
            notificationManager.notify(9001, builder.build());
        }
    }
}
