import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads a game's log through its view now, and then every few seconds on its own thread until
 * stop(). getLog numbers the players in order of first appearance and filters the lines.
 */
public class NewLogReader implements Runnable {
	String gameNumber;
	HasLog parent;
	String serverName;
	volatile Thread thread;
	long pause=3000; // milliseconds between reads
	ArrayList<String> names=new ArrayList<String>();
	public NewLogReader(String ngameNumber, HasLog nparent, String nserverName) {
		gameNumber=ngameNumber;
		parent=nparent;
		serverName=nserverName;
	}
	public void execute() {
		read();
		if (thread==null) {
			thread=new Thread(this);
			thread.setDaemon(true);
			thread.start();
		}
	}
	public void stop() {
		Thread t=thread;
		thread=null;
		if (t!=null) t.interrupt();
	}
	public void run() {
		while (thread==Thread.currentThread()) {
			try {
				Thread.sleep(pause);
			} catch (InterruptedException e) {
				return;
			}
			read();
		}
	}
	synchronized void read() {
		try {
			parent.getLog(gameNumber);
		} catch (Exception e) {
			System.out.println("log not read: "+e);
		}
	}
	/**
	 * The log's lines "name: message" as "(n) name: message", keeping those that contain filter,
	 * ignoring case. A log that does not exist yet reads as empty.
	 */
	public String getLog(String url, String ngameNumber, String filter) throws IOException {
		BufferedReader r;
		try {
			r=new BufferedReader(new InputStreamReader(new URL(url).openStream(),"ISO-8859-1"));
		} catch (FileNotFoundException e) {
			return "";
		}
		String out="";
		String line;
		while ((line=r.readLine())!=null) {
			int colon=line.indexOf(": ");
			if (colon<0) continue;
			String name=line.substring(0,colon);
			int n=names.indexOf(name)+1;
			if (n==0) {
				names.add(name);
				n=names.size();
				parent.nameAdded(n,name);
			}
			line="("+n+") "+line;
			if (line.toLowerCase().contains(filter.toLowerCase())) out+=line+"\n";
		}
		r.close();
		return out;
	}
}
