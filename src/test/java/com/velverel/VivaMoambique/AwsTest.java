/*
 * Covers both ends of the statistics path and the S3 edition download under Robolectric.
 * Statistics and error logs are written to buffers in the JSON cache. The test fires the alarm to
 * send them, then reads the SQS queues back and decodes each message. Other tests check the hits
 * held by the Google Analytics tracker, and an edition stored in parts that must all arrive before
 * it is joined and unzipped. They also cover a single part resumed after a pause, and how reading
 * an edition is recorded. Each test resets the publication singleton first.
 */
package com.velverel.VivaMoambique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.util.Base64;
import android.view.View;

import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.ReceiveMessageRequest;
import com.google.analytics.tracking.android.Tracker;
import com.velverel.VivaMoambique.Dados.Edicao;
import com.velverel.VivaMoambique.Dados.Pagina;
import com.velverel.VivaMoambique.Dados.PaginasManager;
import com.velverel.VivaMoambique.Dados.PublicacaoManager;
import com.velverel.VivaMoambique.Telas.Banca.BancaActivity;
import com.velverel.VivaMoambique.Telas.Splash.SplashActivity;
import com.velverel.VivaMoambique.Telas.Visualizador.ViewerActivity;
import com.velverel.VivaMoambique.Utils.Estatisticas;
import com.velverel.VivaMoambique.Utils.LogTab;
import com.velverel.VivaMoambique.Utils.MD5Utils;
import com.velverel.VivaMoambique.Utils.MiscUtils;
import com.velverel.VivaMoambique.Utils.MyApplication;

import amazon.AmazonClientManager;
import amazon.S3;
import amazon.SQS;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import servers.Android;
import servers.StandInServers;

/** Statistics sent to SQS and GA; an edition kept in parts fetched from S3. */
@RunWith(RobolectricTestRunner.class)
public class AwsTest {

    Context ctx;
    AlarmManager alarmes;

    @Before
    public void aparelho() {
        // The shared publication is cleared so each test loads the title again instead of reusing
        // the last test's state.
        PublicacaoManager.clearInstance();
        ctx = MyApplication.getAppContext();
        alarmes = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    }

    /** Every statistics message that reached this queue, decoded as the publisher's reader would. */
    static List<JSONArray> lerFila(String fila) throws Exception {
        // The loop keeps asking for up to 10 messages until a receive comes back empty. Each body
        // is Base64-decoded and then gunzipped into a JSON array. Every message read is deleted,
        // so calling this at the start of a test drains the queue and later reads see only that
        // test's messages.
        AmazonSQS sqs = AmazonClientManager.getInstance().sqs();
        String url = sqs.getQueueUrl(fila).getQueueUrl();
        List<JSONArray> r = new ArrayList<JSONArray>();
        List<Message> lidas;
        while (!(lidas = sqs.receiveMessage(new ReceiveMessageRequest(url).withMaxNumberOfMessages(10)).getMessages()).isEmpty())
            for (Message m : lidas) {
                r.add(new JSONArray(SQS.getGZip(Base64.decode(m.getBody(), Base64.DEFAULT))));
                sqs.deleteMessage(url, m.getReceiptHandle());
            }
        return r;
    }

    /**
     * Counts, across all messages, the objects whose field equals the value. optString gives an
     * empty string for a missing field, so objects without the field are never counted.
     */
    static int contar(List<JSONArray> mensagens, String campo, String valor) throws Exception {
        int n = 0;
        for (JSONArray arr : mensagens)
            for (int i = 0; i < arr.length(); i++)
                if (valor.equals(arr.getJSONObject(i).optString(campo))) n++;
        return n;
    }

    /** Fires the statistics alarm as Android would and runs the service it starts. */
    void enviar() throws Exception {
        // Waits up to 10 s for the statistics alarm to be scheduled, then sends its PendingIntent
        // as the alarm would. waitFor with a condition that is never true works as a fixed 300 ms
        // pause before the started services run.
        assertTrue(Android.waitFor(() -> shadowOf(alarmes).peekNextScheduledAlarm() != null, 10000));
        shadowOf(alarmes).peekNextScheduledAlarm().operation.send();
        Android.waitFor(() -> false, 300);
        Android.runServices();
    }

