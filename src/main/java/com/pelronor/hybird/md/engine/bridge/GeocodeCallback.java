/*
 * Parses a reverse-geocoding HTTP response into a formatted address plus an AddressComponent,
 * serialises both with Gson and returns them to the web view. A missing key or malformed body
 * raises JSONException. That exception is turned into an ErrorCallback reply on the same callback
 * id, so the page gets an error payload instead of data.
 */
package com.pelronor.hybird.md.engine.bridge;

import com.pelronor.hybird.md.engine.entity.AddressComponent;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.log.DebugLog;
import com.pelronor.hybird.md.engine.net.ResponseCallback;
import com.pelronor.hybird.md.engine.net.HttpResponse;
import com.pelronor.hybird.md.engine.net.RequestError;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class GeocodeCallback implements ResponseCallback<HttpResponse> {

    private final String callbackId;
    final JSBridge bridge;

    GeocodeCallback(JSBridge bridge, String callbackId) {
        this.bridge = bridge;
        this.callbackId = callbackId;
    }

    @Override
    public void onResponse(HttpResponse response) {
        try {
            // The body must be a JSON object holding a result object that contains
            // formatted_address and addressComponent. getString and getJSONObject throw on any
            // absent key instead of returning defaults.
            JSONObject addressObj = new JSONObject(response.body);
            Map addressInfoMap = new HashMap();
            addressInfoMap
                    .put("address", addressObj.getJSONObject("result").getString("formatted_address"));
            AddressComponent addressComponent = new AddressComponent();
            JSONObject addressComponentObj = addressObj.getJSONObject("result")
                    .getJSONObject("addressComponent");
            addressComponent.country = addressComponentObj.getString("country");
            addressComponent.province = addressComponentObj.getString("province");
            addressComponent.city = addressComponentObj.getString("city");
            addressComponent.district = addressComponentObj.getString("district");
            // Street name and number are joined with no separator; for example, street "Main Rd"
            // and number "12" give "Main Rd12".
            addressComponent.street =
                    addressComponentObj.getString("street") + addressComponentObj.getString(
                            "street_number");
            // The component is stored as an object, so Gson writes its fields as a nested JSON
            // object rather than a string.
            addressInfoMap.put("component", addressComponent);
            CallbackInfo info = new CallbackInfo();
            info.callbackId = callbackId;
            info.data = MDGsonUtil.getInstance().toJson(addressInfoMap);
            DebugLog.logWithTag("address", MDGsonUtil.getInstance().toJson(addressInfoMap));
            bridge.mdWebview.callback(info);
        } catch (JSONException e) {
            e.printStackTrace();
            // The exception message becomes the msg field of the error payload.
            new ErrorCallback(bridge, callbackId).onErrorResponse(new RequestError(e.getMessage()));
        }
    }
}
