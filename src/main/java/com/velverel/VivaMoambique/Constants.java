/*
 * Loads the app's runtime configuration once, on first use of the class, and exposes it through
 * static getters. The static initializer builds a single instance whose constructor reads a JSON
 * asset, either the plain one or a decrypted one. It copies the top-level keys into static fields,
 * then the keys of the nested object named by Env, and finally checks whether the Play Store
 * package is installed. Every field is static, so the instance exists only to run that load, and
 * most string getters turn a missing value into an empty string. The application context must be
 * available before the class is first touched.
 */
package com.velverel.VivaMoambique;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.velverel.VivaMoambique.Dados.Admag;
import com.velverel.VivaMoambique.Dados.InteratividadeAudio;
import com.velverel.VivaMoambique.Dados.InteratividadeBoxTexto;
import com.velverel.VivaMoambique.Dados.InteratividadeHTML;
import com.velverel.VivaMoambique.Dados.InteratividadeVideo;
import com.velverel.VivaMoambique.Dados.Pagina;
import com.velverel.VivaMoambique.Dados.PreferenciasTema;
import com.velverel.VivaMoambique.Dados.Push;
import com.velverel.VivaMoambique.Utils.LogTab;
import com.velverel.VivaMoambique.Utils.MiscUtils;
import com.velverel.VivaMoambique.Utils.MyApplication;

