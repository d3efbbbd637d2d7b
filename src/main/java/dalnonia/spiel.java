/*
 * Runs a marble-chain shooter on a background thread that advances a state machine once every
 * timetic milliseconds. Each level's path comes from a level file. The chain of balls moves along
 * that path, a shot from the shooter is inserted where it touches the chain, and runs of three or
 * more matching balls are removed in staged explosion steps. The chain order is kept in kliste,
 * the path points in koo, and each ball's countdown is its step index into koo. weitermit picks
 * the state, and klick and hover change the same mostly static fields from the caller's thread.
 */
package dalnonia;

import gamelib.sound;
import gamelib.sprite;

class spiel implements Runnable {

	static final int maxsprites=64;
	/**
	 * Also the gap in path steps between neighbouring balls in sync, so balls sit one sprite apart
	 * when path steps are about one pixel long.
	 */
	static final int ktic=24;		// kugel.breite, kugel.hoehe
	static final int maxhaufen=8;
	static final int maxfloater=8;
	static final int maxstep=3000;	// max steps per level
	// special objects
	static final int joker=6;
	static final int sonder=7;

	/**
	 * Exploding balls get this type, kugeln_explo2 raises it by one, then kugeln_loeschen sets
	 * weg, which kette_zusammenziehen drops from the chain.
	 */
	static final int explo=8;
	static final int weg=10;
	// shooter line
	static final int shooterline=320;
	// mainloop
	volatile Thread mainloop;
	// parameters
	static int numfarben=3;
	static int anzahl=32;
	static int maxcount=32;
	static int stopcount=0;
	// game level and score
	static int level=0;
	static int punkte=0;
	static int punkte0=0;
	static int multi=0;
	/**
	 * State of run: 0 move, 1 new shot, 2 find group, 3 game over, 4 to 10 explosion and closing
	 * the gap, 11 next level, 20 idle.
	 */
	static int weitermit=0;
	static boolean gover;
	static boolean pausiert;
	static boolean soundon;
	static boolean level_fertig;
	static boolean joker_on;
	static boolean sonder_on;
	// layout elements
	static sprite start;
	static sprite ziel;
	static sprite flyer;
	static sprite shooter;
	// lists
	static sprite [] kugel=new sprite[maxsprites];
	static sprite [] haufen=new sprite[maxhaufen];
	static sprite [] floater=new sprite[maxfloater];
    // indizes
    static int[] kliste=new int[maxsprites+1];
    static int[] dliste=new int[maxsprites+1];
    // data
    static int [][]koo=new int[maxstep][2];
    // aux
    static String messi="";
    main mama;
    sound my_sound;
    static int sxmax;
    static int timetic;
    static int cps; 

