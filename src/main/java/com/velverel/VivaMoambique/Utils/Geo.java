/*
 * Gets the device location from the network provider into public static fields that other code
 * reads. init builds one instance with the application context. Its constructor uses the last
 * known fix at once if it is accurate enough, and also asks for one fresh update. Each stored fix
 * starts a background reverse-geocoding task that fills the country, state, city and street names.
 */
package com.velverel.VivaMoambique.Utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.velverel.VivaMoambique.Constants;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Geo {

    private static Geo instance;
    private LocationManager locationManager;

    private boolean gpsEnabled;

    /**
     * These fields are shared across the app. hasGeo stays false, and these fields keep their
     * default values, until a fix is stored.
     */
    public static double latitude;
    public static double longitude;
    public static long timestamp;
    public static boolean hasGeo = false;
    public static String pais;
    public static String estado;
    public static String cidade;
    public static String lugar;

    private Geo(final Context ctx) {
        locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

        // gpsEnabled reflects the network provider, not GPS, and it only decides whether the fresh
        // update is requested.
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        LocationListener listener =  new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // Stored in seconds from the device clock, whereas a last known fix uses the fix's
                // own time.
                timestamp = System.currentTimeMillis() / 1000;
                Geo.hasGeo = true;

                getReverseGeo(ctx, location);
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        };

        if(gpsEnabled) {
            // A null Looper makes the callback run on the calling thread's looper. The update can
            // arrive after the last known fix below and then overwrites those values.
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, null);
        }

        Location l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // Accuracy is in meters, so a cached fix of 1500 m is ignored while one of 200 m is used.
        if (l != null && l.getAccuracy() < 1000) {
            latitude = l.getLatitude();
            longitude = l.getLongitude();
            timestamp = l.getTime() / 1000;
            Geo.hasGeo = true;

            getReverseGeo(ctx, l);
        }
    }

    private void getReverseGeo(Context ctx, Location l) {
        // Geocoder.isPresent exists only from API 9. Without a geocoder backend no task starts,
        // and the place names keep their current values.
        if (Build.VERSION.SDK_INT >= 9 && Geocoder.isPresent()) {
            new ReverseGeocodingTask(ctx).execute(l);
        }
    }

    public static void init() {
        if(instance == null) {
            instance = new Geo(MyApplication.getAppContext());
        }
    }

    private class ReverseGeocodingTask extends AsyncTask<Location, Void, Void> {
        Context mContext;

        public ReverseGeocodingTask(Context context) {
            super();
            mContext = context;
        }

        @Override
        protected Void doInBackground(Location... params) {
            Geocoder geocoder = new Geocoder(mContext, Locale.ENGLISH);

            Location loc = params[0];
            List<Address> addresses = null;

            try {
                addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            } catch (IOException e) {
                LogTab.e(Constants.getLoggerName(), "", e);
            }

            // If the lookup throws or finds nothing, the place fields keep what they held before.
            // Any of the four can also be null for a given address.
            if(addresses != null && addresses.size() >  0) {
                Address address = addresses.get(0);

                Geo.cidade = address.getLocality();
                Geo.estado = address.getAdminArea();
                Geo.lugar = address.getThoroughfare();
                Geo.pais = address.getCountryName();
            }

            return null;
        }
    }

}
