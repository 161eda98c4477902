/*
 * Drives the grid editor Main and the rules editor Rules through their Swing fields and checks the
 * results. One test writes a grid with sendData and reads it into a second editor with loadFile,
 * comparing getData. Others fill the grid from a rules file, round-trip a rules table and press
 * the clear buttons. editor() builds each Main and is reused by ServerJobsTest.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;

import javax.swing.table.TableModel;

import org.junit.Test;

public class EditorTest {
	static Main editor() {
		// init is called before start, the order an applet receives them.
		Main m=new Main();
		m.init();
		m.start();
		return m;
	}

	@Test
	public void saveFileThenLoadFileRestoresTheGrid() throws IOException {
		Main m=editor();
		m.pronounText[1].setText("tú");
		m.verbText[2].setText("cantar");
		m.gridText[2][1].setText("cantás");
		m.accentsText.setText("áéñ");
		m.wonTextEntry.setText("¡Bien!");
		m.lostTextEntry.setText("Lo siento");
		// Every selector is emptied first so only the two set below count: size 4 at selector 1
		// and size 2 at selector 4 are expected back as {4,2}, in selector order with the empty
		// ones dropped.
		for (int i=0;i<m.maxBoats;i++) {
			m.boatSelector[i].setSelectedItem(m.noboatText);
		}
		m.boatSelector[1].setSelectedItem("size 4");
		m.boatSelector[4].setSelectedItem("size 2");
		File f=File.createTempFile("grid",Main.shipExtension);
		m.sendData(new OutputStreamWriter(new FileOutputStream(f)),1);

		// A separate editor, so every value checked after loading comes from the file and not from
		// fields the first editor filled.
		Main back=editor();
		back.loadFile(new BufferedReader(new FileReader(f)));
		PassData was=m.getData(), now=back.getData();
		assertArrayEquals(was.pronouns,now.pronouns);
		assertArrayEquals(was.verbs,now.verbs);
		assertArrayEquals(was.answers,now.answers);
		assertEquals("cantás",now.answers[2][1]);
		assertArrayEquals(new int[] {4,2},now.boatTypes);
		assertEquals("áéñ",now.accentsl);
		assertEquals("¡Bien!",now.wonText);
		assertEquals("Lo siento",now.lostText);
	}

	@Test
	public void applyRulesConjugatesBySuffixAndExactRuleWithPronounsAndElision() throws IOException {
		File rules=File.createTempFile("french",Main.ruleExtension);
		// Two "yes" lines, the accents and six pronouns come first, then blocks of seven lines, a
		// head word and its six forms.
		Files.writeString(rules.toPath(),"yes\nyes\néèê\nje\ntu\nil\nnous\nvous\nils\n"
				+"_er\ne\nes\ne\nons\nez\nent\n"
				+"aller\nvais\nvas\nva\nallons\nallez\nvont\n");
		Main m=editor();
		m.verbText[0].setText("aimer");
		m.verbText[1].setText("parler");
		m.verbText[2].setText("aller");
		m.verbText[3].setText("finir");
		m.gridText[3][0].setText("finis");
		m.rulesFile=rules.getPath();
		m.applyRules();
		assertEquals("éèê",m.accentsText.getText());
		assertEquals("nous",m.pronounText[3].getText());
		// Worked case: "aimer" ends in "er", so its stem "aim" takes the first form "e" to give
		// "aime", and "je" before the vowel is expected to become "j'".
		assertEquals("j'aime",m.gridText[0][0].getText());
		assertEquals("tu aimes",m.gridText[0][1].getText());
		assertEquals("je parle",m.gridText[1][0].getText());
		assertEquals("ils parlent",m.gridText[1][5].getText());
		assertEquals("je vais",m.gridText[2][0].getText());
		assertEquals("nous allons",m.gridText[2][3].getText());
		// No block matches "finir", and the cell filled before applyRules is expected to keep its
		// text.
		assertEquals("finis",m.gridText[3][0].getText());
	}

	/**
	 * Column 1 holds the suffix flag and column 0 the head word, so word c goes to column c+1:
	 * "e", at index 1 of the er row, lands in column 2.
	 */
	static void row(TableModel t, int r, boolean suffix, String... words) {
		t.setValueAt(suffix,r,1);
		t.setValueAt(words[0],r,0);
		for (int c=1;c<words.length;c++) {
			t.setValueAt(words[c],r,c+1);
		}
	}

	@Test
	public void rulesEditorSavesAndLoadsLeavingOutDerivableRows() throws IOException {
		Main m=new Main();
		Rules r=new Rules(m);
		r.loadRules(null);
		r.pronounsBox.setSelected(true);
		r.accentsText.setText("éè");
		String[] pronouns= {"je","tu","il","nous","vous","ils"};
		for (int i=0;i<pronouns.length;i++) {
			r.pronounsEntry[i].setText(pronouns[i]);
		}
		String[] er= {"er","e","es","e","ons","ez","ent"};
		String[] aller= {"aller","vais","vas","va","allons","allez","vont"};
		row(r.table.getModel(),0,true,er);
		// The "ier" forms are "i" followed by each "er" form, so this row can be derived from row
		// 0; after reloading, only er and aller are expected, and the third entry is empty.
		row(r.table.getModel(),6,true,"ier","ie","ies","ie","ions","iez","ient");
		row(r.table.getModel(),7,false,aller);
		File f=File.createTempFile("rules",Main.ruleExtension);
		r.saveFile(new FileOutputStream(f));

		Rules back=new Rules(m);
		back.loadRules(f.getPath());
		assertTrue(back.pronounsBox.isSelected());
		assertFalse(back.shortBox.isSelected());
		assertEquals("éè",back.accentsText.getText());
		assertEquals("ils",back.pronounsEntry[5].getText());
		assertEquals(Boolean.TRUE,back.suffixes[0]);
		assertArrayEquals(er,back.allWords[0]);
		assertEquals(Boolean.FALSE,back.suffixes[1]);
		assertArrayEquals(aller,back.allWords[1]);
		assertEquals("",back.allWords[2][0]);
	}

	@Test
	public void clearLineThenClearAll() {
		Main m=editor();
		for (int i=0;i<Main.maxArity;i++) {
			m.verbText[i].setText("v"+i);
			m.pronounText[i].setText("p"+i);
			for (int j=0;j<Main.maxArity;j++) {
				m.gridText[i][j].setText("c"+i+j);
			}
		}
		// Clearing verb row 2 is expected to empty that verb and its grid row only, leaving the
		// other rows and pronoun 2 as they were.
		m.verbButton[2].doClick();
		assertEquals("",m.verbText[2].getText());
		assertEquals("",m.gridText[2][5].getText());
		assertEquals("v1",m.verbText[1].getText());
		assertEquals("c32",m.gridText[3][2].getText());
		assertEquals("p2",m.pronounText[2].getText());
		m.allButton.doClick();
		for (int i=0;i<Main.maxArity;i++) {
			assertEquals("",m.verbText[i].getText());
			assertEquals("",m.pronounText[i].getText());
			assertEquals("",m.gridText[i][i].getText());
			assertEquals("",m.gridText[i][0].getText());
		}
	}
}
