/*
 * Reads and writes whole UTF-8 text files, either from the working directory or from the
 * classpath. The public get_ and set_ methods wrap three workers: loadfile and loadressource
 * append a newline to every line read, and the line variants split that text on newlines again.
 * Failures are printed to standard output instead of thrown, so a missing source gives an empty
 * string.
 */
package gamelib;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class loadsave {

    public loadsave() {
    }
    public String get_fileinhalt(String fname) {
        return loadfile(fname);
    }
    /**
     * A missing file gives [""], one empty element and not an empty array; the final newline adds
     * no empty last element because split drops trailing empty strings.
     */
    public String[] get_filelines(String fname) {
        return loadfile(fname).split("\n");
    }
    public String get_ressourceinhalt(String fname) {
        return loadressource(fname);
    }
    public String[] get_ressourcelines(String fname) {
        return loadressource(fname).split("\n");
    }
    public void set_fileinhalt(String fname, String text) {
        savefile(fname, text);
    }
    /**
     * Every line gets a newline, the last one included.
     */
    public void set_filelines(String fname, String[] lines) {
        String text = "";
        for (int i=0;i<lines.length;i++) {text+=lines[i]+"\n";}
        savefile(fname, text);
    }

    /**
     * A relative name is resolved against the working directory.
     */
    String loadfile(String filename) {//Einlesen
        String text = ""; String tmp;

        try {
            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(new FileInputStream(filename), "UTF8")
                                );
            do {
                tmp = in.readLine();
                if (tmp != null) {text += tmp+"\n";}
            } while (tmp != null);
            in.close();
        } catch(IOException e) {
            System.out.println(">>> loadsave: "+filename+" not found");
        }
        return text;
    }

    String loadressource(String filename) {//Einlesen
        String text = ""; String tmp;

        try {
            // getResourceAsStream returns null for a missing resource, and building the reader on
            // null throws the NullPointerException caught below.
            InputStream is = getClass().getResourceAsStream(filename);
            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(is, "UTF8")
                               );
            do {
                tmp = in.readLine();
                if (tmp != null) {text += tmp+"\n";}
            } while (tmp != null);
            in.close();
        } catch(NullPointerException ne) {
            System.out.println(">>> loadsave: ressource "+filename+" not found");
        } catch(IOException e) {
            System.out.println(">>> loadsave: ressource "+filename+" not found or has wrong format");
        }
        return text;
    }

    /**
     * Replaces any existing content of the file.
     */
    static void savefile(String filename, String s) {//Speichern
        try {
            BufferedWriter out = new BufferedWriter(
                                    new OutputStreamWriter(new FileOutputStream(filename), "UTF8")
                                 );
            out.write(s);
            out.close();
        } catch(UnsupportedEncodingException e) {
            System.out.println(">>> loadsave: no UTF-8 upport");
        } catch(IOException e) {
            System.out.println(">>> loadsave: Could not write "+filename);
        }
    }

}