    @Test
    public void theAlarmSendsTheBuffersToTheirQueuesEmptiesThemAndStops() throws Exception {
        // The queues are drained first so that only messages from this test are counted.
        lerFila("estatisticas");
        lerFila("logs_erros");
        Estatisticas.relataNovoToken("token-de-teste");
        LogTab.e("teste", "falha de teste");
        enviar();
        // Each buffer goes back to the empty array "[]" once its contents have been sent.
        assertTrue(Android.waitFor(() -> "[]".equals(MiscUtils.getJsonCache(ctx, "buffer_json_estatisticas"))
                && "[]".equals(MiscUtils.getJsonCache(ctx, "buffer_json_erros")), 20000));
        assertEquals(1, contar(lerFila("estatisticas"), "token_aparelho", "token-de-teste"));
        assertTrue(lerFila("logs_erros").toString().contains("falha de teste"));
        // After both buffers are sent, no alarm remains scheduled.
        assertNull(shadowOf(alarmes).peekNextScheduledAlarm());
    }

    @Test
    public void aLargeBufferGoesInPiecesUnder64000Bytes() throws Exception {
        lerFila("estatisticas");
        for (int i = 0; i < 300; i++)
            Estatisticas.saveMessage(Estatisticas.prepareJsonData("leitura_de_teste", 101));
        // Splitting with limit -1 keeps empty trailing pieces, so 300 occurrences give exactly 301
        // pieces. The wait ends only when all 300 saved messages are in the buffer.
        assertTrue(Android.waitFor(() -> String.valueOf(MiscUtils.getJsonCache(ctx, "buffer_json_estatisticas"))
                .split("leitura_de_teste", -1).length == 301, 60000));
        enviar();
        assertTrue(Android.waitFor(() -> "[]".equals(MiscUtils.getJsonCache(ctx, "buffer_json_estatisticas")), 30000));
        List<JSONArray> pedacos = lerFila("estatisticas");
        assertEquals(300, contar(pedacos, "relatar", "leitura_de_teste"));
        // All 300 messages must arrive, spread over two or more messages, and each piece must stay
        // under 64000 characters once Base64-encoded.
        assertTrue(pedacos.size() >= 2);
        for (JSONArray p : pedacos)
            assertTrue(Base64.encodeToString(p.toString().getBytes(), Base64.DEFAULT).length() < 64000);
    }

    @Test
    public void gzipRoundTripKeepsNonAsciiText() throws Exception {
        // Accented letters and the em dash check that compressing and decompressing keeps the
        // characters unchanged.
        String texto = "[{\"nome\":\"Edição de Março — Moçambique ção\"}]";
        assertEquals(texto, SQS.getGZip(SQS.setGZip(texto)));
    }

    @Test
    public void gaGetsTheKioskScreenAndTheRootEvent() throws Exception {
        KioskTest.abrirBanca();
        Tracker tracker = SplashActivity.getMyTracker();
        boolean tela = false, root = false;
        for (Map<String, String> hit : tracker.getHits()) {
            // Hits are maps of GA parameters: &t is the hit type, &cd the screen name, &ea the
            // event action and &el the event label.
            tela |= "appview".equals(hit.get("&t")) && "Catalog".equals(hit.get("&cd"));
            root |= "root".equals(hit.get("&ea")) && "false".equals(hit.get("&el"));
        }
        assertTrue(tela && root);
    }

