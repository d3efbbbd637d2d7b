/*
 * Holds a game object's position, speed, size, animation phase and timer, and tests whether a
 * point hits it as a rectangle, ellipse or polygon. Position is kept as doubles, so fractional
 * speeds add up over moves, and as int copies used by the hit tests.
 */
package gamelib;

import java.awt.Polygon;

public class sprite {
	public int id, typ;
	public int x, y, z;
	public int hotx, hoty;
	public int breite, hoehe;
	/**
	 * phase counts from 0 to maxphase-1 and wraps; maxphase must stay above zero, since move_it
	 * takes the remainder by it.
	 */
	public int phase=0, maxphase=1;
	/**
	 * -1 marks a stopped sprite; move_it lowers positive values down to 0.
	 */
	public int countdown=0;
	public double vx=0, vy=0; //Geschwindigkeit
	public double xx, yy; //Ungerundete Position
	Polygon polydata=null;

    public sprite(int num, int t, int br, int ho) {
        id = num;
		breite = br; hoehe = ho;
		hotx = breite / 2; hoty = hoehe / 2;
		y = 0; z = 3;
        vx = 0; vy = 0;
		typ = t;
		stoppen();
    }

    public void set_typ(int t) {typ = t;}

    public void set_poly(int n, int[] ppx, int[] ppy) {
        polydata = new Polygon(ppx, ppy, n);
    }

    public void set_speed(double x, double y) {
        vx = x; vy = y;
    }

	public void starten() {
		countdown = 0;
		phase = 0;
	}

	/**
	 * Parks the sprite left of x=0 by twice its width, on layer -1.
	 */
	public void stoppen() {
		moveto(-2*breite, 0, -1);
		countdown = -1;
	}
	public void moveto(int xpos, int ypos, int layer) {
		x = xpos; y = ypos;
		xx = x; yy = y;
		z = layer;
	}
	/**
	 * The cast truncates toward zero, e.g. xx=3.7 gives x=3.
	 */
	public void move_it() {
		xx += vx; yy += vy;
		x = (int)xx; y = (int)yy;
        phase = (phase + 1) % maxphase;
		if (countdown > 0) countdown--;
	}
	/**
	 * Strict comparisons leave the border pixels outside.
	 */
	public boolean in_rechteck(int a, int b) {
		return (a > x && a < x+breite && b > y && b < y+hoehe);
	}
	/**
	 * Scales the vertical distance by breite/hoehe so the ellipse becomes a circle of radius
	 * breite/2; e.g. breite 40 and hoehe 20 with a point 5 above the center give dy 10, and 100 <
	 * 400 is a hit. The values are computed in int before being stored.
	 */
	public boolean in_ellipse(int a, int b) {
		double dx, dy;
		boolean hit = false;

		if (in_rechteck(a, b)) {
			dx = x+hotx-a;
			dy = (y+hoty-b)*breite/hoehe;
			hit = (dx*dx+dy*dy)< breite*breite/4;
		}

		return hit;
	}
    /**
     * Without set_poly there is no polygon and every test misses.
     */
    public boolean in_polygon(int a, int b) {
        boolean hit = false;
        if (polydata != null) {
            hit = polydata.contains(a, b);
        }
        return hit;
    }
}
