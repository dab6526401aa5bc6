/*
 * Covers the purchase flow against Google and Amazon store doubles, chosen by the installer
 * package the app sees. The paid edition 102 stays unpaid until a test adds the owned purchase.
 * After that, the same click buys it and starts the download service. Two more areas are checked:
 * the rooted-device dialog, which blocks buying, and the rating prompt, whose timing is driven by
 * the launch count and dates kept in the appirater preferences.
 */
package com.velverel.VivaMoambique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.velverel.VivaMoambique.Billing.IabHelper;
import com.velverel.VivaMoambique.Dados.PublicacaoManager;
import com.velverel.VivaMoambique.Telas.Banca.BancaActivity;
import com.velverel.VivaMoambique.Utils.Appirater;
import com.velverel.VivaMoambique.Utils.MyApplication;
import com.velverel.VivaMoambique.Utils.Root;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import servers.Android;

/** Purchases through the store stand-ins, the root check and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class ComprasTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. The long factor keeps the product a
     * long when it is multiplied further, as in 30 * DIA.
     */
    static final long DIA = 24 * 3600 * 1000L;
    Context ctx;
    BancaActivity banca;

    @Before
    public void aparelho() {
        PublicacaoManager.clearInstance();
        ctx = MyApplication.getAppContext();
        ctx.getSharedPreferences("Edicoes", Context.MODE_PRIVATE).edit().putBoolean("ja_perguntei_notificacoes", true).commit();
    }

    void abrir(String instalador) throws Exception {
        // The installer package picks the store: com.android.vending for Google and
        // com.amazon.venezia for Amazon.
        ctx.getPackageManager().setInstallerPackageName(ctx.getPackageName(), instalador);
        banca = KioskTest.abrirBanca();
        Android.waitFor(() -> KioskTest.item(banca, "Edição de Novembro") != null, 5000);
    }

    /** Clicks the price of the paid edition 102 and lets the store answer. */
    View comprarNovembro() {
        View item = KioskTest.item(banca, "Edição de Novembro");
        item.findViewById(R.id.botao).performClick();
        // A condition that is never true makes this a fixed one-second wait for the store's
        // answer.
        Android.waitFor(() -> false, 1000);
        return item;
    }

    /**
     * An unpaid edition still shows its price, is not marked as bought and has not started the
     * download service.
     */
    void assertNaoPago(View item) {
        assertEquals("$4.99", DownloadTest.texto(item, R.id.botao));
        assertFalse(PublicacaoManager.getInstance(true).findEdicao(102).jaComprado(ctx));
        assertNull(shadowOf(banca.getApplication()).peekNextStartedService());
    }

    void assertCompradoEBaixando() {
        assertTrue(PublicacaoManager.getInstance(true).findEdicao(102).jaComprado(ctx));
        assertTrue(Android.waitFor(() -> shadowOf(banca.getApplication()).peekNextStartedService() != null, 10000));
    }

    @Test
    public void googleAnswersUnpaidUntilATestSetsThePurchase() throws Exception {
        assertFalse(Root.isDeviceRooted());
        abrir("com.android.vending");
        assertNaoPago(comprarNovembro());

        // Once the Google double reports the purchase as owned, the same click completes the
        // purchase.
        IabHelper.addOwnedPurchase("42.102");
        comprarNovembro();
        assertCompradoEBaixando();
    }

    @Test
    public void amazonAnswersUnpaidUntilATestSetsTheSubscription() throws Exception {
        abrir("com.amazon.venezia");
        assertNaoPago(comprarNovembro());
        KioskTest.menu(banca, "Assinar por R$ 19.90");
        Android.waitFor(() -> false, 500);
        assertFalse(PublicacaoManager.getInstance(true).getJaAssinadoSubscription());

        // The subscription is bought only after the Amazon double lists it as owned. The unpaid
        // edition's button then changes from its price to Baixar.
        PurchasingManager.addOwnedPurchase("42.subscription");
        KioskTest.menu(banca, "Assinar por R$ 19.90");
        assertTrue(Android.waitFor(() -> PublicacaoManager.getInstance(true).getJaAssinadoSubscription(), 5000));
        assertTrue(Android.waitFor(() -> "Baixar".equals(DownloadTest.texto(KioskTest.item(banca, "Edição de Novembro"), R.id.botao)), 5000));
    }

    @Test
    public void onARootedDeviceTheRootDialogShowsAndNoPurchaseStarts() throws Exception {
        // Build tags containing test-keys make the kiosk show the atencao dialog on opening. A
        // purchase click shows that dialog again and starts nothing.
        ShadowBuild.setTags("test-keys");
        abrir("com.android.vending");
        Dialog root = ShadowDialog.getLatestDialog();
        assertEquals(Android.text(R.string.atencao), shadowOf(root).getTitle().toString());
        root.dismiss();

        View item = comprarNovembro();
        assertEquals(Android.text(R.string.atencao), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        assertNaoPago(item);
    }

    @Test
    public void theRatingPromptComesAfterEnoughStartsAndDaysAndRateOpensTheStore() throws Exception {
        // The count is stored as 3 and the first launch is set four days back. Opening the kiosk
        // counts a fourth start, which is not enough, and the second opening below counts a fifth,
        // which brings the prompt.
        ctx.getSharedPreferences("appirater", 0).edit().putLong("launch_count", 3)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
        abrir("com.android.vending");
        assertFalse("four starts are not enough", ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rate) != null);

        Android.close(banca);
        PublicacaoManager.clearInstance();
        abrir("com.android.vending");
        Dialog avaliar = ShadowDialog.getLatestDialog();
        assertEquals(Android.text(R.string.rate_message, Android.text(R.string.app_name)),
                ((TextView) avaliar.findViewById(R.id.message)).getText().toString());
        avaliar.findViewById(R.id.rate).performClick();
        Intent loja = shadowOf(banca).getNextStartedActivity();
        // Rate opens the store page of the app's package and sets dontshowagain, so the prompt is
        // not shown again.
        assertEquals("market://details?id=com.velverel.VivaMoambique", loja.getDataString());
        assertTrue(ctx.getSharedPreferences("appirater", 0).getBoolean("dontshowagain", false));
    }

    @Test
    public void laterAsksAgainAfterTheReminderDaysAndNoThanksNeverAgain() throws Exception {
        SharedPreferences rating = ctx.getSharedPreferences("appirater", 0);
        // Ten starts over ten days are enough for the prompt. After Later, an immediate launch
        // shows nothing new. Once the reminder was pressed three days ago, it asks again. After No
        // thanks, even a reminder 30 days old brings no new prompt.
        rating.edit().putLong("launch_count", 10).putLong("date_firstlaunch", System.currentTimeMillis() - 10 * DIA).commit();
        abrir("com.android.vending");
        Dialog pedido = ShadowDialog.getLatestDialog();
        pedido.findViewById(R.id.rateLater).performClick();
        Appirater.appLaunched(banca);
        assertSame("asked again too soon", pedido, ShadowDialog.getLatestDialog());

        rating.edit().putLong("date_reminder_pressed", System.currentTimeMillis() - 3 * DIA).commit();
        Appirater.appLaunched(banca);
        Dialog deNovo = ShadowDialog.getLatestDialog();
        assertNotSame(pedido, deNovo);
        deNovo.findViewById(R.id.cancel).performClick();
        rating.edit().putLong("date_reminder_pressed", System.currentTimeMillis() - 30 * DIA).commit();
        Appirater.appLaunched(banca);
        assertSame("never again after No thanks", deNovo, ShadowDialog.getLatestDialog());
    }
}
