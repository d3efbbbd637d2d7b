/*
 * Drives the running game through its menu items and dialogs and checks what each job leaves
 * behind: the window and menu layout, the save and options files, the screen shown, the pause and
 * sound switches, the high score list and the loaded clips. The game is started once by starten
 * and shared with the other test classes in the same JVM, so static state such as spiel.level,
 * main.my_sound and the files in the working folder carry over, and each test sets up what it
 * needs first. klicke fires a menu item without waiting for its dialog, and dialog then answers
 * that dialog from the test thread.
 */
package dalnonia;

import static dalnonia.spielhilfe.*;
import static org.junit.Assert.*;

import gamelib.hiscore;
import gamelib.loadsave;
import gamelib.sound;

import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The menu jobs, the high score rules and the sound, through the started game. */
public class menueTest {
    /**
     * Reads and writes the files the game keeps in the working folder by plain name, such as
     * game.sav, game.ini and hiscore.csv.
     */
    loadsave fh = new loadsave();

    @BeforeClass
    public static void start() throws Exception {
        // Only the first call across the test classes starts the game; later calls return at once.
        starten();
    }

    @Test
    public void start_zeigt_fenster_menues_und_titel() {
        // Each row is a menu title followed by its items; null stands for a separator, which
        // getItem returns as null, so separators count in the item total.
        String[][] menues = {{"Game", "New", "Load", "Save", null, "Quit"},
                             {"Options", "Pause", "Sound", null, "Save options"},
                             {"High score", "Show", "Reset"},
                             {"Info", "Help", "About"}};
        assertEquals("Dalnonia", fenster.getTitle());
        assertEquals(menues.length, fenster.getJMenuBar().getMenuCount());
        for (int i = 0; i < menues.length; i++) {
            JMenu menu = fenster.getJMenuBar().getMenu(i);
            assertEquals(menues[i][0], menu.getText());
            // The item count is the row length minus one because the first entry is the menu
            // title.
            assertEquals(menues[i].length - 1, menu.getItemCount());
            for (int j = 1; j < menues[i].length; j++) {
                JMenuItem item = menu.getItem(j - 1);
                assertEquals(menues[i][j], item == null ? null : item.getText());
            }
        }
        // The screen read right after start is -1; the tests below show New leading to screen 0,
        // Show to 1 and Help to 2.
        assertEquals(-1, erster_screen);
    }

    @Test
    public void speichern_schreibt_level_und_punkte() throws Exception {
        // The game is set to level 2 with 150 points, and Save writes them as one line
        // "level;points".
        main.my_spiel.neu(2, 150);
        klicke("Save");
        // klicke returns while the modal dialog is still open, so dialog must follow it to press
        // OK and read the message.
        assertEquals("Game saved.", dialog(0, null));
        assertArrayEquals(new String[] {"2;150"}, fh.get_filelines("game.sav"));
    }

    @Test
    public void laden_startet_gespeichertes_level() throws Exception {
        // Before the first save there is nothing to load, and the game goes on.
        main.my_spiel.neu(2, 150);
        Files.deleteIfExists(Paths.get("game.sav"));
        // invokeAndWait is used here because no dialog is expected; a modal dialog would keep it
        // from returning and the test would hang.
        SwingUtilities.invokeAndWait(eintrag("Load")::doClick);
        assertEquals(2, spiel.level);
        // Level 1 with 70 points, written in the same "level;points" form that Save uses.
        fh.set_fileinhalt("game.sav", "1;70\n");
        klicke("Load");
        assertEquals("Game loaded.", dialog(0, null));
        assertEquals(1, spiel.level);
        assertEquals(70, spiel.punkte);
        // A loaded level 1 starts with a chain of 32 balls, where level 0 has 24.
        assertEquals(32, spiel.kliste[0]);
        assertEquals(0, main.gamepanel.aktscreen);
    }