    @Test
    public void anEditionInPartsIsFetchedFromS3CheckedJoinedAndUnzipped() throws Exception {
        BancaActivity banca = KioskTest.abrirBanca();
        assertTrue(Android.waitFor(() -> KioskTest.item(banca, "Edição Especial") != null, 5000));
        View item = KioskTest.item(banca, "Edição Especial");
        // The second part is missing at first: no page is ready before the parts are joined and unzipped
        AmazonClientManager.getInstance().s3().deleteObject("vivamocambique", "7/42/105/parte2");
        try {
            item.findViewById(R.id.botao).performClick();
            assertTrue(Android.waitFor(() -> shadowOf(banca.getApplication()).peekNextStartedService() != null, 10000));
            Android.runServices();
        } finally {
            AmazonClientManager.getInstance().s3().putObject("vivamocambique", "7/42/105/parte2",
                    new File(StandInServers.CONTENT, "s3/vivamocambique/7/42/105/parte2"));
        }
        assertTrue(Android.waitFor(() -> "Baixar".equals(DownloadTest.texto(item, R.id.botao)), 10000));
        Edicao especial = PublicacaoManager.getInstance(true).findEdicao(105);
        for (Pagina p : PaginasManager.getInstance(especial).getPaginas())
            assertFalse(!p.isEncarte() && p.jaBaixada(ctx));

        item.findViewById(R.id.botao).performClick();
        assertTrue(Android.waitFor(() -> shadowOf(banca.getApplication()).peekNextStartedService() != null, 10000));
        Android.runServices();
        assertTrue(Android.waitFor(() -> "Ler".equals(DownloadTest.texto(item, R.id.botao)), 10000));
        File dir = new File(ctx.getExternalFilesDir(null), "105");
        // These files exist only once all parts have been joined and the result unzipped into the
        // edition's folder.
        assertTrue(new File(dir, "105_3_100_1_2.jpg").exists());
        assertTrue(new File(dir, "thumb/4.jpg").exists());
    }

    @Test
    public void aPartialPartIsResumedFromWhereItStopped() throws Exception {
        // Copies part 1, records its full size and checksum, then truncates the copy to a third of
        // its size, so a later download has something to resume from.
        File parte = new File(ctx.getCacheDir(), "parte1");
        Files.copy(new File(StandInServers.CONTENT, "s3/vivamocambique/7/42/105/parte1").toPath(), parte.toPath());
        String inteira = MD5Utils.getMD5Checksum(parte.getPath());
        long tamanho = parte.length();
        try (RandomAccessFile f = new RandomAccessFile(parte, "rw")) { f.setLength(tamanho / 3); }

        // Paused while resuming: the part keeps what it had, to be resumed later
        S3.pauseDownload();
        S3.downloadFileContinuavel(parte.getPath(), "vivamocambique", "7/42/105/parte1");
        assertEquals(tamanho / 3, parte.length());

        // The second call resumes from the existing length. The matching checksum shows the
        // appended bytes continue the file correctly.
        S3.downloadFileContinuavel(parte.getPath(), "vivamocambique", "7/42/105/parte1");
        assertEquals(tamanho, parte.length());
        assertEquals(inteira, MD5Utils.getMD5Checksum(parte.getPath()));
    }

    @Test
    public void readingAnEditionIsKeptInTheBufferWithThePagesReadAndTheElementsClicked() throws Exception {
        ViewerActivity viewer = ViewerTest.ler(KioskTest.abrirBanca(), "Edição de Outubro");
        Thread.sleep(1100);
        // The touch at (60, 95) is expected to land on interactive element 9001 of the first page.
        ViewerTest.tocar(viewer, 60, 95);
        Android.close(viewer);
        assertTrue(Android.waitFor(() -> String.valueOf(MiscUtils.getJsonCache(ctx, "buffer_json_estatisticas")).contains("leitura_edicao"), 10000));
        JSONArray buffer = new JSONArray(MiscUtils.getJsonCache(ctx, "buffer_json_estatisticas"));
        JSONObject leitura = null;
        for (int i = 0; i < buffer.length(); i++)
            if ("leitura_edicao".equals(buffer.getJSONObject(i).optString("relatar"))) leitura = buffer.getJSONObject(i);
        // The reading record carries the edition id 101, the first page read (1001) and the first
        // element clicked (9001).
        assertEquals("101", leitura.getString("edicao_id"));
        assertEquals("1001", leitura.getJSONArray("paginas_lidas").getJSONObject(0).getString("pagina_id"));
        assertEquals(9001, leitura.getJSONArray("interatividades_clicadas").getInt(0));
    }
}
