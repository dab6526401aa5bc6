/*
 * Reports reading events, ad events, device events and screen views to Google Analytics through
 * two trackers from SplashActivity: getMyTracker, used when getGaiTrackingIDAdmagGeral is
 * non-empty, and getEditorTracker, used when getGaiTrackingID is non-empty. Each event method
 * builds a category, an action and a slash-separated label from its ids, then sends the hit to
 * each enabled tracker, with ids and names attached as numbered custom dimensions. The ad events
 * and the root event go only to the getMyTracker tracker. All methods are static, and the class
 * holds no state apart from the dimension indexes.
 */
package com.velverel.VivaMoambique.Utils;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Telas.Splash.SplashActivity;

public class EstatisticasGA {


    /**
     * Custom-dimension indexes 1 to 8. Every Revista and Anuncio event sets all eight, passing
     * null for the ones that don't apply. Changing an index here moves that value to a different
     * slot in every one of those hits.
     */
    private static int ANUNCIO_ID_DIMENSIONS = 1;
    private static int ANUNCIO_TELA_ID_DIMENSIONS = 2;
    private static int ANUNCIO_NOME_DIMENSIONS = 3;
    private static int TITULO_ID_DIMENSIONS = 4;
    private static int TITULO_NOME_DIMENSIONS = 5;
    private static int EDICAO_ID_DIMENSIONS = 6;
    private static int ADVERTISING_ID_DIMENSIONS = 7;
    private static int MENSAGEM_ID_DIMENSIONS = 8;

    /**
     * Sends an inicio_download_edicao event in category Revista when an edition download starts.
     * No ad or message data apply, so the three ad dimensions and the message dimension are null,
     * while title, edition and advertising id are filled.
     */
    public static void iniciodownloadGA(int titulo_id, int edicao_id, String nome_titulo, String id_ad) {
        String CATEGORIA = "Revista";
        // With titulo_id 12 and edicao_id 3, the label becomes
        // "titulo/12/edicao/3/inicio_download_edicao".
        String LABEL = "titulo/" + Integer.toString(titulo_id) + "/edicao/" + Integer.toString(edicao_id) + "/inicio_download_edicao";
        String ACTION = "inicio_download_edicao";

        // An empty tracking ID turns that tracker off. The two checks are independent, so a hit
        // can go to both trackers, to one, or to neither.
        if (!Constants.getGaiTrackingIDAdmagGeral().equals("")) {
            SplashActivity.getMyTracker().send(MapBuilder
                    .createEvent(CATEGORIA,     // Event category
                            ACTION,  // Event action
                            LABEL,   // Event label
                            null)            // Event value
                    .set(Fields.customDimension(ANUNCIO_ID_DIMENSIONS), null)
                    .set(Fields.customDimension(ANUNCIO_TELA_ID_DIMENSIONS), null)
                    .set(Fields.customDimension(ANUNCIO_NOME_DIMENSIONS), null)
                    .set(Fields.customDimension(TITULO_ID_DIMENSIONS), Integer.toString(titulo_id))
                    .set(Fields.customDimension(TITULO_NOME_DIMENSIONS), nome_titulo)
                    .set(Fields.customDimension(EDICAO_ID_DIMENSIONS), Integer.toString(edicao_id))
                    .set(Fields.customDimension(ADVERTISING_ID_DIMENSIONS), id_ad)
                    .set(Fields.customDimension(MENSAGEM_ID_DIMENSIONS), null)
                    .build());
        }
        // The second tracker gets its own identical hit, built from a fresh MapBuilder rather than
        // sharing the first map.
        if (!Constants.getGaiTrackingID().equals("")) {
            SplashActivity.getEditorTracker().send(MapBuilder
                    .createEvent(CATEGORIA,     // Event category
                            ACTION,  // Event action
                            LABEL,   // Event label
                            null)            // Event value
                    .set(Fields.customDimension(ANUNCIO_ID_DIMENSIONS), null)
                    .set(Fields.customDimension(ANUNCIO_TELA_ID_DIMENSIONS), null)
                    .set(Fields.customDimension(ANUNCIO_NOME_DIMENSIONS), null)
                    .set(Fields.customDimension(TITULO_ID_DIMENSIONS), Integer.toString(titulo_id))
                    .set(Fields.customDimension(TITULO_NOME_DIMENSIONS), nome_titulo)
                    .set(Fields.customDimension(EDICAO_ID_DIMENSIONS), Integer.toString(edicao_id))
                    .set(Fields.customDimension(ADVERTISING_ID_DIMENSIONS), id_ad)
                    .set(Fields.customDimension(MENSAGEM_ID_DIMENSIONS), null)
                    .build());
        }
    }

