/*
 * Round-trips one HttpCallRecord through toJson and fromJson and checks each getter against the
 * values given to create, then checks how fromJson treats an empty object, an empty string and
 * non-JSON text.
 */
package cn.mibetia.supersdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpCallRecordTest {

    @Test
    public void jsonRoundTripKeepsAllButTheClientMessage() {
        HttpCallRecord record = HttpCallRecord.create("http://127.0.0.1/init", "https", 3, "timeout",
                502, "bad gateway", 1200L, 300L);

        HttpCallRecord back = HttpCallRecord.fromJson(record.toJson());
        assertEquals("http://127.0.0.1/init", back.getUrl());
        assertEquals("https", back.getProtocol());
        assertEquals(3, back.getErrorCode());
        // The message passed to create as "timeout" comes back empty, so it is not carried through
        // the JSON.
        assertEquals("", back.getErrorMsg());
        assertEquals(502, back.getResponseCode());
        assertEquals("bad gateway", back.getResponseMsg());
        assertEquals(1200L, back.getCostMillis());
        assertEquals(300L, back.getConnectCostMillis());

        assertEquals(0, HttpCallRecord.fromJson("{}").getErrorCode());
        assertNull(HttpCallRecord.fromJson(""));
        assertNull(HttpCallRecord.fromJson("not json"));
    }
}
