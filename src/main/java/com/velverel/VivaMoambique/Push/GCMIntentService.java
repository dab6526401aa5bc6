/*
 * Receives push messages delivered by Google Cloud Messaging on a background worker thread and
 * turns each into a system notification. onHandleIntent builds a Push from the intent extras. When
 * BancaActivity.jaPergunteiNotificacoes is true, it chooses one of three notification builders
 * from the message text, the attached edition and the API level. Handling ends by releasing the
 * wake lock passed in by GCMBroadcastReceiver.
 */
package com.velverel.VivaMoambique.Push;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Dados.Edicao;
import com.velverel.VivaMoambique.Dados.Push;
import com.velverel.VivaMoambique.R;
import com.velverel.VivaMoambique.Telas.Banca.BancaActivity;
import com.velverel.VivaMoambique.Telas.Splash.SplashActivity;
import com.velverel.VivaMoambique.Utils.LogTab;
import com.velverel.VivaMoambique.Utils.MiscUtils;
import com.velverel.VivaMoambique.Utils.MyApplication;

public class GCMIntentService extends IntentService {
    /**
     * Passed to the IntentService constructor, where it only names the worker thread.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public GCMIntentService() {
        super(SENDER_ID);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // Get a type de mensagem
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            // Only ordinary data messages are handled; other GCM message types go straight to the
            // wake-lock release below.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(Constants.getLoggerName(), "Completed work @ " + SystemClock.elapsedRealtime());
                // So manda notificacao se user haja aceitado
                if(BancaActivity.jaPergunteiNotificacoes(MyApplication.getAppContext())){
                // Any exception while building the Push or a notification is logged and swallowed,
                // so the wake lock is still released.
                try {
                    Push pushObject = new Push(extras);

                    // A message equal to the text "null" produces no notification in any branch.
                    // This branch handles no edition, or an API level below 16. Because lower
                    // levels always land here, the two @TargetApi(16) builders are reached only on
                    // 16 or later. Example: on API 21, an edition with no valor that is not yet
                    // downloaded skips this branch and takes the download one.
                    if(!pushObject.getMessage().equals("null") && (pushObject.getEdicao()==null || 16>Build.VERSION.SDK_INT ))  // Nao é modo de download ou API < 16
                        sendNotification( pushObject.getMessage()		);
                    else if((!pushObject.getMessage().equals("null"))&& pushObject.getEdicao()!=null && pushObject.getEdicao().getValor()==null && !pushObject.getEdicao().jaBaixado(MyApplication.getAppContext()))  // Modo de download, Edição gratuita que ainda nao foi baixada
                        sendNotification( pushObject.getMessage(), pushObject.getEdicao());
                    else if((!pushObject.getMessage().equals("null"))&& pushObject.getEdicao()!=null && (pushObject.getEdicao().getValor()!=null || pushObject.getEdicao().jaBaixado(MyApplication.getAppContext())))  // Edição paga ou ja baixada, deve ser somente notificada
                        sendNotificationPaidEdition(pushObject.getMessage(),pushObject.getEdicao());
                    }
                catch (Exception e){
                    LogTab.e(Constants.getLoggerName(), "Push recebido, mas com erro", e);
                }
                Log.i(Constants.getLoggerName(), "Received: "+extras.toString());
            }
            }
        }


        // Release the wake lock provided by the WakefulBroadcastReceiver
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Uses the old Notification constructor and setLatestEventInfo. Tapping opens SplashActivity
     * in a new task, and the fixed id 0 makes each plain notification replace the previous one.
     */
    private void sendNotification(String msg){
        Intent notificationIntent = new Intent(this,SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.icon, msg, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(this, getString(R.string.app_name), msg, contentIntent);
        notificationMgr.notify(0, notification);
    }

    /**
     * Used for a free edition not yet downloaded. Tapping the body opens SplashActivity, while the
     * Download action opens it with the edition under the "downloadEdicao" extra.
     */
    @TargetApi(16)
    private void sendNotification(String msg, Edicao edicao){
        // Intent para iniciar o app
        Intent notificationIntent = new Intent(this,SplashActivity.class);
        // Intent para iniciar o download direto
        Intent downloadIntent = new Intent(this,SplashActivity.class).putExtra("downloadEdicao", edicao);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent contentIntent =  PendingIntent.getActivity(MyApplication.getAppContext(), 0,notificationIntent,  PendingIntent.FLAG_ONE_SHOT);

        // FLAG_UPDATE_CURRENT makes an existing matching pending intent take this intent's extras,
        // so it carries the current edition.
        PendingIntent download =  PendingIntent.getActivity(this, 0,downloadIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
        // The edition's cover is scaled to the platform's large-icon height in pixels.
        Bitmap icon = MiscUtils.getResizedBitmap(edicao.pegarCapa(), getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height));
    	Notification notification = new Notification.Builder(MyApplication.getAppContext()).
    			setContentIntent(contentIntent).setContentTitle(getResources().getString(R.string.app_name)).
    			setContentText(msg).setSmallIcon(R.drawable.icon).
    			setLargeIcon(icon).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).
    			setAutoCancel(true).
                addAction(R.drawable.ic_action_download, 				"Download", download).
                build();
        NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Both edition notifications use the id from Constants.getTitleID(), so a later one
        // replaces an earlier one with that id instead of stacking.
        notificationMgr.notify(Constants.getTitleID(), notification);
        
    }

    /**
     * Used for a paid or already downloaded edition. It has no download action, and BigTextStyle
     * lets the full message expand.
     */
    @TargetApi(16)
    private void sendNotificationPaidEdition(String msg, Edicao edicao){
        // Intent para iniciar o app
        Intent notificationIntent = new Intent(this,SplashActivity.class);
        PendingIntent contentIntent =  PendingIntent.getActivity(MyApplication.getAppContext(), 0,notificationIntent,  PendingIntent.FLAG_ONE_SHOT);
        Bitmap icon = MiscUtils.getResizedBitmap(edicao.pegarCapa(), getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height));
        Notification notification = new Notification.Builder(MyApplication.getAppContext()).
                setStyle(new Notification.BigTextStyle().bigText(msg)).
                setContentIntent(contentIntent).setContentTitle(getResources().getString(R.string.app_name)).
                setSmallIcon(R.drawable.icon).
                setLargeIcon(icon).setWhen(System.currentTimeMillis()).
                setAutoCancel(true).
                build();
        NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationMgr.notify(Constants.getTitleID(), notification);

    }
}