    /**
     * Mirrors iniciodownloadGA with action termino_download_edicao and is sent once an edition
     * download ends. The dimensions carry the same title, edition and advertising id values.
     */
    public static void fimdownloadGA(int titulo_id, int edicao_id, String nome_titulo, String id_ad) {
        String CATEGORIA = "Revista";
        // For titulo_id 12 and edicao_id 3, the label is
        // "titulo/12/edicao/3/termino_download_edicao".
        String LABEL = "titulo/" + Integer.toString(titulo_id) + "/edicao/" + Integer.toString(edicao_id) + "/termino_download_edicao";
        String ACTION = "termino_download_edicao";
        if (!Constants.getGaiTrackingIDAdmagGeral().equals("")) {
            SplashActivity.getMyTracker().send(MapBuilder
                    .createEvent(CATEGORIA,     // Event category
                            ACTION,  // Event action
                            LABEL,   // Event label
                            null)            // Event value
                    .set(Fields.customDimension(ANUNCIO_ID_DIMENSIONS), null)
                    .set(Fields.customDimension(ANUNCIO_TELA_ID_DIMENSIONS), null)
                    .set(Fields.customDimension(ANUNCIO_NOME_DIMENSIONS), null)
                    .set(Fields.customDimension(TITULO_ID_DIMENSIONS), Integer.toString(titulo_id))
                    .set(Fields.customDimension(TITULO_NOME_DIMENSIONS), nome_titulo)
                    .set(Fields.customDimension(EDICAO_ID_DIMENSIONS), Integer.toString(edicao_id))
                    .set(Fields.customDimension(ADVERTISING_ID_DIMENSIONS), id_ad)
                    .set(Fields.customDimension(MENSAGEM_ID_DIMENSIONS), null)
                    .build());
        }
        if (!Constants.getGaiTrackingID().equals("")) {
            SplashActivity.getEditorTracker().send(MapBuilder
                    .createEvent(CATEGORIA,     // Event category
                            ACTION,  // Event action
                            LABEL,   // Event label
                            null)            // Event value
                    .set(Fields.customDimension(ANUNCIO_ID_DIMENSIONS), null)
                    .set(Fields.customDimension(ANUNCIO_TELA_ID_DIMENSIONS), null)
                    .set(Fields.customDimension(ANUNCIO_NOME_DIMENSIONS), null)
                    .set(Fields.customDimension(TITULO_ID_DIMENSIONS), Integer.toString(titulo_id))
                    .set(Fields.customDimension(TITULO_NOME_DIMENSIONS), nome_titulo)
                    .set(Fields.customDimension(EDICAO_ID_DIMENSIONS), Integer.toString(edicao_id))
                    .set(Fields.customDimension(ADVERTISING_ID_DIMENSIONS), id_ad)
                    .set(Fields.customDimension(MENSAGEM_ID_DIMENSIONS), null)
                    .build());
        }
    }

