/*
 * Builds an editor panel for conjugation rules, where each table row holds an ending, a suffix
 * flag and one form per person, with pronoun fields, an accents field and two check boxes around
 * it. The arrays allWords and suffixes are shared by index: MyTableModel reads and writes them
 * directly, while resize replaces both, sets maxSize and rebuilds the layout. loadRules reads a
 * header and then one record per row, and saveFile writes the same order back.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

/**
 * handles getting the rules and the pronouns
 */

public class Rules extends JPanel implements  ActionListener
{						
	/**
	 * Its length sets the column count of topPanel's grid, which the constructor pads with empty
	 * labels so the pronoun title and fields fill the right end.
	 */
	String[]headings = new String[]
	{"ending","suffix?","1st","2nd","3rd","1st plural","2nd plural","3rd plural"};
	 
	Main parent;
	JTable table;
	JScrollPane tablePane;
	/**
	 * Field initializers have already built the panels, buttons and pronoun array; the table has
	 * no rows until resize runs, because maxSize starts at 0.
	 */
	public Rules( Main nparent)
	{
		super(new GridLayout(1,0));
		parent = nparent;	
		topPanel.setLayout(new GridLayout(1,headings.length));
		// If maxArity were 6, this adds 8 - 6 - 1 = 1 empty label, and the title plus six fields
		// fill the other seven columns.
		for(int i=0;i<headings.length-maxArity-1;i++)
			topPanel.add(new JLabel(""));
		topPanel.add(new JLabel(parent.pronounTitle));
		for(int i=0;i<maxArity;i++)
		{	pronounsEntry[i] = new JTextField("");
		topPanel.add(pronounsEntry[i]);
		}

		for(int i=0;i<headings.length;i++)
		{
		}
		
		// A GridLayout with a nonzero row count derives its columns from the component count, so
		// the eight components below lay out as two rows of four.
		buttonPanel.setLayout(new GridLayout(2,3));
		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(resetButton);
		JLabel label = new JLabel(parent.accentsTitle);
		label.setHorizontalTextPosition(SwingConstants.RIGHT);
		buttonPanel.add(shortBox);
		buttonPanel.add(label);
		buttonPanel.add(accentsText);
		buttonPanel.add(new JLabel(""));
		buttonPanel.add(pronounsBox);
		
		saveButton.addActionListener(this);
		cancelButton.addActionListener(this);
		updateButton.addActionListener(this);   
		resetButton.addActionListener(this);
		setVisible(true);
		
		// The model reads the panel's arrays directly, so each replacement of them must be
		// followed by fireTableDataChanged, as resize does.
		table = new JTable(new MyTableModel());

		int fontSize = 12; 
		table.setFont(new Font( "Helvetica", Font.PLAIN, fontSize  ));
		table.setRowHeight(fontSize+4);
		
		table.setPreferredScrollableViewportSize(new Dimension(700, 570));  // sets window size
		table.setFillsViewportHeight(true);
		
		//Create the scroll pane and add the table to it.
		((DefaultCellEditor)table.getDefaultEditor(String.class)).setClickCountToStart(1); // make table editing more useful
		tablePane = new JScrollPane(table);
	    add(tablePane);
	}
	
	
	// relay of what to do when somthing happens
	@Override
	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		// Reset ends any edit, then resize(0) drops every row and resize(10) builds ten blank rows
		// with false suffix flags.
		if(s == resetButton.getText())
		{
			
			// Stopping the editor commits the cell being typed through setValueAt before the
			// arrays are discarded or written.
			if(table.getCellEditor() != null)
				table.getCellEditor().stopCellEditing(); 
			resize(0);
			resize(10);
		}
		if(s ==saveButton.getText())
		{
			if(table.getCellEditor() != null)
				table.getCellEditor().stopCellEditing(); 
			// stopCellEditing can refuse to end the edit; the table is then still editing and
			// nothing is saved.
			if(table.isEditing() == false)
				saveRules();
			return;
		}
		if(s ==updateButton.getText())
		{
			// Appends 16 blank rows after the existing ones.
			resize(maxSize+16);
			return;
		}
		if(s ==cancelButton.getText())
		{
			
			parent.stopRules();
			return;
		}

	}
	int maxArity = Main.maxArity;
	int maxSize = 0;
	/**
	 * One column for the ending plus one per person; the suffix flag is kept in suffixes, not in
	 * allWords.
	 */
	int gridSize = maxArity+1;
	// main array for entries	
	String[][] allWords = new String [maxSize][gridSize];	
	JTextField accentsText = new JTextField("áàâäçéèêëîïôúùûü");  // starting accents
	JTextField []pronounsEntry = new JTextField[maxArity];
	JCheckBox pronounsBox = new JCheckBox("Use pronouns");
	JCheckBox shortBox = new JCheckBox("use j' ");
	
	
	// button for adding empty rows
	JButton updateButton = new JButton("Add Space");
	JButton saveButton = new JButton("Save as File");
	JButton cancelButton = new JButton("Return (don't save)");
	// reset all rules to empty
	JButton resetButton = new JButton("Blank all rules");
	// panel for top part and the rules buttons
	JPanel topPanel = new JPanel();
	JPanel buttonPanel = new JPanel();
	JPanel gridPanel = new JPanel();
	JScrollPane gridPane = new JScrollPane(gridPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	/**
	 * resize keeps this at the same length and index as allWords, so row r's flag is suffixes[r].
	 */
	Boolean[]suffixes = new Boolean[maxSize];			// all false to start

			
	// save the header info, then the rules
	void saveFile(FileOutputStream fo) throws IOException
	{BufferedWriter ou = new BufferedWriter(new OutputStreamWriter(fo));
	// Layout: pronoun box yes/no, short box yes/no, accents, maxArity pronoun lines, then per row
	// the ending (with a leading _ for a suffix) and its maxArity forms, the order loadRules
	// reads.
	try {
	if(pronounsBox.isSelected())
		ou.write("yes\n");
	else 
		ou.write("no\n");
	
	if(shortBox.isSelected())
		ou.write("yes\n");
	else 
		ou.write("no\n");
	
	ou.write(accentsText.getText()+"\n");
	for(int i=0;i<maxArity;i++)
		ou.write(pronounsEntry[i].getText()+"\n");
	
	// now the words
	
	for(int i=0;i<maxSize;i++)
	{if(allWords[i][0] == null || allWords[i][0].length() <= 0) continue;
	
	// Rows with an empty ending are skipped; from index 6 on, a row checkDup can rebuild from
	// another row is also left out.
	if(i > 5 && checkDup(i))
		continue;
	if(suffixes[i] == Boolean.TRUE) ou.write("_"+allWords[i][0]+"\n");   // marked as a suffix
    else
    	ou.write(allWords[i][0]+"\n");
	for(int j=1;j<gridSize;j++)
		ou.write(allWords[i][j]+"\n");
	}
	} finally {
	// Closing the writer closes fo too, even when a write fails.
	ou.close();
	}
	}
	
	// see if row is duplicated
	boolean checkDup(int i)
	{String minus = "";
	// Row i is redundant when its ending ends with row j's ending and each of its forms equals the
	// left-over prefix plus j's form. For i = hablar (hablo, hablas…) and j = ar (o, as…), the
	// prefix habl gives habl+o = hablo. The first j whose ending matches decides the result.
	for(int j=0;j<maxSize;j++)
	{if(i==j) continue;
	minus = allWords[j][0];
	String full = allWords[i][0];
	if(full.endsWith(minus) == false) continue;
	// of two rows with the same ending only the later one is left out
	if(j > i && full.equals(minus)) continue;
	System.out.println(" ends with "+allWords[i][0]+":"+minus);
	// full is long, minus is short, remove it.  i is the long, j is minus
	full = full.substring(0,full.length()-minus.length());
	for(int k=0;k<maxArity;k++)
		if( (full+allWords[j][k+1]).equals(allWords[i][k+1]) == false) return false;
	System.out.println(" ending "+allWords[i][0]+":"+minus);
	return true;
	}
	return false;
	}
	
	/**
	 * save a rules file, as well as all the entries
	 */
	void saveRules()
	{
		JFileChooser fcr = parent.fcr;	
		BSRFileFilter filter = new BSRFileFilter();	
		fcr.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fcr.addChoosableFileFilter(filter);
		if(fcr.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
		{	File file1=fcr.getSelectedFile();	
		try
		{String fileName = file1.getName(); String pathName = file1.getAbsolutePath();
		// An indexOf below 1 means the name lacks the extension or starts with it, so the
		// extension is appended.
		if(fileName.indexOf(Main.ruleExtension) < 1) pathName += Main.ruleExtension;
		// append extension if needed.
		File filer = new File(pathName);
		
		FileOutputStream fo = new FileOutputStream(pathName);
		saveFile(fo);
		// Set only after saveFile returns, so a failed write leaves the parent's rules file and
		// label unchanged.
		parent.rulesFile = filer.getPath();	// set rules file for next time.
		String str = filer.getName();
		int len = str.length();
		
		parent.rulesName.setText(str.substring(0, len - Main.ruleExtension.length()));
		}
		catch(IOException ex){System.out.println(ex);
		JOptionPane.showMessageDialog(this, "The rules were not saved: "+ex.getMessage());
		}
		}
	}
	
	// make the missing arrays bigger
	@SuppressWarnings("unused")
	void resize(int newSize)
	{
		// New arrays copy rows below the old maxSize and fill the rest with empty strings and a
		// false flag; shrinking drops rows from the end.
		String[][] uA = new String[newSize][gridSize];
		Boolean[]sA = new Boolean[newSize];
		for(int i=0;i<newSize;i++)
		{if(i < maxSize)
		{sA[i] = suffixes[i];
		int j;
		if(suffixes[i] == Boolean.TRUE) j = 1; else j = 0;
		}else
		{ 
			sA[i] = new Boolean(false);
			for(int j=0;j<gridSize;j++)
				uA[i][j] = "";   // init to empty
		}
		
		
		for(int j=0;j<gridSize;j++)
		{if(i < maxSize) uA[i][j] = allWords[i][j];
		}
		}
		allWords = uA;
		maxSize = newSize;
		suffixes = sA;
		((AbstractTableModel)table.getModel()).fireTableDataChanged();
		// The constructor placed only the scroll pane in a GridLayout; this switches to a
		// BorderLayout with the top panel, buttons and table, so those panels appear after the
		// first resize.
		this.removeAll();
		this.setLayout(new BorderLayout());
		add(topPanel,BorderLayout.NORTH);
		add(buttonPanel,BorderLayout.SOUTH);
		add( tablePane,BorderLayout.CENTER);
		setPreferredSize(new Dimension(720,450));
		revalidate();
	}
	
	/*
	 * read in rules
	 */
	void loadRules(String fileName) throws IOException
	{
	// Grows by ten rows even when no file is named, giving a fresh panel blank rows to edit.
	resize(maxSize+10);
	if(fileName == null) return;
	
	File myFile;
	FileReader fr;
	myFile = new File(fileName);
	fr = new FileReader(myFile);
	BufferedReader inF;
	inF = new BufferedReader(fr);
	try {
	// header first
	String str = inF.readLine();
	String str2 = "";
	String []st = new String[maxArity];
	int val = 0;
	// Any first line other than yes leaves the pronoun box unchecked; the short box line works the
	// same way.
	if(str.equals("yes")) val = 1;
	
	pronounsBox.setSelected(false);
	if(val != 0)
	{pronounsBox.setSelected(true);

	}
	
	str = inF.readLine();  // short
	val = 0; if(str.equals("yes")) val = 1;
	shortBox.setSelected(false);
	if(val != 0)
		shortBox.setSelected(true);
	
	str = inF.readLine(); // accents
	accentsText.setText(str);
	for(int i=0;i<maxArity;i++)
	{str = inF.readLine();
	pronounsEntry[i].setText(str);
	}
	
	// Each record is an ending line plus maxArity form lines; a file ending mid-record leaves null
	// forms in that row.
	str = inF.readLine();	// now the real data
	int pos= 0;
	while(str != null)
	{
		suffixes[pos] = false;
		if(str.charAt(0) == '_')
		{str = str.substring(1,str.length());
		suffixes[pos] = true;
		}
		allWords[pos][0] = str;
		for(int j=0;j<maxArity;j++)
		{
			str = inF.readLine();
			allWords[pos][j+1] = str;
		}
		
		pos++;
		// Grows by half when the next index reaches capacity, e.g. 10 rows become 15, so the next
		// record has a row.
		if(pos >= maxSize)
			resize(maxSize*3/2);
		str = inF.readLine();
	}
	} finally {
	inF.close();
	}
	// Resizing to the same size keeps every row but refreshes the table and layout.
	resize(maxSize);
	}
	/**
	 * getColumnName indexes this array, so maxArity+2 columns must not exceed its eight names.
	 */
	String[] columnNames = {"ending","suffix","1st","2nd","3rd","1st plural","2nd plural","3rd plural"};
	

	/**
	 * Table column 1 maps to suffixes and each later column c to allWords[c-1]; column 3 shows
	 * allWords[r][2], the second form.
	 */
	class MyTableModel extends AbstractTableModel
	{
		
		@Override
		public int getColumnCount() {
			return maxArity+2;
		}
		int rv = 0;
		@Override
		public int getRowCount() {
			return maxSize;
		}
		
		public String getColumnName(int c) {
		return columnNames[c];
		}

	public Object getValueAt(int r, int c) {
		if(c == 1)
			return(suffixes[r]);
		if(c > 1) c--;
		return allWords[r][c];
	}

	public Class getColumnClass(int arg0) {
		// The type comes from row 0, so the suffix column is handled as Boolean and the others as
		// String, which uses the single-click editor.
		return getValueAt(0,arg0).getClass();
	}

	@Override
	public boolean isCellEditable(int r, int c)
	{
		return true;
	}

	@Override
	public void setValueAt(Object o, int r, int c)
	{
		// Editing the last row appends five blank rows, so a blank row stays below the data; the
		// value is stored after resize, into the new arrays.
		if(r == maxSize-1)
			resize(maxSize+5);   // grow when the last row is edited
		fireTableCellUpdated(r,c);
		if(c == 1)  suffixes[r] = (Boolean)o;
		else
			{
			if(c > 1) c--;
		allWords[r][c] = (String)o;
			}
		
		doLayout();
		revalidate();
		repaint();
	}
	
	
	
	}
}
