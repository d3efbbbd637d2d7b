package dalnonia;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/** Das Spielfeld.
*	Hier sind hauptsächlich alle Zeichenabläufe versammelt.
*	Ferner wird die Steuerung der Timer & Prozesse übernommen.
*/
class spielfeld extends JPanel implements Runnable{
	final static int cmax=10;
	final static int fmax=6;
	final static int bmax=4;

	final static int sxmax=640;	//Maximum an Pixeln in X-Richtung
	final static int symax=480;	//Maximum an Pixeln in Y-Richtung

	final static Color color_vg=new Color(240,240,64,255);		//die Vordergrundfarbe
	final static Color color_bg=new Color(48,16,0,127);	//die Hintergrundfarbe
	final static Color color_rahmen=new Color(0,127,0,191);	

	final static Font font=new Font("SansSerif",Font.BOLD,14); //der Standardfont
	/**
	 * These metrics belong to the same font set in paintComponent, so the measured widths match
	 * the drawn text.
	 */
	final FontMetrics metrics=getFontMetrics(font);     // Er kommt anschliessend zur Berechnung der Fontdimension.

	volatile Thread refresh=null;
	static int timetic=35;	//Die Verzögerung zwischen zwei Refreshs.
	long time2,time1=System.currentTimeMillis();	//FPS-Erkennung

	String bildpfad;				//der einheitliche Bildpfad

	Image titelima;					//für das Titelbild
	Image bgima;					//das Hintergrundbild
	Image pause,gover;				//Sonderbilder
	Image schlange1,schlange2;
	Image kroete,shooter;
	Image shadow;
	Image[] ima=new Image[cmax];	//alle Kugelbilder
	Image[] fima=new Image[fmax];	//alle Bilder für Punktiefloater
	BufferedImage bima=new BufferedImage(sxmax,symax,BufferedImage.TYPE_INT_ARGB);	//das Image für den Spielbereich
	Graphics gb=bima.getGraphics();

	int aktscreen=-1;				//der aktuelle Screen
	int levelshown=-1;				//das aktuell dargestellte Level
	main mama;						//der Ansprechpartner (Mutter)
	spiel p_game;					//das Spielgeschehen

	public spielfeld(main mama){
		this.mama=mama;
		this.p_game=mama.my_spiel;
		// The leading "/" makes this an absolute classpath resource path.
		bildpfad="/"+mama.get_kennung()+"/images/";
		init_data();
	}
	
	/* Erhältst du den Anstoss zum Ausführen des Threads.
	* Ab jetzt wiederholt sich der Vorgang, bis er extern abgebrochen
	* wird (durch stop).
	* Also malt er ("repaint") so lange, bis er faul wird ;-)
	* @see java.lang.Runnable#run()
	*/
	public void run() {
		// The loop runs until stop sets refresh to null, or until the thread is interrupted.
		while(refresh!=null) {
			this.repaint();		//malt das Ganze...
			try {
				// A 35 ms pause gives at most about 28 repaints per second. repaint only queues
				// the painting on the event thread.
				Thread.sleep(timetic);			// ...und dann schläft er ein bisschen.
			} catch (InterruptedException e) { break; }
		}
	}
	/* Atome sind so klein, dass man sie nicht mehr teilen kann.
	* Also stoppt der Thread...
	*/
	public void stop() {
		refresh=null;
	}
	/**
	* Warum läuft der Thread noch??
	*/
	public void destroy() {
		stop();
	}

	/** setzt den aktuellen Screen
	 * @param n Nummer des Screens
	 */
	public void set_screen(int n){
		aktscreen=n;
	}
	
