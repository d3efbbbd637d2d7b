package dalnonia;

import static org.junit.Assert.fail;

import gamelib.sound;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.Clip;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helpers: start the game once in the working folder, as a player does, click its menu items
 * and answer its dialogs.
 */
class spielhilfe {
    static JFrame fenster;
    static int erster_screen;

    static synchronized void starten() throws Exception {
        if (fenster != null) {
            return;
        }
        Files.copy(Paths.get(System.getProperty("projektordner"), "hiscore.csv"), Paths.get("hiscore.csv"),
                   StandardCopyOption.REPLACE_EXISTING);
        Files.deleteIfExists(Paths.get("game.ini"));
        main.main(new String[0]);
        // main queues its start on the event thread; this runs after it.
        SwingUtilities.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof JFrame) {
                    fenster = (JFrame) f;
                }
            }
            erster_screen = main.gamepanel.aktscreen;
        });
    }

    static void warte(BooleanSupplier bedingung) throws InterruptedException {
        long ende = System.currentTimeMillis() + 10000;
        while (!bedingung.getAsBoolean()) {
            if (System.currentTimeMillis() > ende) {
                fail("timed out");
            }
            Thread.sleep(5);
        }
    }

    static JMenuItem eintrag(String text) {
        for (int i = 0; i < fenster.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = fenster.getJMenuBar().getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                if (menu.getItem(j) != null && menu.getItem(j).getText().equals(text)) {
                    return menu.getItem(j);
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** Clicks the menu item with this text; a dialog that it opens stays open. */
    static void klicke(String text) throws Exception {
        SwingUtilities.invokeLater(eintrag(text)::doClick);
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Waits for a dialog, types the input if one is given, clicks button knopf (0 OK, 1 Cancel), and returns its message. */
    static String dialog(int knopf, String eingabe) throws Exception {
        String[] text = new String[1];
        warte(() -> {
            for (Window w : Window.getWindows()) {
                List<JOptionPane> pane = suche(w, JOptionPane.class);
                if (w instanceof JDialog && w.isShowing() && !pane.isEmpty()) {
                    text[0] = pane.get(0).getMessage().toString();
                    try {
                        SwingUtilities.invokeAndWait(() -> {
                            if (eingabe != null) {
                                suche(w, JTextField.class).get(0).setText(eingabe);
                            }
                            suche(w, JButton.class).get(knopf).doClick();
                        });
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return true;
                }
            }
            return false;
        });
        return text[0];
    }

    static <T> List<T> suche(Container c, Class<T> art) {
        List<T> gefunden = new ArrayList<T>();
        for (Component k : c.getComponents()) {
            if (art.isInstance(k)) {
                gefunden.add(art.cast(k));
            }
            if (k instanceof Container) {
                gefunden.addAll(suche((Container) k, art));
            }
        }
        return gefunden;
    }

    static Clip[] clips() throws Exception {
        Field clips = sound.class.getDeclaredField("clips");
        clips.setAccessible(true);
        return (Clip[]) clips.get(main.my_sound);
    }

    /** Game → New, then holds the game thread still so a test can set the chain up. */
    static void neues_spiel() throws Exception {
        klicke("New");
        anhalten();
    }

    static void anhalten() throws InterruptedException {
        main.my_spiel.set_pause(true);
        Thread.sleep(4 * spiel.timetic);
    }

    /** Lays a chain of these ball types with its head at path step kopf. */
    static void kette(int kopf, int... typen) {
        spiel.kliste[0] = typen.length;
        for (int i = 0; i < typen.length; i++) {
            spiel.kliste[i + 1] = i;
            spiel.kugel[i].typ = typen[i];
        }
        main.my_spiel.sync(kopf);
    }

    static int[] typen() {
        int[] t = new int[spiel.kliste[0]];
        for (int i = 0; i < t.length; i++) {
            t[i] = spiel.kugel[spiel.kliste[i + 1]].typ;
        }
        return t;
    }

    static int kopf() {
        return spiel.kugel[spiel.kliste[1]].countdown;
    }

    /** Shoots a ball of type typ from just below the chain's ball pos, a little to its left, and lets the game run. */
    static void schuss(int pos, int typ) {
        gamelib.sprite ziel = spiel.kugel[spiel.kliste[pos]];
        spiel.flyer.typ = typ;
        spiel.flyer.moveto(ziel.x - 5, ziel.y + 30, 9);
        spiel.weitermit = 0;
        main.my_spiel.set_pause(false);
        main.klick(ziel.x, ziel.y + 30);
    }
}
