/*
 * Keeps the ten best scores in a semicolon-separated file, each row holding points, a timestamp
 * and a player name. eintrag reloads the file before it changes anything and again after saving,
 * so the arrays match the file after each entry. The arrays have one slot more than himax: eintrag
 * puts a new score into that spare slot, bubblesort moves it to its rank in descending order, and
 * save_hsc writes only the first himax rows, which drops the lowest one.
 */
package gamelib;

import java.util.Calendar;

import javax.swing.JOptionPane;

public class hiscore {
    final int himax = 10; // maximale Anzahl an Hi-Score Einträgen
    final int snamlen = 24; //Maximale Zeichen bei Sielernamen
    String hscfile;
    String geschafft;
    String bedauern;
    /**
     * Slot himax is spare room for a candidate entry and is never written to the file.
     */
    int[] punkte = new int[himax+1];
    String[] sname = new String[himax+1];
    String[] datum = new String[himax+1];
    loadsave fh = new loadsave();

    public hiscore(String hname, String ges, String bed) {
        hscfile = hname;
        load_hsc();
        geschafft = ges;
        bedauern = bed;
    }

    public int get_maxeintrag() {
        return himax;
    }

    public String get_snamen(int i) {
        return sname[i];
    }

    public int get_punkte(int i) {
        return punkte[i];
    }

    public String get_datum(int i) {
        return datum[i];
    }

    public void reset_hsc() {
        // Speichert 10 mal denselben Hiscore-Eintrag!
        String txtdaten = "";
        String dat = get_datum();

        for (int i=0;i<himax;i++) {
            txtdaten += "0;"+dat+";...\n";
        }
        fh.savefile(hscfile, txtdaten);
        load_hsc();
    }

    /**
     * Only a score above the current tenth place qualifies, e.g. with 500 in tenth place, 500 is
     * rejected and 501 asks for a name; a cancelled or empty name adds nothing, and longer names
     * are cut to 24 characters.
     */
    public void eintrag(int pt) {
        load_hsc();
        if (pt > punkte[himax-1]) {
            sname[himax] = JOptionPane.showInputDialog(""+pt+geschafft);
            if (sname[himax] != null && sname[himax].length() > 0) {
                if (sname[himax].length() > snamlen) {
                    sname[himax] = sname[himax].substring(0,snamlen);
                }
                punkte[himax] = pt;
                datum[himax] = get_datum();
                bubblesort();
                save_hsc();
            }
        } else {
            JOptionPane.showMessageDialog(null, ""+pt+bedauern, "Info:", JOptionPane.INFORMATION_MESSAGE);
        }
        load_hsc();
    }

    /**
     * Fills rows in file order from index 0; rows beyond the lines read keep their previous
     * values.
     */
    void load_hsc() {
        String[] zeilen = fh.get_filelines(hscfile);
        String[] tmp;

        for (int i=0;i<zeilen.length;i++) {
            // Each line is "punkte;datum;name"; the name keeps any ';' of its own.
            tmp = zeilen[i].split(";", 3);
            punkte[i] = Integer.parseInt(tmp[0]);
            datum[i] = tmp[1];
            sname[i] = tmp[2];
        }
    }
    void save_hsc() {
        String txtdaten = "";
        bubblesort();
        for (int i=0;i<himax;i++) {
            txtdaten += punkte[i]+";"+datum[i]+";"+sname[i]+"\n";
        }
        fh.savefile(hscfile, txtdaten);
    }

    /**
     * For each slot i, passes over slots i+1 to himax, swapping in any larger score, and repeats
     * until a pass swaps nothing, so slot i ends with the largest remaining score; whole rows move
     * together and equal scores keep their order. Example: tenth place 5 and a new 30 in the spare
     * slot; the 30 rises to its rank and 5 ends in the spare slot.
     */
    void bubblesort() {
        int pt;
        String dt, sn;
        boolean tmp_sort;

        // Bubble Sort!
        for (int i=0;i<himax;i++) {
            do {
                tmp_sort = false;
                for (int j=i+1;j<=himax;j++) {
                    if (punkte[i] < punkte[j]) {
                        tmp_sort = true;
                        pt = punkte[i]; punkte[i] = punkte[j]; punkte[j] = pt;
                        dt = datum[i]; datum[i] = datum[j]; datum[j] = dt;
                        sn = sname[i]; sname[i] = sname[j]; sname[j] = sn;
                    }
                }
            } while (tmp_sort);
        }
    }
    /**
     * Local time as DD.MM.YY HH:MM:SS with each part padded to two digits, e.g. a day of 5 becomes
     * "05"; the year keeps only its last two digits.
     */
    String get_datum() {
        Calendar now = Calendar.getInstance();
        String txt = "";
        int tmp = now.get(Calendar.DATE);
        if (tmp < 10) {txt += "0";}
        txt += tmp+".";

        tmp = now.get(Calendar.MONTH)+1;
        if (tmp < 10) {txt += "0";}
        txt += tmp+".";

        tmp = now.get(Calendar.YEAR) % 100;
        if (tmp < 10) {txt += "0";}
        txt += tmp+" ";

        tmp = now.get(Calendar.HOUR_OF_DAY);
        if (tmp < 10) {txt += "0";}
        txt += tmp+":";

        tmp = now.get(Calendar.MINUTE);
        if (tmp < 10) {txt += "0";}
        txt += tmp+":";

        tmp = now.get(Calendar.SECOND);
        if (tmp < 10) {txt += "0";}
        txt += tmp;

        return txt;
    }
}