	/** lädt das notwendige Levelbild
	 */
	void prepare_levelima(){
		// The background cycles through four images by level, so level 5 loads bgr1.jpg.
		bgima=hole_bild(bildpfad+"bgr"+(p_game.level%bmax)+".jpg");
		gb.drawImage(bgima,0,0,sxmax,symax,null);
		if(p_game.maxcount>0){
			// Shadows are drawn once per level into the off-screen buffer, 4 px up and left of
			// each position, rather than every frame.
			for(int i=0;i<p_game.maxcount;i++)gb.drawImage(shadow,p_game.koo[i][0]-4,p_game.koo[i][1]-4,null);
	  		// Only a prepared level with positions is cached. With maxcount 0, levelshown stays -1
	  		// and the level image is rebuilt on every paint.
	  		levelshown=p_game.level;
	    } else {
	    	// Setting -1 forces a rebuild on the next paint, since it never equals a real level.
	    	levelshown=-1;
	   	}	
	}

	/** lädt alle Standard-Bilder
	 */
	void init_data(){
		titelima=hole_bild(bildpfad+"titelbild.png");
		shadow=hole_bild(bildpfad+"shadow.png");
		pause=hole_bild(bildpfad+"pause.png");
		gover=hole_bild(bildpfad+"gover.png");

		shooter=hole_bild(bildpfad+"shooter.png");

		schlange1=hole_bild(bildpfad+"schlange1.png");
		schlange2=hole_bild(bildpfad+"schlange2.png");
		kroete=hole_bild(bildpfad+"schildkroete.png");
		
		bgima=hole_bild(bildpfad+"bgr0.jpg");
		for(int i=0;i<ima.length;i++){
			ima[i]=hole_bild(bildpfad+"k24_"+(i)+".png");
		}

		for(int i=0;i<fima.length;i++){
			fima[i]=hole_bild(bildpfad+"floater_"+(i)+".png");
		}
		// Setze den Maschinenbefehl "go", um den Thread zu starten
		refresh = new Thread(this);
		refresh.start();
	}

	/* Das Bild wird (auch) gemalt.
	* Erst wird der Hintergrundhintergrund schwarz gefüllt,
	* dann das passende Bild ausgefüllt.
	* Via Schalter wird der Typ des Screens geregelt
	* Es muß unbedingt darauf geachtet werden, dass vom Menü
	* aus alles erreichbar ist, was man auch tatsächlich benötigt!!
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	public void paintComponent(Graphics g){
		// The panel is filled black first, so areas not covered by a missing or translucent
		// background stay black.
		g.setColor(Color.black);
		g.fillRect(0,0,sxmax,symax);		//Alles schwarz übermalen
		g.drawImage(bgima,0,0,sxmax,symax,null);	//erst Hintergrund
		g.setFont(font);					//Textsettings BEVOR es losgeht ...
		switch(aktscreen){
		case 0:
	 		// This rebuilds the buffer only when the level changes. The level image and shadows
	 		// then come from bima each frame.
	 		if(levelshown!=p_game.level) prepare_levelima();
	 		mach_spielfeld(g);
			break;
		case 1:
			zeige_hsc(g);
			break;
		case 2:
			zeige_hilfe(g);
			break;
		default:zeige_titel(g);
		}
	}

	/** lädt ein Bild als Java-Image-String
	 * @param name der Dateiname des Bildes
	 * @return das vertrottelte Javabild, oder Leere.
	 */
	Image hole_bild(String name){
		BufferedImage img=null;
		try { img=ImageIO.read(getClass().getResource(name)); }
		catch (IOException e) {	System.out.println(name+" not found or valid");	}
		// Null is returned when reading throws an IOException.
		return img;
	}

