/*
 * Reverse-geocodes a Baidu location fix through an external geocoding service. It uses its own
 * HttpManager, whose parseResponse sets the response code to 200 on every reply before returning
 * it.
 */
package com.quanenix.ruguo.biz;

import com.baidu.location.BDLocation;
import com.quanenix.lib.http.HttpManager;
import com.quanenix.lib.http.model.Response;
import com.quanenix.ruguo.biz.base.HttpBiz;

import java.util.Locale;

import org.json.JSONException;

public class MapBiz extends HttpBiz {
    public void geo(BDLocation location) {
        // Locale.US keeps a dot as the decimal separator, and %f gives six decimals, so a latitude
        // of 39.9 becomes 39.900000.
        String url = String.format(Locale.US, "http://maps.google.com/maps/api/geocode/json?latlng=%f,%f&sensor=false&region=es", location.getLatitude(), location.getLongitude());
        doGet(url, String.class);
    }

    @Override
    protected HttpManager getHttpManager() {
        if (mHttpManager == null) {
            mHttpManager = new HttpManager() {
                @Override
                public Response parseResponse(Response response) throws JSONException {
                    response.responseCode = 200;
                    return response;
                }
            };
        }
        return super.getHttpManager();
    }
}
