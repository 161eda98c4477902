/*
 * Runs a two-board grid game in which a chosen cell is fired on only after the player types the
 * answer word for that cell's row and column, played against a random computer side or a remote
 * one reached through gameConnection. The thread started by start() does its setup in initApp,
 * then repeats updateApp, which dispatches clicks and advances timers, and paintApp, which
 * composes everything into one off-screen image at logical size and scales it to the component.
 * The int field status selects which update, click and draw methods run each frame. Grid size,
 * words and boat lengths come from a downloaded text file, and setSizes derives the layout from
 * them and the window size.
 */
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.swing.ImageIcon;
import javax.swing.JApplet;

/**
 * One instance is at once the component, the listener for its own mouse and key events, and the
 * Runnable whose thread drives the game loop; input handlers and the loop share fields, and the
 * handlers that touch shared input state are synchronized with updateApp and paintApp.
 */
public class ShipClient extends JApplet implements Runnable, MouseListener, MouseMotionListener, KeyListener, Sendable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * A null connection marks solo play against the computer; the network methods below check for
	 * null and either return early or fall back to a local result.
	 */
	Connect gameConnection;
	double difficulty = 0.85; // 0.0 = very easy computer, 0.999 = very hard computer
	Color textColour = new Color(35,21,15);
	Color textEntryColour = new Color(55,41,15);
	Color shadowColour = new Color(146,146,146);
	
	/**
	 * Sound arrays are indexed directly by the sound numbers below (1 to 8), so slot 0 and the
	 * slots above 8 stay empty.
	 */
	final int MAXSOUNDS=32;
  	AudioInputStream[] stream = new AudioInputStream[MAXSOUNDS];
  	AudioFormat[] format = new AudioFormat[MAXSOUNDS];
  	DataLine.Info[] info = new DataLine.Info[MAXSOUNDS];
  	Clip[] clip = new Clip[MAXSOUNDS];
  	    	
  	String dirname = "/files/";
  	
  	boolean finished;

  	BufferedImage onePlayer;
  	BufferedImage twoPlayer;
  	boolean goingFirst = false;
  	/**
  	 * These status values sit beside the plain numeric ones used elsewhere: -1 entry and download,
  	 * 0 placing boats, 1 to 5 the aim/shoot cycle, 6 lost, 7 won, 8 end screen waiting for a
  	 * click.
  	 */
  	final int statusType_connecting = 11;
  	final int statusType_choose = 12; //choose 1 or 2 player
  	final int statusType_second = 13;
	@Override
	public void mouseClicked(MouseEvent event) {}
	@Override
	public void mouseExited(MouseEvent event) {mouseIn = false;}
	public boolean checkActive() {
		return started;
	}
	boolean started = false;
	int arity = 6;
	String fileNumber = "302";
	Frame frame;
	@Override
	public void setSize(int width, int height) {
		int width1 = getSize().width;
		int height1 = getSize().height;
		super.setSize(width1, height1);
		REALAPPWIDTH = width1;
		REALAPPHEIGHT = height1;
		validate();
	}
	public ShipClient() {}
	public ShipClient(String num) {fileNumber = num;}
	boolean appMode = false;
	static String[] args;
	/**
	 * init() is empty here, so the real setup happens on the game thread started by start(); the
	 * frame can therefore become visible before images and words are loaded.
	 */
	void mainStartup(int width, int height) {
		appMode = true;
		frame = new Frame();
		frame.add(this);
		frame.setPreferredSize(new Dimension(width, height));
		frame.pack();
		init();
		start();
		frame.pack();
		frame.setVisible(true);
	}
	public static void main(String args[]) {
		ShipClient.args = args;
		int width =  (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		int height =  (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
		// The window takes the full screen width and the screen height less 48 pixels; the first
		// argument, when given, becomes the data file number.
		height -= 48;
		String number = null;
		if (ShipClient.args.length > 0) {
			number = ShipClient.args[0];
		}
		new ShipClient(number).mainStartup(width, height);
	}
	
	boolean mouseIn = true;
	@Override
	public void mouseEntered(MouseEvent event) {
		requestFocus();
		requestFocusInWindow();
		mouseIn = true;
	}
	
	@Override
	public void mouseDragged(MouseEvent event) {mouseMoved(event);}
	@Override
	public void keyPressed(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
			if (appMode) stopGame();
		}
	}
	
	@Override
	public void keyReleased(KeyEvent event) {}
	
	@Override
	public synchronized void keyTyped(KeyEvent event) {
		if (status == -1) enterNum(event.getKeyChar());
		if (status == 2) enterChar(event.getKeyChar());
	}
	
	public synchronized void mouseMoved(MouseEvent event) {
		// Mouse positions are mapped from real pixels to the logical drawing size: with a 600
		// pixel wide component and a logical width of 948, x = 300 becomes 474.
		mouseLocation.x = (event.getX()) * APPWIDTH / REALAPPWIDTH;
		mouseLocation.y = (event.getY()) * APPHEIGHT / REALAPPHEIGHT;
	}
	public void initSound(int n) {
		try {
			// Sound n is read from the resource folder as n followed by .wav; any failure is
			// swallowed and leaves clip[n] null, and playSound then swallows the resulting
			// exception, so a missing sound is simply silent.
			String fil = dirname + n+".wav";
			BufferedInputStream bufferedInputStream = new BufferedInputStream(getClass().getResourceAsStream(fil));
			stream[n] = AudioSystem.getAudioInputStream(bufferedInputStream);
			format[n] = stream[n].getFormat();
			info[n] = new DataLine.Info(Clip.class, stream[n].getFormat());
			clip[n] = (Clip) AudioSystem.getLine(info[n]);
			clip[n].open(stream[n]);
		} catch (Exception e) {}
	}
	public void playSound(int i) {
		try {
			// Stopping and rewinding first makes a sound that is retriggered while still playing
			// restart from its beginning instead of being ignored.
			clip[i].stop();
			clip[i].setFramePosition(0);
			clip[i].start();
		} catch (Exception e) {}
	}
	int APPWIDTH = 600;
	int APPHEIGHT = 400;
	
	float FAPPWIDTH = APPWIDTH;
	float FAPPHEIGHT = APPHEIGHT;
	
	Thread m_thrApp = null;
	BufferedImage m_imgOffScr = null;
	
	Graphics m_gOffScr = null;
	
	
	Color m_clrBg = new Color(233,233,233);
	
	Color textBoxCol = new Color(253,253,253);
	
	Graphics2D m_gOffScr2d = null;
	
	boolean restart = false;
	boolean resetAllowed = true;
	
	FontMetrics fontMetrics;
	Font myFont;
	public void restartNow() {
		
	}
	public BufferedImage loadBImage(String s, BufferedImage bb) {
		Image a = loadImage(s);
		// The result is as large as the logical app area, or as large as the loaded image when the
		// image is smaller in either dimension.
		int width = APPWIDTH;
		int height = APPHEIGHT;
		if (width > a.getWidth(null) || height > a.getHeight(null)) {
			width = a.getWidth(null);
			height = a.getHeight(null);
		}
		bb = config.createCompatibleImage(width, height, Transparency.BITMASK);
		return bb;
	}
	String[][] partials = new String[arity][arity];
	/**
	 * Renders s into a new transparent image of the given size with a grey drop shadow; centre
	 * equal to 1 right-aligns the text, any other value centres it.
	 */
	public BufferedImage makeString(String s, int widtho, int heighto, int centre) {
		BufferedImage back = config.createCompatibleImage(widtho, heighto, Transparency.BITMASK);
		Graphics2D g = back.createGraphics();
		g.setComposite(AlphaComposite.Src);
		
	    
	    int width = widtho;
	    int height = heighto;
	    int stringLen = 1;
	    int lineHeight = 0;
	    int baseline = 0;
	    // The font starts one point above boatsize/3 + 3 because the loop decrements before each
	    // try: with boatsize 70 the first size tried is 26, and it keeps shrinking until the text
	    // fits within 14/16 of the box in both directions or the next size would fall below 6.
	    int fontSize = boatsize / 3 + 4;
		int owidth = width+1;
		// shrink the font until the text fits the box
	    while ((owidth > width*14/16 || lineHeight > height*14/16) && --fontSize >= 6) {
			g.setFont(new Font("Comic Sans MS",Font.PLAIN,fontSize));
			fontMetrics = g.getFontMetrics();
	        stringLen = fontMetrics.stringWidth(s); 
	        lineHeight = fontMetrics.getHeight();
	        baseline = height / 2 + fontMetrics.getAscent() / 4;
	        owidth = stringLen;
	    }
	    // When even the smallest font is too wide, stringLen exceeds width and start goes
	    // negative, so the text is clipped on both sides.
	    int start = (width - stringLen) / 2;
	    int starty = baseline + 4;
	    int startx = start + 3;
	    // Right-aligned text ends 3 pixels from the right edge; row labels use this so they sit
	    // flush against the left side of the grid.
	    if (centre == 1) { 
	    	startx = width - stringLen - 3;
	    }
	    
	    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	    // The shadow offset follows the global offset (1 or 2 from setSizes) but is never less
	    // than 2 pixels here.
	    int oo = offset;
	    if (oo < 2) oo = 2;
	    g.setColor(shadowColour);
	    g.drawString(s,startx+oo,starty+oo);
	    g.setColor(textColour);
	    g.drawString(s,startx,starty);
	    g.dispose();
		return back;
	}
	int selected = -1;
	int X;
	@Override
	public void sendInitial() {
		if (gameConnection == null) return;
		// Slot 0 of every array sent from this class is left unset and values start at index 1,
		// while arrays read back are parsed from index 0.
		String[] send = new String[2];
		send[1] = "OK";
		gameConnection.sendArray( send);
	}
	
	public void getInitial() {
		if (gameConnection == null) return;
		// Waits up to 1.0 second for the first reply; received(rec, 1) reports that one value of
		// that array has been consumed.
		String[] rec = gameConnection.getArray(1.0);
		
		if (rec == null) return;
		if (rec.length < 1) return;
		gameConnection.gotInitial();
		gameConnection.received(rec, 1);
		return;
	}
	Color transPink = new Color(255,0,255);
	
	
	public void processConnection(double seconds) {
		if (gameConnection != null) {
			gameConnection.process(seconds);
		}
	}
	
	/**
	 * Solo play creates no connection, which is what makes every later network call take its local
	 * path; goingFirst is set true here and only processConnecting can clear it.
	 */
	void startConnection(boolean alone) {
		goingFirst = true;
		playAlone = false;
		gameConnection = null;
		if (!alone) gameConnection = new Connect(this, fileNumber, this);
	}
	boolean playAlone = true;
	double delayTimer = 0;
	void startGame() {
		// Resets the round timers and counters and enters boat placement (status 0).
		globalTimer = 0;
		status = 0;
		numShots = 0;
		numLanded = 0;
	}
	int numShots = 0;
	int numLanded = 0;
	void drawMessage(int x, int y, String s) {
		int oo = 2;
		myFont = new Font("Comic Sans MS",Font.PLAIN,28);
		m_gOffScr2d.setFont(myFont);
	
		m_gOffScr2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		m_gOffScr2d.setColor(shadowColour);
		m_gOffScr2d.drawString(s,x+oo,y+oo);
		m_gOffScr2d.setColor(textColour);
		m_gOffScr2d.drawString(s,x,y);
	}
	void processConnecting(double seconds) {
		// Runs every frame in status 11: delayTimer grows only while the connection reports status
		// 1 and resets otherwise; a connection status above 10 starts placement, and above 11
		// means this side shoots second.
		if (connectStatus() == 1) {
			delayTimer += seconds;
		} else {
			delayTimer = 0;
		}
		if (connectStatus() > 10) {
			startGame();
			if (connectStatus() > 11) {
				goingFirst = false;
			}
		}
		processConnection(seconds);
	}
	void drawChoose() {
		// With button width w, the one-player image is drawn one width left of the centred
		// position and the two-player image one width right of it, leaving a gap of w between
		// them; chooseClicked uses the same geometry.
		int x = (APPWIDTH - onePlayer.getWidth()) / 2;
		int y = (APPHEIGHT - onePlayer.getHeight()) / 2;
		x -= onePlayer.getWidth();
		
		m_gOffScr2d.drawImage(onePlayer,x,y,this);
		x += onePlayer.getWidth();
		x += onePlayer.getWidth();
		m_gOffScr2d.drawImage(twoPlayer,x,y,this);
	}
	void drawConnecting() {
		String str = "Connecting....";
		if (connectStatus() > 0) {
			str = "Waiting for an opponent...";
		}
		if (connectStatus() > 1) {
			str = "Waiting for a reply...";
		}
		drawMessage(10, APPHEIGHT - 22, str);
	}
	public BufferedImage makeTransparent(Color clr, Image img) {
		 return makeTransparent(clr,img,-1,-1);
	}
	double helloTimer = 12;
	double waiting = 0;
	boolean canDisconnect() {
		// The disconnect corner appears once a connection exists outside the choose screen and
		// either the connection status is below 3 or more than 60 seconds (helloTimer × 5) have
		// passed without a reply; because secondScrollBackUpdate resets waiting to -30, the second
		// player waits 90 seconds.
		if (gameConnection == null) return false;
		if (status == statusType_choose) return false;
		if (waiting > helloTimer * 5) {
			return true;
		}
		if (connectStatus() < 3) return true;
		return false;
	}
	void drawDis() {
		if (!canDisconnect()) return;
		// The disconnect button reuses the one-player image in the top-right corner; updateApp
		// tests clicks against exactly this rectangle.
		int x = APPWIDTH - onePlayer.getWidth();
		m_gOffScr2d.drawImage(onePlayer,x,0,this);
		
	}
	/**
	 * Two passes: the image is first copied at natural size with every pixel of the key colour
	 * replaced, then that copy is drawn scaled with bilinear filtering into a width × height
	 * image; a negative width keeps the natural size.
	 */
	public BufferedImage makeTransparent(Color clr, Image oimg, int width, int height) {
		 Image img = oimg;
		 if (img == null) return null;
		 if (width < 0) {
			 width=img.getWidth(null); //w attribute
			 height=img.getHeight(null); //h attribute
		 }
		
		 BufferedImage image = config.createCompatibleImage(img.getWidth(null) , img.getHeight(null) , Transparency.BITMASK);
		 Graphics2D g = image.createGraphics();
	        g.setComposite(AlphaComposite.Src);
	        
	        g.drawImage(img, 0, 0, null);
	        // pixels of the key colour become fully transparent
	        for(int y=0;y<image.getHeight();y++){
	            for(int x=0;x<image.getWidth();x++){
	                if(image.getRGB(x,y)==clr.getRGB()){
	                     image.setRGB(x,y, 0x008F1C1C);
	                }
	            }
	        }
			img = image;
		 
		        // Scaling happens after the colour replacement, so smoothing cannot create blended
		        // pixels that miss the exact key colour.
		        BufferedImage back = config.createCompatibleImage(width, height, Transparency.BITMASK);
		        g = back.createGraphics();
		        g.setComposite(AlphaComposite.Src);
		        
		        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		        g.drawImage(img, 0, 0, width, height, null);
		     
		        return back;
	}
	
	int maxSize = 4;
	Image test_image;
	BufferedImage hit;
	BufferedImage miss;
	BufferedImage bracket;
	BufferedImage sinkImage;
	BufferedImage back;
	BufferedImage next;
	BufferedImage[] boats = new BufferedImage[maxSize+1];
	BufferedImage[] boatsu = new BufferedImage[maxSize+1];
	
	String[] pronouns = {"yo", "t\u00fa", "\u00e9l", "nosotros", "vosotros", "ellas", "7", "8"};
	String[] verbs = {"hablar", "bailar", "cantar", "navegar", "cocinar", "escuchar", "7", "8"};

	BufferedImage[] rowText = new BufferedImage[pronouns.length];
	BufferedImage[] columnText = new BufferedImage[verbs.length];

	String accentsl = "\u00e1\u00e9\u00ed\u00f1\u00f3\u00fa\u00fc"; //á,é,í,ñ,ó,ú,ü
	String accentsu = "\u00c0\u00c2\u00c4\u00c7\u00c9\u00c8\u00ca\u00cb\u00ce\u00cf\u00d4\u00d9\u00db\u00dc";
	BufferedImage[] accentText;
	BufferedImage[] accentTextU;
	int fireSound = 1;
	int missSound = 2;
	int hitSound = 3;
	int wrongSound = 4;
	int lostSound = 5;
	int wonSound = 6;
	int placeSound = 7;
	int sunkSound = 8;
	BufferedImage backImage;
	int offset = 1;
	int textBoxY = 0;
	Logger logger;
	double sinkTimer = 0;
	final double sinkTime = 0.76;
	int sinkBoat = 0;
	void startSinking(int number) {
		// Calling updateSinking with zero elapsed time draws the first frame of the animation
		// straight away, before any time passes.
		sinkTimer = sinkTime;
		sinkBoat = number;
		updateSinking(0);
	}
	void drawSinking() {
		if (sinkTimer > 0) {
			int xo = stackx;
			// The sinking boat is drawn over its own row of the stack beside the grid, row number
			// times stacksize below stacky.
			int yo = stacky + this.sinkBoat * this.stacksize;
			m_gOffScr.drawImage(sinkImage, myShipsX + xo, 0 + yo, this.stacksize * maxSize, this.stacksize, this);
		}
	}
	void updateSinking(double d) {
		if (sinkTimer > 0) {
			sinkTimer = sinkTimer - d;
			Graphics2D g = sinkImage.createGraphics();
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0.f));
			g.fill(new Rectangle2D.Double(0,0,boatsize * maxSize,boatsize));
			int type = this.boatTypes[this.sinkBoat];
			// The boat slides down out of its cell as the timer runs out: with boatsize 70 and
			// sinkTimer at half of 0.76 seconds, fy = 70 − 35 = 35, so the lower half is cut off
			// by the image bottom.
			int fy = boatsize - (int) (boatsize * sinkTimer / sinkTime);
			if (fy < 0) fy = 0;
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
			g.drawImage(boats[type], 0, fy, this);
		}
	}
	void setSizes() {
		// Must run after boatTypes and arity are final (after getData), because the per-boat
		// arrays are sized from boatTypes and all layout values come from arity and boatsize.
		numBoats = boatTypes.length;
		hisOrientations= new int[numBoats];
		boatPos = new Point[numBoats];
		hisBoatPos = new Point[numBoats];
		hisBoatTypes = new int[numBoats];
		hisSunk = new int[numBoats];
		sunk = new int[numBoats];
		gridx = homex + boatsize * numBoats;
		gridy = homey + boatsize * numBoats;
		// The cell size steps down with the logical window size; for a 948 × 632 area with arity 6
		// the checks go 96, 88, 80, 70 and stop there, giving cells of 70 pixels.
		boatsize = 576 / arity;
		if (APPHEIGHT < 930 || APPWIDTH < 1136) boatsize = 528 / arity;
		if (APPHEIGHT < 810 || APPWIDTH < 990) boatsize = 480 / arity;
		if (APPHEIGHT < 700 || APPWIDTH < 855) boatsize = 420 / arity;
		if (APPHEIGHT < 590 || APPWIDTH < 721) boatsize = 360 / arity;
		if (APPHEIGHT < 520 || APPWIDTH < 635) boatsize = 312 / arity;
		offset = 1;
		if (APPHEIGHT >= 810) offset = 2;
		// Areas taller than 1200 pixels override every smaller size chosen above.
		if (APPHEIGHT > 1200) boatsize = 768 / arity;
		homey = boatsize / 2;
		stacksize = boatsize;
		verbsize = boatsize * 5 / 2;
		pronounSize = boatsize * 14 / 8;
		pronounHeight = boatsize / 2;
		pronounOff = pronounHeight * 22 / 30;
		aimHomey = pronounHeight + pronounOff;
		squareSize = boatsize - 4;
		// With boatsize 70 and arity 6 this gives homex 175, homey 35, aimHomey 60, squareSize 66
		// (a 4 pixel gap between cells) and the stack starting at x 599.
		homex = verbsize;
		aimHomex = verbsize;
		stackx = boatsize * arity + homex + 4;
		stacky = homey;
		gridx = homex + boatsize * arity;
		gridy = homey + boatsize * arity;
		
		// The back, switch and next buttons form a row of three cells centred under the grid: the
		// grid is arity cells wide and the row is 3, so it starts (arity − 3) / 2 cells in.
		backx = homex + (arity - 3) * boatsize / 2;
		backy = gridy + boatsize / 2;
		
		switchx = backx + boatsize * 1;
		switchy = backy;
		
		nextx = backx + boatsize * 2;
		nexty = backy;
		
		keyboardX = aimHomex;
		textFont = boatsize * 13/32;
		maxX = arity - 1;
		maxY = arity - 1;
		
		// The answer box sits a quarter cell below the aiming grid and the accent keyboard one
		// cell below that.
		textBoxY = aimHomey + boatsize * arity + boatsize / 4;
		keyboardY = textBoxY + boatsize;
		keyboardY2 = keyboardY + boatsize / 2;
	}
	void setTexts() {
		// Column labels are staggered by pronounOff only when the longest label has at least 7
		// characters; otherwise they share one line.
		pronounOff = pronounHeight * 22 / 30;
		int maxLen = 0;
		for (int n=0;n<pronouns.length;n++) {
			if (pronouns[n].length() > maxLen) maxLen = pronouns[n].length();
		}
		if (maxLen < 7) pronounOff = 0;
		// Empty partials mean no hint is shown under the answer box until a wrong answer fills one
		// in.
		for (int x=0;x < arity;x++) {
			for (int y=0;y < arity;y++) {
				partials[x][y] = "";
			}
		}
		
		for (int n=0;n<pronouns.length;n++) {
			// Labels across the top (indexed by column x) come from pronouns and labels down the
			// left (indexed by row y) come from verbs.
			columnText[n] = this.makeString(this.pronouns[n], pronounSize, boatsize * 2 / 3, 0);
		}
		for (int n=0;n<verbs.length;n++) {
			rowText[n] = this.makeString(verbs[n], verbsize, boatsize, 1);
		}
	}
	boolean useAccents = true;
	void setImages() {
		// An empty accent line from the data file is replaced by a single space so the arrays keep
		// one entry, and useAccents false hides the keyboard.
		useAccents = true;
		if (accentsl.length() == 0) {
			accentsl = " ";
			useAccents = false;
		}
		accentsu = accentsl.toUpperCase();
		
		accentText = new BufferedImage[accentsl.length()];
		accentTextU = new BufferedImage[accentsu.length()];
		hit = makeTransparent(transPink,loadImage(dirname+"hit_sp.png"),boatsize,boatsize);
		miss = makeTransparent(transPink,loadImage(dirname+"miss_sp.png"),boatsize,boatsize);
		
		onePlayer = makeTransparent(transPink,loadImage(dirname+"1player.png"));
		twoPlayer = makeTransparent(transPink,loadImage(dirname+"2player.png"));
		bracket = makeTransparent(transPink,loadImage(dirname+"bracket.png"),pronounSize, pronounSize * 56 / 310);
		// maxSize (4) cells wide, enough for the longest boat.
		sinkImage = config.createCompatibleImage(this.boatsize * maxSize, this.boatsize, Transparency.BITMASK);
		
		int i = 0;
		// Keys share the grid width evenly: with boatsize 70, arity 6 and seven characters each
		// key is 60 pixels wide.
		int wid = boatsize * this.arity / this.accentText.length;
		for (i=0;i<this.accentsl.length();i++) {
			accentText[i] = makeString(String.valueOf(accentsl.charAt(i)), wid, boatsize * 5 / 8, 0);
		}
		for (i=0;i<this.accentsu.length();i++) {
			accentTextU[i] = makeString(String.valueOf(accentsu.charAt(i)), wid, boatsize * 5 / 8, 0);
		}

		// boats[len] holds the horizontal picture len cells wide and boatsu[len] the vertical one
		// len cells tall; a length-1 boat is square, so both arrays share the same image.
		for (i=0;i<maxSize;i++) {
			this.boats[i+1] = makeTransparent(transPink,loadImage(dirname+"boat"+(i+1)+"_sp.png"),boatsize*(i+1),boatsize);
		}
		this.boatsu[1] = this.boats[1];
		for (i=1;i<maxSize;i++) {
			boatsu[i+1] = makeTransparent(transPink,loadImage(dirname+"boat"+(i+1)+"_spu.png"),boatsize,boatsize*(i+1));
		}
		Image back = loadImage(dirname+"BG.jpg");
		// The background is scaled once into a screen-compatible image so each frame copies it
		// without rescaling.
		backImage = config.createCompatibleImage(APPWIDTH, APPHEIGHT);
		backImage.getGraphics().drawImage(back, 0,0,APPWIDTH,APPHEIGHT, this);
		back.flush();
		
		
		this.back = makeTransparent(transPink,loadImage(dirname+"back_sp.png"),boatsize,boatsize);
		this.next = makeTransparent(transPink,loadImage(dirname+"next_sp.png"),boatsize,boatsize);
	}
	boolean getFromServer() {
		// Tries three times, 2.01 s apart, and returns false if the data file still does not load.
		// This runs on the render thread, which draws nothing meanwhile.
		int tries = 0;
		while (!getFromServerRetry()) {
			if (++tries == 3) return false;
			try {
				Thread.sleep(2010);
			} catch (InterruptedException e) {
			}
		}
		return true;
		
	}
	
	boolean getFromServerRetry() {
		try {
			  // The data file address is built from serverName, the file number and a fixed
			  // suffix; caches are disabled so each try reads a fresh copy.
			  URL url = new URL(this.serverName+"gamedata/"+fileNumber+"data.txt");
			  
			  URLConnection urlConnection = url.openConnection();

			  urlConnection.setDoInput(true);
			  urlConnection.setUseCaches(false);
			  
		    	InputStreamReader inStreamRead = new InputStreamReader(urlConnection.getInputStream(), "ISO-8859-1");
		        BufferedReader readBuffer = new BufferedReader(inStreamRead);

		        // The file must begin with the line ShipClient. A missing first line throws, is
		        // caught, and counts as a failed try; the reader is closed either way.
		        try {
		        if (readBuffer.readLine().equals("ShipClient")) {
		        	getData(readBuffer);
		        } else {
		        	throw new IOException(); 
		        }
		        } finally {
		        inStreamRead.close();
		        }
		        return true;
		} catch(Exception e) {
			return false;
		}
	}
	String serverName = "http://www.game-server.example/";
	void getServer()
	{
		// Replaces the built-in default server name before any download happens.
		serverName = Server.getName(this);
		
	}
	
	boolean getWords() {
		
		 try {
			 // A failed download leaves the game in status -1 with a three-second message, so the
			 // PIN can be typed again.
			 if (!getFromServer()) throw new IOException();
		return true;
		    } catch (Exception e) {
				// The tries are not counted as frame time, so the message shows its full 3 s.
				currentTime = System.currentTimeMillis();
				error("Communication Fault");
				return false;
		    }
		   
	}
	int getInt(BufferedReader buff) throws IOException {return Integer.parseInt(buff.readLine());}
	
	void getData(BufferedReader buff) throws IOException {
		// Expected layout after the header line: arity, then arity row words, arity column words,
		// arity × arity answers row by row, the ship count, one length per line, the accent line,
		// the win text and the lose text; with arity 6 and 5 ships that is 59 lines.
		arity = getInt(buff);
		// The word arrays and their images take the declared size.
		pronouns = new String[arity];
		verbs = new String[arity];
		answers = new String[arity][arity];
		partials = new String[arity][arity];
		rowText = new BufferedImage[arity];
		columnText = new BufferedImage[arity];
	    
	    for (int n=0;n<arity;n++) {
	      this.pronouns[n] = buff.readLine();
	    }
	    
	    for (int n=0;n<arity;n++) {
	      this.verbs[n] = buff.readLine();
	    }
	    
	    for (int n=0;n<arity;n++) {
		      for (int m=0;m<arity;m++) {
		    	  answers[n][m] = buff.readLine();
		      }
		    }
	    
	    int shipCount = getInt(buff);
	    // Each ship length is later used as an index into boats and boatsu, which hold images for
	    // lengths 1 to maxSize.
	    boatTypes = new int[shipCount];
	    for (int n=0;n<shipCount;n++) {
	      int line = getInt(buff);
	      boatTypes[n] = line;
	    }
	    
	    accentsl = buff.readLine();
	    wonText = buff.readLine();
	    lostText = buff.readLine();

	}
	
	String wonText = "Well Done, you won";
	String lostText = "Sorry, you lost";
	
	boolean pinEntered = false;
	double errorTime = 0;
	String errorMessage;
	void error(String s) {
		// The message shows for 3 seconds; newGame(double) counts it down each frame while status
		// is -1.
		errorTime = 3;
		errorMessage = s;
	}
	void drawError() {
		int oo = 32;
		int y = 128;
		m_gOffScr2d.setFont(myFont);
	
		m_gOffScr2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		m_gOffScr2d.setColor(new Color(220,220,220));
		m_gOffScr2d.drawString(errorMessage,oo+offset,y+offset);
		m_gOffScr2d.setColor(new Color(180,50,28));
		m_gOffScr2d.drawString(errorMessage,oo,y);
	}
	String endMessage;
	String[] endMessages = new String[2];
	
	
	
	void sendWon() {
		if (gameConnection == null) return;
		
		// Slot 0 of endMessages holds this player's own result and slot 1 is cleared, so ended()
		// starts polling for the opponent's message.
		String send = nameEntry + " Won";
		endMessages[0] = send;
		endMessages[1] = null;
		String[] toSend = new String[2];
		toSend[1] = send;
		gameConnection.sendArray( toSend);
	}
	void sendLost() {
		if (gameConnection == null) return;
		
		String send = nameEntry + " Lost";
		endMessages[0] = send;
		endMessages[1] = null;
		String[] toSend = new String[2];
		toSend[1] = send;
		gameConnection.sendArray( toSend);
	}
	
	void getEnd(double seconds) {
		if (gameConnection == null) return;
		
		// The first value received becomes the opponent's end message in slot 1.
		String[] rec = gameConnection.getArray(seconds);
		
		if (rec == null) return;
		if (rec.length < 1) return;
		endMessages[1] = rec[0];
		gameConnection.received(rec, 1);
		
	}
	void drawEnd() {
		int x = 32;
		int y = keyboardY;
		
		// Status 8 matches neither test, so the text chosen while in status 6 or 7 carries over to
		// the end screen.
		if (status == 6) this.endMessage = lostText;
		if (status == 7) this.endMessage = wonText;
		
		m_gOffScr2d.setFont(myFont);
	
		m_gOffScr2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		String str = this.endMessage;
		
		m_gOffScr2d.setColor(new Color(220,220,220));
		m_gOffScr2d.drawString(str,x+offset,y+offset);
		m_gOffScr2d.setColor(new Color(180,50,28));
		m_gOffScr2d.drawString(str,x,y);
		
		if (gameConnection == null) return;
		
		y -= 40;
		if (endMessages[0] != null) {
			str = endMessages[0];
			m_gOffScr2d.setColor(new Color(220,220,220));
			m_gOffScr2d.drawString(str,x+offset,y+offset);
			m_gOffScr2d.setColor(new Color(180,50,28));
			m_gOffScr2d.drawString(str,x,y);
		}
		// The opponent's message is drawn half the app width to the right of this player's own.
		int x2 = x + APPWIDTH / 2;
		if (endMessages[1] != null) {
			str = endMessages[1];
			m_gOffScr2d.setColor(new Color(220,220,220));
			m_gOffScr2d.drawString(str,x2+offset,y+offset);
			m_gOffScr2d.setColor(new Color(180,50,28));
			m_gOffScr2d.drawString(str,x2,y);
		}
	}
	boolean newGame(double seconds) {
		// Without at least two program arguments the game waits for a typed PIN; on a failed
		// download both the PIN and pinEntered reset so the user retypes it. With two arguments,
		// the file number and player name come straight from them.
		if (args == null || args.length < 2) {
			errorTime -= seconds;
			if (errorTime < -1) errorTime = -1; 
			if (!pinEntered) return false;
			this.fileNumber = textPin;
			if (!getWords()) {
				textPin = "";
				pinEntered = false;
				return false;
			}
		} else {
			this.fileNumber = args[0];
			this.nameEntry = args[1];
			if (!getWords()) return false;
		}
		
		// Layout, labels and images are rebuilt here because getData may have changed arity, the
		// word lists and the boat lengths.
		logger = new Logger(fileNumber, nameEntry, serverName);
		logger.logMessage("Ship START!");
		setSizes();
		setTexts();
		setImages();
		started = true;
		return true;
	}
	
	/**
	 * REALAPP* is the component's pixel size and APP* the logical drawing size; input is scaled
	 * from real to logical and the finished frame is scaled back.
	 */
	int REALAPPWIDTH = 600;
	int REALAPPHEIGHT = 400;
	int minwidth = 759;
	int minheight = 459;
	GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
	GraphicsDevice device = env.getDefaultScreenDevice();
	GraphicsConfiguration config = device.getDefaultConfiguration();
	/**
	 * The off-screen buffer is made at logical size; if that fails the graphics stay null and
	 * run() returns without starting the loop.
	 */
	public void size_init() {
		env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		device = env.getDefaultScreenDevice();
		config = device.getDefaultConfiguration();
		try {
			m_imgOffScr = config.createCompatibleImage(APPWIDTH, APPHEIGHT);
			m_gOffScr = m_imgOffScr.getGraphics();
			m_gOffScr2d = m_imgOffScr.createGraphics();
		}
		catch (Exception e) {
			System.out.println("Failed to set up double-buffered graphics");
			e.printStackTrace();
			m_imgOffScr = null;
			m_gOffScr = null;
		}
	}
	public void init() {}
	public void new_init() {
		pinEntered = false;
		int focusDelay = 1200;
		try {
			// The decoded page address is split at '?', '=' and '&'; the tokens are the address,
			// the first key, the name, the second key and the PIN. Any parse failure is swallowed
			// and leaves the defaults in place.
			String urlStr = URLDecoder.decode(getDocumentBase().toString(), "UTF-8");

			// the page address carries ...?key=name&key=pin
			Scanner scanner = new Scanner(urlStr);
			Scanner parts = scanner.useDelimiter("[?=&]");
			parts.next();
			parts.next();
			String name = parts.next();
			parts.next();
			String pin = parts.next();
			scanner.close();
			enterName = false;
			nameEntry = name;
			textPin = pin;
			fileNumber = pin;
			pinEntered = true;
		} catch (Exception e) {}
		
	
		// Focus is requested again after 1.2 seconds, and the timer cancels itself after that
		// single run.
		Timer focusTimer = new Timer();
        focusTimer.schedule(new TimerTask() {
            public void run() {
            	requestFocusInWindow();
        		requestFocus();
        		focusTimer.cancel();
            }
        }, focusDelay);
		requestFocusInWindow();
		requestFocus();
		mouseIn = true;
		
		// Small areas are scaled up while keeping the aspect ratio: a 600 × 400 component gets a
		// logical width of 948 (759 × 1.25) and a height of 948 / 1.5 = 632.
		APPWIDTH = getSize().width;
		APPHEIGHT = getSize().height; 
		REALAPPHEIGHT = APPHEIGHT; 
		REALAPPWIDTH = APPWIDTH;
		double scaleX = 1.25;
		double aspect = ((double)APPWIDTH) / ((double)APPHEIGHT);
		if (APPWIDTH < minwidth) { APPWIDTH = (int) (minwidth * scaleX); APPHEIGHT = (int) (APPWIDTH / aspect);}
		if (APPHEIGHT < minheight) { APPHEIGHT = (int) (minheight * scaleX); APPWIDTH = (int) (APPHEIGHT * aspect);}
		
		if (APPHEIGHT > APPWIDTH) APPWIDTH = APPHEIGHT;
		
		// The own-ships panel starts two screen heights below, out of view, until the scroll
		// states move it.
		myShipsY = APPHEIGHT * 2;
		// Layout, labels and images are built first from the built-in word tables; newGame(double)
		// rebuilds them after the real data arrives.
		setSizes();
		setTexts();

		initSound(fireSound);
		initSound(missSound);
		initSound(hitSound);
		initSound(wrongSound);
		initSound(lostSound);
		initSound(wonSound);
		initSound(placeSound);
		initSound(sunkSound);

		setImages();
		size_init();
		setBackground(m_clrBg);
		
		
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		setFocusable(true);
		requestFocus();
		
		finished = false;
		if (resetAllowed) restartNow();
		
		status = -1;
		// With no file number given, a fixed default is used; any non-empty number counts as an
		// already entered PIN, so the download starts on the first frame.
		if (fileNumber == null) fileNumber = "102";
		if (fileNumber.length() > 0) {
			textPin = fileNumber;
			pinEntered = true;
		}
	
	}
	public void start() {
		// Any running loop thread is stopped before a new one is started, so at most one game loop
		// runs.
		if (m_thrApp != null) {
		
			m_thrApp.stop();
			m_thrApp = null;
		}
		if (m_thrApp == null) {
			m_thrApp = new Thread(this);
			m_thrApp.start();
		}
	}
	public void stopGame() {	
		System.exit(0);
	}
	public void stop() {
		
		if (m_thrApp != null) {
			m_thrApp.stop();
		}
		m_thrApp = null;
	}
	public void paint(Graphics g) {}
	public void update(Graphics g) {}
	
	public void run() {
		
		if	(!initApp())
			return;
		
		if	(m_gOffScr == null)
			return;
		
		// The component's Graphics is fetched once and reused for every frame of the loop.
		Graphics g = getGraphics();
		
		while (m_thrApp != null) {
			
			updateApp();
			eraseApp();
			paintApp(g);
			
			try	{ 
				Thread.sleep(10); 
				// Each frame sleeps 10 ms, 110 ms more while the mouse is outside, and 1.5 seconds
				// more on the final end screen.
				if (mouseIn == false) {
					Thread.sleep(100+10);
				}
				if (status == 8) {
					Thread.sleep(1500);
				}
			}
			catch  (InterruptedException e)	{ stop(); }
		}
	}
	void dropped() {
	}
	
	public void mouseReleased(MouseEvent event) {
	}
	double fadespeed = 4.5;
	int secondY = APPHEIGHT * 2;
	double boatFader = 1.1f;
	void setupUpdate(double seconds) {
		
		started = true;
		// boatFader stays at 1.1 until the next button sets it to 1.0. The second player skips the
		// fade: it sends its ships, sets up aiming and jumps straight to the scroll shown in
		// status 13.
		if (boatFader <= 1 && (!goingFirst)) {
			boatFader = 1.0f;
			status = 1;
			startAiming();
			backTimer = 0;
			
			sendShips();
			
			status = statusType_second;
			restartAiming();
			backTimer = 0.4f;
			
			secondY =3* APPHEIGHT/2;
			return;
			
		}
		// The fade runs at 4.5 per second, so from 1.0 it reaches 0 in about 0.22 seconds; the
		// first player then sends its ships and scrolls to the aiming grid.
		if (boatFader <= 1) boatFader -= seconds * fadespeed;
		if (boatFader <= 0) {
			status = 1;
			startAiming();
			backTimer = 0;
			
			sendShips();
			if (!goingFirst) {
				status = statusType_second;
				restartAiming();
				backTimer = 0.4f;
				
			}
		}
	}
	int textFont = 0;
	
	Point[] myMisses;
	int numMisses = 0;
	Point[] myHits;
	int numHits = 0;
	Point[] hisMisses;
	int numHisMisses = 0;
	Point[] hisHits;
	int numHisHits = 0;
	void sendShips() {
		// Three values per boat (x, y, orientation) starting at index 1; gotShips is cleared so
		// the opponent's ships must be received afresh.
		String[] toSend = new String[3 * numBoats + 1];
		int inc = 1;
		for (int n=0;n<numBoats;n++) {
			toSend[inc++] = boatPos[n].x + "";
			toSend[inc++] = boatPos[n].y + "";
			toSend[inc++] = orientations[n] + "";
		}
		if (gameConnection != null) gameConnection.sendArray( toSend);
		gotShips = false;
	}
	boolean gotShips = false;
	boolean gotHit = false;
	void sendHit(int code) {
		String[] toSend = new String[2];
		// The code is 1 for a correct answer and 0 for a wrong one; gotShotHit parses this value.
		toSend[1] = code + "";
		if (gameConnection != null) gameConnection.sendArray( toSend);
	}
	void sendAim() {
		gotAim = false;
		String[] toSend = new String[3];
		toSend[1] = fireNow.x + "";
		toSend[2] = fireNow.y + "";
		if (gameConnection != null) gameConnection.sendArray( toSend);
	}
	boolean gotAim = false;
	void receiveAim(double seconds) {
		if (gameConnection == null) return;
		String[] rec = gameConnection.getArray(seconds);
		if (rec == null) return;
		if (rec.length < 2) return;
		int in = 0;
		int newHisFirex;
		int newHisFirey;
		try {
			newHisFirex = Integer.parseInt(rec[in ++]);
			newHisFirey = Integer.parseInt(rec[in ++]);
		} catch (NumberFormatException e) {
			newHisFirex = -1;
			newHisFirey = -1;
		}
		// An unparsable or off-grid shot becomes (-1, -1), which never sets gotAim, so the turn
		// keeps waiting.
		if (newHisFirex < 0 || newHisFirey < 0 || newHisFirex >= arity || newHisFirey >= arity) {
			newHisFirex = -1;
			newHisFirey = -1;
		}
		hisFireNow = new Point(newHisFirex, newHisFirey);
		gameConnection.received(rec, 2);
		waiting = 0;
		// waiting is reset on every array received, but a shot only counts when it is on the grid
		// and at a cell that has not been hit or missed before.
		if (hisFireNow.x > -1 && !checkGot(hisFireNow)) gotAim = true;
	}
	void receiveShips(double seconds) {
		if (gameConnection == null) return;
		String[] rec = gameConnection.getArray(seconds);
		if (rec == null) return;
		// Each boat is checked against the boats before it with checkPos, so the remote layout
		// must fit the grid, use orientation 0 or -1 and have no overlaps; an invalid layout is
		// still marked as consumed but is not stored.
		if (rec.length < numBoats * 3) return;
		int in = 0;
		int[] newOrientations = new int[numBoats];
		Point[] newPositions = new Point[numBoats];
		boolean valid = true;
		try {
			for (int n=0;n<numBoats && valid;n++) {
				int x = Integer.parseInt(rec[in ++]);
				int y = Integer.parseInt(rec[in ++]);
				int or = Integer.parseInt(rec[in ++]);
				if (x < 0 || y < 0 || (or != 0 && or != -1)
						|| !checkPos(x, y, n, or, newOrientations, newPositions)) {
					valid = false;
				} else {
					newOrientations[n] = or;
					newPositions[n] = new Point(x, y);
				}
			}
		} catch (NumberFormatException e) {
			valid = false;
		}
		gameConnection.received(rec, numBoats * 3);
		if (!valid) return;
		for (int n=0;n<numBoats;n++) {
			// The values are copied into the Point objects created by setHisBoats, so startAiming
			// must already have run for this round.
			hisBoatPos[n].x = newPositions[n].x;
			hisBoatPos[n].y = newPositions[n].y;
			hisOrientations[n] = newOrientations[n];
		}
		gotShips = true;
	}
	void startAiming() {
		// The computer's random layout is placed first; a remote layout received later overwrites
		// those positions.
		setHisBoats();
		sunk = new int[numBoats];
		hisSunk = new int[numBoats];
		for (int n=0;n<numBoats;n++) {
			hisSunk[n] = 0;
			sunk[n] = 0;
		}
		numSunk = 0;
		numhisSunk = 0;
		numMisses = 0;
		// Each shot list has arity × arity slots, one per cell, which is as many distinct shots as
		// the grid allows.
		myMisses = new Point[arity * arity];
		
		numHits = 0;
		myHits = new Point[arity * arity];
		
		
		numHisMisses = 0;
		hisMisses = new Point[arity * arity];
		
		numHisHits = 0;
		hisHits = new Point[arity * arity];
		checkingWord = false;
		fireNow = new Point(-1,-1);
		
		myFont = new Font("Comic Sans MS",Font.PLAIN,textFont);
		
	}
	void restartAiming() {
		
		checkingWord = false;
		fireNow = new Point(-1,-1);
		textIn = "";
		
		// In solo play the computer's next shot is chosen here, ready for the next time it shoots.
		if (gameConnection == null) {
			doHisFire();
		}
	}
	int setupX = 0;
	int setupY = 0;
	
	void setText(int i, int j) {
		textIn = "";
	}
	int myShipsY = 0;
	int myShipsX = 0;
	void scrollUpdate(double seconds) {
		// The setup panel moves up at SCROLLSPEED screen heights per second and the aiming panel
		// follows one screen below it; at speed 2 the move takes half a second, then aiming
		// (status 2) begins.
		setupY -= (int) (APPHEIGHT * seconds * SCROLLSPEED);
		aimY = setupY + APPHEIGHT;
		if (aimY < 0) {
			aimY = 0; status = 2; backTimer = 0;
		}
	}
	double SCROLLSPEED = 2;
	double timeToFireSound = 0.6f;
	double timeToFire = 1.8f + timeToFireSound;
	double timeToScroll = timeToFire + 1;
	double backTimer = 0;
	double shootTimer = 0;
	double backwait = 1.5f;
	boolean gotShot(double seconds) {
		gotHit = false;
		// In solo play the shot is already known, so this returns true at once; online, the
		// opponent's ships must arrive before their shot is read.
		if (hisFireNow.x < 0) doHisFire();
		if (gameConnection == null) return true;
		if (gotAim) return true;
		hisFireNow = new Point(-1, -1);
		if (gotShips == false) receiveShips(seconds);
		if (gotShips == false) return false;
		if (gotAim == false) receiveAim(seconds);
		if (gotAim == true) return true;
		return false;
	}
	int gotShotHit(double seconds) {
		if (gameConnection == null) return 1;
		String[] rec = gameConnection.getArray(seconds);
		// Returns 1 in solo play, -1 while nothing has arrived, otherwise the parsed code, with an
		// unparsable code becoming -1.
		if (rec == null) return -1;
		if (rec.length < 1) return -1;
		
		int in = 0;
		
		int hit;
		try {
			hit = Integer.parseInt(rec[in ++]);
		} catch (NumberFormatException e) {
			hit = -1;
		}
		gameConnection.received(rec, 1);
		waiting = 0;
		
		return hit;
	}
	void hisShooting(double seconds) {
		waiting += seconds;
		if (!gotShot(seconds)) return;
		// The fire sound and the shot each trigger once, when backTimer crosses 0.6 s
		// (timeToFireSound) and 2.4 s (timeToFire).
		if (backTimer - seconds <= timeToFireSound && backTimer > timeToFireSound) {
			playSound(fireSound);
		}
		backTimer += seconds;
		// The aiming panel is kept one screen below the own-ships panel while the opponent shoots.
		aimY = this.myShipsY + APPHEIGHT;
		if (backTimer - seconds <= timeToFire && backTimer > timeToFire) {
			// When the result has not arrived yet, backTimer is stepped back so the 2.4 second
			// crossing is tested again next frame.
			if (!hisFire(seconds)) backTimer -= seconds;
		}
		// After 3.4 seconds the view returns to aiming (status 5), unless every own boat is sunk,
		// which ends the game as lost.
		if (backTimer > timeToScroll) {
			status = 5;
			backTimer = 0;
			
			if (numSunk == numBoats) {
				status = 6;
				playSound(lostSound);
				logger.logMessage("END! Lost");
				sendLost();
				backTimer = 0;
			}
		}
	}
	void secondScrollBackUpdate(double seconds) {
		backTimer += seconds;
		
		// After a 0.375 second pause (a quarter of backwait) the panel scrolls up at twice the
		// screen height per second; from 1.5 screen heights this takes 0.75 seconds.
		if (backTimer > backwait/4) secondY -= (int) (APPHEIGHT * seconds * SCROLLSPEED);
		this.myShipsY = 0;
		if (secondY <= 0) {
			myShipsY = 0;
			status = 4; backTimer = 0;
			secondY = 0;
			// Setting waiting to -30 adds 30 seconds before the disconnect button is offered while
			// the first opponent shot is awaited.
			waiting = -30;
		}
	}
	void scrollBackUpdate(double seconds) {
		backTimer += seconds;
		
		// After a 1.5 second pause the aiming panel slides down and the own-ships panel follows
		// one screen height above it, ending when it reaches the top.
		if (backTimer > backwait) aimY += (int) (APPHEIGHT * seconds * SCROLLSPEED);
		myShipsY = aimY - APPHEIGHT;
		
		if (myShipsY >= 0) {
			myShipsY = 0;
			status = 4; backTimer = 0;
			waiting = 0;
		}
	}
	void reScrollBackUpdate(double seconds) {
		// The reverse move: the aiming panel rises to the top and the own-ships panel slides out
		// above it, then aiming resumes.
		aimY -= (int) (APPHEIGHT * seconds * SCROLLSPEED);
		myShipsY = aimY - APPHEIGHT;
		
		if (aimY <= 0) {
			aimY = 0;
			status = 2;
		}
	}
	void ended(double seconds) {
		
		// Slot 1 waits for the opponent's end message, on the end screen too; slot 0 holds this
		// player's own. After 1.2 s the end screen accepts a click.
		if (endMessages[1] == null) {
			getEnd(seconds);
		} 
		backTimer += seconds;
		
		if (backTimer > 1.2) {
			status = 8;
		}
	}
	int loops = 1;
	double globalTimer = 0;
	public void update(double seconds) {
		// The argument is in milliseconds, so globalTimer counts milliseconds; drawAimStack relies
		// on that for its cursor blink.
		globalTimer += seconds;
		loops = 1;
		if (seconds > 20) loops++; //50
		if (seconds > 30.303030303030305) loops++; //33
		if (seconds > 45.45454545454545) loops++; //22
		if (seconds > 62.5) loops++; //16 
		if (seconds > 76.92307692307692) loops++; //13
		if (seconds > 100) loops++;
		if (seconds > 125) loops++;
		
			// From here on, every update method receives elapsed time in seconds.
			seconds = seconds / 1000.0f;
			if (status == statusType_connecting) processConnecting(seconds);
			
			// The opponent's layout is polled in every state that can precede checking an answer,
			// so it can arrive at any point before it is needed.
			if ((status ==4 || status ==2 || status == statusType_second) && gotShips == false) {
				receiveShips(seconds);
			}
			
			if (status == 0) setupUpdate(seconds);
			if (status == 1) scrollUpdate(seconds);
			if (status == 3) scrollBackUpdate(seconds);
			if (status == statusType_second) secondScrollBackUpdate(seconds);
			updateSinking(seconds);
			if (status ==4) hisShooting(seconds);
			if (status == 5) reScrollBackUpdate(seconds);
			
			if (status == 6 || status == 7 || status == 8) ended(seconds);
			// The choose screen follows only a successful download and layout rebuild.
			if (status == -1) if (newGame(seconds)) status = statusType_choose;
	}
	private Point mouseLocation = new Point();
	private Point mouseDLocation = new Point();
	boolean clicked = false;
	public synchronized void mousePressed(MouseEvent e) {
		// The press is stored in logical coordinates and handled on the game thread in updateApp,
		// so click handling never runs mid frame.
		mouseDLocation.x = (e.getX()) * APPWIDTH / REALAPPWIDTH;
		mouseDLocation.y = (e.getY()) * APPHEIGHT / REALAPPHEIGHT;
		clicked = true;
	}
	public Image loadImageSync(String name) {
		
		// Keeps retrying every 310 ms until the image loads, so a resource that is never found
		// blocks the caller indefinitely.
		Image image = loadImage(name);
		while (image == null) {
			try {
				Thread.sleep(300+10);
			} catch (InterruptedException ee) {}
			image = loadImage(name);
		}
		return image;
	}
	public Image loadImage(String name)
	{
	    Image result = null;
	    // Any failure, including a missing resource, yields null; wrapping the result in an
	    // ImageIcon makes the Toolkit image finish loading before it is returned.
	    try (InputStream inputStream = getClass().getResourceAsStream(name)) {
	        byte[] buffer = inputStream.readAllBytes();
	        result = Toolkit.getDefaultToolkit().createImage(buffer);
	    } catch (Exception e) {
	    }
	    if (result != null) {
		    result = new ImageIcon(result).getImage();
	    }
	    return result;
	}
    
	boolean initApp() {
		// Called from run(), so all setup happens on the game thread before the first frame.
		new_init();
		this.validate();
		getServer();
		return true;
	}
	String[] answer1 = {"hablo","hablas","habla","hablamos","habl\u00e1is","hablan"};
	String[] answer2 = {"bailo","bailas","baila","bailamos","bail\u00e1is","bailan"};
	String[] answer3 = {"canto","cantas","canta","cantamos","cant\u00e1is","cantan"};
	String[] answer4 = {"navego","navegas","navega","navegamos","naveg\u00e1is","navegan"};
	String[] answer5 = {"cocino","cocinas","cocina","cocinamos","cocin\u00e1is","cocinan"};
	String[] answer6 = {"escucho","escuchas","escucha","escuchamos","escuch\u00e1is","escuchan"};
	/**
	 * The built-in table is indexed [row][column], the same order checkWord uses.
	 */
	String[][] answers = {answer1, answer2, answer3, answer4, answer5, answer6};
	
 int homex = 196;
 int homey = 48;
 int aimHomex = 196;
 int aimHomey = 48;
 int aimX = 0;
 int aimY = 0;

 
 //shipstuff
 
 int boatsize = 96;
 int stacksize = boatsize;
 int verbsize = boatsize * 5 / 2;
 int pronounSize = 0;
 int pronounHeight = 0;
 int pronounOff = 0;
 int squareSize = boatsize - 4;
 int stackx = boatsize * arity + homex + boatsize / 4;
 int stacky = homey;
 int boatsPlaced = 0;
 /**
  * Default boat lengths used until the data file supplies its own; orientations holds 0 for
  * horizontal and -1 for vertical.
  */
 int[] boatTypes = { 2,2,3,3,4 };
 int[] orientations = {0,0,0,0,0,0,0,0,0,0,0};
 int numBoats = boatTypes.length;
 int[] hisSunk = new int[numBoats];
 int[] sunk = new int[numBoats];
 int gridx = homex + boatsize * numBoats;
 int gridy = homey + boatsize * numBoats;
 int backx = homex + boatsize  + boatsize / 2;
 int backy = gridy + boatsize / 2;
	 
 int switchx = backx + (boatsize) * 1;
 int switchy = backy;
	 
 int nextx = backx + (boatsize) * 2;
 int nexty = backy;
 
 int status = 0;
 float max (float a, float b) {
	 if (a > b) return a; else return b;
			 
 }
 void drawStackSpecial() {
	 // The button row starts at the bottom of the screen and moves down out of view as secondY
	 // falls from 1.5 screen heights.
	 int sy = 3*APPHEIGHT/2;
	 sy -= this.secondY;
	 
	 for (int x=0;x<arity;x++) {
		 for (int y=0;y<arity;y++) {
			 int xo = homex + this.boatsize * x;
			 int yo = homey + this.boatsize * y;
			 m_gOffScr.setColor(this.seaCol);
			 m_gOffScr.fillRect(this.myShipsX + xo, 0 + yo, this.squareSize, this.squareSize);
		 }
	 }
	 // The fader is 2 × secondY / (1.5 × APPHEIGHT) − 1: 1 when the panel starts, 0 halfway,
	 // negative below that, which drawBoat clamps to 0, so the placed boats fade out during the
	 // scroll.
	 this.boatFader = this.secondY;
	 this.boatFader *= 2;
	 this.boatFader /= 3*APPHEIGHT/2;
	 this.boatFader -= 1;
	 for (int n=0;n<this.boatsPlaced;n++) {
		int type = this.boatTypes[n];
		this.drawBoat(boatPos[n].x, boatPos[n].y, type, orientations[n]);
	 }
	 int startx = this.backx;
	 int starty = this.backy;
	 int o = this.boatsize - this.squareSize;
	 m_gOffScr.setColor(this.edgeCol);
	 m_gOffScr.fillRect(this.setupX+startx - o, sy+starty - o, this.boatsize + o, this.boatsize+ o);
	 startx = this.switchx;
	 starty = this.switchy;
	 m_gOffScr.fillRect(this.setupX+startx - o, sy+starty - o, this.boatsize + o, this.boatsize+ o);
	 startx = this.nextx;
	 starty = this.nexty;
	 m_gOffScr.fillRect(this.setupX+startx - o, sy+starty - o, this.boatsize + o, this.boatsize+ o);

	 m_gOffScr.setColor(this.boxCol);
	 startx = this.backx;
	 starty = this.backy;
	 m_gOffScr.fillRect(this.setupX+startx, sy+starty, this.squareSize, this.squareSize);
	 startx = this.switchx;
	 starty = this.switchy;
	 m_gOffScr.fillRect(this.setupX+startx, sy+starty, this.squareSize, this.squareSize);
	 startx = this.nextx;
	 starty = this.nexty;
	 m_gOffScr.fillRect(this.setupX+startx, sy+starty, this.squareSize, this.squareSize);
	 
	 m_gOffScr.drawImage(this.back, this.setupX+backx, sy + backy, this);
	 m_gOffScr.drawImage(this.next, this.setupX+this.nextx, sy + nexty, this);
	 for (int x = 0; x<numBoats; x++) {
			int type = boatTypes[x];
	        int keyx = stackx;
	        int keyy = stacky + x * stacksize;
	        if (sunk[x] == 0) m_gOffScr.drawImage(boats[type], this.myShipsX + keyx, secondY + keyy, stacksize*type, stacksize, this);
		 }
	 
 }

 void drawStack() {
	 drawStack(0);
 }
 void drawStack(int yOffset) {
	 float transpar = -1;
	 
	 // The boat image is centred on the cursor.
	 int xo = mouseLocation.x - boatsize/2;
  	int yo = mouseLocation.y - boatsize/2;
  	// fade the next boat as the cursor enters the grid
  	if (xo > homex - boatsize && xo < gridx && yo > homey - boatsize && yo < gridy) {
  		// The fade is the fraction of a cell by which the cursor lies beyond a grid edge, scaled
  		// by 10000 to keep integer precision: with homex 175, boatsize 70 and xo 140 the value is
  		// 5000, giving 0.5; fully inside gives 0, well outside stays 1.
  		if (xo < homex) transpar = max(transpar, ((homex - xo) * 10000) / boatsize);
  		if (xo > gridx - boatsize) transpar = max(transpar, ((xo - (gridx - boatsize)) * 10000) / boatsize);
  		if (yo < homey) transpar = max(transpar, ((homey - yo) * 10000) / boatsize);
  		if (yo > gridy - boatsize) transpar = max(transpar, ((yo - (gridy - boatsize)) * 10000) / boatsize);
  		if (transpar < 0) transpar = 0;
  		transpar = transpar / 10000;
	  }
  	if (transpar < 0) transpar = 1;
  	for (int x = 0; x<numBoats; x++) {
		int type = boatTypes[x];
            int keyx = stackx;
            int keyy = stacky + x * stacksize;
	        // Boats not yet reached are drawn opaque, the one being placed fades as the cursor
	        // enters the grid, and boats already placed are left out of the stack.
	        if (x > boatsPlaced) m_gOffScr.drawImage(boats[type], setupX + keyx, setupY + keyy, stacksize*type, stacksize, this);
	        
	        if (x == boatsPlaced) {
	        	m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, transpar));
	        	m_gOffScr2d.drawImage(boats[type], setupX + keyx, setupY + keyy, stacksize*type, stacksize, this);
	        }
	    }
  	 	
  	if (this.boatsPlaced > 0) m_gOffScr.drawImage(this.back, setupX+backx, setupY + backy, this);
  	if (this.boatsPlaced == numBoats) { 
  		m_gOffScr.drawImage(this.next, setupX+this.nextx, setupY + nexty, this);
  	} else {
  		// The switch button is shown only for boats longer than one cell, with both orientation
  		// icons drawn and their order depending on the current orientation.
  		if (this.boatTypes[this.boatsPlaced] > 1) {
  			if (this.orientation == 0) {
  				m_gOffScr.drawImage(this.boats[2], setupX+this.switchx, setupY + switchy, this.boatsize, this.boatsize, this);
  				m_gOffScr.drawImage(this.boatsu[2], setupX+this.switchx, setupY + switchy, this.boatsize, this.boatsize, this);
  			} else {
  				m_gOffScr.drawImage(this.boatsu[2], setupX+this.switchx, setupY + switchy, this.boatsize, this.boatsize, this);
  				m_gOffScr.drawImage(this.boats[2], setupX+this.switchx, setupY + switchy, this.boatsize, this.boatsize, this);
  			}
  		}
  	}
 }
 void drawMyStack() {
	 	for (int x = 0; x<numBoats; x++) {
	        int type = boatTypes[x];
	        int keyx = stackx;
	        int keyy = stacky + x * stacksize;
	        if (sunk[x] == 0) m_gOffScr.drawImage(boats[type], myShipsX + keyx, myShipsY + keyy, stacksize*type, stacksize, this);
	 	}
 }
	
 int keyboardY = aimHomey + boatsize * (arity+1) + boatsize/2;
 int keyboardY2 = aimHomey + boatsize * (arity+1) + boatsize;
 int keyboardX = aimHomex;
	
 void drawAimStack() {
	 	for (int x = 0; x<numBoats; x++) {
	        int type = boatTypes[x];
            int keyx = stackx;
            int keyy = stacky + x * stacksize;
            if (hisSunk[x] == 0) m_gOffScr.drawImage(boats[type], aimX + keyx, aimY + keyy, stacksize*type, stacksize, this);
	 	}
	 	int wordStartx = aimX + aimHomex;
		int wordStarty = aimY + textBoxY;
		int o = boatsize-this.squareSize;
		// os places the text baseline in the answer box, scaled from the cell and font sizes.
		int os = (boatsize + textFont) * 90 / 256;
			
			m_gOffScr.setColor(this.edgeCol);
			
			if (this.fireNow.x < 0) return;
			m_gOffScr.fillRect(wordStartx-o, wordStarty-o,
					boatsize*this.arity+o+o, boatsize +o+o -boatsize/5
					);
			m_gOffScr.setColor(this.boxCol);
			m_gOffScr.fillRect(wordStartx, wordStarty,
					boatsize*this.arity, boatsize -boatsize/5
					);
			
			m_gOffScr2d.setFont(myFont);
			m_gOffScr2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			
			if (fireNow.x > -1) {
				// hint: the typed text completed with the remembered partial answer
				String thisWord = partials[fireNow.x][fireNow.y];
				String myWord = textIn;
				// The hint shows the typed text followed by the rest of the stored partial answer:
				// typed "ca" with partial "can__" gives "can__".
				for (int f=myWord.length();f<thisWord.length();f++) {
					myWord = myWord + thisWord.charAt(f);
				}
				Color colWord = new Color(165,140,64);
				
				m_gOffScr2d.setColor(colWord);
				
				m_gOffScr2d.drawString(myWord,wordStartx+o,wordStarty+os);
				
			}
			String myWord = this.textIn + "_";
			// globalTimer counts milliseconds, so bit 512 switches every 512 ms and the underscore
			// cursor blinks.
			if (((int)globalTimer & 512) == 0) myWord = this.textIn;
			
			m_gOffScr2d.setColor(shadowColour);
			m_gOffScr2d.drawString(myWord,wordStartx+offset+o,wordStarty+offset+os);
			m_gOffScr2d.setColor(textEntryColour);
			m_gOffScr2d.drawString(myWord,wordStartx+o,wordStarty+os);
			
			int kx = keyboardX + aimX;
			int ky = keyboardY +aimY;
			
			if (useAccents == false) return;
			m_gOffScr.setColor(this.edgeCol);
			
			m_gOffScr.fillRect(kx - o, ky -o -boatsize/5,
					boatsize*this.arity+o+o, (aimY + keyboardY2-keyboardY)+o+o
					);
			m_gOffScr.setColor(this.tBoxCol);
			
			m_gOffScr.fillRect(kx, ky - boatsize/5,
					boatsize*this.arity, (aimY + keyboardY2-keyboardY)
					);
			int yoff = ky-boatsize/5-boatsize/10;
			
			// The keys share the grid width evenly, the same width aimClicked uses to map clicks
			// to characters.
			int wid = boatsize * this.arity / this.accentText.length;
			
			for (int i=0;i<this.accentText.length;i++) {
				m_gOffScr2d.drawImage(this.accentText[i], 0+kx+wid*i, yoff, this);
			}
 }
	
 void drawCursor() {
	 float transpar = -1;
	 
	 int xo = mouseLocation.x - boatsize/2;
	 int yo = mouseLocation.y - boatsize/2;
	 // The dragged boat is shown only while placing boats (status 0 or below) and only while boats
	 // are left to place.
	 if (status > 0) return;
	 if (boatsPlaced >= this.numBoats) return;
	 int type = boatTypes[boatsPlaced];

	 if (xo > homex - boatsize && xo < gridx && yo > homey - boatsize && yo < gridy) {
  		if (xo < homex) transpar = max(transpar, ((homex - xo) * 10000) / boatsize);
  		if (xo > gridx - boatsize) transpar = max(transpar, ((xo - (gridx - boatsize)) * 10000) / boatsize);
  		if (yo < homey) transpar = max(transpar, ((homey - yo) * 10000) / boatsize);
  		if (yo > gridy - boatsize) transpar = max(transpar, ((yo - (gridy - boatsize)) * 10000) / boatsize);
  		if (transpar < 0) transpar = 0;
  		transpar = transpar / 10000;
	  }
	 
	 if (transpar < 0) transpar = 1;
	 
	 // The cursor copy is the inverse of the stack copy, capped at 75 % opacity: at a fade of 0.5
	 // the cursor copy is drawn at 0.375.
	 m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (1-transpar) * 0.75f));
	 // orientation & 1 maps 0 to the horizontal images and -1 to the vertical ones.
	 m_gOffScr2d.drawImage(allBoats[this.orientation&1][type], setupX + xo, setupY + yo, this);
	 m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
}
	
