/*
 * Tests the page's location calls against the app's own location listener and geocoding client.
 * setUp starts the app and enables GPS on Robolectric's location manager, and position feeds one
 * fix through it and idles the main looper so the app can pass it to the page. startLocation
 * answers every fix under the same callback id, until stopLocation or until the first fix when
 * autoStop is set. getAddress answers from a background request, so those tests wait with
 * Host.waitFor and start the local geocoder themselves. tearDown stops the geocoder only when the
 * test still holds it.
 */
package com.pelronor.qdnrst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.GeocodeServer;

/**
 * The page's {@code md.startLocation}, {@code md.stopLocation} and {@code md.getAddress} (against the
 * stand-in geocoder of stubs/, on the port of the shipped config.json's thirdPartySDKConfig.geocoder.url).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private MDWebview root;
    private LocationManager locations;
    /**
     * Null unless a test started the geocoder; a test that stops it itself sets the field back to
     * null so tearDown does not stop it twice.
     */
    private GeocodeServer server;

    @Before
    public void setUp() throws Exception {
        MDMainActivity main = Host.start();
        root = Host.rootWebview(main);
        locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Every simulated fix below comes from the GPS provider, so this provider must be enabled
        // before the app asks for locations.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void position(double lat, double lng, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        shadowOf(locations).simulateLocation(location);
        // Idling runs whatever the app posted to the main looper for this fix, so its answer is in
        // the page before the next fix.
        Host.idle();
    }

    @Test
    public void positionsReachThePageUntilStopped() throws Exception {
        String located = Host.call(root, "md", "startLocation", "{}");
        position(39.9, 116.4, 1000L);
        position(31.2, 121.5, 2000L);
        List<String[]> answers = Host.answers(root, located);
        // Two fixes give two answers under the one callback id, in the order the fixes arrived.
        assertEquals(2, answers.size());
        JSONObject first = new JSONObject(answers.get(0)[0]);
        JSONObject second = new JSONObject(answers.get(1)[0]);
        assertEquals(39.9, first.getDouble("latitude"), 1e-9);
        assertEquals(116.4, first.getDouble("longitude"), 1e-9);
        // The fix's own time, not the time it was received, is expected back as timestamp.
        assertEquals(1000L, first.getLong("timestamp"));
        assertEquals(31.2, second.getDouble("latitude"), 1e-9);
        assertEquals(2000L, second.getLong("timestamp"));

        Host.call(root, "md", "stopLocation", "{}");
        position(23.1, 113.3, 3000L);
        // A fix after stopLocation adds no answer, so the count stays at 2.
        assertEquals(2, Host.answers(root, located).size());
    }

    @Test
    public void autoStopAnswersOnce() {
        String located = Host.call(root, "md", "startLocation", "{\"autoStop\":true}");
        position(39.9, 116.4, 1000L);
        position(31.2, 121.5, 2000L);
        // With autoStop the second fix must be ignored.
        assertEquals(1, Host.answers(root, located).size());
    }

    private String address(double lat, double lng) {
        return Host.call(root, "md", "getAddress", "{\"latitude\":" + lat + ",\"longitude\":" + lng + "}");
    }

    @Test
    public void addressesOfTwoPoints() throws Exception {
        server = GeocodeServer.start(8097);
        String beijing = address(39.91, 116.40);
        String shanghai = address(31.23, 121.48);
        // Both requests are sent before waiting, so they may be in flight together; the test waits
        // for both answers before checking either.
        Host.waitFor(() -> Host.answer(root, beijing) != null && Host.answer(root, shanghai) != null);
        JSONObject one = new JSONObject(Host.answer(root, beijing)[0]);
        JSONObject two = new JSONObject(Host.answer(root, shanghai)[0]);
        assertNotEquals(one.getString("address"), two.getString("address"));
        assertEquals("北京市", one.getJSONObject("component").getString("city"));
        assertEquals("东城区", one.getJSONObject("component").getString("district"));
        assertEquals("东长安街1号", one.getJSONObject("component").getString("street"));
        assertEquals("上海市", two.getJSONObject("component").getString("city"));
        assertEquals("中国", two.getJSONObject("component").getString("country"));
    }

    @Test
    public void unanswerablePointOrServiceDownGivesNoAddress() throws Exception {
        server = GeocodeServer.start(8097);
        // Latitude 200 and longitude 500 are outside the valid ranges, so no address can be found.
        String nowhere = address(200, 500);
        Host.waitFor(() -> Host.answer(root, nowhere) != null);
        String[] none = Host.answer(root, nowhere);
        // A failure answers with null data and an error object whose msg is set.
        assertNull(none[0]);
        assertNotNull(new JSONObject(none[1]).optString("msg", null));
        server.stop();
        server = null;
        // With the geocoder stopped, the request fails to connect and must give the same
        // null-data, error-message answer.
        String down = address(39.91, 116.40);
        Host.waitFor(() -> Host.answer(root, down) != null);
        String[] answer = Host.answer(root, down);
        assertNull(answer[0]);
        assertNotNull(new JSONObject(answer[1]).optString("msg", null));
    }
}