    /**
     * Records one read page as a pagina_lida event to each enabled tracker. The page number
     * appears only in the label, not in any custom dimension.
     */
    public static void paginaLidaGA(int titulo_id, int edicao_id, int pagina_id, String nome_titulo, String id_ad) {

        String CATEGORIA = "Revista";
        // For titulo_id 12, edicao_id 3 and pagina_id 7, the label is
        // "titulo/12/edicao/3/pagina_lida/7".
        String LABEL = "titulo/" + Integer.toString(titulo_id) + "/edicao/" + Integer.toString(edicao_id) + "/pagina_lida/" + Integer.toString(pagina_id);
        String ACTION = "pagina_lida";

        if (!Constants.getGaiTrackingIDAdmagGeral().equals("")) {
            SplashActivity.getMyTracker().send(MapBuilder
                    .createEvent(CATEGORIA,     // Event category
                            ACTION,  // Event action
                            LABEL,   // Event label
                            null)            // Event value
                    .set(Fields.customDimension(ANUNCIO_ID_DIMENSIONS), null)
                    .set(Fields.customDimension(ANUNCIO_TELA_ID_DIMENSIONS), null)
                    .set(Fields.customDimension(ANUNCIO_NOME_DIMENSIONS), null)
                    .set(Fields.customDimension(TITULO_ID_DIMENSIONS), Integer.toString(titulo_id))
                    .set(Fields.customDimension(TITULO_NOME_DIMENSIONS), nome_titulo)
                    .set(Fields.customDimension(EDICAO_ID_DIMENSIONS), Integer.toString(edicao_id))
                    .set(Fields.customDimension(ADVERTISING_ID_DIMENSIONS), id_ad)
                    .set(Fields.customDimension(MENSAGEM_ID_DIMENSIONS), null)
                    .build());
        }
        if (!Constants.getGaiTrackingID().equals("")) {
            SplashActivity.getEditorTracker().send(MapBuilder
                    .createEvent(CATEGORIA,     // Event category
                            ACTION,  // Event action
                            LABEL,   // Event label
                            null)            // Event value
                    .set(Fields.customDimension(ANUNCIO_ID_DIMENSIONS), null)
                    .set(Fields.customDimension(ANUNCIO_TELA_ID_DIMENSIONS), null)
                    .set(Fields.customDimension(ANUNCIO_NOME_DIMENSIONS), null)
                    .set(Fields.customDimension(TITULO_ID_DIMENSIONS), Integer.toString(titulo_id))
                    .set(Fields.customDimension(TITULO_NOME_DIMENSIONS), nome_titulo)
                    .set(Fields.customDimension(EDICAO_ID_DIMENSIONS), Integer.toString(edicao_id))
                    .set(Fields.customDimension(ADVERTISING_ID_DIMENSIONS), id_ad)
                    .set(Fields.customDimension(MENSAGEM_ID_DIMENSIONS), null)
                    .build());
        }

    }

    //Representa o primeiro contato com o anuncio
    public static void anuncioembarcadoGA(int titulo_id, int edicao_id, int anuncio_id, int tela_id, String nome_anuncio, String nome_titulo, String id_ad, String msg_id) {

        // Unlike the Revista events, the ad events fill the ad id, ad screen id and ad name
        // dimensions. This one also passes msg_id as the message dimension, whereas anunciolidoGA
        // leaves it null.
        String CATEGORIA = "Anuncio";
        // The label ends with tela_id, not anuncio_id: titulo 12, edicao 3 and tela 2 give
        // "titulo/12/edicao/3/anuncio_embarcado/2".
        String LABEL = "titulo/" + Integer.toString(titulo_id) + "/edicao/" + Integer.toString(edicao_id) + "/anuncio_embarcado/" + Integer.toString(tela_id);
        String ACTION = "anuncio_embarcado";

        // Ad events are sent only to the getMyTracker tracker; the getGaiTrackingID tracker never
        // receives them.
        if (!Constants.getGaiTrackingIDAdmagGeral().equals("")) {

            SplashActivity.getMyTracker().send(MapBuilder
                    .createEvent(CATEGORIA,     // Event category
                            ACTION,  // Event action
                            LABEL,   // Event label
                            null)            // Event value
                    .set(Fields.customDimension(ANUNCIO_ID_DIMENSIONS), Integer.toString(anuncio_id))
                    .set(Fields.customDimension(ANUNCIO_TELA_ID_DIMENSIONS), Integer.toString(tela_id))
                    .set(Fields.customDimension(ANUNCIO_NOME_DIMENSIONS), nome_anuncio)
                    .set(Fields.customDimension(TITULO_ID_DIMENSIONS), Integer.toString(titulo_id))
                    .set(Fields.customDimension(TITULO_NOME_DIMENSIONS), nome_titulo)
                    .set(Fields.customDimension(EDICAO_ID_DIMENSIONS), Integer.toString(edicao_id))
                    .set(Fields.customDimension(ADVERTISING_ID_DIMENSIONS), id_ad)
                    .set(Fields.customDimension(MENSAGEM_ID_DIMENSIONS), msg_id)
                    .build());
        }

    }


