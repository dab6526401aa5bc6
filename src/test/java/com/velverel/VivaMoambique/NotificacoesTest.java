/*
 * Checks the notification paths: the question the kiosk asks on first start, the pooling alarm
 * used without Play Services, GCM registration with them, and push messages. A helper fires the
 * scheduled alarm and runs the service it starts, and another delivers a GCM intent as an ordered
 * broadcast. The permission answer lives in the Edicoes preferences, which permitir writes
 * directly so the kiosk skips its question. Editions already known to the pooling check are kept
 * in the edicoes preferences, keyed by edition id, along with the time of the last check.
 */
package com.velverel.VivaMoambique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.velverel.VivaMoambique.Dados.PublicacaoManager;
import com.velverel.VivaMoambique.Pooling.PoolingBootReceiver;
import com.velverel.VivaMoambique.Telas.Banca.BancaActivity;
import com.velverel.VivaMoambique.Telas.Splash.SplashActivity;
import com.velverel.VivaMoambique.Utils.Estatisticas;
import com.velverel.VivaMoambique.Utils.MyApplication;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import servers.Android;

/** The notifications dialog, GCM registration, pooling for new editions and push messages. */
@RunWith(RobolectricTestRunner.class)
public class NotificacoesTest {

    /**
     * Application context, shared by every helper and by the receivers the tests call directly.
     */
    Context ctx;
    /**
     * Robolectric's shadow of this manager records posted notifications, so tests read them back
     * by id.
     */
    NotificationManager notificacoes;
    /**
     * Its shadow keeps the scheduled alarms, which dispararAlarme fires by hand.
     */
    AlarmManager alarmes;

    @Before
    public void aparelho() {
        PublicacaoManager.clearInstance();
        // Play Services are reported absent unless a test sets them up, so the kiosk takes the
        // pooling path.
        BancaActivity.setGooglePlayService(false);
        ctx = MyApplication.getAppContext();
        notificacoes = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        alarmes = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Also marks the question as already asked, so opening the kiosk shows no permission dialog
     * over the test.
     */
    void permitir(boolean permitidas) {
        ctx.getSharedPreferences("Edicoes", Context.MODE_PRIVATE).edit()
                .putBoolean("ja_perguntei_notificacoes", true).putBoolean("notificacoes_permitidas", permitidas).commit();
    }

    /** Fires the next alarm as Android would and runs the service it starts. */
    void dispararAlarme() throws Exception {
        // The alarm is peeked, not taken, so it stays scheduled and a later call can fire it
        // again.
        ShadowAlarmManager.ScheduledAlarm alarme = shadowOf(alarmes).peekNextScheduledAlarm();
        alarme.operation.send();
        // A condition that never holds turns this into a fixed 300 ms wait, which gives the
        // broadcast time to reach its receiver before the recorded services are run.
        Android.waitFor(() -> false, 300);
        Android.runServices();
    }

    @Test
    public void withoutPlayServicesTheAnswerInstallsPoolingWhichNotifiesANewEdition() throws Exception {
        KioskTest.abrirBanca();
        // Nothing about notifications is stored yet, so the first dialog the kiosk shows is the
        // permission question.
        AlertDialog pergunta = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Android.text(R.string.notificacoes_titulo_permitir), shadowOf(pergunta).getTitle().toString());
        pergunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Android.waitFor(() -> shadowOf(alarmes).peekNextScheduledAlarm() != null, 10000));

        // Edition 104 appeared after the last check, made more than six hours ago
        SharedPreferences edicoes = ctx.getSharedPreferences("edicoes", 0);
        assertEquals("1790000000.0", edicoes.getString("101", null));
        edicoes.edit().remove("104").putLong("ultimaChecagem", System.currentTimeMillis() - 7 * 3600 * 1000L).commit();
        dispararAlarme();
        // The new-edition notification is posted under id 0.
        Notification nova = shadowOf(notificacoes).getNotification(0);
        assertEquals(Android.text(R.string.nova_edicao), nova.tickerText.toString());

