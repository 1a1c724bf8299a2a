/*
 * Runs the attachment list screen with two image attachments passed in its intent, moves the first
 * row below the second, taps done and checks that the result intent returns RESULT_OK with the
 * list in its new order.
 */
package com.obvomex.ObvoMex.ecourse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.enums.AttachmentTypeEnum;
import com.obvomex.ObvoMex.imagepicker.activity.ImageListActivity;
import com.obvomex.ObvoMex.imagepicker.model.AttachmentModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The attachment list: reordered rows come back in their new order on done. */
@RunWith(RobolectricTestRunner.class)
public class ImageListTest {

    @Test
    public void reorderedAttachmentsComeBackOnDone() {
        ArrayList<AttachmentModel> list = new ArrayList<>();
        list.add(new AttachmentModel("/tmp/a.jpg", null, AttachmentTypeEnum.IMAGE, null, "1", "/tmp/a.jpg"));
        list.add(new AttachmentModel("/tmp/b.jpg", null, AttachmentTypeEnum.IMAGE, null, "1", "/tmp/b.jpg"));
        ImageListActivity activity = Robolectric.buildActivity(ImageListActivity.class,
                new Intent().putParcelableArrayListExtra(ImageListActivity.IMAGE_LIST, list)).setup().get();
        // Moving row 0 to position 1 swaps the two rows, so b.jpg comes first.
        activity.onReOrder(0, 1);
        activity.findViewById(R.id.iv_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result list is read back under the "image_list" key.
        ArrayList<AttachmentModel> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("image_list");
        assertEquals("/tmp/b.jpg", result.get(0).getImageUrl());
    }
}