int maxX = arity - 1;
int maxY = arity - 1;
int orientation = 0;
int[] hisOrientations = new int[numBoats];
Point[] boatPos = new Point[numBoats];
Point[] hisBoatPos = new Point[numBoats];
int[] hisBoatTypes = new int[numBoats];
void setHisBoats() {
	// Each computer boat gets random positions and, if longer than one cell, a random orientation,
	// redrawn until checkPos accepts them against the boats already placed.
	for (int it=0;it<numBoats;it++) {
		boolean gotit = false;
		hisBoatTypes[it] = boatTypes[it];
		hisOrientations[it] = 0;
		while (gotit == false) {
			int x = (int) (Math.random()*(arity)); // allow all positions (even edge)
			int y = (int) (Math.random()*(arity));
			
			int or = 0;
			if (boatTypes[it] > 1 && Math.random() > 0.5) or = -1;
			if (checkPos(x, y, it, or, hisOrientations, hisBoatPos)) {
				hisOrientations[it] = or;
				hisBoatPos[it] = new Point(x, y);
				gotit = true;
			}
		}
	}
}

void chooseClicked(int xx, int yy) {
	int xxx = (APPWIDTH - onePlayer.getWidth())/2;
	int yyy = (APPHEIGHT - onePlayer.getHeight())/2;
	if (mouseDLocation.y < yyy || mouseDLocation.y > yyy + this.onePlayer.getHeight()) return;
	xxx -= onePlayer.getWidth();
	// Clicks count only inside the band from the left button's left edge to three button widths
	// further, at the buttons' height.
	if (mouseDLocation.x < xxx || mouseDLocation.x > xxx + this.onePlayer.getWidth() * 3) return;
	
	// The split lies in the middle of the gap between the two buttons, so a click right of it
	// chooses two-player play.
	int half = xxx + onePlayer.getWidth() + onePlayer.getWidth()/2;
	
	playAlone = true;
	if (mouseDLocation.x > half) playAlone = false;
	status = statusType_connecting;
	if (playAlone) status = 0;
	startConnection(playAlone);
}
void aimClicked(int xx, int yy) {
	// While an answer is pending the grid is ignored and only the accent keyboard reacts.
	if (fireNow.x >= 0) {
		// click on the accent keyboard
		int kx = xx - keyboardX;
		int wid = boatsize * this.arity / this.accentText.length;
		
		if (yy <= keyboardY2 + boatsize/2 &&
				yy >= keyboardY - boatsize/5 &&
				xx >= keyboardX) {
			// The key index is the offset divided by the key width: with keys 60 pixels wide, a
			// click 130 pixels in gives key 2, the third accent character.
			int p = kx/wid;
			if (p >= this.accentText.length) return;
			enterChar(accentsl.charAt(p));
			return;
		}
		return;
	}
	xx -= homex;
	yy -= aimHomey;
	if (xx >= 0 && yy >= 0) {
        xx = xx / boatsize;
        yy = yy / boatsize;
        if (xx <= maxX && yy <= maxY) {
        	// Cells already hit or missed are ignored, so each cell is fired on at most once.
        	for (int i=0;i<numHits;i++) {
            	if (xx == myHits[i].x && yy == myHits[i].y) return;
            }
        	for (int i=0;i<numMisses;i++) {
        		if (xx == myMisses[i].x && yy == myMisses[i].y) return;
            }
        	numShots = numShots + 1;
        	playSound(fireSound);
        	fireNow.x = xx;
        	fireNow.y = yy;
        	setText(xx, yy);
        	// The chosen cell is sent before the answer is typed; the opponent then resolves the
        	// same cell when the answer result arrives.
        	sendAim();
        }
	}
	return;
}
void setupClicked(int xx, int yy) {
	if (xx < homex) return;
	if (yy < homey) return;
	// The button row is tested first; a click there can also reach the grid test below, which
	// rejects it only when the computed cell lies beyond maxX or maxY.
	if (yy > backy && yy < backy + this.boatsize) {
  		if (xx > backx && xx < backx + this.boatsize && this.boatsPlaced > 0) {
  			this.boatsPlaced--;
  			// Going back removes the last boat and restores the orientation it was placed with.
  			orientation = orientations[this.boatsPlaced];
  		}
  		if (boatsPlaced < numBoats && boatTypes[boatsPlaced] > 1 && (xx > this.switchx && xx < this.switchx + this.boatsize)) {
  			// orientation × orientation − 1 toggles between the two values: 0 gives -1 and -1
  			// gives 0.
  			orientation = orientation*orientation - 1;
  		}
  		if (xx > this.nextx && xx < this.nextx + this.boatsize && boatsPlaced >= numBoats) {
  			// Setting the fader to 1.0 is what lets setupUpdate begin the end of placement; it is
  			// only accepted once all boats are placed.
  			this.boatFader = 1.0f;
  		}
	}
	xx -= homex;
	yy -= homey;
	int xnow = xx / boatsize;
	int ynow = yy / boatsize;
	if (xnow <= maxX && ynow <= maxY) {
		if (boatsPlaced >= numBoats) return;
		// The boat must fit and must not overlap any earlier boat; otherwise the click does
		// nothing.
		if (checkPos(xnow, ynow, boatsPlaced, orientation, orientations, boatPos)) {
			boatPos[boatsPlaced] = new Point(xnow, ynow);
			this.playSound(this.placeSound);
			orientations[boatsPlaced] = orientation;
			boatsPlaced++;
		}
	}
}
void drawHit(int xnow, int ynow) {
	int xx = homex + xnow * boatsize;
	int yy = homey + ynow * boatsize;
	m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.84f));
	m_gOffScr.drawImage(hit, setupX + xx, setupY + yy, this);
	m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.00f));
}
void drawMiss(int xnow, int ynow) {
	int xx = homex + xnow * boatsize;
	int yy = homey + ynow * boatsize;
	m_gOffScr.drawImage(miss, setupX + xx, setupY + yy, this);
}
void drawmyHit(int xnow, int ynow) {
	int xx = homex  + xnow * boatsize;
	int yy = aimHomey + ynow * boatsize;
	m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.84f));
	 
	m_gOffScr.drawImage(hit, aimX + xx, aimY + yy, this);
	m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.00f));
}
void drawmyMiss(int xnow, int ynow) {
	int xx = homex + xnow * boatsize;
	int yy = aimHomey + ynow * boatsize;
	m_gOffScr.drawImage(miss, aimX + xx, aimY + yy, this);
}

