/*
 * Drives DataManageAPI's Volley and OkHttp requests against the server that StandIn resets before
 * each test, and checks what each listener receives. Every listener records into one list:
 * onComplete adds the result, and onFailure adds JSON text with failure set to true. Either kind
 * can therefore be parsed or compared as text. Each test waits with StandIn.waitFor until the list
 * reaches the size it expects.
 */
package com.ZensaRen.model;

import com.ZensaRen.StandIn;
import com.ZensaRen.listener.PDataListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static android.os.Looper.myLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataManageAPINetworkTest {
    private final List<Object> answers = new ArrayList<>();
    private final DataManageAPI api = DataManageAPI.getInstance();

    private <T> PDataListener<T> listener() {
        return new PDataListener<T>() {
            @Override
            public void onComplete(T result) {
                assertTrue(myLooper() == getMainLooper());
                answers.add(result);
            }

            @Override
            public void onFailure() {
                // Stored as JSON text so that the failure test can compare the list's printed form
                // exactly.
                answers.add("{\"failure\":true}");
            }
        };
    }

    @Before
    public void freshServer() {
        StandIn.reset();
    }

    @Test
    public void afterAGetTwoVolleyPostsInFlightAtOnceEachGetTheirOwnAnswer() throws Exception {
        StandIn.logIn("13800000001", "123456");
        // A GET to a missing page is sent first, and its answer, whatever it is, is awaited and
        // then discarded. The two POSTs therefore start only after a finished GET.
        api.loadDataByVolleyGet(listener(), "https://app.forum.example/no-such-page");
        StandIn.waitFor(() -> answers.size() == 1);
        answers.clear();
        // Both POSTs are sent without waiting between them, so they are in flight at once. Each
        // fid is expected to produce a different msg.
        api.loadDataByVolleyPOST(true, listener(), "https://app.forum.example/manager/forum/follow-forum", "fid", "102");
        api.loadDataByVolleyPOST(true, listener(), "https://app.forum.example/manager/forum/follow-forum", "fid", "9999");
        StandIn.waitFor(() -> answers.size() == 2);
        List<String> msgs = new ArrayList<>();
        for (Object a : answers) {
            msgs.add(new JSONObject(a.toString()).getString("msg"));
        }
        // The answers may arrive in either order, so the messages are sorted by natural String
        // order first; the expected text lists them in that sorted order.
        msgs.sort(null);
        assertEquals("[主题不存在, 关注成功]", msgs.toString());
    }

    @Test
    public void anOkHttpErrorStatusIsAFailure() {
        // This GET is expected to get an HTTP error status, which must reach onFailure rather than
        // onComplete.
        api.loadDataByOKHttpGet(listener(), "https://app.forum.example/no-such-page");
        StandIn.waitFor(() -> answers.size() == 1);
        assertEquals("[{\"failure\":true}]", answers.toString());
    }
}
