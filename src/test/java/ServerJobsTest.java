import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServerJobsTest {
	@BeforeClass
	public static void startServer() throws IOException {
		StandIn.start();
	}

	@After
	public void noArguments() {
		ShipClient.args=null;
	}

	static Main postedGame() {
		Main m=EditorTest.editor();
		m.pronounText[0].setText("je");
		m.pronounText[1].setText("tu");
		m.verbText[0].setText("parler");
		m.gridText[0][0].setText("parle");
		m.gridText[0][1].setText("parles");
		m.accentsText.setText("éè");
		m.postNewItem();
		return m;
	}

	@Test
	public void aPostedGameLoadsInTheClient() {
		Main m=postedGame();
		String game=m.launchEntry.getText();
		assertTrue(game.matches("\\d+"));
		assertEquals(game,m.info.getText());
		ShipClient c=new ShipClient(game);
		c.getServer();
		assertTrue(c.getFromServerRetry());
		assertEquals("tu",c.pronouns[1]);
		assertEquals("parler",c.verbs[0]);
		assertEquals("parles",c.answers[0][1]);
		// The editor's boats and won text were left as editor() made them, so these are the values
		// a fresh editor posts.
		assertArrayEquals(new int[] {2,2,3,3,4},c.boatTypes);
		assertEquals("éè",c.accentsl);
		assertEquals("Well done, you won!",c.wonText);
	}

	@Test(timeout=20000)
	public void aPinWithNoGameShowsTheFaultAndAsksForThePinAgain() {
		ShipClient c=new ShipClient("424242");
		c.new_init();
		c.getServer();
		assertFalse(c.newGame(0));
		assertEquals("Communication Fault",c.errorMessage);
		assertEquals("",c.textPin);
		assertFalse(c.pinEntered);
	}

	static ShipClient player(String game, String name) {
		ShipClient.args=new String[] {game,name};
		ShipClient c=new ShipClient(game);
		c.new_init();
		c.getServer();
		assertTrue(c.newGame(0));
		c.startAiming();
		return c;
	}

	@Test
	public void loggedEventsShowNumberedAndFilteredInTheLogView() {
		Main m=postedGame();
		String game=m.launchEntry.getText();
		ShipClient ann=player(game,"Ann");
		ShipClientTest.shoot(ann,0,0,"parle");
		ShipClientTest.shoot(ann,1,0,"parlez");
		player(game,"Bob");
		m.restartServer();
		// Lines are stored as "name: message" and numbered by each name's first appearance, Ann 1
		// and Bob 2. The filter ignores case, so "Right!" picks "RIGHT! parle", and "(2) Bob"
		// matches only the prefix added to Bob's lines.
		assertEquals("(1) Ann: Ship START!\n(1) Ann: RIGHT! parle\n(1) Ann: WRONG! parlez NOT parles\n"
				+"(2) Bob: Ship START!\n",m.logData.getText());
		assertEquals("(2) Bob",m.filterBox.getItemAt(m.filterBox.getItemCount()-1));
		m.filterBox.setSelectedItem("Right!");
		assertEquals("(1) Ann: RIGHT! parle\n",m.logData.getText());
		m.filterBox.setSelectedItem("(2) Bob");
		assertEquals("(2) Bob: Ship START!\n",m.logData.getText());
		m.stopServer();
		assertNull(m.logReader);
	}

	@Test
	public void aGameThatCannotBePostedLeavesTheEditorOpen() throws IOException {
		Main m=EditorTest.editor();
		String port=System.getProperty("http.proxyPort");
		ServerSocket closed=new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort",""+closed.getLocalPort());
		try {
			m.startServer();
		} finally {
			System.setProperty("http.proxyPort",port);
		}
		assertNull(m.logReader);
		assertTrue(m.allPanel.isVisible());
	}

	@Test
	public void aLogNotWrittenYetReadsAsEmpty() throws IOException {
		Main m=EditorTest.editor();
		NewLogReader r=new NewLogReader("424242",m,m.serverName);
		assertEquals("",r.getLog(m.serverName+"gamedata/424242data.new.txt","424242",""));
	}
}