Image[][] allBoats = {boats, boatsu};
void drawBoat(int xnow, int ynow, int type, int or) {
	int xx = homex + xnow * boatsize;
	int yy = homey + ynow * boatsize;
	
	Image image = this.allBoats[or&1][type];
	double f = 1;
	
    // The fader value drives the opacity only once it has dropped to 1 or below; the initial 1.1
    // draws boats fully opaque.
    if (this.boatFader <= 1) f = this.boatFader;
    if (f < 0) f = 0;
    
	m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)f));
	m_gOffScr2d.drawImage(image, setupX + xx, setupY + yy, this);
	m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.00f));
}
void drawMyBoat(int xnow, int ynow, int type, int or) {
	int xx = homex + xnow * boatsize;
	int yy = homey + ynow * boatsize;
	
	Image image = this.allBoats[or&1][type];
	
	m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.00f));
	
	m_gOffScr.drawImage(image, setupX + xx, setupY + yy, this);
	m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.00f));
}
void drawHisBoat(int xnow, int ynow, int type, int or) {
	int xx = homex + xnow * boatsize;
	int yy = aimHomey + ynow * boatsize;
	
	Image image = this.allBoats[or&1][type];
	m_gOffScr.drawImage(image, aimX + xx, aimY + yy, this);
	m_gOffScr2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.00f));
}

