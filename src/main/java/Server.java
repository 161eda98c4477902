import java.net.URL;

import javax.swing.JApplet;

/**
 * The game server's base address, ending in '/': in a browser the host the applet came from,
 * standalone (no applet stub, so getCodeBase throws NullPointerException) the game host.
 */
public class Server {
	static String gameHost="http://www.gamehost.example/";
	static String getName(JApplet applet) {
		try {
			URL base=applet.getCodeBase();
			return base.getProtocol()+"://"+base.getAuthority()+"/";
		} catch (NullPointerException e) {
			return gameHost;
		}
	}
}
