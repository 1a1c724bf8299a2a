/*
 * Round-trips one Interaction through greenDAO on a Robolectric SQLite database, with no identity
 * scope, and checks that selected fields come back unchanged.
 */
package com.obvomex.ObvoMex.dao;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import de.greenrobot.dao.identityscope.IdentityScopeType;

@RunWith(RobolectricTestRunner.class)
public class InteractionDaoTest {

    /**
     * An interaction written through greenDAO reads back whole: the like count, thread title and
     * slug land in their own columns, and a fractional quantity keeps its fraction.
     */
    @Test
    public void interactionIsWrittenAndReadBack() {
        // Opens a writable database named "interactions" on the application context, with no
        // cursor factory.
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "interactions", null)
                .getWritableDatabase();
        // With IdentityScopeType.None, loadAll builds new entities from the rows instead of
        // handing back the inserted object, so the asserts test what was stored.
        InteractionDao dao = new DaoMaster(db).newSession(IdentityScopeType.None).getInteractionDao();
        // The null first argument leaves the key to the database. The checked values are 2.5, 7,
        // "Thread", "thread-slug", "img" and Date(1000L); the other arguments only fill the
        // constructor.
        Interaction interaction = new Interaction(null, new Date(1000L), 1.5, 0, "i1", 2.5, 0, 1, 2, false, null,
                "nice", "g1", "group", "", "u1", "u2", null, null, null, "al", "bea", "text", "alt", "Al", "Lee",
                "Bea", "Ray", "thumb", "img", 7, "Thread", "thread-slug");

        dao.insert(interaction);
        // get(0) relies on this being the only row in the test's database.
        Interaction read = dao.loadAll().get(0);

        assertEquals(2.5, read.getQuantity(), 0);
        assertEquals(7, read.getLiked_user_count());
        assertEquals("Thread", read.getThreadTitle());
        assertEquals("thread-slug", read.getThreadSlug());
        assertEquals("img", read.getCreatedByUserImg());
        assertEquals(new Date(1000L), read.getCreateDate());
    }
}