// false when (x, y) is covered by one of the first 'how' boats
boolean checkPoint(int x, int y, int[] or, int how, Point[] bst) {
	// A boat of length len covers cells from its origin stepping (or + 1) in x and −or in y:
	// orientation 0 steps right and -1 steps down.
	for (int i=0;i<how;i++) {
		int len = boatTypes[i];
		int xpos = bst[i].x;
		int ypos = bst[i].y;
		for (int j=0;j<len;j++) {
			int xx = xpos + (or[i]+1) * j;
			int yy = ypos + (-or[i]) * j;
			if (x == xx && y == yy) return false;
		}
	}
	return true;
}
boolean checkPos(int xnow, int ynow, int boat, int or, int[] orients, Point[] position) {
	// Checks the bounds and then each covered cell against only the boats with a lower index: a
	// 3-long horizontal boat at x 4 on a 6-wide grid fails because 4 + 3 > 6, while at x 3 it
	// covers 3, 4 and 5.
	int len = boatTypes[boat];
	if (xnow + (or+1) * len > arity) return false;
	if (ynow + (-or) * len > arity) return false;
	for (int m=0;m<len;m++) {
		if (!checkPoint(xnow + (or+1) * m, ynow + (-or) * m, orients, boat, position)) return false;
	}
	return true;
}

