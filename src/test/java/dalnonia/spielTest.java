/*
 * Plays the levels through the real game thread and menu, then holds that thread with anhalten so
 * a test can lay a chain with kette, call one game method directly and read spiel's static fields.
 * A chain is kliste[0] balls whose kugel slots are listed in kliste[1..]; the head's countdown is
 * its step on the path, and the kopf checks show spiel.ktic as the step distance one ball takes
 * up. Tests that let the game run again wait with warte until weitermit drops to 1 or below.
 */
package dalnonia;

import static dalnonia.spielhilfe.*;
import static org.junit.Assert.*;

import gamelib.sprite;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Playing the levels through the game thread, and the rules it rests on. */
public class spielTest {

    @BeforeClass
    public static void start() throws Exception {
        // The game is shared with the other test classes in the same JVM.
        starten();
    }

    @Test
    public void neues_spiel_laeuft_und_folgt_der_maus() throws Exception {
        klicke("New");
        assertEquals(0, main.gamepanel.aktscreen);
        assertEquals(0, spiel.level);
        assertEquals(24, spiel.kliste[0]);
        // Waits until the game runs and the chain head has moved past step 3.
        warte(() -> spiel.weitermit == 0 && kopf() > 3);
        SwingUtilities.invokeAndWait(() -> main.gamepanel.dispatchEvent(
            new MouseEvent(main.gamepanel, MouseEvent.MOUSE_MOVED, 0, 0, 200, 100, 0, false)));
        // The shooter sits 32 pixels left of the mouse on shooterline, and the ball to shoot 12
        // pixels left of it.
        assertEquals(200 - 32, spiel.shooter.x);
        assertEquals(spiel.shooterline, spiel.shooter.y);
        assertEquals(200 - 12, spiel.flyer.x);
    }

    @Test
    public void schuss_loest_gruppe_auf() throws Exception {
        neues_spiel();
        // A group of special balls: it scores, vanishes and sends three floaters down.
        kette(200, 7, 7, 1, 2, 3, 1, 2, 3);
        schuss(1, 7);
        warte(() -> spiel.kliste[0] == 6 && spiel.weitermit <= 1);
        // The three removed balls give 9 points.
        assertEquals(9, spiel.punkte);
        assertArrayEquals(new int[] {1, 2, 3, 1, 2, 3}, typen());
        int floater = 0;
        for (sprite f : spiel.floater) {
            floater += f.typ > 0 ? 1 : 0;
        }
        assertEquals(3, floater);
    }

    @Test
    public void leere_kette_bringt_naechstes_level() throws Exception {
        neues_spiel();
        // 40 points plus the 9 for the last three balls give 49, and punkte0 keeps the score with
        // which level 1 starts.
        spiel.punkte = 40;
        kette(200, 1, 1);
        schuss(1, 1);
        warte(() -> spiel.level == 1 && spiel.weitermit <= 1);
        assertEquals(49, spiel.punkte);
        assertEquals(49, spiel.punkte0);
        assertEquals(32, spiel.kliste[0]);
    }

    @Test
    public void nach_letztem_level_ist_das_spiel_aus() throws Exception {
        main.hsc.reset_hsc();
        klicke("New");
        // Level 3 with 500 points: clearing it leaves no next level.
        main.my_spiel.neu(3, 500);
        anhalten();
        kette(200, 1, 1);
        schuss(1, 1);
        assertEquals("Sorry, das war das letzte Level!", dialog(0, null));
        // The high score dialog is then cancelled, so nothing is stored.
        assertTrue(dialog(1, null).startsWith("509 "));
        warte(() -> main.gamepanel.aktscreen == 1);
        assertTrue(spiel.gover);
        // After ten ticks the level stays at 4, so the game does not go on.
        Thread.sleep(10 * spiel.timetic);
        assertEquals(4, spiel.level);
        assertEquals(0, main.hsc.get_punkte(0));
    }

    @Test
    public void kette_am_ende_ist_game_over() throws Exception {
        main.hsc.reset_hsc();
        neues_spiel();
        spiel.punkte = 120;
        // The head is laid 3 steps before maxcount, so the chain reaches the end as soon as the
        // game runs.
        kette(spiel.maxcount - 3, 1, 2, 3);
        spiel.weitermit = 0;
        main.my_spiel.set_pause(false);
        assertTrue(dialog(0, "Tester").startsWith("120 "));
        warte(() -> main.gamepanel.aktscreen == 1);
        assertTrue(spiel.gover);
        assertEquals("Tester", main.hsc.get_snamen(0));
        assertEquals(120, main.hsc.get_punkte(0));
    }