import org.jasypt.util.text.BasicTextEncryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class Constants {

    /**
     * Asset read as plain JSON, used only when the example asset is present.
     */
    private final static String conf = "conf.json";
    /**
     * Asset holding the encrypted form of the same JSON, used when the example asset is absent.
     */
    private final static String confEncrypt = "conf";
	
    private static String env;
    private static int publisherID;
    private static int titleID;
    private static String tituloJsonFilename;
    private static String edicaoJsonFilename;
    /**
     * These initializers run before the static block, so init() can still set the field to true
     * from VelverelBrand.
     */
    private static boolean velverelBrand = false;

    private static boolean isDev;

    private static String adBucket;
    private static String bucket;
    private static String adServer;
    private static String rpcURL;
    private static String awsAccessID;
    private static String awsSecretKey;
    private static String s3Endpoint;
    private static String sqsEndpoint;

    private static String filaSQS;
    private static String filaSQSLogs;

    private static String gaiTrackingID;
    private static String gaiTrackingIDAdmagGeral;

    private static String facebookAppID;
    private static String gcmSenderID;

    private static String licenseKey;

    private static String urlSplash;
    private static int versaoSplash;
    private static String cloudFrontSignedUrl;
    private static String cloudFrontAdmag;

    /**
     * Initialized before the static block so init() can already log through getLoggerName() if
     * parsing fails.
     */
    private static String loggerName = "com.velverel.VivaMoambique";

    private static String store;

    private static boolean samsungStore = false;

    /**
     * Read once during class initialization, so MyApplication.getAppContext() must already return
     * a context here or the class fails to load.
     */
    private static String idAdvertising = Settings.Secure.getString(MyApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);

    /**
     * Set at the end of init() by probing for the Play Store package, not from the JSON.
     */
    private static boolean playStore;


	/**
	 * Creates the instance only when none exists yet; its constructor is what fills all the static
	 * fields.
	 */
	private static synchronized void buildInstance() {
		if (instance == null) {
            instance = new Constants();
		}
	}

    static {
        // Runs after the field initializers above it in textual order, so values loaded by init()
        // are not reset by them; a field with an initializer declared after this block would
        // overwrite what init() stored.
        buildInstance();
    }

	/**
	 * Declared without an initializer, so the static block's assignment is kept even though this
	 * line comes after it.
	 */
	static Constants instance;

	private Constants(){
		init();
	}

    /**
     * Any JSONException, including a missing Env object, stops parsing at that point and leaves
     * the remaining fields at their defaults; the Play Store probe still runs afterwards.
     */
    private void init() {

        JSONObject json = null;
        try {
            // The example asset acts only as a switch: its content is discarded and the plain
            // conf.json is read in its place.
            String revistastring = MiscUtils.getJsonAsset(MyApplication.getAppContext(), "conf.json-example");

            if (revistastring != null) {
                revistastring = MiscUtils.getJsonAsset(MyApplication.getAppContext(), conf);
            } else {

                // When the example asset is missing, the configuration is read from the encrypted
                // asset and decrypted with a password-based encryptor.
                BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
                // The password is built by concatenating MiscUtils.toS of one getter from each of
                // eight data classes, so changing any of those getters changes the password and
                // the asset no longer decrypts.
                textEncryptor.setPassword(MiscUtils.toS(new Admag().getFinger()) + MiscUtils.toS(new InteratividadeBoxTexto().getThumb()) + MiscUtils.toS(new InteratividadeAudio().getHome()) + MiscUtils.toS(new InteratividadeHTML().getEar()) + MiscUtils.toS(new InteratividadeVideo().getBelly()) + MiscUtils.toS(new Push().getBear()) + MiscUtils.toS(new PreferenciasTema().getBeard()) + MiscUtils.toS(new Pagina().getBeer()));

                revistastring = textEncryptor.decrypt(MiscUtils.getJsonAsset(MyApplication.getAppContext(), confEncrypt));
            }

            // Top-level keys are read first because Env, read here, selects which nested object
            // supplies the rest.
            json = new JSONObject(revistastring);

            // isNull is true for both an absent key and an explicit JSON null, so either case
            // leaves the field unset and its getter falls back to its default.
            if (!json.isNull("Env"))
                setEnv(json.getString("Env"));

            if (!json.isNull("PublisherID")) {
                setPublisherID(json.getInt("PublisherID"));
            }

            if (!json.isNull("TitleID"))
                setTitleID(json.getInt("TitleID"));

            if (!json.isNull("EdicaoJsonFilename"))
                setEdicaoJsonFilename(json.getString("EdicaoJsonFilename"));

            if (!json.isNull("TituloJsonFilename"))
                setTituloJsonFilename(json.getString("TituloJsonFilename"));

            if (!json.isNull("VelverelBrand"))
                setVelverelBrand(json.getBoolean("VelverelBrand"));

            if (!json.isNull("SamsungStore"))
                setSamsungStore(json.getBoolean("SamsungStore"));

            // If Env was absent, getEnv() yields "" and this lookup throws, which the catch below
            // turns into a log entry.
            JSONObject jsonEnv = json.getJSONObject(getEnv());

            if (!jsonEnv.isNull("IsDev")) {
                setIsDev(jsonEnv.getBoolean("IsDev"));
            }

            if (!jsonEnv.isNull("ADBucket")) {
                setAdBucket(jsonEnv.getString("ADBucket"));
            }
            if (!jsonEnv.isNull("Bucket")) {
                setBucket(jsonEnv.getString("Bucket"));
            }
            if (!jsonEnv.isNull("ADServer")) {
                setAdServer(jsonEnv.getString("ADServer"));
            }
            if (!jsonEnv.isNull("RPCURL")) {
                setRpcURL(jsonEnv.getString("RPCURL"));
            }

            // Unlike the other strings, both AWS values pass through MiscUtils.toS at load time
            // rather than in their getters.
            if (!jsonEnv.isNull("AwsAccessID")) {
                setAwsAccessID(MiscUtils.toS(jsonEnv.getString("AwsAccessID")));
            }

            if (!jsonEnv.isNull("AwsSecretKey")) {
                setAwsSecretKey(MiscUtils.toS(jsonEnv.getString("AwsSecretKey")));
            }
            if (!jsonEnv.isNull("S3Endpoint")) {
                setS3Endpoint(jsonEnv.getString("S3Endpoint"));
            }
            if (!jsonEnv.isNull("SQSEndpoint")) {
                setSQSEndpoint(jsonEnv.getString("SQSEndpoint"));
            }
            if (!jsonEnv.isNull("FilaSQS")) {
                setFilaSQS(jsonEnv.getString("FilaSQS"));
            }
            if (!jsonEnv.isNull("FilaSQSLogs")) {
                setFilaSQSLogs(jsonEnv.getString("FilaSQSLogs"));
            }

            // This setter also persists the value to shared preferences, so each load overwrites
            // any tracking ID stored earlier with the configured one.
            if (!jsonEnv.isNull("GAITrackingID")) {
                setGaiTrackingID(jsonEnv.getString("GAITrackingID"));
            }
            if (!jsonEnv.isNull("GAITrackingIDAdmagGeral")) {
                setGaiTrackingIDAdmagGeral(jsonEnv.getString("GAITrackingIDAdmagGeral"));
            }

            if (!jsonEnv.isNull("FacebookAppID")) {
                setFacebookAppID(jsonEnv.getString("FacebookAppID"));
            }

            if (!jsonEnv.isNull("GCMSenderID")) {
                setGcmSenderID(jsonEnv.getString("GCMSenderID"));
            }

            if (!jsonEnv.isNull("LicenseKey")) {
                setLicenseKey(jsonEnv.getString("LicenseKey"));
            }

            if (!jsonEnv.isNull("SplashTituloURL"))
                setUrlSplash(jsonEnv.getString("SplashTituloURL"));

            // A missing VersaoSplash is stored as 0 explicitly instead of keeping the field's
            // default.
            if (!jsonEnv.isNull("VersaoSplash")) {
                setVersaoSplash(jsonEnv.getInt("VersaoSplash"));
            } else {
                setVersaoSplash(0);
            }

            if (!jsonEnv.isNull("CloudFrontSignedUrl")) {
                setCloudFrontSignedUrl(jsonEnv.getString("CloudFrontSignedUrl"));
            }

            if (!jsonEnv.isNull("CloudFrontAdmag")) {
                setCloudFrontAdmag(jsonEnv.getString("CloudFrontAdmag"));
            }

        } catch (JSONException e) {
            // Only JSONException is caught here; other failures from reading or decrypting the
            // asset propagate out of class initialization.
            LogTab.e(getLoggerName(), "JSONException", e);
        }

        try {
            // getPackageInfo throws when the package is not installed, so reaching the next line
            // means the store app is present.
            MyApplication.getAppContext().getPackageManager().getPackageInfo("com.android.vending", 0 );
            playStore = true;
        } catch(Exception ex) {
            playStore = false;
        }

    }

    /**
     * Returns "" rather than null when Env was never set, so callers can compare or concatenate
     * without a null check.
     */
    public static String getEnv() {
        return env == null ? "" : env;
    }

    private static void setEnv(String env) {
        Constants.env = env;
    }

    public static int getPublisherID() {
        return publisherID;
    }

    private static void setPublisherID(int publisherID) {
        Constants.publisherID = publisherID;
    }

    public static int getTitleID() {
        return titleID;
    }

    private static void setTitleID(int titleID) {
        Constants.titleID = titleID;
    }

    public static String getEdicaoJsonFilename() {
        return edicaoJsonFilename == null ? "" : edicaoJsonFilename;
    }

    private static void setEdicaoJsonFilename(String edicaoJsonFilename) {
        Constants.edicaoJsonFilename = edicaoJsonFilename;
    }

    public static String getTituloJsonFilename() {
        return tituloJsonFilename == null ? "" : tituloJsonFilename;
    }

    private static void setTituloJsonFilename(String tituloJsonFilename) {
        Constants.tituloJsonFilename = tituloJsonFilename;
    }

    public static boolean isVelverelBrand() {
        return velverelBrand;
    }

    public static void setVelverelBrand(boolean velverelBrand) {
        Constants.velverelBrand = velverelBrand;
    }

    public static boolean getIsDev() { return isDev; }

    private static void setIsDev(boolean isDev) { Constants.isDev = isDev; }

    public static String getAdBucket() {
        return adBucket == null ? "" : adBucket;
    }

    private static void setAdBucket(String adBucket) {
        Constants.adBucket = adBucket;
    }

    public static String getBucket() {
        return  bucket == null ? "" : bucket;
    }

    private static void setBucket(String bucket) {
        Constants.bucket = bucket;
    }

    public static String getAdServer() {
        return adServer == null ? "" : adServer;
    }

    private static void setAdServer(String adServer) {
        Constants.adServer = adServer;
    }

    public static String getRpcURL() {
        return rpcURL == null ? "" : rpcURL;
    }

    private static void setRpcURL(String rpcURL) {
        Constants.rpcURL = rpcURL;
    }

    public static String getAwsAccessID() {
        return awsAccessID == null ? "" : awsAccessID;
    }

    public static void setAwsAccessID(String awsAccessID) {
        Constants.awsAccessID = awsAccessID;
    }

    public static String getAwsSecretKey() {
        return awsSecretKey == null ? "" : awsSecretKey;
    }

    public static void setAwsSecretKey(String awsSecretKey) {
        Constants.awsSecretKey = awsSecretKey;
    }

    public static String getS3Endpoint() {
        return s3Endpoint == null ? "" : s3Endpoint;
    }

    private static void setS3Endpoint(String s3Endpoint) {
        Constants.s3Endpoint = s3Endpoint;
    }

    public static String getSQSEndpoint() {
        return sqsEndpoint == null ? "" : sqsEndpoint;
    }

    private static void setSQSEndpoint(String sqsEndpoint) {
        Constants.sqsEndpoint = sqsEndpoint;
    }

    public static String getFilaSQS() {
        return filaSQS == null ? "" : filaSQS;
    }

    private static void setFilaSQS(String filaSQS) {
        Constants.filaSQS = filaSQS;
    }

    public static String getFilaSQSLogs() {
        return filaSQSLogs == null ? "" : filaSQSLogs;
    }

    private static void setFilaSQSLogs(String filaSQSLogs) {
        Constants.filaSQSLogs = filaSQSLogs;
    }

    /**
     * A non-empty value in the GAEditor preferences takes precedence and replaces the in-memory
     * field, so a value saved by setGaiTrackingID survives process restarts.
     */
    public static String getGaiTrackingID() {
        SharedPreferences mSharedPreferences = MyApplication.getAppContext().getSharedPreferences(
                "GAEditor", Context.MODE_PRIVATE);
        String defaultValue = "";
        String ga_tracking_id = mSharedPreferences.getString("ga_tracking_id", defaultValue);

        // An empty stored value means nothing was saved, and the field loaded from the JSON is
        // kept.
        if (!ga_tracking_id.equals(""))
            gaiTrackingID = ga_tracking_id;

        return gaiTrackingID == null ? "" : gaiTrackingID;
    }

    public static void setGaiTrackingID(String ga_id) {
        SharedPreferences mSharedPreferences = MyApplication.getAppContext().getSharedPreferences(
                "GAEditor", Context.MODE_PRIVATE);

        // commit() writes synchronously, so a getGaiTrackingID call right after this sees the new
        // value.
        mSharedPreferences.edit().putString("ga_tracking_id", ga_id).commit();
        Constants.gaiTrackingID = ga_id;
    }

    public static String getGaiTrackingIDAdmagGeral() { return gaiTrackingIDAdmagGeral == null ? "" : gaiTrackingIDAdmagGeral; }

    private static void setGaiTrackingIDAdmagGeral(String gaiTrackingIDAdmagGeral) {
        Constants.gaiTrackingIDAdmagGeral = gaiTrackingIDAdmagGeral;
    }

    public static String getFacebookAppID() {
        return facebookAppID == null ? "" : facebookAppID;
    }

    private static void setFacebookAppID(String facebookAppID) {
        Constants.facebookAppID = facebookAppID;
    }

    public static String getLoggerName() {
        return loggerName;
    }

    /**
     * Never set by init(); it holds whatever other code last passed to setStore, or "" if nothing
     * did.
     */
    public static String getStore() {
        return store == null ? "" : store;
    }

    public static void setStore(String loja) {
        Constants.store = loja;
    }

    /**
     * Fixed for the life of the process because it is read only once, in the field initializer.
     */
    public static String getIdAdvertising() {
        return idAdvertising == null ? "" : idAdvertising;
    }

    public static String getGcmSenderID() {
        return gcmSenderID == null ? "" : gcmSenderID;
    }

    private static void setGcmSenderID(String senderID) {
        Constants.gcmSenderID = senderID;
    }

    public static void setLicenseKey(String key) { Constants.licenseKey = key; }

    /**
     * MiscUtils.toS is applied on every read, so the field keeps the raw configured value and
     * setLicenseKey expects that same raw form.
     */
    public static String getLicenseKey() {
        return licenseKey == null ? "" : MiscUtils.toS(licenseKey);
    }

    public static int getVersaoSplash() {
        return versaoSplash;
    }

    public static void setVersaoSplash(int versaoSplash) {
        Constants.versaoSplash = versaoSplash;
    }

    public static boolean isSamsungStore() { return samsungStore; }

    public static void setSamsungStore(boolean samsungStore) { Constants.samsungStore = samsungStore; }

    /**
     * Unlike most getters, this returns null when CloudFrontSignedUrl was absent from the
     * configuration.
     */
    public static String getCloudFrontSignedUrl() { return cloudFrontSignedUrl;}

    private static void setCloudFrontSignedUrl(String cloudFrontSignedUrl) { Constants.cloudFrontSignedUrl = cloudFrontSignedUrl; }

    /**
     * Also returns null when CloudFrontAdmag was absent, so callers need their own null check.
     */
    public static String getCloudFrontAdmag() {
        return cloudFrontAdmag;
    }

    private static void setCloudFrontAdmag(String cloudFrontAdmag) {
        Constants.cloudFrontAdmag = cloudFrontAdmag;
    }

    /**
     * Reflects only whether the store package was installed when the class was first loaded.
     */
    public static boolean hasPlayStore() {
        return playStore;
    }

    /**
     * Replaces a null field with "" in place, so later calls return the same stored empty string
     * without a second check.
     */
    public static String getUrlSplash() {

        if(urlSplash == null) {
            urlSplash = "";
        }

        return urlSplash;
    }

    public static void setUrlSplash(String urlSplash) { Constants.urlSplash = urlSplash; }

}
