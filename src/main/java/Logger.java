import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends each event of a game to the server, which appends "name: message" to the game's log.
 * Failures are printed, never thrown into the game.
 */
public class Logger {
	String fileNumber;
	String name;
	String serverName;
	public Logger(String nfileNumber, String nname, String nserverName) {
		fileNumber=nfileNumber;
		name=nname;
		serverName=nserverName;
	}
	public void logMessage(String message) {
		try {
			HttpURLConnection c=(HttpURLConnection)new URL(serverName+"cgi-bin/gamelog.pl").openConnection();
			c.setDoOutput(true);
			c.setUseCaches(false);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.setRequestMethod("POST");
			OutputStreamWriter r=new OutputStreamWriter(c.getOutputStream(),"ISO-8859-1");
			r.write("data="+encode(fileNumber)+"&data1="+encode(name)+"&data2="+encode(message));
			r.close();
			c.getInputStream().close();
		} catch (IOException e) {
			System.out.println("log not sent: "+e);
		}
	}
	String encode(String s) throws IOException {
		return URLEncoder.encode(s,"ISO-8859-1");
	}
}
