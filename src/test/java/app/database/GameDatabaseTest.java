/*
 * Runs GameDatabase under Robolectric against the test application context. It stores saved games
 * and notes, lists them newest first, reads one back by id, and deletes it.
 */
package app.database;

import android.app.Application;

import com.evvodor.chess.common.data.Note;
import com.evvodor.chess.common.data.SavedGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameDatabaseTest {

    @Test
    public void savesListsReadsAndDeletesGames() throws Exception {
        GameDatabase db = new GameDatabase(RuntimeEnvironment.getApplication());
        assertTrue(db.saveGame("Ali", "Robot", "201", "202", null, null, "[\"e4\"]", "Chess", "White"));
        // The pause gives the second game a later save time, so it comes first in the newest-first
        // list.
        Thread.sleep(5);
        assertTrue(db.saveGame("Sara", "Reza", "3", "4", "u1", "u2", "[\"e2-e4- \"]", "ChessJs", "Black"));
        List<SavedGame> games = db.getSavedGames();
        assertEquals(2, games.size());
        assertEquals("Sara", games.get(0).getName1());
        // Index 1 is the first game saved; reading it by id must return the stored source, class
        // name and second avatar unchanged.
        SavedGame first = db.getSavedGame(games.get(1).getId());
        assertEquals("[\"e4\"]", first.getGameSource());
        assertEquals("Chess", first.getClassName());
        assertEquals("202", first.getAvatar2());
        assertTrue(db.deleteSavedGame(first.getId()));
        assertNull(db.getSavedGame(first.getId()));
        // Deleting an id that is already gone returns false, not true.
        assertFalse(db.deleteSavedGame(first.getId()));
        assertEquals(1, db.getSavedGames().size());
    }

    @Test
    public void savesAndListsNotesNewestFirst() throws Exception {
        GameDatabase db = new GameDatabase(RuntimeEnvironment.getApplication());
        db.saveNote("first", "a");
        // Same pause as for games: "second" must sort ahead of "first".
        Thread.sleep(5);
        db.saveNote("second", "b");
        List<Note> notes = db.getNotes();
        assertEquals(2, notes.size());
        assertEquals("second", notes.get(0).getTitle());
        assertEquals("a", notes.get(1).getBody());
    }
}