    @Test
    public void einsetzen_auf_der_getroffenen_seite() throws Exception {
        neues_spiel();
        spiel.flyer.typ = 4;
        // Level 0 runs right up to step 579 and left from step 638 on; 1 is a hit on the left, 3 on the right.
        int[][] faelle = {{200, 1, 3}, {200, 3, 2}, {800, 1, 2}, {800, 3, 3}};
        for (int[] f : faelle) {
            kette(f[0], 1, 2, 3);
            assertEquals(f[2], main.my_spiel.einsetzen(2, f[1]));
            assertEquals(4, typen()[f[2] - 1]);
            // Inserting a ball pushes the head one ktic forward.
            assertEquals(f[0] + spiel.ktic, kopf());
        }
    }

    @Test
    public void gruppe_mit_joker() throws Exception {
        neues_spiel();
        kette(200, 1, 6, 2, 2, 3);
        // With the 6 beside the pair, the group found from position 3 counts 4 balls; the same
        // pair without it counts 2.
        main.my_spiel.get_gruppe(3);
        assertEquals(4, spiel.dliste[0]);
        kette(200, 1, 2, 2, 3);
        main.my_spiel.get_gruppe(2);
        assertEquals(2, spiel.dliste[0]);
    }

    @Test
    public void kette_schliesst_sich_mit_kettenreaktion() throws Exception {
        neues_spiel();
        kette(400, 1, 1, 2, 2, 2, 1, 3);
        // dliste marks 3 balls, positions 3 to 5 (the three 2s), and weitermit 4 lets the game
        // thread remove them.
        spiel.dliste[0] = 3;
        spiel.dliste[1] = 3;
        spiel.dliste[2] = 4;
        spiel.dliste[3] = 5;
        spiel.multi = 1;
        spiel.punkte = 0;
        spiel.stopcount = 10000;
        spiel.weitermit = 4;
        main.my_spiel.set_pause(false);
        warte(() -> spiel.kliste[0] == 1 && spiel.weitermit <= 1);
        // The closed gap joins three 1s, which go too at multi 2; the last ball keeps its place.
        assertEquals(2 * 9, spiel.punkte);
        assertArrayEquals(new int[] {3}, typen());
        // Six balls ahead of the 3 go, and the 3 keeps its place, so the head falls 6 ktic back
        // from 400.
        assertEquals(400 - 6 * spiel.ktic, kopf());
    }

    @Test
    public void pfad_aus_der_leveldatei() throws Exception {
        neues_spiel();
        // level.0: start,24,40 then O,290 S,30 W,285 S,30 O,270, each adding 2*len-1 steps.
        int laenge = (2 * 290 - 1) + (2 * 30 - 1) + (2 * 285 - 1) + (2 * 30 - 1) + (2 * 270 - 1);
        assertEquals(laenge, main.my_spiel.calc_koo(0));
        // Step 579 ends the first run to the east at x 24+579, y 40, one pixel per step.
        assertArrayEquals(new int[] {24 + 2 * 290 - 1, 40}, spiel.koo[2 * 290 - 1]);
    }

    @Test
    public void floater_wirkungen() throws Exception {
        neues_spiel();
        kette(300, 1, 2, 3);
        spiel.punkte = 100;
        main.my_spiel.floater_auswerten(1);
        // Floater 1 pushes the head 3 ktic forward, floater 2 pulls it back by as much, 3 adds 50
        // points, 4 takes 50 away and 5 sets stopcount to 5*cps.
        assertEquals(300 + 3 * spiel.ktic, kopf());
        main.my_spiel.floater_auswerten(2);
        assertEquals(300, kopf());
        main.my_spiel.floater_auswerten(3);
        assertEquals(150, spiel.punkte);
        main.my_spiel.floater_auswerten(4);
        assertEquals(100, spiel.punkte);
        main.my_spiel.floater_auswerten(5);
        assertEquals(5 * spiel.cps, spiel.stopcount);
    }

    @Test
    public void schuss_in_hindernis_ist_verbraucht() throws Exception {
        main.my_spiel.neu(1, 0);
        anhalten();
        // An upward-moving shot placed inside a heap, the start and the goal each ends with moveit
        // returning 0.
        spiel.flyer.vy = -8;
        sprite[] hindernisse = {spiel.haufen[0], spiel.start, spiel.ziel};
        for (sprite h : hindernisse) {
            spiel.flyer.moveto(h.x + 20, h.y + 40, 9);
            assertEquals(0, main.my_spiel.moveit());
        }
        sprite f = spiel.floater[0];
        f.typ = 3;
        f.vy = 0;
        // A resting type 3 floater in the shot's way gives 50 points and is marked -1.
        f.moveto(300, 100, -1);
        spiel.flyer.moveto(300, 120, 9);
        assertEquals(0, main.my_spiel.moveit());
        assertEquals(50, spiel.punkte);
        assertEquals(-1, f.typ);
    }
}
