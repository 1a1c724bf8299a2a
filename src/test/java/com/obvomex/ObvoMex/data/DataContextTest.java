/*
 * Feeds one parsed page of group messages into DataContext.storeResult and checks both of its
 * outputs. One is the ACTION_DISCUSSION_MESSAGES broadcast, which names the group and the message
 * ids. The other is the rows getDiscussionMessages returns for those ids. A receiver on the
 * application context collects the broadcasts into a list, and the main looper is idled so
 * delivery happens before the asserts.
 */
package com.obvomex.ObvoMex.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.response.MessageList;
import com.obvomex.ObvoMex.dao.DiscussionMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataContextTest {

    /**
     * A page of group messages is stored, its ids reach the group's loader in the broadcast, and
     * the loader's query (the given DiscussionMessagesFetcher) reads them back oldest first, the
     * approval flag included.
     */
    @Test
    public void groupMessagesAreStoredAndReadBackInOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DataContext dataContext = new DataContext(context);
        List<Intent> broadcasts = new ArrayList<>();
        // RECEIVER_NOT_EXPORTED keeps the receiver for the app's own broadcasts; every intent it
        // gets is kept for the asserts.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(RestContext.ACTION_DISCUSSION_MESSAGES), Context.RECEIVER_NOT_EXPORTED);

        // The page lists m2 before the older m1, so the checks can tell the page's order from date
        // order.
        MessageList page = MessageList.PARSER.parse(RequestType.GetGroupMessages, new JSONObject(
                "{\"messages\":["
                        + "{\"_id\":\"m2\",\"text\":\"second\",\"created_at\":\"2024-05-02T10:00:00.000Z\","
                        + "\"is_approved\":false,\"created_by\":{\"_id\":\"u2\",\"username\":\"bea\"}},"
                        + "{\"_id\":\"m1\",\"text\":\"first\",\"created_at\":\"2024-05-01T10:00:00.000Z\","
                        + "\"is_approved\":true,\"likes_count\":3,"
                        + "\"created_by\":{\"_id\":\"u1\",\"username\":\"al\"}}]}"),
                null);
        page.setRequestType(RequestType.GetGroupMessages);
        Bundle metadata = new Bundle();
        metadata.putString(RestContext.KEY_GROUP_ID, "g1");
        // The group id put in the metadata is what the broadcast reports back as its groupID
        // extra.
        page.setRequstMetadata(metadata);

        dataContext.storeResult(page);
        // The broadcast is delivered through the main looper, so it must be idled before the list
        // is counted.
        ShadowLooper.idleMainLooper();

        assertEquals(1, broadcasts.size());
        assertEquals("g1", broadcasts.get(0).getStringExtra("groupID"));
        String[] items = broadcasts.get(0).getStringArrayExtra("items");
        // The ids keep the page's order, newest first.
        assertArrayEquals(new String[]{"m2", "m1"}, items);

        // The results come back oldest first, the reverse of the broadcast's id order, so "first"
        // is at index 0.
        List<DiscussionMessage> messages = dataContext.getDiscussionMessages("g1", 0, new Date(), items, items.length);
        assertEquals(2, messages.size());
        assertEquals("first", messages.get(0).getText());
        assertEquals("al", messages.get(0).getCreatedByUser().getUsername());
        // The like count and the approval flag from the JSON survive the store and the read.
        assertEquals(3, messages.get(0).getLikesCount());
        assertTrue(messages.get(0).isApproved());
        assertEquals("second", messages.get(1).getText());
        assertFalse(messages.get(1).isApproved());
    }
}