Color seaColAim = new Color(193,110,80);
Color seaColAimNow = new Color(193,40,30);
Color seaColC = new Color(63,190,140);
Color seaCol = new Color(63,50,240);
Color tBoxCol = new Color(175,155,40);
Color boxCol = new Color(200,180,50);
Color edgeCol = new Color(150,130,30);
	
Point fireNow  = new Point(-1,-1);


String textIn = "";
int maxTextLen = 20;
boolean checkingWord = false;
boolean enterName = true;
String nameEntry = "";
void enterNum(char in) {
	// The same keys edit either the name or the PIN; Enter on a non-empty value finishes the name
	// or marks the PIN as entered, which newGame(double) waits for.
	String pin = textPin;
	if (enterName) pin = nameEntry;
	boolean enterv = false;
	if (in == KeyEvent.VK_BACK_SPACE) {
		if (pin.length() > 0) pin = pin.substring(0, pin.length()-1);
	}
	if (in == KeyEvent.VK_ENTER) {
		if (pin.length() > 0) enterv = true;
	}
	if (enterName) {
		// A character is appended while the length is 20 or less, so the text can reach 21
		// characters.
		if ((Character.isLetter(in) || in == ' ') && pin.length() <= maxTextLen) pin += in;
		nameEntry = pin;
		if (enterv) {
			enterName = false;
		}
	} else {
		if ((Character.isDigit(in) || in == ' ') && pin.length() <= maxTextLen) pin += in;
		textPin = pin;
		
		if (enterv) {
			pinEntered = true;
		}
	}

}
void enterChar(char in) {
	if (fireNow.x < 0) {
		textIn = "";
		return;
	}
	if (checkingWord) return;
	 	// Neither backspace nor Enter passes the filter below, so neither is added to the text.
	 	if (in == KeyEvent.VK_BACK_SPACE && textIn.length() > 0) textIn = textIn.substring(0, textIn.length()-1);
	 	if (in == KeyEvent.VK_ENTER && textIn.length() > 0) {
	 		// Online, an answer is not checked until the opponent's ship layout has arrived.
	 		if (!gotShips && this.gameConnection != null) return;
			checkWord();
	 	}
	 	
	 	
		if ((Character.isLetter(in) || 
				Character.isDigit(in) ||
				in == ' ' || in == '\'' || in == '.' || in == ',' || in == '!' || in == '?' || in == '-'  ) && textIn.length() <= maxTextLen) textIn += in;
		
		return;
}
int numhisSunk = 0;
void checkhisSunk() {
	// Counts, for each opponent boat, how many of this player's hits land on its cells; a count
	// equal to the boat's length means it is sunk.
	int old = numhisSunk;
	numhisSunk = 0;
	int lastsunk = 0;
	for (int n=0;n<numBoats;n++) {
		int xpos = hisBoatPos[n].x;
		int ypos = hisBoatPos[n].y;
		int len = boatTypes[n];
		int hitTimes = 0;
		for (int m=0;m<numHits;m++) {
			int xtest = myHits[m].x;
			int ytest = myHits[m].y;
			for (int j=0;j<maxSize;j++) {
				if (len > j && xtest == xpos + (hisOrientations[n]+1) * j && ytest == ypos + (-hisOrientations[n]) * j) {
					hitTimes++;
				}
			}
		}
		if (hitTimes == len) {
			if (hisSunk[n] == 0) {
				lastsunk = n;
			}
			hisSunk[n] = 1;
			numhisSunk++;
		}
	}
	// When the count changes, the sound plays and the sinking animation runs for the
	// highest-numbered boat newly sunk in this pass.
	if (old != numhisSunk) {
		playSound(sunkSound);
		startSinking(lastsunk);
	}
	
}
int numSunk = 0;
void checkSunk() {
	// Mirrors checkhisSunk for this player's own boats against the opponent's hits.
	int old = numSunk;
	int lastsunk = 0;
	numSunk = 0;
	for (int n=0;n<numBoats;n++) {
		int xpos = boatPos[n].x;
		int ypos = boatPos[n].y;
		int len = boatTypes[n];
		int hitTimes = 0;
		for (int m=0;m<numHisHits;m++) {
			int xtest = hisHits[m].x;
			int ytest = hisHits[m].y;
			for (int j=0;j<maxSize;j++) {
				if (len > j && xtest == xpos + (orientations[n]+1) * j && ytest == ypos + (-orientations[n]) * j) {
					hitTimes++;
				}
			}
		}
		if (hitTimes == len) {
			if (sunk[n] == 0) {
				lastsunk = n;
			}
			sunk[n] = 1;
			numSunk++;
		}
	}
	if (old != numSunk) {
		playSound(sunkSound);
		startSinking(lastsunk);
	}
	
}
boolean checkGot(Point tst) {
	// True when the cell has already been hit or missed by the opponent.
	for (int m=0;m<numHisHits;m++) {
		if (hisHits[m].x == tst.x && hisHits[m].y == tst.y) {
			return true;
		}
	}
	for (int m=0;m<numHisMisses;m++) {
		if (hisMisses[m].x == tst.x && hisMisses[m].y == tst.y) {
			return true;
		}
	}
	return false;
}
Point hisFireNow = new Point(-1,-1);
void fireOnce() {
	// Picks random cells until one has not been fired on; it keeps drawing while any listed cell
	// is chosen.
	hisFireNow.x = (int) (Math.random() * arity);
	hisFireNow.y = (int) (Math.random() * arity);
	while (checkGot(hisFireNow)) {
		hisFireNow.x = (int) (Math.random() * arity);
		hisFireNow.y = (int) (Math.random() * arity);
	}
	return;
}
// computer's shot: prefer cells next to an earlier hit on a boat not yet sunk
void doHisFire() {
	// Tries up to nine random cells, keeping the first one directly beside an earlier hit that
	// does not belong to a boat already sunk.
	fireOnce();
	for (int reps=0;reps<8;reps++) {
		for (int m=0;m<numHisHits;m++) {
			int dx = hisHits[m].x - hisFireNow.x;
			int dy = hisHits[m].y - hisFireNow.y;
			if (dx < 0) dx = -dx;
			if (dy < 0) dy = -dy;
			if (dx + dy == 1) {
				boolean go = true;
				for (int p=0;p<numBoats;p++) {
					int size = boatTypes[p];
					for (int t = 0;t<1;t++) {
						if (sunk[p] > 0) {
							int boatxO = 1;
							int boatyO = 0;
							if (orientations[p] != 0) {
								boatxO = 0;
								boatyO = 1;
							}
							// A hit lying on one of the cells of a sunk boat is excluded as a
							// target anchor, since that boat is finished.
							if (boatPos[p].x == hisHits[m].x && boatPos[p].y == hisHits[m].y) go = false;
							if (boatPos[p].x + boatxO == hisHits[m].x && boatPos[p].y + boatyO == hisHits[m].y) go = false;
							if (size > 2 && boatPos[p].x + boatxO + boatxO == hisHits[m].x && boatPos[p].y + boatyO + boatyO == hisHits[m].y) go = false;
							if (size > 3 && boatPos[p].x + boatxO + boatxO + boatxO == hisHits[m].x && boatPos[p].y + boatyO + boatyO + boatyO == hisHits[m].y) go = false;
						}
					}
				}
				if (go) {
					return;
				}
			}
		}
		fireOnce();
	}
	// When no neighbour was found, up to two redraws favour cells where x and y have the same
	// parity, a checkerboard pattern.
	if ((hisFireNow.x & 1) != (hisFireNow.y & 1)) fireOnce();
	if ((hisFireNow.x & 1) != (hisFireNow.y & 1)) fireOnce();
}
boolean hisFire(double seconds) {
	
	int r2 = 1;
	if (gameConnection != null)
		 r2 = gotShotHit(seconds);
	else if (Math.random() > difficulty) r2 = 0;
	if (r2 < 0) {
		return false;
	}
	if (r2 == 0) {
		playSound(wrongSound);
		return true;
	}
    // A shot at a cell covered by one of this player's boats is recorded as a hit and sunk boats
    // are rechecked; otherwise it is a miss.
    if (checkPoint(hisFireNow.x, hisFireNow.y,orientations,numBoats, boatPos) == false) { /// hit
    	hisHits[numHisHits] = new Point(hisFireNow.x,hisFireNow.y);
    	numHisHits++;
    	checkSunk();
    	playSound(hitSound);
    	
    } else {
    	hisMisses[numHisMisses] = new Point(hisFireNow.x,hisFireNow.y);
    	numHisMisses++;
    	playSound(missSound);
    }
    checkSunk();
    
    return true;
}

