/*
 * Loads the app's visual theme from the TemplateDefinitions.json asset into static fields and
 * exposes them through static getters. init(context) must run before the getters are used; until
 * then they return Java defaults of 0, null and false. Colors go through stringToColor, and fonts
 * are created from asset paths named in the JSON. A JSONException stops parsing partway, leaving
 * later fields at their earlier values.
 */
package com.velverel.VivaMoambique.Dados;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Utils.LogTab;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenciasTema {

    /**
     * The only instance field, read through getBeard, so it needs an object, unlike the static
     * settings.
     */
    private String beard = "UlRjeVF6azVSVVJHTWpZNE0wWUsK";

    private static int themeVersion;

    private static int headlineTextColor;
    private static Typeface headlineFont;
    private static int headlineFontSize;

    private static int descriptionTextColor;
    private static Typeface descriptionFont;
    private static int descriptionFontSize;

    private static int selectorTextColor;
    private static Typeface selectorFont;
    private static int selectorFontSize;

    private static int buyTextColor;
    private static int archiveTextColor;
    private static boolean catalogPhoneHasCustomBackground;

    private static int navTextColor;
    private static Typeface navFont;

    private static int splashTime;
    private static boolean repeat;

    public static void init(Context context) {

        // When the asset cannot be read this is an empty string, and the JSONObject constructor
        // then throws a JSONException that is caught below, so no theme field is set.
        String jsonPreferences = getJson(context);

        try {
            JSONObject definicoes = new JSONObject(jsonPreferences);

            // An optional version that defaults to 1 when missing or an empty string.
            if(!definicoes.isNull("ThemeVersion") && !definicoes.get("ThemeVersion").equals(""))
                themeVersion = definicoes.getInt("ThemeVersion");
            else
                themeVersion = 1;

            // The Headline, Description, Selector and NavBar objects and their keys are required;
            // a missing one throws and stops the rest of init.
            JSONObject headline = definicoes.getJSONObject("Headline");
            headlineTextColor = stringToColor(headline.getString("HeadlineTextColor"));
            // The font file names in the JSON are paths inside the app's assets.
            headlineFont = Typeface.createFromAsset(context.getAssets(), headline.getString("HeadlineFontFile"));
            headlineFontSize = headline.getInt("HeadlineFontSize");

            JSONObject description = definicoes.getJSONObject("Description");
            descriptionTextColor = stringToColor(description.getString("DescriptionTextColor"));
            descriptionFont = Typeface.createFromAsset(context.getAssets(), description.getString("DescriptionFontFile"));
            descriptionFontSize = description.getInt("DescriptionFontSize");

            JSONObject selector = definicoes.getJSONObject("Selector");
            selectorTextColor = stringToColor(selector.getString("SelectorTextColor"));
            selectorFont = Typeface.createFromAsset(context.getAssets(), selector.getString("SelectorFontFile"));
            selectorFontSize = selector.getInt("SelectorFontSize");

            // The buy and archive colors are read from the Selector object, not from a group of
            // their own.
            buyTextColor = stringToColor(selector.getString("BuyTextColor"));
            archiveTextColor = stringToColor(selector.getString("ArchiveTextColor"));

            // Defaults to false when missing or an empty string.
            if(!selector.isNull("CatalogPhoneHasCustomBackground") && !selector.get("CatalogPhoneHasCustomBackground").equals(""))
                catalogPhoneHasCustomBackground = selector.getBoolean("CatalogPhoneHasCustomBackground");
            else
                catalogPhoneHasCustomBackground = false;


            JSONObject nav = definicoes.getJSONObject("NavBar");
            navTextColor = stringToColor(nav.getString("NavBarTextColor"));
            navFont = Typeface.createFromAsset(context.getAssets(), nav.getString("NavBarFontFile"));

            // Defaults to 2000 when missing or an empty string.
            if(!definicoes.isNull("SplashTime") && !definicoes.get("SplashTime").equals(""))
                splashTime = definicoes.getInt("SplashTime");
            else
                splashTime = 2000;

            // Defaults to false when missing or an empty string.
            if(!definicoes.isNull("BackgroundRpt") && !definicoes.get("BackgroundRpt").equals(""))
                repeat = definicoes.getBoolean("BackgroundRpt");
            else
                repeat = false;


        } catch (JSONException e) {
            LogTab.e(Constants.getLoggerName(), "nao deu para ler o JSON de tema", e);
        }



    }

    private static String getJson(Context context) {
        StringBuilder builder = new StringBuilder();

        //Dentro dos assets, precisamos ter o arquivo json com o nome "TemplateDefinitions.json"
        InputStream fjson = null;
        try {
            // The asset name is fixed, so each theme must ship a file with exactly this name.
            fjson = context.getAssets().open("TemplateDefinitions.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(fjson));

            while (true) {
                String line = reader.readLine();
                if (line == null)
                    break;
                // readLine drops line breaks, so the lines are joined with nothing between them;
                // this only changes text inside JSON strings that span several lines.
                builder.append(line);
            }
            reader.close();

        } catch (IOException e) {
            LogTab.e(Constants.getLoggerName(),"nao pude abrir as preferencias do tema");
            return "";
        }
        return builder.toString();
    }

    /**
     * Accepts "black", "white" or decimal "r,g,b", so "255,128,0" gives Color.rgb(255, 128, 0).
     * Fewer than three parts or non-numeric parts throw runtime exceptions, which the
     * JSONException catch in init does not handle.
     */
    private static int stringToColor(String cor)
    {
        int color;

        if(cor.equals("black")){
            color = Color.BLACK;
        }
        else {
            if(cor.equals("white"))
                color = Color.WHITE;
            else {
                int r = Integer.parseInt(cor.split(",")[0]);
                int g = Integer.parseInt(cor.split(",")[1]);
                int b = Integer.parseInt(cor.split(",")[2]);
                color = Color.rgb(r,g,b);
            }
        }
        return color;

    }

    public static int getHeadlineTextColor() {
        return headlineTextColor;
    }

    public static Typeface getHeadlineFont() {
        return headlineFont;
    }

    public static int getDescriptionTextColor() {
        return descriptionTextColor;
    }

    public static Typeface getDescriptionFont() {
        return descriptionFont;
    }

    public static int getSelectorTextColor() {
        return selectorTextColor;
    }

    public static Typeface getSelectorFont() {
        return selectorFont;
    }

    public static int getSelectorFontSize() {
        return selectorFontSize;
    }

    public static int getBuyTextColor() {
        return buyTextColor;
    }

    public static int getArchiveTextColor() {
        return archiveTextColor;
    }

    public static boolean isCatalogPhoneHasCustomBackground() {
        return catalogPhoneHasCustomBackground;
    }

    public static int getNavTextColor() {
        return navTextColor;
    }

    public static Typeface getNavFont() {
        return navFont;
    }

    public String getBeard() {
        return beard;
    }

    public static int getThemeVersion() {
        return themeVersion;
    }

    public static boolean isRepeat() {
        return repeat;
    }
}
