/*
 * Drives the kiosk through Robolectric to check subscriber login and logout, the login error
 * dialogs, the refresh and support entries of the drawer, and how the user's session is stored.
 * Each test starts from a cleared PublicacaoManager singleton and a kiosk opened by
 * KioskTest.abrirBanca. Tests reach the drawer through menu, log in through logar, and then wait
 * on esperarDialogo for the dialog whose title marks the outcome. They expect four public editions
 * while logged out and five once the subscriber is in, counted through edicoesNaGrade.
 */
package com.velverel.VivaMoambique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.velverel.VivaMoambique.Dados.Edicao;
import com.velverel.VivaMoambique.Dados.PublicacaoManager;
import com.velverel.VivaMoambique.Dados.Usuario;
import com.velverel.VivaMoambique.Download.DownloadService;
import com.velverel.VivaMoambique.Telas.Banca.BancaActivity;
import com.velverel.VivaMoambique.Utils.LoginManager;
import com.velverel.VivaMoambique.Utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import servers.Android;

/** The drawer's login and logout, refresh and support entries. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The kiosk under test. Tests that simulate a restart replace it, and the helpers read it at
     * call time, so they always act on the current kiosk.
     */
    BancaActivity banca;

    @Before
    public void abrirBanca() throws Exception {
        // Without this, the kiosk could reuse the editions a previous test loaded, including
        // restricted ones from a login.
        PublicacaoManager.clearInstance();
        banca = KioskTest.abrirBanca();
    }

    void menu(String entrada) {
        KioskTest.menu(banca, entrada);
    }


    /**
     * Polls for up to 15 s until the latest dialog has this exact title, then returns it. The null
     * check comes first because getLatestDialog is null until any dialog has been shown.
     */
    Dialog esperarDialogo(CharSequence titulo) {
        assertTrue(Android.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && titulo.equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()), 15000));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Only submits the form and does not wait for an answer. Callers then wait for either the
     * success dialog or the error dialog.
     */
    void logar(String login, String senha) {
        menu("Sou assinante");
        AlertDialog dialog = (AlertDialog) esperarDialogo(Android.text(R.string.login_assinantes));
        ((EditText) dialog.findViewById(R.id.input_login)).setText(login);
        ((EditText) dialog.findViewById(R.id.input_senha)).setText(senha);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    int edicoesNaGrade() {
        // Counts the adapter's entries rather than laid-out children, so the count is right even
        // when the grid has not been measured.
        return ((GridView) banca.findViewById(R.id.grid)).getAdapter().getCount();
    }

    @Test
    public void loginListsRestrictedEditionsIsRestoredAtNextStartAndLogoutDropsThem() throws Exception {
        // The subscriber's login adds one restricted edition to the four public ones, and also
        // makes the single paid edition 102 free for this user.
        logar("assinante", "segredo");
        esperarDialogo(Android.text(R.string.login_sucesso));
        assertTrue(Android.waitFor(() -> edicoesNaGrade() == 5, 10000));
        Edicao paga = PublicacaoManager.getInstance(true).findEdicao(102);
        assertTrue(LoginManager.getInstance().isEdicaoAvulsaFree(paga));

        // Closing the kiosk and clearing the manager stands in for a restart, so the login seen
        // afterwards can only come from the stored session.
        Android.close(banca);
        PublicacaoManager.clearInstance();
        banca = KioskTest.abrirBanca();
        assertTrue(LoginManager.getInstance().logado());
        assertEquals(5, edicoesNaGrade());

        menu("Sair");
        // The user leaves the kiosk while the logout runs: the refresh that follows rebuilds the title without a grid
        // laying out in between (the app's refresh clears the editions the grid reads while it fetches them again)
        for (int i = 0; i < 100 && LoginManager.getInstance().logado(); i++) Thread.sleep(100);
        Android.close(banca);
        // Checked after the kiosk has closed, so the manager that the logout refresh rebuilds must
        // hold the four public editions on its own.
        assertTrue(Android.waitFor(() -> PublicacaoManager.hasInstance() && PublicacaoManager.getInstance(true).edicoes().size() == 4, 10000));
    }

    @Test
    public void logoutWhileARestrictedEditionDownloadsWaitsForItOffTheScreensThread() throws Exception {
        logar("assinante", "segredo");
        esperarDialogo(Android.text(R.string.login_sucesso));
        assertTrue(Android.waitFor(() -> KioskTest.item(banca, "Edição dos Assinantes") != null, 10000));
        View item = KioskTest.item(banca, "Edição dos Assinantes");
        item.findViewById(R.id.botao).performClick();
        // Robolectric only records a started service, so the test takes it from the application's
        // list and runs it itself through Android.start.
        assertTrue(Android.waitFor(() -> shadowOf(banca.getApplication()).peekNextStartedService() != null, 10000));
        ServiceController<?> download = Android.start(shadowOf(banca.getApplication()).getNextStartedService());
        assertTrue(Android.waitFor(DownloadService::getIsRestritoDownloading, 10000));
        // The edition's pages are all in, the service not yet destroyed: the logout still pauses it and waits
        assertTrue(Android.waitFor(() -> shadowOf(download.get()).isStoppedBySelf(), 60000));
        Edicao restrita = DownloadService.getEdicaoDownloading();

        menu("Sair");
        // The logout must pause the restricted download before it drops the session.
        assertTrue(Android.waitFor(restrita::foiPausado, 10000));
        // Lets the paused service run to its end, waiting up to 60 s, before the kiosk closes.
        Android.finish(download, 60000);
        Android.close(banca);
        assertTrue(Android.waitFor(() -> !LoginManager.getInstance().logado() && PublicacaoManager.hasInstance()
                && PublicacaoManager.getInstance(true).edicoes().size() == 4, 10000));

        // That pause is not left over for the next download
        banca = KioskTest.abrirBanca();
        // Downloading and opening a public edition in the new kiosk fails if the download is still
        // paused.
        Android.close(ViewerTest.ler(banca, "Edição de Outubro"));
    }

    @Test
    public void wrongUserAndWrongPasswordEachShowTheirErrorAndTryAgainReopensLogin() throws Exception {
        // "ninguem" is an unknown user, so the server's answer brings up the user error. That
        // dialog's positive button brings the login form back.
        logar("ninguem", "segredo");
        AlertDialog erro = (AlertDialog) esperarDialogo(Android.text(R.string.erro_usuario));
        erro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperarDialogo(Android.text(R.string.login_assinantes));

        // Robolectric's showDialog prepares a dialog only when it creates it: the next error in a new kiosk
        Android.close(banca);
        PublicacaoManager.clearInstance();
        banca = KioskTest.abrirBanca();
        logar("assinante", "errada");
        esperarDialogo(Android.text(R.string.erro_senha));
        // A wrong password must leave the user logged out.
        assertFalse(LoginManager.getInstance().logado());
    }

    @Test
    public void refreshRebuildsTheGridAndSupportSendsTheEmailChooser() {
        menu("Atualizar");
        // The refresh shows a dialog while it reloads. The grid holds four editions again only
        // after that dialog is gone.
        assertTrue(Android.waitFor(() -> edicoesNaGrade() == 4 && !ShadowDialog.getLatestDialog().isShowing(), 10000));

        menu("Suporte");
        // Support starts a chooser wrapping an ACTION_SEND intent, whose text starts with the
        // magazine's name and id.
        Intent chooser = shadowOf(banca).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Revista: Viva Moçambique\nId: 42"));
    }

    @Test
    public void usuarioSurvivesSerializationAndAnUnknownSessionIsExpiredAtRestore() {
        Usuario u = new Usuario("assinante", "segredo");
        u.setNome("Ana");
        u.setChaveSessao("chave-que-magweb-nao-fez");
        u.setRestrito(true);
        u.getEdicoesAvulsas().add(102);
        // Round trip through the serialized string. The session key, the restricted flag and the
        // list of single editions must all come back.
        Usuario lido = Usuario.newFromSerialized(u.getSerializedString());
        assertEquals("chave-que-magweb-nao-fez", lido.getChaveSessao());
        assertTrue(lido.isRestrito());
        assertEquals(102, (int) lido.getEdicoesAvulsas().get(0));

        // Stores a user whose session key the test server does not know. Restoring must then fail,
        // leave the user logged out and remove the stored entry from sessoes_usuarios.
        MyApplication.getAppContext().getSharedPreferences("sessoes_usuarios", Context.MODE_PRIVATE).edit()
                .putString("usuario", u.getSerializedString()).commit();
        assertFalse(LoginManager.getInstance().restaurar_sessao());
        assertFalse(LoginManager.getInstance().logado());
        assertNull(MyApplication.getAppContext().getSharedPreferences("sessoes_usuarios", Context.MODE_PRIVATE).getString("usuario", null));
    }
}
