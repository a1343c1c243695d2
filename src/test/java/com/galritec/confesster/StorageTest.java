/*
 * Checks the shared database connection's open counting and that each DAO stores, loads and
 * removes its rows. The connection comes from the Application, which initializes it at startup,
 * and each test closes what it opens.
 */
package com.galritec.confesster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.galritec.confesster.data.Action;
import com.galritec.confesster.db.DatabaseConnection;
import com.galritec.confesster.db.dao.CommentActionDAO;
import com.galritec.confesster.db.dao.FavoriteDAO;
import com.galritec.confesster.db.dao.PostActionDAO;
import com.galritec.confesster.db.dao.ReportDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void connectionClosesOnlyAtTheLastClose() {
        // Works without setup because the app's Application initializes the instance in onCreate.
        DatabaseConnection connection = DatabaseConnection.instance();
        // The count goes from 0 to 1 and opens the database, then to 2, returning the same object.
        // The first close leaves 1 with the database open, the second reaches 0 and closes it, and
        // a later open reopens it.
        SQLiteDatabase first = connection.open();
        SQLiteDatabase second = connection.open();
        assertSame(first, second);
        connection.close();
        assertTrue(first.isOpen());
        connection.close();
        assertFalse(first.isOpen());
        assertTrue(connection.open().isOpen());
        // Brings the count back to 0.
        connection.close();
    }

    @Test
    public void daoRoundTrips() {
        SQLiteDatabase db = DatabaseConnection.instance().open();
        FavoriteDAO favorites = new FavoriteDAO(db, app);
        // Post 4 is inserted twice but loaded once, so duplicates are kept out.
        favorites.insert(Arrays.asList(3L, 4L));
        favorites.insert(Arrays.asList(4L, 5L));
        assertEquals(Arrays.asList(3L, 4L, 5L), favorites.load());
        favorites.removeByPostId(4);
        assertEquals(Arrays.asList(3L, 5L), favorites.load());

        ReportDAO reports = new ReportDAO(db, app);
        reports.insert(9);
        // A second report of post 9 adds no row.
        reports.insert(9);
        assertEquals(Arrays.asList(9L), reports.load());

        CommentActionDAO actions = new CommentActionDAO(db, app);
        Action action = new Action();
        action.setActionId(12);
        // Liked stays false by default; only dislike is set.
        action.setDisliked(true);
        actions.insert(action);
        Action loaded = actions.load().get(0);
        assertEquals(12, loaded.getActionId());
        assertFalse(loaded.isLiked());
        assertTrue(loaded.isDisliked());
        assertTrue(actions.loadByPostId(12).isDisliked());
        // An id with no stored action loads as null.
        assertNull(actions.loadByPostId(13));
        PostActionDAO postActions = new PostActionDAO(db, app);
        // The same action, stored as a post action, loads back by its id.
        postActions.insert(action);
        assertEquals(12, postActions.loadByPostId(12).getActionId());
        assertNull(postActions.loadByPostId(13));
        postActions.removeByPostId(12);
        actions.removeByPostId(12);
        assertTrue(actions.load().isEmpty());

        favorites.deleteAll();
        reports.deleteAll();
        assertTrue(favorites.load().isEmpty());
        assertTrue(reports.load().isEmpty());
        // Balances the open at the start of the test.
        DatabaseConnection.instance().close();
    }
}
