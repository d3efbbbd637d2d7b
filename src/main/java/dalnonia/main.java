/*
 * Starts the Dalnonia window and sends every menu command and mouse event to the game object
 * my_spiel and the panel gamepanel. main queues startup on the Swing event thread in a fixed
 * order: load_config sets lang, mit_sound and the file names and fills langdef. init_gui must
 * follow it, because the frame title and all menu labels come from langdef. set_buttons needs the
 * check-box items that mach_menubar creates. The static flags pausiert and mit_sound are the
 * shared state: buttonklick changes them, passes them to my_spiel and then copies them back onto
 * the menu check boxes.
 */
package dalnonia;

import gamelib.hiscore;
import gamelib.loadsave;
import gamelib.sound;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Hashtable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/*
 * Spiel Dalnonia
 *
 * Packages:
 * - dalnonia: die eigenen Games-Klassen
 * - gamelib: allgemeine Klassen für mehrere Games
 */

public class main {
    /**
     * Also forms the classpath folder of the sounds, giving "/dalnonia/sounds/".
     */
    static final String kenn = "dalnonia";
    static final String datenpfad = "dalnonia/data/";
    static final String configfile = "game.ini";
    /**
     * Each string is the action command of one menu item, and its index is the case number that
     * buttonklick switches on, so reordering entries needs the same change in that switch.
     */
    static final String[] commands = {"neu","laden","speichern","quit",
                                      "pause","sound","saveopt",
                                      "hiscore","hireset",
                                      "hilfe","about"};
    /**
     * my_sound opens these clips in this order, so a name's position is the index that
     * sound.play_sound takes.
     */
    static final String[] waves = {"schuss.wav","treffer.wav","zusammenfallen.wav","schlange_getroffen.wav","levelup.wav","gameover.wav","explo.wav"};
    /**
     * Default title; load_config replaces it with the language entry SCHLANGENG before the frame
     * is built.
     */
    static String gname = "Dalnonia";
    /**
     * Default file names, replaced by the hiscore and gamestore keys of game.ini and written back
     * by save_options.
     */
    static String hscfile = "hiscore.csv";
    static String gamefile = "game.sav";
    static String lang = "en";
    /**
     * Maps each key to its text from the language file; menu labels and messages are looked up
     * here, and a key that is absent gives null.
     */
    static Hashtable<String, String> langdef = new Hashtable<String, String>();
    static String[] hilfetext;

    static hiscore hsc;
    static loadsave fh = new loadsave();
    /**
     * Built during class initialization, so every clip is loaded before main runs.
     */
    static sound my_sound = new sound(
                                        "/"+kenn+"/sounds/",
                                        waves
                                        );
    /**
     * Single instance handed to the game and the panel; the two constructors run here in field
     * order, after self exists.
     */
    static main self = new main();
    static spiel my_spiel = new spiel(self);
    static spielfeld gamepanel = new spielfeld(self);
    /**
     * Start values; load_config can set mit_sound from game.ini before the menu shows it.
     */
    static boolean mit_sound = false;
    static boolean pausiert = false;

    /**
     * Created in mach_menubar; set_buttons would fail on null if it ran before that.
     */
    static JCheckBoxMenuItem sou_on, pause;