void checkWord() {
	if (textIn.length() == 0) return;
	
	// Answer checking locks further typing and starts the scroll back to the own-ships panel
	// (status 3), whatever the result.
	checkingWord = true;
	backTimer = 0;
	status = 3;
	// Answers are indexed [row][column], so the cell's y comes first; the comparison ignores case.
	String correct = answers[fireNow.y][fireNow.x].toLowerCase();
	String test = textIn.toLowerCase();
	if (correct.equals(test) == false) {
		sendHit(0);
		playSound(wrongSound);
		
		logger.logMessage("WRONG! "+test+ " NOT "+ correct);
		// reveal the matching prefix (at least a few letters) as a hint
		int inc = 1;
		// The hint reveals the matched prefix plus the first wrong letter, at least 3 letters for
		// words of 4 or more: typed "hablo" against "hablamos" gives "habla___", and typed "x"
		// against "canto" gives "can__".
		for (int n=1;n<test.length()+1;n++) {
			inc = n;
			if (test.regionMatches(true,0,correct,0,n)==false) break;
		}
		int min = correct.length() - 1;
		if (correct.length() >= 4) min = 3;
		if (inc < min) inc = min;
		String word = correct;
		if (inc < word.length()) word = word.substring(0,inc);
		while (word.length() < correct.length()) word = word + "_";
		partials[fireNow.x][fireNow.y] = word;
		
		restartAiming();
		// Starting backTimer at 0.4 shortens the 1.5 second pause before scrolling to 1.1 seconds
		// after a wrong answer.
		backTimer = 0.4f;
		return;
	}
	sendHit(1);
	logger.logMessage("RIGHT! "+correct);
	numLanded++;
    if (checkPoint(fireNow.x, fireNow.y,hisOrientations,numBoats, hisBoatPos) == false) { /// hit
    	// Storing fireNow itself is sound because restartAiming replaces it with a new Point
    	// afterwards.
    	myHits[numHits] = fireNow;
    	numHits++;
    	checkhisSunk();
    	playSound(hitSound);
    	// Sinking the last opponent boat ends the game as won (status 7) and skips the turn back
    	// to the opponent.
    	if (numhisSunk == numBoats) { 
    		status = 7; 
    		backTimer = 0;
    		playSound(wonSound);
    		logger.logMessage("END! Won");
    		sendWon();
    	}
    	
    } else {
    	myMisses[numMisses] = fireNow;
    	numMisses++;
    	playSound(missSound);
    }
    backTimer = 0;
    restartAiming();
}

