/*
 * Base for screen presenters: it holds the REST client, the location manager and the host
 * activity. It also offers a null-safe success check for API replies and reports the last known
 * network location to the server.
 */
package com.torrara.android.app.presenters;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;

import com.torrara.android.api.AuthRestClient;
import com.torrara.android.api.response.Response;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

@EBean
public class BasePresenter {

    @Bean
    AuthRestClient mRest;

    @SystemService
    LocationManager mLocationManager;

    @RootContext
    Activity mRootActivity;

    boolean checkSuccess(Response res) {
        // A null reply counts as failure, so callers can pass the result of a failed request
        // straight in.
        return res != null && res.success();
    }

    @Background
    public void sendGpsCoordinates(String method) {
        Location lastKnownLocation = getLastKnownLocation();
        if (lastKnownLocation == null) {
            return;
        }
        // Longitude goes before latitude, each as the string form of its double.
        mRest.sendGpsCoords(String.valueOf(lastKnownLocation.getLongitude()),
                            String.valueOf(lastKnownLocation.getLatitude()),
                method);
    }

    public Location getLastKnownLocation() {
        // Only the network provider's cached fix is read; no new location update is requested, and
        // without a fix the result is null.
        String locationProvider = LocationManager.NETWORK_PROVIDER;
        return mLocationManager.getLastKnownLocation(locationProvider);
    }
}