        notificacoes.cancelAll();
        // The previous check stored a fresh time, so this check falls inside six hours. It posts
        // nothing even though 104 is again unknown.
        edicoes.edit().remove("104").commit();
        dispararAlarme();
        assertTrue("a check within six hours asks nothing", shadowOf(notificacoes).getAllNotifications().isEmpty());
    }

    @Test
    public void bootReinstallsThePoolingAlarmOnlyWhenNotificationsWereAllowed() {
        permitir(false);
        // The receiver reads the stored answer. A refusal schedules no alarm, and an allowed
        // answer restores the pooling alarm.
        new PoolingBootReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(alarmes).peekNextScheduledAlarm());
        permitir(true);
        new PoolingBootReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(shadowOf(alarmes).peekNextScheduledAlarm());
    }

    @Test
    public void withPlayServicesTheKioskRegistersAnewOverAnOldVersionsIdAndReportsTheToken() throws Exception {
        // Play Services count as present only with the gms package installed and the app recorded
        // as installed from the Play Store, so both are set.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(ctx.getPackageManager()).installPackage(gms);
        ctx.getPackageManager().setInstallerPackageName(ctx.getPackageName(), "com.android.vending");
        permitir(true);
        SharedPreferences gcm = ctx.getSharedPreferences(SplashActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        // A stored id tagged with app version -1 cannot match the running app's version, so the
        // kiosk must register again and overwrite it.
        gcm.edit().putString(BancaActivity.PROPERTY_REG_ID, "id-de-outra-versao").putInt("appVersion", -1).commit();

        KioskTest.abrirBanca();
        // The test server's registration ids begin with this prefix, which tells the new id from
        // the old one.
        assertTrue(Android.waitFor(() -> gcm.getString(BancaActivity.PROPERTY_REG_ID, "").startsWith("420000000042:"), 10000));
        String regid = gcm.getString(BancaActivity.PROPERTY_REG_ID, "");
        // The kiosk then reports the new id to the statistics, which keep it as their stored
        // token.
        assertTrue(Android.waitFor(() -> regid.equals(Estatisticas.getTokenStored()), 10000));
    }

    Intent push(String mensagem, String edicao) {
        // Builds the intent GCM delivers. magazine_id is added only for messages about an edition.
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", mensagem);
        return edicao == null ? i : i.putExtra("magazine_id", edicao);
    }

    void receber(Intent push) throws Exception {
        // Scoped to the app's package so only its receiver gets it. The pause and runServices then
        // run whatever service the receiver started.
        ctx.sendOrderedBroadcast(push.setPackage(ctx.getPackageName()), null);
        Android.waitFor(() -> false, 200);
        Android.runServices();
    }

    @Test
    public void pushPostsPlainPaidAndDownloadNotificationsAndDownloadFetchesTheEdition() throws Exception {
        permitir(true);
        // Loads the title first so the receiver can look up editions 101 and 102.
        PublicacaoManager.getInstance(false);
        receber(push("Olá, leitores", null));
        assertEquals("Olá, leitores", shadowOf(notificacoes).getNotification(0).tickerText.toString());

        receber(push("Nova edição paga", "102"));
        // Messages about an edition go under id 42, so each one replaces the previous one.
        Notification paga = shadowOf(notificacoes).getNotification(42);
        assertEquals("Nova edição paga", paga.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // A paid edition gets no Download action, while the free edition 101 does.
        assertNull(paga.actions);

        receber(push("Nova edição grátis", "101"));
        Notification gratis = shadowOf(notificacoes).getNotification(42);
        assertEquals("Download", gratis.actions[0].title.toString());

        // The action opens the splash, which passes the request on to the kiosk, and the kiosk
        // starts the DownloadService.
        Intent abrir = shadowOf(gratis.actions[0].actionIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), abrir.getComponent().getClassName());
        SplashActivity splash = Android.open(SplashActivity.class, abrir);
        BancaActivity banca = Android.next(splash, 60000);
        assertNotNull(banca);
        assertTrue(Android.waitFor(() -> shadowOf(banca.getApplication()).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().endsWith("DownloadService")), 10000));
        // The screen goes off and on while the edition is asked for: it is not asked for again
        Instrumentation tela = ReflectionHelpers.getField(banca, "mInstrumentation");
        tela.callActivityOnPause(banca);
        tela.callActivityOnResume(banca);
        Android.waitFor(() -> false, 500);
        assertEquals(1, shadowOf(banca.getApplication()).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().endsWith("DownloadService")).count());
        Android.runServices();
        // After the service runs, a tile of edition 101's second page is on external storage.
        assertTrue(new File(ctx.getExternalFilesDir(null), "101/2/101_2_100_1_1.jpg").exists());
    }

    @Test
    public void noPushNotificationWhenTheUserRefusedThem() throws Exception {
        // With a refusal stored, the same plain message posts nothing.
        permitir(false);
        PublicacaoManager.getInstance(false);
        receber(push("Olá, leitores", null));
        assertTrue(shadowOf(notificacoes).getAllNotifications().isEmpty());
    }
}