    @Test
    public void beenden_schliesst_clips_und_endet() throws Exception {
        // Every permission is allowed except exit, which is turned into an exception so Quit can
        // run its shutdown without ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            SwingUtilities.invokeAndWait(eintrag("Quit")::doClick);
            fail("no exit");
        } catch (InvocationTargetException e) {
            // The exception thrown inside doClick on the event thread reaches this thread wrapped,
            // with the exit status in its message.
            assertEquals("exit 0", e.getCause().getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Quit closes every clip before it exits.
        for (Clip c : clips()) {
            assertFalse(c.isOpen());
        }
        // Because Quit closed the clips, a new sound object with the same folder and wave list is
        // built and given to the game as well, so later sound tests have open clips.
        main.my_sound = new sound("/dalnonia/sounds/", main.waves);
        main.my_spiel.my_sound = main.my_sound;
    }

    @Test
    public void pause_schaltet_um() throws Exception {
        klicke("New");
        // Pause is a toggle: the menu check mark and the game's paused flag switch together, and a
        // second click clears both.
        klicke("Pause");
        assertTrue(main.pause.isSelected());
        assertTrue(main.my_spiel.get_paused());
        klicke("Pause");
        assertFalse(main.pause.isSelected());
        assertFalse(main.my_spiel.get_paused());
    }

    @Test
    public void optionen_gelten_beim_naechsten_start() throws Exception {
        // Sound is turned on first so the saved file holds soundon=1.
        if (!main.mit_sound) {
            klicke("Sound");
        }
        klicke("Save options");
        assertEquals("Options saved.", dialog(0, null));
        assertArrayEquals(new String[] {"lang=en", "soundon=1", "hiscore=hiscore.csv", "gamestore=game.sav"},
                          fh.get_filelines("game.ini"));
        // Clearing the flag and reloading shows that the value comes from game.ini.
        main.mit_sound = false;
        main.load_config();
        assertTrue(main.mit_sound);
    }

    @Test
    public void hiscore_zeigen() throws Exception {
        klicke("New");
        klicke("Show");
        // Show switches to the high score screen and pauses the game that New started.
        assertEquals(1, main.gamepanel.aktscreen);
        assertTrue(main.pause.isSelected());
    }

    @Test
    public void hiscore_zuruecksetzen() throws Exception {
        // Ten identical full rows of 500 points, so any row left unchanged would fail the checks
        // below.
        fh.set_fileinhalt("hiscore.csv", "500;01.01.26 10:00:00;Anna\n".repeat(10));
        klicke("Reset");
        String[] zeilen = fh.get_filelines("hiscore.csv");
        assertEquals(10, zeilen.length);
        for (int i = 0; i < 10; i++) {
            // Reset writes 0 points, a timestamp in this digit pattern and the name "..." on each
            // of the ten rows.
            assertTrue(zeilen[i].matches("0;\\d\\d\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d;\\.\\.\\."));
            assertEquals("...", main.hsc.get_snamen(i));
            assertEquals(0, main.hsc.get_punkte(i));
        }
        assertEquals(1, main.gamepanel.aktscreen);
    }

    @Test
    public void hilfe_zeigt_hilfetext() throws Exception {
        klicke("Help");
        assertEquals(2, main.gamepanel.aktscreen);
        // The help text has at least 2 and at most 14 lines.
        assertTrue(main.hilfetext.length > 1 && main.hilfetext.length <= 14);
    }

    @Test
    public void about_zeigt_meldung() throws Exception {
        klicke("About");
        assertTrue(dialog(0, null).contains("Dalnonia"));
    }

    String eintragen(hiscore h, int pt, int knopf, String name) throws Exception {
        // eintrag blocks while its dialogs are open, so it runs on its own thread while this
        // thread answers with dialog; join waits until the entry has finished before the message
        // is returned.
        Thread t = new Thread(() -> h.eintrag(pt));
        t.start();
        String text = dialog(knopf, name);
        t.join();
        return text;
    }

    @Test
    public void hiscore_rangliste() throws Exception {
        String zeilen = "";
        for (int i = 0; i < 10; i++) {
            // Ten rows with points 100, 90, ... down to 10 and names S0 to S9.
            zeilen += (100 - 10 * i) + ";01.01.26 10:00:00;S" + i + "\n";
        }
        fh.set_fileinhalt("rang.csv", zeilen);
        // The two texts are appended to the points in the message, as "10 zu wenig" below shows.
        hiscore h = new hiscore("rang.csv", " neu", " zu wenig");
        // A tie with the 10th place is not enough; Cancel and an empty name store nothing.
        assertEquals("10 zu wenig", eintragen(h, 10, 0, null));
        assertEquals("95 neu", eintragen(h, 95, 1, null));
        assertEquals("95 neu", eintragen(h, 95, 0, ""));
        assertEquals(zeilen, fh.get_fileinhalt("rang.csv"));
        // 55 lands between 60 and 50 at index 5, the 10 drops off the end, and the 30-character
        // name is cut to 24 characters.
        eintragen(h, 55, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123");
        int[] punkte = {100, 90, 80, 70, 60, 55, 50, 40, 30, 20};
        assertEquals(10, fh.get_filelines("rang.csv").length);
        for (int i = 0; i < 10; i++) {
            assertEquals(punkte[i], h.get_punkte(i));
        }
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWX", h.get_snamen(5));
        assertEquals("S5", h.get_snamen(6));
    }

    @Test
    public void loadsave_fehlende_datei() {
        // A missing file or resource yields one empty line, not an empty array.
        assertArrayEquals(new String[] {""}, fh.get_filelines("fehlt.txt"));
        assertArrayEquals(new String[] {""}, fh.get_ressourcelines("/fehlt.txt"));
    }

    @Test
    public void sound_spielt_beim_schuss() throws Exception {
        klicke("New");
        // Sound is switched off whichever state it was in, so the next click turns it on for sure.
        if (main.mit_sound) {
            klicke("Sound");
        }
        assertFalse(main.sou_on.isSelected() || main.my_spiel.get_sound());
        klicke("Sound");
        assertTrue(main.sou_on.isSelected() && main.my_spiel.get_sound());
        // The latch is released when clip 0 starts playing after the press below.
        CountDownLatch gespielt = new CountDownLatch(1);
        clips()[0].addLineListener(e -> {
            if (e.getType() == LineEvent.Type.START) {
                gespielt.countDown();
            }
        });
        // Waits until the game has taken over and the shot ball is at rest.
        warte(() -> spiel.weitermit == 0 && spiel.flyer.vy == 0);
        int y = spiel.flyer.y;
        // A press at (300, 350) fires the shot.
        SwingUtilities.invokeAndWait(() -> main.gamepanel.dispatchEvent(
            new MouseEvent(main.gamepanel, MouseEvent.MOUSE_PRESSED, 0, 0, 300, 350, 1, false)));
        assertTrue(gespielt.await(5, TimeUnit.SECONDS));
        // The shot ball must move up more than 16 pixels from where it rested.
        warte(() -> spiel.flyer.y < y - 16);
        // A sound that failed to load stays silent.
        sound fehlt = new sound("/dalnonia/sounds/", new String[] {"fehlt.wav"});
        // A sound whose file is missing plays and stops without throwing.
        fehlt.play_sound(0);
        fehlt.stop_sound(0);
    }
}
