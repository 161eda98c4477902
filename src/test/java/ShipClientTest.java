/*
 * Exercises ShipClient's play without a server: boat placement, shots answered by typing, the
 * computer's turns, grids of other sizes and key entry of name and PIN. client() gives it a Logger
 * aimed at a port where nothing answers, so each logged event fails and is printed, as Logger does
 * on IOException.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;

public class ShipClientTest {
	static ShipClient client() {
		ShipClient c=new ShipClient("");
		c.new_init();
		c.logger=new Logger("0","Ann","http://localhost:9/"); // nothing answers there
		return c;
	}

	static void shoot(ShipClient c, int x, int y, String word) {
		// One pixel inside the top-left corner of cell (x,y) on the aiming grid; the word is then
		// typed with a closing newline.
		c.aimClicked(c.homex+x*c.boatsize+1,c.aimHomey+y*c.boatsize+1);
		for (char ch:(word+"\n").toCharArray()) {
			c.enterChar(ch);
		}
	}

	static boolean place(ShipClient c, int x, int y) {
		int before=c.boatsPlaced;
		// The centre of the cell on the setup grid; success is read from boatsPlaced growing.
		c.setupClicked(c.homex+x*c.boatsize+c.boatsize/2,c.homey+y*c.boatsize+c.boatsize/2);
		return c.boatsPlaced>before;
	}

	@Test
	public void boatPlacementRefusesOverlapAndTheEdge() {
		ShipClient c=client();
		assertTrue(place(c,0,0));
		// (1,0) overlaps the boat just placed at (0,0), and the second boat leaves the grid from
		// column 5 but fits from column 4.
		assertFalse(place(c,1,0));
		assertFalse(place(c,5,1));
		assertTrue(place(c,4,1));
		c.setupClicked(c.switchx+1,c.switchy+1);
		assertEquals(-1,c.orientation);
		// With orientation -1 boats run down the rows, so the third fits from row 3 and not from
		// row 4.
		assertFalse(place(c,0,4));
		assertTrue(place(c,0,3));
		assertEquals(new Point(0,3),c.boatPos[2]);
		assertEquals(-1,c.orientations[2]);
	}

	@Test
	public void rightAnswersHitAndSinkABoat() {
		ShipClient c=client();
		c.startAiming();
		Point p=c.hisBoatPos[0];
		int or=c.hisOrientations[0];
		for (int j=0;j<c.boatTypes[0];j++) {
			// Orientation 0 gives cells (p.x+j, p.y) and -1 gives (p.x, p.y+j); the answers are
			// typed in capitals and both hits are still expected.
			int x=p.x+(or+1)*j, y=p.y-or*j;
			shoot(c,x,y,c.answers[y][x].toUpperCase());
		}
		assertEquals(2,c.numHits);
		assertEquals(1,c.hisSunk[0]);
		assertEquals(1,c.numhisSunk);
	}

	@Test
	public void wrongAnswerLeavesTheHintAndNoShot() {
		ShipClient c=client();
		c.startAiming();
		shoot(c,2,1,"baixx"); // bailar, él: baila
		assertEquals("bail_",c.partials[2][1]);
		assertEquals(0,c.numHits+c.numMisses);
		assertEquals(-1,c.fireNow.x);
	}

	@Test
	public void aNewGameAfterALossStartsWithNoBoatSunk() {
		ShipClient c=client();
		for (int y=0;y<c.numBoats;y++) {
			assertTrue(place(c,0,y));
		}
		c.startAiming();
		c.difficulty=1; // the computer answers every word right
		for (int y=0;y<c.numBoats;y++) {
			for (int x=0;x<c.boatTypes[y];x++) {
				c.hisFireNow=new Point(x,y);
				c.hisFire(0);
			}
		}
		assertEquals(c.numBoats,c.numSunk);
		c.newGame();
		c.difficulty=0; // and now every word wrong
		c.status=4;
		c.hisShooting(4);
		assertEquals(5,c.status);
	}

	/** A client that has loaded a data file of this size, as newGame loads it. */
	static ShipClient sized(int arity) throws IOException {
		StringBuilder data=new StringBuilder(arity+"\n");
		// The first line is the size, then 2*arity+arity*arity words, 14+49=63 for size 7, then
		// the lines after them.
		for (int i=0;i<2*arity+arity*arity;i++) {
			data.append("w"+i+"\n");
		}
		ShipClient c=client();
		c.getData(new BufferedReader(new StringReader(data+"2\n2\n3\néè\nWon\nLost\n")));
		c.setSizes();
		c.setTexts();
		c.setImages();
		c.startAiming();
		return c;
	}

	@Test
	public void aGridOfAnotherSizeTakesAllItsWordsAndNoCellBeyond() throws IOException {
		ShipClient c=sized(7);
		// Cell (6,6) exists only in a grid of size 7; at size 5 a click in column 5 is past the
		// last cell and selects nothing.
		shoot(c,6,6,c.answers[6][6]);
		assertEquals(1,c.numHits+c.numMisses);
		c=sized(5);
		c.aimClicked(c.homex+5*c.boatsize+1,c.aimHomey+1);
		assertEquals(-1,c.fireNow.x);
	}

	static void type(ShipClient c, String keys) {
		for (char ch:keys.toCharArray()) {
			c.keyTyped(new KeyEvent(c,KeyEvent.KEY_TYPED,0,0,KeyEvent.VK_UNDEFINED,ch));
		}
	}

	@Test
	public void nameThenPinEntryWithBackspaceIgnoresAnEmptyEnter() {
		ShipClient c=new ShipClient("");
		c.new_init();
		// The leading Enter on an empty name is ignored, the digit is dropped and the backspace
		// removes x, giving "An".
		type(c,"\nAn1x\b");
		assertTrue(c.enterName);
		assertEquals("An",c.nameEntry);
		// The first Enter takes the name, the second, on an empty PIN, is ignored; x is dropped
		// and the backspace removes 9, giving "102".
		type(c,"\n\n1x09\b2");
		assertFalse(c.enterName);
		assertFalse(c.pinEntered);
		assertEquals("102",c.textPin);
		type(c,"\n");
		assertTrue(c.pinEntered);
	}
}
