/*
 * A Swing applet, also runnable standalone, for building a verb-conjugation table (pronouns
 * across, verbs down, a conjugated form in each cell) and a set of boat lengths, then posting them
 * to a web game server and following that game's filtered log. The flow runs from widgets through
 * getData into a PassData, and sendData turns that into either one line per value for files or
 * numbered form fields for the POST. getData(BufferedReader) and putData take the same file text
 * back into the widgets. initGui builds every panel, and the signed flag decides whether file
 * buttons work. Switching between editor, server log and rules editor only toggles the visibility
 * of allPanel, serverPanel and editPanel.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.AccessControlException;
import java.security.AccessController;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Widgets live in fields created by setup and initGui, and several methods read them directly.
 * Button clicks registered with this object are dispatched in actionPerformed by matching the
 * button label.
 */
public class Main extends JApplet implements ActionListener, HasLog {
	JCheckBox RAButton;
	/**
	 * loadRules strips this many characters from the end of the chosen file name, so a selected
	 * name is expected to end with it.
	 */
	static String ruleExtension=".bsr.txt";
	/**
	 * Saving adds this suffix unless the name already contains it after its first character.
	 */
	static String shipExtension=".bs1";

	String dataDir="data/";
	String rulesDir="data/rules/";
	String pronounTitle="pronouns";
	String accentsTitle="Mouse-selectable characters";
	String wonTitle="Winning message";
	String lostTitle="Losing message";
    String rulesTitle="Rules filename";
	/**
	 * Each character selects "size " plus that digit in the matching selector at startup. "22334"
	 * fills selectors 1 to 5 with sizes 2, 2, 3, 3 and 4 and leaves selector 6 at "No boat". Its
	 * length must not exceed maxBoats.
	 */
	String defaultBoats="22334"; // a default set of boat lengths
	/**
	 * Hidden defaults file kept in defPath. It holds the last sendData output followed by two
	 * chooser directories.
	 */
	String defName=".bships_default.txt";
String defPath="";
    String rulesFile;
    String wonText;
    String lostText;
	JTextField wonTextEntry;
	JTextField lostTextEntry;
    String noboatText;
    String boatText;
	JButton loadButton, saveButton;
	/**
	 * Sets the size of the grid, pronoun and verb arrays, and sendData always writes exactly this
	 * many entries of each.
	 */
	static int maxArity=6; // maximum number of pronouns (and verbs)
	int boxw=120; // width of text fields
	int boxh=30; // height of text fields
	/**
	 * Selectors offer "size 1" up to this value. getData reads only the one character after
	 * boatText, so sizes must stay single digits.
	 */
	int maxBoatSize=4; // maximum size of boats
	int minBoatSize=1;
    /**
     * Must run before initGui fills the boat selectors and grid, because those steps use
     * noboatText, boatText and the arrays allocated here.
     */
    void setup() { /* beginning of setup() */
		gridText=new JTextField[maxArity][maxArity];
		gridPanel=new JPanel();
		rightPanel=new JPanel();
		enterText=new JTextArea(20,36);
		rulesName=new JLabel("");
		pronounText=new JTextField[maxArity];
		pronounPanel=new JPanel();
		noboatText="No boat";
		boatText="size ";
		wonText="Well done, you won!";
	lostText="Sorry, you lost.";
								wonTextEntry=new JTextField(wonText);
								lostTextEntry=new JTextField(lostText);
		clearText="clear";
		clearAllText="clear all";
		verbText=new JTextField[maxArity];
		verbButton=new JButton[maxArity];
		verbPanel=new JPanel();
		accentsText=new JTextField();
		ruleType=new JLabel("");
		ruleChange=new JButton("Load Rules File");
		ruleButton=new JButton("Apply Rules");
		ruleEditButton=new JButton("Edit Rules");
		stopServerButton=new JButton("Return to Editor");
		clientButton=new JButton("Open a client");
		serverPanel=new JPanel();
		editPanel=new JPanel();
		info=new JLabel("");
	} /* end of setup() */
	/**
	 * initGui reallocates boatSelector with this length, replacing the five-slot array made by the
	 * field initializer.
	 */
	int maxBoats=6; // the programmed maximum number of boats
	JTextField[][] gridText; // arity X arity area for entry answers
	JPanel gridPanel;
	JPanel rightPanel;
	JTextArea enterText;
	JLabel rulesName; // text indication of the name of the file containing the rules
	JTextField[] pronounText; // the pronouns
	JPanel pronounPanel;
	JTextField[] verbText; // the verbs
	JButton[] verbButton; // the clear buttons next to each verb
	JPanel verbPanel;
	JButton allButton;
	JButton resumeButton;
	String resumeText="View results";
	final int PINDIGITS=4;
	String clearText, clearAllText;
	JTextField accentsText;
	JLabel ruleType;
	JButton ruleChange; // Button to select a rules file
	JButton ruleButton; // button to apply the rules (so that you can change stuff after loading a rule)
	JButton ruleEditButton; // button to edit the rules graphically
	JButton stopServerButton; // button to stop the server and return to the editor
	JButton clientButton; // button to launch an extra client
	JPanel serverPanel;
	JPanel editPanel;
	JTextField launchEntry; // game number used to resume a game
    JTextPane logData; // to display data from the server log
	/**
	 * Set by initGui when there is no applet context or when writing dataDir is permitted. When
	 * false, the file and rules buttons are disabled and saveDefaults does nothing.
	 */
	boolean signed=false; // true if the applet is launched in signed-applet mode
	JLabel info;
	JPanel boatPanel=new JPanel(); // To keep all the boats in order
	JComboBox[] boatSelector=new JComboBox[5];
    /**
     * Read once while the object is constructed, and initGui later resizes to these stored values,
     * not to any later size.
     */
    int APPWIDTH=getSize().width;
    int APPHEIGHT=getSize().height;
	float FAPPWIDTH = APPWIDTH;
	float FAPPHEIGHT = APPHEIGHT;
	JPanel mainPanel = new JPanel();
	JPanel allPanel = new JPanel();
	/**
	 * Adds a filter entry labelled with its selector, so selector 3 and name "x" give "(3) x".
	 */
	public void nameAdded(int selector, String name) {
		filterBox.addItem("("+selector+") "+name);
	}
	/**
	 * The empty first entry leaves the log unfiltered. resetFilter puts back exactly these
	 * entries.
	 */
	String[] presetFilters={"","Start!","Wrong!","Right!","End!"};
	void initGui() {
		try{
		UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		signed=false;
		/* Work out whether we have file access: either we run standalone
		 * (no applet context) or as an applet with write permission.
		 */
		try {
		// On a JApplet with no stub, as when main builds it directly, this call throws
		// NullPointerException, which marks a standalone run.
		getAppletContext();
		}
		catch (NullPointerException e) {
			signed=true; // Run standalone, we get no appletContext
		}
		FilePermission fp=new FilePermission(dataDir,"write");
		try {
			AccessController.checkPermission(fp);
			signed=true;
		} catch (AccessControlException e) {
			// nothing to do
		}
		if (signed) {
			try {
				// defPath starts as the home directory and is replaced by the chooser's canonical
				// directory. If the chooser fails, the home path is kept.
				defPath=System.getProperty("user.home")+System.getProperty("file.separator");
				fc=new JFileChooser(dataDir);
				defPath=fc.getCurrentDirectory().getCanonicalPath()+"/";
				fcr=new JFileChooser(rulesDir);
			}
			catch (Throwable e) {
				// ignored
			}
		}
		filterText=new JTextField();
		filterBox=new JComboBox();
		ActionListener fbl=new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Choosing an entry copies it into the filter field and reruns the reader so the
				// new filter applies at once.
				filterText.setText((String)filterBox.getSelectedItem());
				if (logReader!=null) logReader.execute();
			}
		};
		filterBox.addActionListener(fbl);
		ActionListener ftl=new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (logReader!=null) logReader.execute();
			}
		};
		filterText.addActionListener(ftl);
		// filterBox must already exist here. setup runs only after this, so the filter widgets are
		// built first.
		resetFilter();
		logData=new JTextPane();	
		setup();
		boatPanel=new JPanel();
		boatSelector=new JComboBox[maxBoats];
		resumeButton=new JButton(resumeText);
		allButton=new JButton(clearAllText);
		launchEntry=new JTextField(PINDIGITS);
		JPanel p=new JPanel();
		p.add(resumeButton);
		p.add(launchEntry);
		// Each selector gets "No boat" followed by "size 1" to "size 4". getData relies on this
		// exact label text.
		for (int i=0;i<maxBoats;i++) {
			boatSelector[i]= new JComboBox();
			boatSelector[i].addItem(noboatText);
			for (int j=0;j<maxBoatSize;j++) {
				boatSelector[i].addItem(boatText+(j+1));
			}
			boatPanel.add(new JLabel("boat "+(i+1)));
			boatPanel.add(boatSelector[i]);
		}
		for (int i=0;i<defaultBoats.length();i++) {
			boatSelector[i].setSelectedItem(boatText+defaultBoats.charAt(i));
		}
		allPanel.setLayout(new BorderLayout());
		allPanel.add(new JLabel(" "),BorderLayout.CENTER);
		resize(APPWIDTH,APPHEIGHT);
		gridPanel.setLayout(new GridLayout(maxArity,maxArity));
		JPanel p1=new JPanel();
		p1.setLayout(new BorderLayout());
		pronounPanel.setLayout(new GridLayout(1,maxArity+2));
		verbPanel.setLayout(new GridLayout(maxArity,1));
		JLabel l=new JLabel("verbs \\ pronouns");
		l.setPreferredSize(new Dimension(boxw,boxh));
		p1.add(l,BorderLayout.WEST);
		p1.add(pronounPanel,BorderLayout.CENTER);
		for (int i=0;i<maxArity;i++) {
			verbText[i]=new JTextField("V");
			pronounText[i]=new JTextField("P");
			verbText[i].setPreferredSize(new Dimension(boxw,boxh+4));
			pronounText[i].setPreferredSize(new Dimension(boxw,boxh));
			verbPanel.add(verbText[i]);
			pronounPanel.add(pronounText[i]);
		}
		pronounPanel.add(allButton);
		for (int i=0;i<maxArity;i++) {
			verbButton[i]=new JButton(clearText);
			// Each listener needs its own constant row, so the loop index is copied into a final
			// local.
			final int row=i;
			verbButton[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					clearLine(row);
				};
			});
		}
		// Cell i goes to row i/6 and column i%6, and after each row's sixth cell that row's clear
		// button is appended. The resulting 42 components in a 6-row GridLayout lay out as 7
		// columns, so each row ends with its button.
		for (int i=0;i<maxArity*maxArity;i++) {
			gridText[i/maxArity][i%maxArity]=new JTextField("");
			gridText[i/maxArity][i%maxArity].setFont(new Font("Comic Sans MS",Font.PLAIN,16));
			gridText[i/maxArity][i%maxArity].setPreferredSize(new Dimension(boxw,boxh));
			gridPanel.add(gridText[i/maxArity][i%maxArity]);
			if (i%maxArity==maxArity-1) {
				gridPanel.add(verbButton[i/maxArity]);
			}
		}
		// The defaults file is read in the order saveDefaults writes it: the full table through
		// loadFile, then the data chooser directory, then the rules chooser directory. Any failure
		// falls back to the data directories.
		if (signed) {
			try {
				FileReader r=new FileReader(defPath+defName);
				BufferedReader b=new BufferedReader(r);
				loadFile(b);
				String s=b.readLine();
				String t=b.readLine();
				b.close();
				fc=new JFileChooser(s);
				fcr=new JFileChooser(t);
			} catch (Exception e1) {
				if (signed) {
					try {
						fc=new JFileChooser(dataDir);
						fcr=new JFileChooser(rulesDir);
					} catch (Exception e2) {
						// give up
					}
				}
			}
		}
		gridPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK,2));
		gridPanel.setPreferredSize(new Dimension(boxw*maxArity,boxh*maxArity));
		gridPanel.setPreferredSize(new Dimension(boxw*maxArity,boxh*maxArity));
		JPanel p3=new JPanel(); // panel for the section of the page below the main panel
		rightPanel.setLayout(new BorderLayout());
		mainPanel.setLayout(new BorderLayout());
		JPanel p2=new JPanel();
		p2.setLayout(new BorderLayout());
		JButton startButton=new JButton("Start a game");
		loadButton=new JButton("Load File");
		saveButton=new JButton("Save File");
		p2.add(startButton,BorderLayout.NORTH);
		p2.add(p,BorderLayout.SOUTH);
		p2.add(boatPanel,BorderLayout.CENTER);
		mainPanel.add(p2,BorderLayout.SOUTH);
		startButton.setBorder(BorderFactory.createLineBorder(Color.BLACK,4));
		startButton.setFont(new Font("Comic Sans MS",Font.PLAIN,26));
		p3.setLayout(new GridLayout(3,3));
		p3.add(ruleButton);
		p3.add(ruleChange);
		p3.add(rulesName);
		rulesName.setBorder(BorderFactory.createTitledBorder(rulesTitle));
		Border bx=BorderFactory.createLineBorder(Color.black);
		accentsText.setBorder(BorderFactory.createTitledBorder(bx,accentsTitle));
		wonTextEntry.setBorder(BorderFactory.createTitledBorder(bx,wonTitle));
		lostTextEntry.setBorder(BorderFactory.createTitledBorder(bx,lostTitle));
		p3.add(loadButton);
		p3.add(saveButton);
		p3.add(ruleEditButton);
		p3.add(accentsText);
		p3.add(wonTextEntry);
		p3.add(lostTextEntry);
		// Without file access, every button that reads or writes local files is disabled.
		if (!signed) {
			loadButton.setEnabled(false);
			saveButton.setEnabled(false);
			ruleChange.setEnabled(false);
			ruleEditButton.setEnabled(false);
			ruleButton.setEnabled(false);
		}
		JButton exitButton=new JButton("Exit");
		info.setFont(new Font("Comic Sans MS",Font.PLAIN,26));
		serverPanel.setLayout(new BorderLayout());
		serverPanel.add(info,BorderLayout.WEST);
		JScrollPane js=new JScrollPane(logData);
		js.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		js.setPreferredSize(new Dimension(600,400));
		serverPanel.add(js,BorderLayout.CENTER);
		serverPanel.add(stopServerButton,BorderLayout.SOUTH);
		filterButton= new JLabel("Filter text by:");
		JPanel filterPanel=new JPanel();
		JPanel topBar=new JPanel();
		topBar.setLayout(new BorderLayout());
		filterPanel.add(filterButton);
		filterPanel.add(filterBox);
		filterBox.setPreferredSize(new Dimension(130,25));
		topBar.add(clientButton,BorderLayout.EAST);
		topBar.add(filterPanel,BorderLayout.WEST);
		topBar.add(filterText,BorderLayout.CENTER);
		serverPanel.add(topBar,BorderLayout.NORTH);
		serverPanel.setVisible(false);
		editPanel.setVisible(false);
		mainPanel.add(rightPanel,BorderLayout.CENTER);
		rightPanel.add(p1,BorderLayout.NORTH);
		rightPanel.add(verbPanel,BorderLayout.WEST);
		rightPanel.add(gridPanel,BorderLayout.CENTER);
		rightPanel.add(p3,BorderLayout.SOUTH);
		allPanel.add(mainPanel,BorderLayout.NORTH);
		allPanel.setPreferredSize(new Dimension(920,480));
		JPanel masterPanel=new JPanel();
		masterPanel.setLayout(new BorderLayout());
		masterPanel.add(allPanel,BorderLayout.WEST);
		masterPanel.add(serverPanel,BorderLayout.CENTER);
		JPanel masterMasterPanel=new JPanel();
		masterMasterPanel.setLayout(new BorderLayout());
		masterMasterPanel.add(masterPanel,BorderLayout.NORTH);
		masterMasterPanel.add(editPanel,BorderLayout.CENTER);
        masterMasterPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		add(new JScrollPane(masterMasterPanel));
		setVisible(true);
		// These buttons share actionPerformed, which tells them apart by their label text.
		allButton.addActionListener(this);
		resumeButton.addActionListener(this);
		ruleEditButton.addActionListener(this);
		loadButton.addActionListener(this);
		saveButton.addActionListener(this);
		ruleChange.addActionListener(this);
		ruleButton.addActionListener(this);
		startButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startServer();
			}
		});
		ActionListener exiter=new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopNow();
			}
		};
		ActionListener stopper=new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopServer();
				resumeButton.setEnabled(true);
			}
		};
		ActionListener starter=new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startClient();
			}
		};
		clientButton.addActionListener(starter);
		stopServerButton.addActionListener(stopper);
		exitButton.addActionListener(exiter);
		setVisible(true);
		JOptionPane.getFrameForComponent(this).validate();
	} /* end of initGui() */
	boolean dragMode=false;
    private Dialog d;
	JLabel filterButton;
	JTextField filterText;
	JComboBox filterBox;
	/**
	 * Mode above 0 writes one value per line for files; mode 0 writes numbered form pairs
	 * "k=value&" for the POST body, the value form-encoded.
	 */
	void writeOne(String s, int k, OutputStreamWriter r, int mode) throws java.io.IOException
	{
		// In form mode s="a b" with k=3 gives "3=a+b&", because URLEncoder turns the space into a
		// plus.
		if (mode>0) {
            r.write(s+"\n");
        }
        else {
			r.write((k)+"="+URLEncoder.encode(s,"ISO-8859-1")+"&");
        }
	}
	/**
	 * At end of input readLine gives null, and parseInt rejects it with NumberFormatException just
	 * as it does non-numeric text.
	 */
	int getInt(BufferedReader r) throws java.io.IOException {
		return(Integer.parseInt(r.readLine()));
	}
	private void clearLine(int row) {
		verbText[row].setText("");
		for (int i=0;i<maxArity;i++) {
			gridText[row][i].setText("");
		}
	}
	private void clearAll() {
		for (int i=0;i<verbText.length;i++) {
			verbText[i].setText("");
		}
		for (int i=0;i<pronounText.length;i++) {
			pronounText[i].setText("");
		}
		for (int i=0;i<maxArity;i++) {
			for (int j=0;j<maxArity;j++) {
				gridText[i][j].setText("");
			}
		}
	}
    /**
     * Reads values in the same order sendData writes them in file mode. The count k comes from the
     * file, and lines past the end of input come back as null.
     */
    PassData getData(BufferedReader r) throws java.io.IOException {
		PassData m=new PassData();
		int k=getInt(r);
		for (int i=0;i<k;i++) {
			m.pronouns[i]=r.readLine();
		}
		for (int i=0;i<k;i++) {
			m.verbs[i]=r.readLine();
		}
		for (int i=0;i<k;i++) {
			for (int j=0;j<k;j++) {
				m.answers[i][j]=r.readLine();
			}
		}
		int l=getInt(r);
		m.boatTypes=new int[l];
		for (int i=0;i<l;i++) {
			m.boatTypes[i]=getInt(r);
			 }
		m.accentsl=r.readLine();
		m.wonText=r.readLine();
		m.lostText=r.readLine();
		return(m);
	}
	String lastOutput=null;
	NewLogReader logReader;
	Rules ruleStuff;
	/**
	 * Skips the redraw when the filtered text is unchanged, so the view does not jump. The
	 * rectangle at y=50000 scrolls the pane to the bottom of the log.
	 */
	public String getLog(String name) throws IOException {
		String url="http://www.gamehost.example/gamedata/"+name+"data.new.txt";
		String filter="";
		if (filterText!=null) {
			filter=filterText.getText();
		}
		if (filter==null) {
			filter="";
		}
		String s=logReader.getLog(url,name,filter);
		if (lastOutput!=null) {
			if (lastOutput.equals(s)) {
				return(s);
			}
		}
		lastOutput=s;
		logData.setText(s);
		Rectangle r=new Rectangle(0,50000,1,1);
		logData.scrollRectToVisible(r);
		return(s);
	}
    /**
     * Always writes maxArity (6) pronouns, verbs and a 6x6 grid. Values total
     * 1+6+6+36+1+n+3 = 53+n for n boats, so form keys run 1 to 58 for five boats.
     */
    void sendData(OutputStreamWriter r, int mode) throws java.io.IOException {
		// The current widget state is read once, so all written values come from the same
		// snapshot.
		PassData m=getData();
		int k=1;
		writeOne(maxArity+"",k++,r,mode);
		for (int i=0;i<maxArity;i++) {
			writeOne(m.pronouns[i],k++,r,mode);
		}
		for (int i=0;i<maxArity;i++) {
			writeOne(m.verbs[i],k++,r,mode);
		}
		for (int i=0;i<maxArity;i++) {
			for (int j=0;j<maxArity;j++) {
				writeOne(m.answers[i][j],k++,r,mode);
			}
		}
		// The boat count is written before the boats so that a reader knows how many values
		// follow.
		int l=m.boatTypes.length;
		writeOne(l+"",k++,r,mode);
		for (int i=0;i<m.boatTypes.length;i++) {
			writeOne(m.boatTypes[i]+"",k++,r,mode);
		}
		writeOne(m.accentsl,k++,r,mode);
		writeOne(m.wonText,k++,r,mode);
		writeOne(m.lostText,k++,r,mode);
		r.flush();
	}
	/**
	 * The first line of the server's reply is taken as the new game number and shown in
	 * launchEntry and info. On an I/O failure it returns false and nothing is changed.
	 */
	boolean postNewItem() { // sends data along to server, with request to create a new named "item"
		try {
			HttpURLConnection c=(HttpURLConnection)(new URL("http://www.gamehost.example/cgi-bin/gamesend.pl").openConnection());
			c.setDoInput(true);
			c.setDoOutput(true);
			c.setUseCaches(false);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.setRequestMethod("POST");
		OutputStream out = c.getOutputStream();
		OutputStreamWriter r=new OutputStreamWriter(out,"ISO-8859-1");
		// The type field precedes the numbered fields that sendData appends in form mode.
		r.write("type=ShipClient&");
		sendData(r,0);
		r.flush();
        DataInputStream data=new DataInputStream(c.getInputStream());
		String s=data.readLine();
		launchEntry.setText(""+s);
		info.setText(""+s);
		data.close();
		return true;
		}
		catch (MalformedURLException e) {
		}
		catch (IOException e) {
			System.out.println(e);
		}
		return false;
	}
	/**
	 * Builds a PassData from the widgets, sizing the answer rows to maxArity.
	 */
	PassData getData() {
		PassData retval=new PassData();
		retval.accentsl=accentsText.getText();
        retval.rulesFile=rulesFile;
		retval.rulesFileName=rulesName.getText();
		for (int i=0;i<maxArity;i++) {
			retval.verbs[i]=verbText[i].getText();
			retval.pronouns[i]=pronounText[i].getText();
			retval.answers[i]=new String[maxArity];
				for (int j=0;j<maxArity;j++) {
					retval.answers[i][j]=gridText[i][j].getText();
				}
		}
		retval.lostText=lostTextEntry.getText();
		retval.wonText=wonTextEntry.getText();
		// now get the boats
		int [] bt=new int[maxBoats];
		int current=0;
		for (int j=0;j<maxBoats;j++) {
			String boat=(String)boatSelector[j].getSelectedItem();
			if (!boat.equals(noboatText)) {
				// "size 3" has boatText length 5, so charAt(5) is '3' and subtracting '0' gives 3.
				bt[current]=boat.charAt(boatText.length())-'0';
				current++;
			}
		}
		// "No boat" entries are skipped, so gaps close up: selectors showing 2, No boat, 4 give
		// {2, 4}.
		retval.boatTypes=new int[current];
		for (int j=0;j<current;j++) {
			retval.boatTypes[j]=bt[j];
		}
		return(retval);
	} /* end of getData() */
	/**
	 * Fills every widget from m. The rules button is enabled only when a rules name is present.
	 * Every selector is reset to "No boat" first, so a shorter boat list leaves no stale sizes,
	 * and m.boatTypes may hold at most maxBoats entries.
	 */
	void putData(PassData m) {
		accentsText.setText(m.accentsl);
        rulesFile=m.rulesFile;
		rulesName.setText(m.rulesFileName);
		ruleButton.setEnabled(false);
		if (rulesName.getText().length()>0) {
			ruleButton.setEnabled(true);
		}
		for (int i=0;i<maxArity;i++) {
			verbText[i].setText(m.verbs[i]);
			pronounText[i].setText(m.pronouns[i]);
			for (int j=0;j<maxArity;j++) {
				gridText[i][j].setText(m.answers[i][j]);
			}
		}
		lostTextEntry.setText(m.lostText);
		wonTextEntry.setText(m.wonText);
		for (int j=0;j<maxBoats;j++) {
			boatSelector[j].setSelectedItem(noboatText);
		}
		for (int j=0;j<m.boatTypes.length;j++) {
			boatSelector[j].setSelectedItem(boatText+m.boatTypes[j]);
		}
	} /* end of putData() */
    /**
     * Returns to the editor and stops and drops the log reader, so filter changes no longer
     * trigger reads.
     */
    void stopServer() {
		allPanel.setVisible(true);
		serverPanel.setVisible(false);
		if (logReader!=null) {
			logReader.stop();
			logReader=null;
		}
	} /* end of stopServer() */
	/**
	 * A fresh Rules editor replaces any earlier one in editPanel. If loading fails, it is shown as
	 * it was created.
	 */
	void editRules() {
		ruleStuff=new Rules(this);
		editPanel.removeAll();
		try {
			ruleStuff.loadRules(rulesFile);
        } catch (IOException e) {
			// Do nothing
        }
        editPanel.add(ruleStuff);
		allPanel.setVisible(false);
		serverPanel.setVisible(false);
		editPanel.setVisible(true);
    } /* end of editRules() */
    void stopRules() {
		allPanel.setVisible(true);
		serverPanel.setVisible(false);
		editPanel.setVisible(false);
    } /* end of stopRules() */
    /**
     * Reconnects to the game whose number the user typed in launchEntry instead of posting a new
     * one.
     */
    void restartServer() {
		allPanel.setVisible(false);
		serverPanel.setVisible(true);
		resetFilter();
		logReader=new NewLogReader(launchEntry.getText(),this,serverName);
		info.setText(launchEntry.getText());
		logReader.execute();
	} /* end of restartServer() */
	void resetFilter() {
		filterBox.removeAllItems();
		for (int i=0;i<presetFilters.length;i++) {
			filterBox.addItem(presetFilters[i]);
		}
	} /* end of resetFilter() */
	/**
	 * postNewItem must run before the log reader is built, since it puts the new game number into
	 * info. When the post fails the editor stays open.
	 */
	void startServer() {
		getData();
        if (!postNewItem()) return;
		resetFilter();
		// info holds the game number that postNewItem just received.
		logReader=new NewLogReader(info.getText(),this,serverName);
		logReader.execute();
		logData.setText("");
		allPanel.setVisible(false);
		serverPanel.setVisible(true);
		saveDefaults();
	} /* end of startServer() */
	String serverName="http://www.gamehost.example/";
	/**
	 * Refreshes serverName from Server before building the client page address. With no applet
	 * context the NullPointerException path runs ShipClient in-process with the game number.
	 */
	void startClient() {
		serverName=Server.getName(this);
		String s=serverName+"start/ShipClient.html?name=Teacher&number="+info.getText();
		try {
			getAppletContext().showDocument(new URL(s),"_blank");
		} catch (MalformedURLException e) {
			System.out.println(e.getMessage());
		} catch (NullPointerException e) {
			String[] args=new String[1];
			args[0]=info.getText();
			ShipClient.main(args);
			return;
		}
       } /* end of startClient() */
	/**
	 * The file is unhidden with attrib before it is written and hidden again afterwards. When
	 * attrib cannot run, the first exception is caught and the write still goes ahead.
	 */
	void saveDefaults() { // save the defaults to a hidden file
		if (!signed) return;
		try {
			new File(defPath+defName);
			Runtime r=Runtime.getRuntime();
			r.exec(new String[] {"attrib","-h",defPath+defName}).waitFor(); // no error trapping - is this wise??
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			FileOutputStream f=new FileOutputStream(defPath+defName);
			OutputStreamWriter r=new OutputStreamWriter(f);
			// Writes the table in file mode and then the two chooser directories, the layout that
			// initGui reads back at startup.
			sendData(r,1);
			String s=fc.getCurrentDirectory().getCanonicalPath();
			String t=fcr.getCurrentDirectory().getCanonicalPath();
			r.write(s+"\n");
			r.write(t+"\n");
			r.flush();
			f.close();
			Runtime r2=Runtime.getRuntime();
			r2.exec(new String[] {"attrib","+h",defPath+defName}).waitFor(); // no error trapping - is this wise??
		} catch (Exception e) {
			// Just give up!
			e.printStackTrace();
		}
	}
    /**
     * Clears isRunning. Inside a browser it only hides the applet, and standalone it ends the JVM.
     */
    void stopNow() { // stops the applet, or exits when run standalone
		isRunning=false;
		try {
			getAppletContext();
			setVisible(false);
		} catch (NullPointerException e) {
			System.exit(0);
	}
	}
	boolean newFrog=false;
	boolean isRunning=true;
	JFileChooser fc;
	JFileChooser fcr; // for a rule file
    /**
     * The rules file gives a "yes" flag for adding pronouns, a "yes" flag for elision, the accent
     * characters, and six pronouns. Then blocks follow, each one ending line plus six endings. For
     * every verb row, a block applies only if its weight beats the weight already applied, so on a
     * tie the earlier block wins.
     */
    void applyRules() throws IOException {
		File f=new File(rulesFile);
		FileReader fr=new FileReader(f);
		BufferedReader bf=new BufferedReader(fr);
		String s=bf.readLine();
		int usePronouns=0;
		if (s.equals("yes")) {
			usePronouns=1;
		}
		s=bf.readLine();
		int apos=0;
		if (s.equals("yes")) {
			apos=1;
		}
		s=bf.readLine();
		accentsText.setText(s);
		for (int i=0;i<maxArity;i++) {
			String t=bf.readLine();
			pronounText[i].setText(t);
		}
		String stem;

		String[] endings=new String[maxArity];

		String endingscommands="_!$%";
		String[] endmapper=new String[maxArity];
		int[] lastWeight=new int[maxArity];
		for (int i=0;i<maxArity;i++) {
			lastWeight[i]=0;
		}


		s=bf.readLine();
		while (s!=null) {
			int maxVerbLength=s.length();
			int weight=s.length();
			// A leading underscore marks a suffix rule: "_er" has length 3 and gets weight 1, and
			// any verb length is allowed. A plain line keeps its length as its weight and, with
			// maxVerbLength equal to that length, matches only a verb equal to it, so "aller" with
			// weight 5 overrides "_er".
			if (s.charAt(0)=='_') {
				s=s.substring(1,s.length());
				weight-=2;
				maxVerbLength=128;
			}
			for (int i=0;i<maxArity;i++) {
				endings[i]=bf.readLine();
			}
			for (int i=0;i<maxArity;i++) {
				String verb=verbText[i].getText();
				if (verb.length()>maxVerbLength) {
					continue;
				}
				if (weight>lastWeight[i]) {
					if (verb.endsWith(s)) {
						// The stem is the verb minus the matched ending, and each person's ending
						// is appended to it.
						stem=verb.substring(0,verb.length()-s.length());
						for (int j=0;j<maxArity;j++) {
							String form=stem+endings[j];
							String t=form;
							if (usePronouns!=0) {
								t=pronounText[j].getText()+" "+form;
								if (form.length()>0) {
									// With the elision flag set, pronoun "je" in any case before a
									// form starting with a, e, i, o or u becomes "j'", so "aime"
									// gives "j'aime".
									if (apos!=0) {
									if (pronounText[j].getText().toLowerCase().equals("je")) {
										if (form.toLowerCase().charAt(0)=='a' ||
											form.toLowerCase().charAt(0)=='e' ||
											form.toLowerCase().charAt(0)=='i' ||
											form.toLowerCase().charAt(0)=='o' ||
											form.toLowerCase().charAt(0)=='u'
										) {
											t="j'"+form;
											}
									}
								}
								}
							}
							gridText[i][j].setText(t);
						}
						lastWeight[i]=weight;
						continue;
					}
				}
			}
			s=bf.readLine();
			}
		bf.close();
	} /* end of applyRules() */
	/**
	 * rulesFile is set before the name is trimmed, so if the name is shorter than the extension
	 * the path changes but the label stays as it was.
	 */
	void loadRules() {
		BSRFileFilter f=new BSRFileFilter();
		fcr.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fcr.addChoosableFileFilter(f);
		int returnVal=fcr.showOpenDialog(this);
		if (returnVal==JFileChooser.APPROVE_OPTION) {
			File file=fcr.getSelectedFile();
			try {
			rulesFile=file.getPath();
			String name=file.getName();
			String name2=name.substring(0,name.length()-ruleExtension.length());
			rulesName.setText(name2);
			ruleButton.setEnabled(true);
			}
			catch (Exception e) {
				// no usable rules file selected
			}
		}
        return;
     } /* end of loadRules() */
	/**
	 * Writes the PassData as a Java serialized object, a format that loadFile does not read.
	 */
	void saveFile(FileOutputStream f) throws IOException {
		ObjectOutputStream o=new ObjectOutputStream(f);
		o.writeObject(getData());
		o.close();
	} /* end of saveFile(FileOutputStream) */
	void loadFile(BufferedReader b) throws IOException {
		putData(getData(b));
	}
	/**
	 * Labels are compared with ==, which matches because a button's default action command is its
	 * own label String. An action command that is equal but held in a different String would fall
	 * through every branch.
	 */
	public void actionPerformed(ActionEvent a) {
      String cmd = a.getActionCommand();
	  if (cmd==allButton.getText()) {
		  clearAll();
		  return;
	  }
	  // The defaults are saved right after the editor opens, so the stored chooser directories
	  // stay current.
	  if (cmd==ruleEditButton.getText()) {
		editRules();
		saveDefaults();
        return;
      }
	  if (cmd==resumeButton.getText()) {
		restartServer();
        return;
		}
		
	  if (cmd==ruleChange.getText()) {
		  loadRules();
		  saveDefaults(); // after changes are complete
		  return;
      }
	  if (cmd==ruleButton.getText()) {
		  // A missing rules file, a null line or a short line throws part way through, and by then
		  // some grid rows may already be rewritten.
		  try {
			  applyRules();
		  } 
        catch (IOException | RuntimeException e) {
			// an unreadable or short rules file stops part way: say so, as the grid may be half done
			JOptionPane.showMessageDialog(this,"The rules file could not be read in full, so the grid may be only partly filled in.");
		}
		return;
      }
	  if (cmd==loadButton.getText()) {
		  JFileChooser myfc=fc;
		  BSFileFilter f=new BSFileFilter();
		  myfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		  myfc.addChoosableFileFilter(f);
		  int returnVal=myfc.showOpenDialog(this);
		  if (returnVal==JFileChooser.APPROVE_OPTION) {
				File file=myfc.getSelectedFile();
				try {
					FileReader fr=new FileReader(file);
					loadFile(new BufferedReader(fr));
					fr.close();
					saveDefaults();
			} catch (IOException e) {
					// nothing doing
				}
			}
        return;
      }
	  if (cmd==saveButton.getText()) {
		  JFileChooser myfc=fc;
		  BSFileFilter f=new BSFileFilter();
		  myfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		  myfc.addChoosableFileFilter(f);
		  int returnVal=myfc.showSaveDialog(this);
			String name;
			if (returnVal==JFileChooser.APPROVE_OPTION) {
				File file=myfc.getSelectedFile();
				try {
					name=file.getName();
					String n2=file.getAbsolutePath();
					// "verbs" becomes "verbs.bs1" and "verbs.bs1" is kept as it is, but ".bs1" has
					// the suffix at index 0 and so gets it added again.
					if (name.indexOf(shipExtension)<1) {
						n2+=shipExtension; // Add a suffix if one isn't there already
					}
					FileOutputStream fs=new FileOutputStream(n2);
					OutputStreamWriter fr=new OutputStreamWriter(fs);
					// File mode writes the same line layout that loadFile reads back.
					sendData(fr,1);
					fr.close();
				saveDefaults();
				}
					catch (Exception e) {
					// nothing doing
					}
			}
        return;
      }
    } /* end of actionPerformed(ActionEvent) */

	/*
	*
	*	Applet methods
	*	These implement a backup, in case we are loaded within
	*	a browser instead of being run as an application.
	*/
	public void init() {
		// Shows a placeholder until start, which clears it and builds the full interface.
		allPanel=new JPanel();
		allPanel.add(new JLabel(" starting "));
		add(allPanel);
		allPanel.revalidate();
		setVisible(true);
	}
	public void start() {
		allPanel.removeAll();
		initGui();
	}
	/**
	 * Runs the applet lifecycle by hand inside a frame. With no applet stub, initGui treats the
	 * run as signed, and closing the window exits the JVM.
	 */
	public static void main(String[] args) {
		final Main m=new Main();
		m.init();
		m.start();
		final JFrame f=new JFrame();
		f.add(m);
		f.pack();
		f.setVisible(true);
		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				m.stopNow();
				f.dispose();
				System.exit(0);
			}
		});
	}
} /* end of class Main */