void drawAim() {
	// The hovered cell is highlighted only while aiming with no cell chosen yet; the chosen cell
	// is shown in a stronger colour.
	int x = (mouseLocation.x - aimHomex);
    int y = (mouseLocation.y - aimHomey);
    int xo = x/boatsize;
    int yo = y/boatsize;
	for (int xnow=0;xnow<arity;xnow++) {
		for (int ynow=0;ynow<arity;ynow++) {
			
			int gridx = aimHomex + boatsize * xnow;
			int gridy = aimHomey + boatsize * ynow;
			m_gOffScr.setColor(this.seaColC);
			if (status == 2 && xnow == xo && yo == ynow && fireNow.x < 0) m_gOffScr.setColor(this.seaColAim);
			if (status == 2 && fireNow.x == xnow && fireNow.y == ynow) m_gOffScr.setColor(this.seaColAimNow);
			
			m_gOffScr.fillRect(aimX + gridx, aimY + gridy, this.squareSize, this.squareSize);
		}
	}
	for (int i=0;i<numBoats;i++) {
		int type = boatTypes[i];
		if (hisSunk[i] > 0) {
			drawHisBoat(hisBoatPos[i].x, hisBoatPos[i].y, type, hisOrientations[i]);
		}
	}
	for (int i=0;i<numHits;i++) {
		drawmyHit(myHits[i].x, myHits[i].y);
	}
	for (int i=0;i<numMisses;i++) {
		drawmyMiss(myMisses[i].x, myMisses[i].y);
	}
    for (int i=0;i<arity;i++) {
    	int startx = aimHomex + this.boatsize * i + aimX;
    	int starty = aimHomey - (pronounHeight + pronounOff) + aimY - 3;
    	// Odd columns are moved down by pronounOff and even columns get a bracket, so long
    	// neighbouring labels do not overlap.
    	if ((i & 1) == 1) starty += pronounOff;
    	if (pronounOff == 0) starty -= 3;
    	starty -= 5;
    	startx -= (pronounSize - boatsize) / 2;
    	if (pronounOff > 0 && (i & 1) == 0) m_gOffScr.drawImage(bracket, startx + 5,starty + pronounOff*9/8, this);
    	m_gOffScr.drawImage(this.columnText[i], startx,starty, this);
    }
    for (int i=0;i<arity;i++) {
    	// Row labels end at the grid's left edge, matching the right-aligned text made in
    	// setTexts.
    	int startx = aimHomex - verbsize + aimX;
    	int starty = aimHomey + this.boatsize * i + aimY;
    	m_gOffScr.drawImage(this.rowText[i], startx,starty, this);
    }
    
    drawAimStack();
    
}
String textPin = "";
int waitTimer;
void drawWaiting() {
	// The frame counter's bit 8 blinks the underscore: 8 frames on and 8 off.
	waitTimer++;
	
	Font f = new Font("Comic Sans MS", Font.PLAIN, 48);
	m_gOffScr2d.setFont(f);
	m_gOffScr2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	m_gOffScr2d.setColor(new Color(100,100,54));
	String str = "Enter PIN  "+ textPin;
	if (enterName) str = "Enter Name  "+ nameEntry;
	int x = 63;
	int y = 64;
	if ((waitTimer&0x08) == 0) { m_gOffScr2d.drawString(str + "_", x, y);
	} else { m_gOffScr2d.drawString(str, x,  y); }
}
void drawMyShips() {
	
	
	// The draw helpers that add setupX and setupY then follow the own-ships panel while it
	// scrolls.
	setupX = myShipsX;
	setupY = myShipsY;
	
    for (int x=0;x<arity;x++) {
    	for (int y=0;y<arity;y++) {
    		int xo = homex + this.boatsize * x;
    		int yo = homey + this.boatsize * y;
    		m_gOffScr.setColor(this.seaCol);
    		// The opponent's current target cell is highlighted on this player's grid.
    		if (hisFireNow.x == x && hisFireNow.y == y) m_gOffScr.setColor(this.seaColAimNow);
    		m_gOffScr.fillRect(myShipsX + xo, myShipsY + yo, this.squareSize, this.squareSize);
    	}
    }
    for (int i=0;i<numBoats;i++) {
    	int type = boatTypes[i];
    	if (sunk[i] > 0) drawMyBoat(boatPos[i].x, boatPos[i].y, type, orientations[i]);
    }
    for (int i=0;i<numHisHits;i++) {
    	drawHit(hisHits[i].x, hisHits[i].y);
    }
    for (int i=0;i<numHisMisses;i++) {
    	drawMiss(hisMisses[i].x, hisMisses[i].y);
    }
    drawMyStack();
    drawCursor();
}
void drawSetup() {
	
    for (int x=0;x<arity;x++) {
    	for (int y=0;y<arity;y++) {
    		int xo = homex + this.boatsize * x;
    		int yo = homey + this.boatsize * y;
    		m_gOffScr.setColor(this.seaCol);
    		m_gOffScr.fillRect(setupX+xo,setupY+yo,this.squareSize,this.squareSize);
    	}
    }
    int o = boatsize - this.squareSize;
    m_gOffScr.setColor(this.edgeCol);
    m_gOffScr.fillRect(setupX+this.backx - o, this.setupY+this.backy - o, this.boatsize + o, this.boatsize+ o);
    m_gOffScr.fillRect(setupX+this.switchx - o, setupY+this.switchy - o, this.boatsize + o, this.boatsize+ o);
    m_gOffScr.fillRect(setupX+this.nextx - o, setupY+this.nexty - o, this.boatsize + o, this.boatsize+ o);

    m_gOffScr.setColor(this.boxCol);
    m_gOffScr.fillRect(setupX+this.backx, this.setupY+this.backy, this.squareSize, this.squareSize);
    m_gOffScr.fillRect(setupX+this.switchx, setupY+this.switchy, this.squareSize, this.squareSize);
    m_gOffScr.fillRect(setupX+this.nextx, setupY+this.nexty, this.squareSize, this.squareSize);
    

    for (int i=0;i<boatsPlaced;i++) {
    	int type = boatTypes[i];
    	drawBoat(boatPos[i].x, boatPos[i].y, type, orientations[i]);
    }
   
    drawStack();
    drawCursor();
}