	public spiel(main m) {
		mama=m;
		sxmax=spielfeld.sxmax;
		timetic=mama.gamepanel.timetic;
		// Ticks per second, e.g. timetic 40 gives 25.
		cps=1000/timetic;
		my_sound=mama.my_sound;
		init_data();
	}
	public void set_pause(boolean p) {
		pausiert=p;
	}
	public void set_sound(boolean s) {
		soundon=s;
	}
	public void set_messi(String a) {
		messi=a;
	}
	public boolean get_sound() {
		return soundon;
	}
	public boolean get_paused() {
		return pausiert;
	}
	public void neu(int l, int p) {
		level=l;
		punkte=p;
		punkte0=punkte;
		gover=false;
		pausiert=false;
		level_fertig=false;
		for (int i=0; i<maxsprites; i++) {
			kugel[i].stoppen();
		}
		for (int i=0; i<maxfloater; i++) {
			floater[i].typ=-1;
			floater[i].stoppen();
		}
		for (int i=0; i<haufen.length; i++) {
			haufen[i].stoppen();
		}
		// calc_koo fills koo and places blocks; no path steps means there is no level left, so
		// state 3 ends the game.
		maxcount=calc_koo(level);
		if (maxcount<1) {
			mama.popup("Sorry, das war das letzte Level!");
			weitermit=3;
		} else {
			kliste[0]=anzahl;
			for (int i=1; i<=kliste[0]; i++) {
				kliste[i]=i-1;
				kugel[kliste[i]].typ=get_kugeltyp();
			}
			start.moveto(koo[0][0]-16, koo[0][1]-16, 7);
			ziel.moveto(koo[maxcount-1][0]-16, koo[maxcount-1][1]-16, 7);
			shooter.moveto(256, 256, 8);
			// The head starts at step 0, so every later ball gets a negative step and stays
			// stopped until the chain has advanced far enough.
			sync(0);
			weitermit=1;
			stopcount=0;
		}
	}
	public void klick(int kx, int ky) {
		if (!pausiert && !gover) {
			if (soundon) {
				my_sound.play_sound(0);
			}
			// Launches the shot upward from where hover last placed it.
			flyer.vy=-8.0;
		}
		messi="";
	}
	public void hover(int kx, int ky) {
		int xx=kx;
		if (xx<0) {
			xx=0;
		} else if (xx>sxmax) {
			xx=sxmax;
		}
		shooter.moveto(xx-shooter.hotx, shooterline, 8);
		// An unlaunched shot follows the shooter, 32 pixels below its top.
		if (flyer.vy==0) {
			flyer.moveto(xx-flyer.hotx, shooter.y+32, 9);
		}
	}
	void init_data() {
		level=0;
		punkte=0;
		gover=false;
		pausiert=false;
		for (int i=0; i<maxsprites; i++) {
			kugel[i]=new sprite(i,1,ktic,ktic);
		}
		for (int i=0; i<kliste.length; i++) {
			kliste[i]=-1;
		}
		shooter=new sprite(64,0,64,64);
		flyer=new sprite(65,0,ktic,ktic);
		start=new sprite(66,0,64,64);
		ziel=new sprite(67,0,64,64);
		for (int i=0; i<maxhaufen; i++) {
			haufen[i]=new sprite(68+i,0,64,64);
		}
		for (int i=0; i<maxfloater; i++) {
			floater[i]=new sprite(76+i,0,ktic,ktic);
		}
		weitermit=20;
		mainloop=new Thread(this);
		mainloop.start();
	}
	public void run() {
		int hit=-1;
		while (mainloop != null) {
			if (!gover && !pausiert) {
				switch (weitermit) {
				case 0:
					// move it
					hit=moveit();
					// hit 0 means the shot was used up, a positive hit is the kliste position of
					// the inserted ball, and -1 means nothing has happened yet.
					if (hit==0) {
						weitermit=1;
					} else if (hit>0) {
						flyer.stoppen();
						multi=0;
						weitermit=2;
					} else {
						// check ende
						if (kugel[kliste[1]].countdown>=maxcount-1) weitermit=3;
					}
					break;
				case 1:
					// init_flyer
					init_flyer();
					weitermit=0;
					break;
				case 2:
					// get_gruppe
					get_gruppe(hit);
					if (dliste[0]<3) {
						// weitermachen
						weitermit=1;
					} else {
						// Bingo!
						// Punkte
						multi++;
						// multi is reset on each insertion and grows with each chained removal,
						// e.g. 4 balls on the second round score 2*16=32.
						punkte+=multi*dliste[0]*dliste[0];
						// Messi
						messi=mama.langdef.get("SCORE")+": "+(dliste[0]*dliste[0])+"x"+multi;
						// explo
						weitermit=4;
					}
					break;
				case 3:
					// Game Over
					gover=true;
					if (soundon) {
						my_sound.play_sound(5);
					}
					// Hiscore ?
					mama.hsc.eintrag(punkte);
					// mach Bildschirm frei
					mama.gamepanel.set_screen(1);
					weitermit=20;
					break;
				case 4:
					// explosion 1
					if (check_sonder()) {
						for (int i=0; i<3; i++) {
							init_floater();
						}
					}
					kugeln_explo();
					// States 4 to 9 each take one tick, so the explosion shows for six ticks
					// before the chain closes.
					weitermit++;
					break;
				case 5:
					// Pause
					weitermit++;
					break;
				case 6:
					// explosion 2
					kugeln_explo2();
					if (soundon) {
						my_sound.play_sound(6);
					}
					weitermit++;
					break;
				case 7:
					// Pause
					weitermit++;
					break;
				case 8:
					// del Kugeln
					kugeln_loeschen();
					weitermit++;
					break;
				case 9:
					// Pause
					weitermit++;
					break;
				case 10:
					// zusammen ziehen
					hit=kette_zusammenziehen();
					if (kliste[0]<1) {
						weitermit=11;
					} else {
						// Re-checks the group at the first gap, so the closed ends can remove
						// further balls in a chain reaction.
						weitermit=2;
					}
					break;
				case 11:
					// naechster Level
					levelup();
					break;
				default:
				}
			}
			// main loop
			try {Thread.sleep(timetic);
			} catch (InterruptedException ex) {
				break;
			}
		}
	}
	public void stop() {
		mainloop = null;
	}
	public void destroy() {
		stop();
	}
	synchronized int moveit() {
		int r=-1;
		int a=-1;
		// Kugelkette synchron bewegen
		if (stopcount>0) {
			sync(kugel[kliste[1]].countdown);
			stopcount--;
		} else {
			sync(kugel[kliste[1]].countdown+1);
		}
		// Floater
		for (int i=0; i<maxfloater; i++) {
			if (floater[i].vy!=0) {
				if (Math.random()<0.33) {
					// On about a third of ticks a floater picks a new sideways drift in [-1, 2).
					floater[i].vx=3.0*Math.random()-1;
				}
				floater[i].move_it();
				if (floater[i].y>shooterline+shooter.hoehe) {
					floater[i].typ=-1;
					floater[i].stoppen();
				}
			}
		}
		// Flyer
		if (flyer.vy!=0) {
			// move
			flyer.move_it();
			// mit Rand
			if (kugel_mit_rechteck(flyer,start)) {
				// init Flyer
				r=0;
			} else if (kugel_mit_rechteck(flyer,ziel)) {
				r=0;
			} else {
				for (int i=0; i<haufen.length; i++) {
					if (kugel_mit_rechteck(flyer,haufen[i])) {
						r=0;
					}
				}
			}
			// mit Floater
			if (r<0) {
				for (int i=0; i<maxfloater; i++) {
					if (floater[i].typ>0) {
						if (kugel_mit_kugel(flyer,floater[i])>0) {
							r=0;
							floater_auswerten(floater[i].typ);
							floater[i].stoppen();
							floater[i].typ=-1;
						}
					}
				}
			}
			if (r==0) {
				// Fehler
				if (soundon) {
					my_sound.play_sound(3);
				}
			} else {
				// ober Rand
				if (flyer.y<-flyer.hoehe) {
					// removed
					r=0;
				}
			}
			// mit Kugelkette
			if (r<0) {
				for (int i=1; i<=kliste[0]; i++) {
					if (kugel[kliste[i]].countdown>=0) {
						int w=kugel_mit_kugel(flyer,kugel[kliste[i]]);
						if (w>0) {
							if (r<0) {
								r=i;
								a=w;
							} else if (kugel[kliste[i]].y > kugel[kliste[r]].y) {
								r=i;
								a=w;
							}
						}
					}
				}
				// Einsetzen
				if (r>=0) {
					r=einsetzen(r,a);
				}
			}
		}
		return r;
	}
	// Kugeln in Reih und Glied bringen
	void sync(int c) {
		for (int i=1; i<=kliste[0]; i++) {
			int k=kliste[i];
			if (c<0) {
				kugel[k].stoppen();
			} else {
				kugel[k].countdown=c;
				kugel[k].moveto(koo[c][0], koo[c][1]-1, -1);
			}
			c-=ktic;
		}
	}
	void levelup() {
		level++;
		neu(level,punkte);
	}
	int get_kugeltyp() {
		int r=numfarben;
		// Gives a colour 1..numfarben; with numfarben 3 the joker and special chances are each 6%,
		// and special wins when both fire.
		int z=(int)(r*Math.random())%r+1;
		if (joker_on && Math.random() < 0.02*numfarben) {
			z=joker;
		}
		if (sonder_on && Math.random() < 0.02*numfarben) {
			z=sonder;
		}
		return z;
	}
	int get_flyertyp() {
		int r=-1;
		int b=8;
		int []anzahl={0,0,0,0,0,0,0,0};
		if (kliste[0]>0) {
			for (int i=1; i<=kliste[0]; i++) {
				anzahl[kugel[kliste[i]].typ]++;
			}
			while (r<0) {
				// Retries until it draws a type, 0 to 7, that is present in the chain, so a shot
				// always matches some ball.
				r=(int)(b*Math.random())%b;
				if (anzahl[r]<1) r=-1;
			}
		} else {
			// An empty chain gives a joker.
			r=joker;
		}
		return r;
	}
	void init_flyer() {
		flyer.typ=get_flyertyp();
		flyer.vy=0;
		hover(shooter.x+shooter.hotx,shooter.y+shooter.hoty);
	}
	int einsetzen(int kp, int a) {
		int r=-1;
		int cc=kugel[kliste[kp]].countdown;
		r=kp;
		int cc0=kugel[kliste[1]].countdown;
		// a:{ 1=links, 2=mitte, 3=rechts }
		if (a==2) {
			// ambivalent -> Glück
			if (Math.random()<0.5) {
				a=3;
			} else {
				a=1;
			}
		}
		// Laufrichtung der Kette an der Trefferstelle
		if (koo[cc+1][0] > koo[cc][0]) {
			if (a==1) {
				r=kp+1;
			} else {
				r=kp;
			}
		} else if (koo[cc+1][0] < koo[cc][0]) {
			if (a==1) {
				r=kp;
			} else {
				r=kp+1;
			}
		}
		// Ränder
		if (r<1) r=1;
		if (r>kliste[0]) r=kliste[0]+1;
		// find unused Kugel
		int actor=-1;
		// Takes the highest kugel index not in the chain.
		for (int i=0; i<maxsprites; i++) {
			if (in_liste(i,kliste)<1) {
				actor=i;
			}
		}
		if (actor<0) {
			// With every sprite in use, the tail ball is taken off the chain and reused.
			actor=kliste[kliste[0]];
			kliste[0]--;
		}
		// Kugel setzen
		kugel[actor].typ=flyer.typ;
		// Liste
		kliste[0]++;
		for (int i=kliste[0]; i>r; i--) {
			kliste[i]=kliste[i-1];
		}
		kliste[r]=actor;
		// Moves the head forward one ball spacing, so balls ahead of the insertion move up one
		// slot and the balls behind keep their steps.
		sync(cc0+ktic);
		if (soundon) {
			my_sound.play_sound(1);
		}
		return r;
	}
	void get_gruppe(int kp) {
		int ee=1;
		int xx,p,t;
		dliste[0]=1;
		dliste[1]=kp;
		xx=0;
		// Breadth-first growth: each round checks only entries added in the round before and stops
		// when a round adds nothing.
		while (ee!=0) {
			t=dliste[0];
			for (int i=xx+1; i<=t; i++) {
				p=dliste[i];
				if (p>1) {
					if ( passt(kugel[kliste[p]].typ, kugel[kliste[p-1]].typ) ) {
						add_liste(p-1,dliste);
					}
				}
				if (p<kliste[0]) {
					if ( passt(kugel[kliste[p]].typ, kugel[kliste[p+1]].typ) ) {
						add_liste(p+1,dliste);
					}
				}
			}
			ee=0;
			if ( t<dliste[0] ) {
				ee=1;
				xx=t;
			}
		}
	}
	boolean passt(int t1,int t2) {
		// A joker matches any type, so red, joker, blue forms one group of three.
		boolean x=(t1==joker) || (t2==joker);
		if (!x) {
			x=(t1==t2);
		}
		return x;
	}
	void kugeln_explo() {
		if (dliste[0]>0) {
			for (int i=1; i<=dliste[0]; i++) {
				kugel[kliste[dliste[i]]].typ=explo;
			}
		}
		if (soundon) {
			my_sound.play_sound(6);
		}
	}
	void kugeln_explo2() {
		if (dliste[0]>0) {
			for (int i=1; i<=dliste[0]; i++) {
				kugel[kliste[dliste[i]]].typ++;
			}
		}
	}
	void kugeln_loeschen() {
		if (dliste[0]>0) {
			for (int i=1; i<=dliste[0]; i++) {
				kugel[kliste[dliste[i]]].typ=weg;
			}
		}
	}
	synchronized int kette_zusammenziehen() {
		int kp=0;
		int b=-1;
		// c drops by ktic for each removed ball, so the part ahead of the gap is pulled back onto
		// the part behind it.
		int c=kugel[kliste[1]].countdown;
		for (int i=1; i<=kliste[0]; i++) {
			int p=kliste[i];
			if (kugel[p].typ==weg) {
				c-=ktic;
				if (b<0) b=i;
			} else {
				kp++;
				kliste[kp]=p;
			}
		}
		kliste[0]=kp;
		if (kp>0) {
			sync(c);
			// The sound plays only if the first removed ball was not the head.
			if (b>1) {
				if (soundon) {
					my_sound.play_sound(2);
				}
			}
		} else {
			level_fertig=true;
			if (soundon) {
				my_sound.play_sound(4);
			}
		}
		// Returns the first removed position, or -1 if nothing was removed.
		return b;
	}
	int calc_koo(int L) {
		int a=0;
		int hh=0;
		int i=0;
		double x=0;
		double y=0;
		double [][] dd=new double [maxstep][2];
		String dr;
		String [] tt;
		String [] ee;
		// Leveldatei lesen
		tt = mama.fh.get_ressourcelines("/dalnonia/data/level."+L);
		// initiating
		joker_on=false;
		sonder_on=false;
		numfarben=3;
		anzahl=32;
		// Schlangenlinie umwandeln
		i=0;
		if (!"".equals(tt[0])){
			for (a=0; a<tt.length; a++) {
				ee=tt[a].split(",");
				if (ee[0].equals("start")) {
					// start
					dd[i][0]=Double.parseDouble(ee[1]);
					dd[i][1]=Double.parseDouble(ee[2]);
				} else if (ee[0].equals("block")) {
					// haufen
					haufen[hh].set_typ(1);
					haufen[hh].starten();
					haufen[hh].moveto(Integer.parseInt(ee[1]), Integer.parseInt(ee[2]), 9);
					hh++;
				} else if (ee[0].equals("farben")) {
					numfarben=Integer.parseInt(ee[1]);
				} else if (ee[0].equals("kugeln")) {
					anzahl=Integer.parseInt(ee[1]);
				} else if (ee[0].equals("joker")) {
					joker_on=true;
				} else if (ee[0].equals("sonder")) {
					sonder_on=true;
				} else {
					// Other lines are a compass direction and a length; the unit vector is added
					// 2*length-1 times, e.g. "O,10" adds 19 points one pixel apart to the right.
					int n=2*Integer.parseInt(ee[1]);
					// national - no accents and diacritics
					dr=ee[0];
					if (dr.equals("N")) {
						x=0; y=-1;
					} else if (dr.equals("NNO")) {
						x=0.382683432;
						y=-0.923879532;
					} else if (dr.equals("NO")) {
						x=0.707106781;
						y=-0.707106781;
					} else if (dr.equals("ONO")) {
						x=0.923879532;
						y=-0.382683432;
					} else if (dr.equals("O")) {
						x=1; y=0;
					} else if (dr.equals("OSO")) {
						x=0.923879532;
						y=0.382683432;
					} else if (dr.equals("SO")) {
						x=0.707106781;
						y=0.707106781;
					} else if (dr.equals("SSO")) {
						x=0.382683432;
						y=0.923879532;
					} else if (dr.equals("S")) {
						x=0; y=1;
					} else if (dr.equals("SSW")) {
						x=-0.382683432;
						y=0.923879532;
					} else if (dr.equals("SW")) {
						x=-0.707106781;
						y=0.707106781;
					} else if (dr.equals("WSW")) {
						x=-0.923879532;
						y=0.382683432;
					} else if (dr.equals("W")) {
						x=-1; y=0;
					} else if (dr.equals("WNW")) {
						x=-0.923879532;
						y=-0.382683432;
					} else if (dr.equals("NW")) {
						x=-0.707106781;
						y=-0.707106781;
					} else if (dr.equals("NNW")) {
						x=-0.382683432;
						y=-0.923879532;
					} else {
						// An unknown direction reuses the previous direction vector.
						System.out.println("Uknown direction in level "+L+", line "+a);
					}
					for (int j=1; j<n; j++) {
						// Points beyond maxstep-1 are dropped.
						if (i<maxstep-1) {
							dd[i+1][0]=dd[i][0]+x;
							dd[i+1][1]=dd[i][1]+y;
							i++;
						}
					}
				}
			}
		}
		// i is the index of the last point written, and entries 0..i-1 are copied.
		int n=i;
		// kopieren nach int
		if (n>0) {
			for (i=0; i<n; i++) {
				koo[i][0]=(int)dd[i][0];
				koo[i][1]=(int)dd[i][1];
			}
		}
		// fertig
		return n;
	}
	// indizes
	int in_liste(int k, int []s) {
		int x=0;
		for (int i=1; i<=s[0]; i++) {
			if (s[i]==k) x=i;
		}
		return x;
	}
	void add_liste(int k, int []s) {
		// Duplicate values are not added.
		if (in_liste(k,s)<1) {
			s[0]++;
			s[s[0]]=k;
		}
	}
	// collision
	boolean kugel_mit_rechteck(sprite p, sprite s) {
		return s.in_rechteck(p.x+p.hotx,p.y+p.hoty);
	}
	// collision 
	int kugel_mit_kugel (sprite a, sprite b) {
		int r=0;
		int dx=a.x-b.x;
		int dy=a.y-b.y;
	    int hx=a.hotx+b.hotx;
		int h2=dx*dx+dy*dy;
		if (h2<=hx*hx) {
			// Schnittpunkt
			if (dx<0) {
				r=1;	// links
			} else if (dx>0) {
				r=3;	// rechts
			} else {
				r=2;	// ambivalent
			}
		}
		return r;
	}
	void init_floater() {
		int j=-1;
		for (int i=0; i<maxfloater; i++) {
			// Uses the first slot with no type; if all slots are in use, no floater is added.
			if ((j<0)&&(floater[i].typ<1)) {
				j=i;
			}
		}
		// kein freier Floater
		if (j<0) {
			return;
		}
		floater[j].moveto((int)(Math.random()*(sxmax-floater[j].breite))%(sxmax-floater[j].breite), 0, -1);
		floater[j].vx=0;
		floater[j].vy=1;
		int k=5;
		// Random floater type 1..5, handled by floater_auswerten.
		int z=(int)(k*Math.random())%k+1;
		floater[j].typ=z;
	}
	void floater_auswerten(int f_typ) {
		switch(f_typ) {
		case 1:
			// Kette 3 Kugeln weiter
			if (kliste[0]>0) {
				// Pushes the chain forward three ball spacings, 72 steps; the next sync applies
				// it.
				kugel[kliste[1]].countdown=kugel[kliste[1]].countdown+3*ktic;
			}
			break;
		case 2:
			// Kette 3 Kugeln zurueck
			if (kliste[0]>0) {
				kugel[kliste[1]].countdown=kugel[kliste[1]].countdown-3*ktic;
			}
			break;
		case 3:
			// Bonus
			punkte+=50;
			break;
		case 4:
			// minus 50 Punkte
			punkte-=50;
			break;
		default:
			// stoppen
			stopcount=5*cps;
		}
	}
	/**
	 * Reports whether the current group contains a special ball.
	 */
	boolean check_sonder() {
		boolean s=false;
		if (dliste[0]>0) {
			for (int i=1; i<=dliste[0]; i++) {
				if (kugel[kliste[dliste[i]]].typ==sonder) s=true;
			}
		}
		return s;
	}
}
