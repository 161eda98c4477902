import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.io.IOException;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class TwoPlayerTest {
	@BeforeClass
	public static void startServer() throws IOException {
		StandIn.start();
	}

	/** Two clients of one game choose "2 players" and connect until paired. */
	static ShipClient[] pair(String game) throws InterruptedException {
		ShipClient first=new ShipClient(game), second=new ShipClient(game);
		first.new_init();
		second.new_init();
		first.startConnection(false);
		second.startConnection(false);
		// Connection steps are driven by hand until the first client reads 11 and the second 12,
		// for at most 40 rounds.
		for (int i=0;i<40 && (first.connectStatus()!=11 || second.connectStatus()!=12);i++) {
			first.processConnection(1.0);
			second.processConnection(1.0);
			Thread.sleep(50);
		}
		assertEquals(11,first.connectStatus());
		assertEquals(12,second.connectStatus());
		return new ShipClient[] {first,second};
	}

	static String[] read(Connect c, int lines) throws InterruptedException {
		for (int i=0;i<100;i++) {
			String[] got=c.getArray(1.0);
			if (got!=null && got.length>=lines) return got;
			Thread.sleep(20);
		}
		return null;
	}

	@Test
	public void twoClientsPairAndCarryArraysEachWay() throws InterruptedException {
		ShipClient[] p=pair("9001");
		Connect first=p[0].gameConnection, second=p[1].gameConnection;
		// Arrays are sent with a null first element, which does not arrive: both sends are read as
		// one array {"3","4","Ann Won"}, and after received(got,2) the next read starts at "Ann
		// Won".
		first.sendArray(new String[] {null,"3","4"});
		first.sendArray(new String[] {null,"Ann Won"});
		String[] got=read(second,3);
		assertNotNull(got);
		assertArrayEquals(new String[] {"3","4","Ann Won"},got);
		second.received(got,2);
		second.sendArray(new String[] {null,"1"});
		got=read(first,1);
		assertNotNull(got);
		assertArrayEquals(new String[] {"1"},got);
		first.received(got,1);
		assertEquals("Ann Won",read(second,1)[0]);
	}

	static void sendShips(Connect c, int... xyo) {
		String[] ships=new String[xyo.length+1];
		for (int i=0;i<xyo.length;i++) {
			// Index 0 stays null, as in the arrays sent above; each following triple starts with a
			// boat's x and y, as the expected hisBoatPos shows.
			ships[i+1]=""+xyo[i];
		}
		c.sendArray(ships);
	}

	static void receive(ShipClient c) throws InterruptedException {
		int from=c.gameConnection.readPos;
		for (int i=0;i<100 && c.gameConnection.readPos==from;i++) {
			c.receiveShips(1.0);
			Thread.sleep(20);
		}
		assertTrue(c.gameConnection.readPos>from);
	}

	@Test
	public void shipsThatOverlapOrLeaveTheGridAreRefused() throws InterruptedException {
		ShipClient[] p=pair("9002");
		ShipClient second=p[1];
		second.startAiming();
		// Each Point is copied, so the saved positions cannot change with the array checked later.
		Point[] before=Arrays.stream(second.hisBoatPos).map(Point::new).toArray(Point[]::new);
		// These boats overlap; the next set moves the last boat to (3,4), where it leaves the
		// grid, and after both refusals nothing is expected to be taken.
		sendShips(p[0].gameConnection,0,0,0, 1,0,0, 0,2,0, 0,3,0, 0,4,0);
		receive(second);
		sendShips(p[0].gameConnection,0,0,0, 0,1,0, 0,2,0, 0,3,0, 3,4,0);
		receive(second);
		assertFalse(second.gotShips);
		assertArrayEquals(before,second.hisBoatPos);
		sendShips(p[0].gameConnection,0,0,0, 0,1,0, 0,2,0, 0,3,0, 2,4,0);
		receive(second);
		assertTrue(second.gotShips);
		assertEquals(Arrays.asList(new Point(0,0),new Point(0,1),new Point(0,2),new Point(0,3),new Point(2,4)),
				Arrays.asList(second.hisBoatPos));
	}
}
