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
import g.i.b.k_2;
import g.i.b.l_2;
import g.i.b.q_2;
import g.p.c0;
import n.t.c.i_2;

/**
 * Posts an alert for each new DailyInteraction, unless the alert setting is NEVER.
 */
public final class NewInteractionNotifier implements c0 {
    public final BluetoothService service;

    public NewInteractionNotifier(BluetoothService bluetoothService) {
        this.service = bluetoothService;
    }

    @Override
    public final void a(Object value) {
        BluetoothService this$0 = this.service;
        DailyInteraction dailyInteraction = (DailyInteraction) value;
        int i = BluetoothService.defaultRequestId;
        i_2.e(this$0, "this$0");
        i_2.e(dailyInteraction, "newDailyInteraction");
        InteractionsSharedRepository.Companion companion = InteractionsSharedRepository.Companion;
        Context applicationContext = this$0.getApplicationContext();
        i_2.d(applicationContext, "applicationContext");
        // The mode is read again on every update, so a settings change applies from the next
        // interaction onward.
        RecordingMode notifState = companion.getInstance(applicationContext).notificationAlertStateFlow.getValue();
        if (notifState != RecordingMode.NEVER) {
            ForegroundNotificationManager foregroundNotificationManager = this$0.notification;
            // A notification manager that was never set throws here, but only when alerts are
            // enabled.
            if (foregroundNotificationManager == null) {
                i_2.l("notification");
                throw null;
            }
            i_2.e(notifState, "notifState");
            i_2.e(dailyInteraction, "newDailyInteraction");
            int interactionsForType;
            int notificationDescriptionTitleId;
            int notificationDescriptionIdShort;
            // ALL counts every interaction. Any other mode that is not NEVER counts only critical
            // ones and uses the prolonged wording.
            if (notifState == RecordingMode.ALL) {
                interactionsForType = dailyInteraction.totalInteractions;
                notificationDescriptionTitleId = R.plurals.notif_new_interaction_plural_title;
                notificationDescriptionIdShort = R.plurals.notif_new_interaction_short_android;
            } else {
                interactionsForType = dailyInteraction.criticalInteractions;
                notificationDescriptionIdShort = R.plurals.notif_new_interaction_critical_details_short_android;
                notificationDescriptionTitleId = R.plurals.notif_new_interaction_prolonged_plural_title;
            }
            // The count chooses the plural form. For example, a count of 1 picks the locale's
            // singular title and short text.
            String notificationTitle = foregroundNotificationManager.service.getResources().getQuantityString(notificationDescriptionTitleId, interactionsForType);
            i_2.d(notificationTitle, "service.resources.getQuantityString(notificationDescriptionTitleId, interactionsForType)");
            String notificationDescriptionShort = foregroundNotificationManager.service.getResources().getQuantityString(notificationDescriptionIdShort, interactionsForType);
            i_2.d(notificationDescriptionShort, "service.resources.getQuantityString(\n                notificationDescriptionIdShort,\n                interactionsForType)");
            // The expanded text always shows both totals, whatever the mode.
            String notificationDescription = foregroundNotificationManager.service.getResources().getString(R.string.notif_new_interaction_details, Integer.valueOf(dailyInteraction.totalInteractions), Integer.valueOf(dailyInteraction.criticalInteractions));
            i_2.d(notificationDescription, "service.resources.getString(\n                R.string.notif_new_interaction_details,\n                newDailyInteraction.totalInteractions,\n                newDailyInteraction.criticalInteractions)");
            int largeIconResId = R.drawable.ic_logo_purple;
            Bitmap largeIcon = BitmapFactory.decodeResource(foregroundNotificationManager.service.getResources(), largeIconResId);
            Context context = foregroundNotificationManager.service;
            q_2 notificationManager = new q_2(context);
            i_2.d(notificationManager, "from(service)");
            if (Build.VERSION.SDK_INT >= 26) {
                // Creating a channel that already exists is allowed on Android, so repeating this
                // for every notification only refreshes its name.
                NotificationChannel channel = new NotificationChannel("com.daldedex.novid.everythingelse", foregroundNotificationManager.service.getString(R.string.notification_channel_title), 3);
                if (Build.VERSION.SDK_INT >= 26) {
                    notificationManager.b.createNotificationChannel(channel);
                }
            }
            // The channel id must match the one created above, or Android 8+ will not show the
            // notification.
            l_2 builder = new l_2(foregroundNotificationManager.service, "com.daldedex.novid.everythingelse");
            builder.n = "social";
            builder.d(notificationTitle);
            builder.c(notificationDescriptionShort);
            builder.s = 2;
            builder.u.icon = R.drawable.ic_logo_no_background;
            builder.f(largeIcon);
            builder.j = 0;
            k_2 style = new k_2();
            style.d(notificationDescription);
            builder.h(style);
            // A fixed request code of 2432 together with FLAG_UPDATE_CURRENT reuses one
            // PendingIntent across notifications.
            builder.g = PendingIntent.getActivity(foregroundNotificationManager.service, 2432, new Intent(foregroundNotificationManager.service, MainActivity.class), 134217728);
            builder.e(16, true);
            i_2.d(builder, "Builder(service, channelId)\n                .setCategory(NotificationCompat.CATEGORY_SOCIAL)\n                .setContentTitle(notificationTitle)\n                .setContentText(notificationDescriptionShort)\n                .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)\n                .setSmallIcon(R.drawable.ic_logo_no_background)\n                .setLargeIcon(largeIcon)\n                .setPriority(NotificationCompat.PRIORITY_DEFAULT)\n                .setStyle(NotificationCompat.BigTextStyle().bigText(notificationDescription))\n                .setContentIntent(PendingIntent.getActivity(service, 2432, Intent(service, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT))\n                .setAutoCancel(true)");
            // A fixed id of 9001 means each new alert replaces the previous one instead of
            // stacking.
            notificationManager.a(9001, builder.a());
        }
    }
}