	/** malt das Spielfeld
	*	erst die Kugeln, dann die Schlange
	 * @param g das Spielfeld
	 */
	void mach_spielfeld(Graphics g){
		// The buffer goes first so balls, snake and other figures are drawn over the shadows.
		g.drawImage(bima,0,0,null);
//draw kugeln		
		for(int i=0;i<p_game.maxsprites;i++)if(p_game.kugel[i].typ>0){
			// Types 1 to cmax map to ima[typ-1]. A type above cmax would go past the array.
			g.drawImage(ima[p_game.kugel[i].typ-1],p_game.kugel[i].x,p_game.kugel[i].y,null);
		}
//draw snake		
		g.drawImage(schlange1,p_game.start.x,p_game.start.y,null);
		g.drawImage(schlange2,p_game.ziel.x,p_game.ziel.y,null);
       
//draw shooter		
		g.drawImage(shooter,p_game.shooter.x,p_game.shooter.y,null);
	
//Turtleing		
		for(int i=0;i<p_game.haufen.length;i++)if(p_game.haufen[i].typ>0){
			g.drawImage(kroete,p_game.haufen[i].x,p_game.haufen[i].y,null);
		}
//draw floater
		for(int i=0;i<p_game.floater.length;i++)if(p_game.floater[i].typ>0){
			// Floater types 1 to fmax map to fima[typ-1].
			g.drawImage(fima[p_game.floater[i].typ-1],p_game.floater[i].x,p_game.floater[i].y,null);
		}
//draw flyer
		if(p_game.flyer.typ>0){
			g.drawImage(ima[p_game.flyer.typ-1],p_game.flyer.x,p_game.flyer.y,null);
		}
//draw game over / pause
	    if(p_game.gover)g.drawImage(gover,64,120,null);
	    else if(p_game.pausiert)g.drawImage(pause,64,120,null);
        
		String ausg=mama.get_lang("LEVEL")+": "+p_game.level+"  "+mama.get_lang("SCORE")+": "+p_game.punkte+"   "+p_game.messi;
		g.setColor(Color.black);
		// The black bar clears the status line area before the text, which changes every frame.
		g.fillRect(32,400,576,24);
		g.setFont(font);
		g.setColor(color_vg);
		g.drawString(ausg,64,416);
	}

	/** zeichnet den High-Score
	 * @param g
	 */
	void zeige_hsc(Graphics g){
        int count=mama.hsc.get_maxeintrag();	
	    g.drawImage(bgima,0,0,null);
		g.setColor(color_bg);
		int pos=96;
		for(int i=0;i<count;i++){
			// Rows are 24 px apart and 20 px high. Row i spans y = 78+24i to 98+24i, around the
			// text baseline 96+24i.
			g.fillRect(32,pos-18,576,20);
			pos+=24;
		}
		g.setColor(color_rahmen);
		pos=96;
		for(int i=0;i<count;i++){
			g.drawRect(32,pos-18,576,20);
			pos+=24;
		}
		g.setColor(color_vg);
		g.drawString(mama.get_lang("HISCORE"),64,32);
		g.drawLine(32,64,576,64);
		pos=96;
		for(int i=0;i<count;i++){
			g.drawString(""+(i+1)+". "+mama.hsc.get_snamen(i),64,96+(24*i));
			String mystr=""+mama.hsc.get_punkte(i);
			// The score is right-aligned to x=400 by its pixel width, so digits line up. The date
			// below is aligned to 576 the same way.
			g.drawString(mystr,400-metrics.stringWidth(mystr),pos);
			mystr=mama.hsc.get_datum(i);
			g.drawString(mystr,576-metrics.stringWidth(mystr),pos);
			pos+=24;
		}
	}

	/** zeichnet den Hilfe-Bildschirm
	 * @param g
	 */
	void zeige_hilfe(Graphics g){
        g.drawImage(bgima,0,0,null);
		g.setColor(color_bg);
		g.fillRect(24,64,592,256);
		g.setColor(color_rahmen);
		g.drawRect(24,64,592,256);
		g.setColor(Color.yellow);
		g.drawString(mama.get_lang("HELP"),64,32);
		g.drawLine(32,48,576,48);
		for(int i=0;i<mama.hilfetext.length;i++)	g.drawString(mama.hilfetext[i],32,96+(16*i));
	}

	/** zeichnet den Titel-Bildschirm
	 * @param g
	 */
	void zeige_titel(Graphics g){
	    g.drawImage(titelima,0,0,null);
		g.setColor(color_bg);
		g.fillOval(144,192,320,48);
		g.setColor(color_rahmen);
		g.drawOval(144,192,320,48);
		g.setColor(Color.yellow);
		g.drawString(mama.get_lang("NEW")+": Ctrl-N",224,208);
		g.drawString(mama.get_lang("HELP")+": Ctrl-H",224,232);
	}
}