    //Representa a leitura do anuncio
    public static void anunciolidoGA(int titulo_id, int edicao_id, int anuncio_id, int tela_id, String nome_anuncio, String nome_titulo, String id_ad) {

        // Uses the same layout as anuncioembarcadoGA under action anuncio_lido, with the message
        // dimension null. It is also sent only to the getMyTracker tracker.
        String CATEGORIA = "Anuncio";
        String LABEL = "titulo/" + Integer.toString(titulo_id) + "/edicao/" + Integer.toString(edicao_id) + "/anuncio_lido/" + Integer.toString(tela_id);
        String ACTION = "anuncio_lido";

        if (!Constants.getGaiTrackingIDAdmagGeral().equals("")) {

            SplashActivity.getMyTracker().send(MapBuilder
                    .createEvent(CATEGORIA,     // Event category
                            ACTION,  // Event action
                            LABEL,   // Event label
                            null)            // Event value
                    .set(Fields.customDimension(ANUNCIO_ID_DIMENSIONS), Integer.toString(anuncio_id))
                    .set(Fields.customDimension(ANUNCIO_TELA_ID_DIMENSIONS), Integer.toString(tela_id))
                    .set(Fields.customDimension(ANUNCIO_NOME_DIMENSIONS), nome_anuncio)
                    .set(Fields.customDimension(TITULO_ID_DIMENSIONS), Integer.toString(titulo_id))
                    .set(Fields.customDimension(TITULO_NOME_DIMENSIONS), nome_titulo)
                    .set(Fields.customDimension(EDICAO_ID_DIMENSIONS), Integer.toString(edicao_id))
                    .set(Fields.customDimension(ADVERTISING_ID_DIMENSIONS), id_ad)
                    .set(Fields.customDimension(MENSAGEM_ID_DIMENSIONS), null)
                    .build());
        }

    }

    //Envia a visualizacao de uma pagina
    public static void relataViewGA(int orientation, int page, int page_id, boolean isAD) {


        String ori;

        // 2 = landscape
        if (orientation == 2) {
            ori = "Landscape";
        } else {
            // Every orientation value other than 2, such as 1 or 0, is reported as Portrait.
            ori = "Portrait";
        }

        String name;

        // Ad pages insert "/AD/" before the page id. Orientation 1, page 5 and page_id 40 give
        // "Portrait/Page/5/AD/40" when isAD is true, and "Portrait/Page/5/40" otherwise.
        if (isAD) {
            name = ori + "/Page/" + Integer.toString(page) + "/AD/" + Integer.toString(page_id);
        } else {
            name = ori + "/Page/" + Integer.toString(page) + "/" + Integer.toString(page_id);
        }


        if (!Constants.getGaiTrackingIDAdmagGeral().equals("")) {
            // The name is set on the tracker itself, not on the hit, so it stays attached to later
            // hits from this tracker until the next set. The app-view hit sent right after picks
            // it up.
            SplashActivity.getMyTracker().set("&cd", name);
// manually send your screen view hit
            SplashActivity.getMyTracker().send(MapBuilder.createAppView().build());
        }
        // The second tracker needs its own set before its send, because each tracker object keeps
        // its own value for the name.
        if (!Constants.getGaiTrackingID().equals("")) {
            SplashActivity.getEditorTracker().set("&cd", name);

            SplashActivity.getEditorTracker().send(MapBuilder.createAppView().build());
        }

    }

    //Envia a visualizacao de uma tela
    public static void relataTelaGA(String nameview) {
        // Uses the same two-tracker screen-view flow as relataViewGA, but sends the caller's name
        // unchanged instead of building one.
        if (!Constants.getGaiTrackingIDAdmagGeral().equals("")) {
            SplashActivity.getMyTracker().set("&cd", nameview);
// manually send your screen view hit
            SplashActivity.getMyTracker().send(MapBuilder.createAppView().build());
        }
        if (!Constants.getGaiTrackingID().equals("")) {
            SplashActivity.getEditorTracker().set("&cd", nameview);
// manually send your screen view hit
            SplashActivity.getEditorTracker().send(MapBuilder.createAppView().build());
        }

    }

    //Envia se o dispositivo é roteado
    public static void relataRoot(boolean isRooted) {

        // The root flag becomes the label "true" or "false" under category Device and action root,
        // with no custom dimensions.
        String CATEGORIA = "Device";
        String LABEL = String.valueOf(isRooted);
        String ACTION = "root";
        // Only the getMyTracker tracker receives this event.
        if (!Constants.getGaiTrackingIDAdmagGeral().equals("")) {
            SplashActivity.getMyTracker().send(MapBuilder
                    .createEvent(CATEGORIA,     // Event category
                            ACTION,  // Event action
                            LABEL,   // Event label
                            null)            // Event value
                    .build());
        }
    }


}
