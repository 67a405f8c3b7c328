/*
 * Checks that a JSON object saved to the DataManageAPI singleton's cache under a key is read back
 * under that key, and that loading a key with nothing saved reports onFailure. Every listener
 * appends its outcome to one shared list, and awaitResult blocks until an outcome arrives, then
 * removes it.
 */
package com.ZensaRen.model;

import com.ZensaRen.StandIn;
import com.ZensaRen.listener.PDataListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataManageAPICacheTest {
    /**
     * Holds either outcome: onComplete adds the JSONObject and onFailure adds the string failure,
     * so a test can compare the result with either.
     */
    private final List<Object> results = new ArrayList<>();

    private PDataListener<JSONObject> listener() {
        return new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject result) {
                // The callback is required to arrive on the main looper, and this asserts it
                // there.
                assertTrue(android.os.Looper.myLooper() == getMainLooper());
                results.add(result);
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        };
    }

    private Object awaitResult() {
        StandIn.waitFor(() -> !results.isEmpty());
        // Removing the head rather than only reading it makes the second load wait for its own
        // answer instead of seeing the first one again.
        return results.remove(0);
    }

    @Test
    public void savedJsonComesBackByKeyAndMissingKeyFails() throws Exception {
        DataManageAPI.getInstance().saveDataToCache("hotTieziDetail", new JSONObject("{\"status\":1,\"data\":[{\"id\":7}]}"));
        DataManageAPI.getInstance().loadDataFromCache("hotTieziDetail", listener());
        JSONObject back = (JSONObject) awaitResult();
        assertEquals(7, back.getJSONArray("data").getJSONObject(0).getInt("id"));

        // No object was saved under this key in this test, so the load is expected to answer
        // onFailure.
        DataManageAPI.getInstance().loadDataFromCache("taolunTieZiList", listener());
        assertEquals("failure", awaitResult());
    }
}