    // Listener Objekte
    static ActionListener alist=new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            buttonklick(e);
        }
    };
    /**
     * Registered on gamepanel, so the coordinates are relative to the panel, not to the frame.
     */
    static MouseAdapter mausdap = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            klick(e.getX(), e.getY());
        }
    };
    static MouseMotionAdapter mausdapm = new MouseMotionAdapter() {
        public void mouseMoved(MouseEvent e) {
            mausover(e.getX(), e.getY());
        }
    };

    public static void main(String[] args) {
        // Swing components are built on the event dispatch thread, where all later listener calls
        // also run.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                load_config();
                init_gui();
                set_buttons();
                my_spiel.set_sound(mit_sound);
            }
        });
    }

    static String get_kennung() {
        return kenn;
    }
    static String get_spielname() {
        return gname;
    }

    /**
     * Returns null when the language file has no such key.
     */
    static String get_lang(String key) {
        return langdef.get(key);
    }

    /**
     * Modal with no parent window, so it blocks the event thread until closed.
     */
    static void popup(String text) {
        JOptionPane.showMessageDialog(null, text, "Info:", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Reads game.ini as key=value lines and ignores unknown keys; a missing file gives one empty
     * line that matches no key, so all defaults stay.
     */
    static void load_config() {
        String[] conf = fh.get_filelines(configfile);
        String[] tmp;
        for (int i=0;i<conf.length;i++) {
            tmp = conf[i].split("=");
            if (tmp[0].equals("lang")) {
                lang = tmp[1];
            } else if (tmp[0].equals("soundon")) {
                // Any positive number turns sound on, e.g. soundon=1; 0 or a negative value turns
                // it off.
                mit_sound = Integer.parseInt(tmp[1]) > 0;
            } else if (tmp[0].equals("hiscore")) {
                hscfile = tmp[1];
            } else if (tmp[0].equals("gamestore")) {
                gamefile = tmp[1];
            }
        }
        // Read after the loop since lang may be set there, e.g. lang "en" loads
        // "/dalnonia/data/lang_en.def" from the classpath.
        conf = fh.get_ressourcelines("/"+datenpfad+"lang_"+lang+".def");
        for (int i=0;i<conf.length;i++) {
            tmp = conf[i].split("=");
            // Each language line is KEY=text; a key listed twice keeps its later text.
            langdef.put(tmp[0], tmp[1]);
        }
        // Help text is chosen by the same language code, e.g. "hilfe_en.txt".
        hilfetext = fh.get_ressourcelines("/"+datenpfad+"hilfe_"+lang+".txt");
        // Built only after langdef is filled, because its two messages come from the language
        // file.
        hsc = new hiscore(hscfile,
                            langdef.get("EINTRAG"),
                            langdef.get("ZU_WENIG"));

        // Set before init_gui runs, so the frame title is already the translated name.
        gname = langdef.get("SCHLANGENG");
    }

    /**
     * Writes the same four keys load_config reads and replaces the whole file, so the next start
     * restores the current language, sound flag and file names.
     */
    static void save_options() {
        String txtdaten = "lang="+lang+"\n";
        if (mit_sound) {
            txtdaten += "soundon=1\n";
        } else {
            txtdaten += "soundon=0\n";
        }
        txtdaten += "hiscore="+hscfile+"\n";
        txtdaten += "gamestore="+gamefile+"\n";

        fh.set_fileinhalt(configfile, txtdaten);
    }

    static int[] loadgame() {
        // Save file holds one line "level;points", as written by savegame. Before the first save
        // there is no such line, and null tells the caller that there is nothing to load.
        String[] zeilen = fh.get_filelines(gamefile);
        String[] tmp = zeilen[0].split(";");
        if (tmp.length < 2) {
            return null;
        }
        int[] res = {Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1])};

        return res;
    }

    /**
     * Example: level 3 with 1200 points is written as "3;1200", which loadgame reads back as {3,
     * 1200}; any earlier save is overwritten.
     */
    static void savegame(int lvl, int pkt) {
        String txtdaten = ""+lvl+";"+pkt+"\n";
        fh.set_fileinhalt(gamefile, txtdaten);
    }

    /**
     * The frame is 640x480 and closing it ends the program; clicks and moves on gamepanel reach
     * klick and mausover through the adapters.
     */
    static void init_gui() {
        JPanel cpane = new JPanel(new BorderLayout());
        JMenuBar mBar = mach_menubar();
        JFrame frame = new JFrame(gname);

        cpane.add(gamepanel);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setJMenuBar(mBar);
        frame.setContentPane(cpane);
        frame.setSize(640, 480);
        gamepanel.addMouseListener(mausdap);
        gamepanel.addMouseMotionListener(mausdapm);
        frame.setVisible(true);
    }

    /**
     * The four top-level menus are added empty first so getMenu(1), (2) and (3) can fetch them
     * again below, while menu keeps pointing at the game menu; digits 0 to 3 are their mnemonics
     * and most items get a Ctrl accelerator.
     */
    static JMenuBar mach_menubar() {
        JMenuBar mBar = new JMenuBar();
        JMenu menu, submenu;
        JMenuItem mitem;

        menu = new JMenu(langdef.get("GAME"));
        menu.setMnemonic(KeyEvent.VK_0);
        mBar.add(menu);
        submenu = new JMenu(langdef.get("OPTIONS"));
        submenu.setMnemonic(KeyEvent.VK_1);
        mBar.add(submenu);
        submenu = new JMenu(langdef.get("HISCORE"));
        submenu.setMnemonic(KeyEvent.VK_2);
        mBar.add(submenu);
        submenu = new JMenu(langdef.get("INFO"));
        submenu.setMnemonic(KeyEvent.VK_3);
        mBar.add(submenu);

        mitem = new JMenuItem(langdef.get("NEW"),KeyEvent.VK_N);
        mitem.setAccelerator(
          KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
        mitem.addActionListener(alist);
        mitem.setActionCommand(commands[0]);
        menu.add(mitem);
        mitem = new JMenuItem(langdef.get("LOAD"),KeyEvent.VK_L);
        mitem.setAccelerator(
          KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK));
        mitem.setActionCommand(commands[1]);
        mitem.addActionListener(alist);
        menu.add(mitem);
        mitem = new JMenuItem(langdef.get("SAVE"),KeyEvent.VK_S);
        mitem.setAccelerator(
          KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        mitem.setActionCommand(commands[2]);
        mitem.addActionListener(alist);
        menu.add(mitem);
        menu.addSeparator();
        mitem = new JMenuItem(langdef.get("QUIT"),KeyEvent.VK_Q);
        mitem.setAccelerator(
          KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
        mitem.addActionListener(alist);
        mitem.setActionCommand(commands[3]);
        menu.add(mitem);

        // Index 1 is the options menu added above.
        submenu = mBar.getMenu(1);

        // The check box flips its own mark when clicked; set_buttons then sets it from pausiert so
        // both agree.
        pause = new JCheckBoxMenuItem(
                    langdef.get("PAUSE")
                );
        pause.setAccelerator(
          KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        pause.setActionCommand(commands[4]);
        pause.addActionListener(alist);
        submenu.add(pause);
        // The sound toggle has no accelerator and is reached only through the menu.
        sou_on = new JCheckBoxMenuItem(
                    langdef.get("SOUND")
                );
        sou_on.setActionCommand(commands[5]);
        sou_on.addActionListener(alist);
        submenu.add(sou_on);
        submenu.addSeparator();
        mitem = new JMenuItem(
                   langdef.get("SAVEOPT")
                );
        mitem.addActionListener(alist);
        mitem.setActionCommand(commands[6]);
        submenu.add(mitem);

        // Index 2 is the hiscore menu.
        submenu = mBar.getMenu(2);

        mitem = new JMenuItem(
                langdef.get("SHOWHSC"), KeyEvent.VK_Z
                );
        mitem.setAccelerator(
          KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK));
        mitem.setActionCommand(commands[7]);
        mitem.addActionListener(alist);
        submenu.add(mitem);
        mitem = new JMenuItem(
                langdef.get("RESETHSC"), KeyEvent.VK_R
                );
        mitem.setAccelerator(
          KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
        mitem.setActionCommand(commands[8]);
        mitem.addActionListener(alist);
        submenu.add(mitem);

        // Index 3 is the info menu.
        submenu = mBar.getMenu(3);

        mitem = new JMenuItem(
                langdef.get("HELP"),KeyEvent.VK_H
                );
        mitem.setAccelerator(
          KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK));
        mitem.setActionCommand(commands[9]);
        mitem.addActionListener(alist);
        submenu.add(mitem);
        mitem = new JMenuItem(
                langdef.get("ABOUT"), KeyEvent.VK_A
                );
        mitem.setAccelerator(
          KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK));
        mitem.setActionCommand(commands[10]);
        mitem.addActionListener(alist);
        submenu.add(mitem);

        return mBar;
    }

    static void set_buttons() {
        sou_on.setSelected(mit_sound);
        pause.setSelected(pausiert);
    }

    /**
     * Finds the command's index in commands and acts on it; every branch ends in set_buttons, so
     * the check marks follow pausiert and mit_sound even when a branch other than pause changed
     * them.
     */
    static public void buttonklick(ActionEvent e) {
        String about = "Java Arcade Spiel Dalnonia\nAuthor: N. N.\nVersion 1.2 (31.12.2007)";
        int command = -1;
        int[] spielstand;

        // An unmatched command leaves -1 and falls to default, which pauses the game and selects
        // screen -1.
        for (int i=0;i<commands.length;i++) {
            if (commands[i].equals(e.getActionCommand())) {
                command = i;
            }
        }
        switch (command) {
            case 0: //neu
                // Unpauses before starting at level 0 with 0 points, so a new game does not begin
                // frozen.
                pausiert = false;
                my_spiel.set_pause(pausiert);
                gamepanel.set_screen(0);
                my_spiel.neu(0,0);
                break;
            case 1: //laden
                spielstand = loadgame();
                // With no saved game nothing changes, though set_buttons still runs.
                if (spielstand == null) {
                    break;
                }
                pausiert = false;
                my_spiel.set_pause(pausiert);
                gamepanel.set_screen(0);
                my_spiel.neu(spielstand[0], spielstand[1]);
                popup(langdef.get("LOADED"));
                break;
            case 2: //speichern
                gamepanel.set_screen(0);
                // Level and score are read from static fields of spiel, not from my_spiel.
                savegame(spiel.level, spiel.punkte0);
                popup(langdef.get("SAVED"));
                break;
            case 3: //quit
                aufraeumen();
                break;
            case 4: //pause
                pausiert = !pausiert;
                my_spiel.set_pause(pausiert);
                gamepanel.set_screen(0);
                break;
            case 5: //sound
                mit_sound = !mit_sound;
                my_spiel.set_sound(mit_sound);
                break;
            case 6: //save options
                save_options();
                popup(langdef.get("OPTSAVED"));
                break;
            case 7: //Hiscore
                // Pauses the game before screen 1 shows the list; the pause check box then shows
                // as selected.
                pausiert = true;
                my_spiel.set_pause(pausiert);
                gamepanel.set_screen(1);
                break;
            case 8: //Hiscore reset
                pausiert = true;
                my_spiel.set_pause(pausiert);
                // Rewrites the file with ten empty entries and reloads them, so screen 1 shows the
                // reset list.
                hsc.reset_hsc();
                gamepanel.set_screen(1);
                break;
            case 9: //Hilfe
                // The help screen 2 also pauses the game; the user unpauses through the pause
                // item.
                pausiert = true;
                my_spiel.set_pause(pausiert);
                gamepanel.set_screen(2);
                break;
            case 10: //about
                popup(about);
                break;
            default:
                pausiert = true;
                my_spiel.set_pause(pausiert);
                gamepanel.set_screen(-1);
        }
        set_buttons();
    }

    static void klick(int x, int y) {
        my_spiel.klick(x,y);
    }

    static void mausover(int x, int y) {
        my_spiel.hover(x,y);
    }

    /**
     * Closes all clips before the JVM exits.
     */
    static void aufraeumen() {
        my_sound.close_soundall();
        System.exit(0);
    }
}