/**
 * Draws the layers the current status needs onto the off-screen image, then scales the whole image
 * to the component in one call; synchronized so input handlers cannot change state mid frame.
 */
synchronized void paintApp(Graphics g) {
	if	(m_gOffScr == null)
		return;
		
	m_gOffScr.drawImage(backImage, 0,0, this);
    if (status == 0) {
    	drawSetup();
    	
    	
    }
    if (status == 1) {
    	drawSetup();
    	drawAim();
    	
    }
    if (status == 2 || status == 3 || status == 5 || status == 7 || status == 8 ) {
    	drawAim();
    }
    if (status == 4 || status == 3 || status == 5 || status == 6 || status == 8 ) {
    	drawMyShips();
    }
    if (status == statusType_second) {
    	drawStackSpecial();
    }
    this.drawSinking();
    if (status == -1) {
    	drawWaiting();
    	
    	if (errorTime > 0) drawError();
    }
    if (status == 6 || status == 7 || status == 8 ) {
    	drawEnd();
    }
    if (status == statusType_connecting) drawConnecting();
    if (status == statusType_choose) drawChoose();
    if (this.gameConnection != null && connected()) drawDis();
    
	// Scaling the logical image to the real size here is the counterpart of the scaling applied to
	// mouse input.
	g.drawImage(m_imgOffScr, 0, 0, REALAPPWIDTH, REALAPPHEIGHT, this);
}

void eraseApp() {
	
}

MyTimer averageTimer = new MyTimer();

double currentTime = System.currentTimeMillis();
public int connectStatus() {
	// Solo play reports 11, which drawConnecting shows as waiting for a reply.
	if (gameConnection == null) return statusType_connecting;
	return gameConnection.getStatus();
}
public void disconnect() {
	
	gameConnection = null;
}
public boolean connected() {
	return this.gameConnection != null;
}
void newGame() {
	// Resets panel positions, timers and the placement count for a new round and returns to the
	// choose screen; setSizes recomputes the button positions from the current layout.
	secondY = APPHEIGHT*2;
	
	backTimer = 0; 
	shootTimer = 0;
	setupX = 0;
	setupY = 0;
	myShipsY = 0;
	myShipsX = 0;
	backx = homex + (1) * boatsize  + boatsize / 2;
	backy = this.gridy + boatsize / 2;
	switchx = backx + (this.boatsize) * 1;
	switchy = backy;
	nextx = backx + (this.boatsize) * 2;
	nexty = backy;
	boatFader = 1.1f;
	goingFirst = false;
	setSizes();
	startAiming();
	boatsPlaced = 0;
	status = statusType_choose;
	
}
synchronized void updateApp() {
	double newTimer = System.currentTimeMillis();
	// Frame time is measured in milliseconds and passed through averageTimer before update uses
	// it.
	double millis = newTimer - currentTime;
	currentTime = newTimer;
	millis = averageTimer.updateAverage(millis);

	if (clicked) {
		
		// A click in the disconnect corner drops the connection before the click is dispatched to
		// the current status.
		if (canDisconnect()) { 
			if (mouseDLocation.x > APPWIDTH - onePlayer.getWidth() && mouseDLocation.y < onePlayer.getHeight()) {
				disconnect();
				logger.logMessage("disconnected");
			}
		}
		
		if (status == 0) setupClicked(mouseDLocation.x, mouseDLocation.y);
		if (status == 2) aimClicked(mouseDLocation.x, mouseDLocation.y);
		if (status == statusType_choose) chooseClicked(mouseDLocation.x, mouseDLocation.y);
		// A click on the end screen starts the next round.
		if (status == 8) newGame();
		clicked = false;
	}
	update(millis);
}
}
