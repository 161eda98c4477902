import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.JApplet;

/*
* this class handles the network IO.  It automatically tries to find a partner and
* exchanges packets with him through the server.
* 
* If the status is "11" or "12", then this computer is the master of the game, and needs to
* send an initialization packet to the client.    
*/
public class Connect
{
	Sendable sender;								// parent to report to
	String serverName;
	String Id;									// my ID
	int status;
	/*  0-not connected, 1- waiting for match, 2-matched, 11-sent initial, 12-done.*/
	String partner = null;						// other user
	String gameNumber;
	JApplet parent;
	MyQueue sendqueue;
	double timeDelay = .95;
	Thread qThread;
					
	/*
	 * create and start a connection(sequence) 
	 */
	public Connect(JApplet createnew, String ngameNumber,  Sendable nsender)
	{	
		sender= nsender;
		sendqueue = new MyQueue(this);
		qThread = new Thread(sendqueue);
		qThread.start();
		gameNumber = ngameNumber;
		serverName= Server.getName(createnew);
		parent = createnew;
		status = 0;				// show not connected
		reConnect(10);				// connect to server, and get an ID		
	}
	
	public int getStatus()
	{	return status; }
	
	
	/*
	 * get an ID and register it for this game
	 */
	public void reConnect(double timeSlice)
	{

		// The first reply line from getport.pl is taken as this client's ID.
		String[]reply = talkTo(serverName, "getport.pl" , "1");
		// Id is cleared before registering, so any failure below leaves Id null and status at 0,
		// and process() retries on its next tick.
		Id = null;
		if(reply == null)
			return;
		if(reply.length < 1)
			return;
		if(talkTo(serverName, "addcomm.pl" , gameNumber,reply[0]) == null)
			return;
		Id = reply[0];
		status = 1;
		// A fresh ID resets the scan, so getPartner rereads the whole comm list from offset zero.
		lastReadCommPos = 0;
		lastIds = new String[]{};
		getPartner(0);
	}
	
	public String getPartnerName(){return partner;};
	/*
	 * wait for a partner to connect to me.
	 */
	int lastReadCommPos = 0;
	String[] lastIds;
	boolean amServer;
	private void getPartner(double timeSlice)
	{
		// Only lines past lastReadCommPos come back, and they are appended to lastIds, so reply
		// ends up holding every ID seen so far, in server order.
		String reply[] = talkTo(serverName, "readcomminc.php", gameNumber,"" +lastReadCommPos);
		
		if(reply == null) 
			return;
		if(lastIds== null)
			lastIds = new String[]{};
		String[]newReply = new String[reply.length + lastIds.length];
		int pos = 0;
		int charCount = 0;
		for(int i=0;i<lastIds.length;i++)
		{	newReply[pos++] = lastIds[i]; 
		charCount += lastIds[i].length()+ 1;
		} 
		for(int i=0;i<reply.length;i++)
		{	newReply[pos++] = reply[i];
			charCount += reply[i].length()+ 1;
		}
		lastIds = newReply;
		reply = newReply;
		// The offset counts each ID plus one line break; for IDs "17" and "203" it becomes 3 + 4 =
		// 7.
		lastReadCommPos =charCount;
		int id = -1;							// find pos of current Id
		for(int i=0;i<reply.length;i++)
			if( reply[i].equals(Id))
				id = i;
		if(id < 0)									// not found yet
			return;
		// IDs pair up by list index: 0 with 1, 2 with 3, and so on. id^1 flips the low bit, so
		// index 3 gets partner 2.
		if((id&1) == 1)							// second half of pair
		{	partner = reply[id^1];
			status = 2;
			startDeckTimer();
			amServer = false;
			return;
		}

		// An even index is the master of its pair but needs a following entry; the last even entry
		// keeps waiting.
		if((id&1) == 0)					// first half of pair
		{	if(id == reply.length-1)		// no partner yet
				return;
			partner = reply[id^1];		// set partner
			status = 2;						// set partner is there
			// sendInitial runs while status is still 2; status moves to 11 only afterwards.
			sender.sendInitial();		// send initial stuff to the client
			startDeckTimer();
			amServer=true;
			status = 11;				// set state
		}
	}
	double reSendTime = 0;
	
	/*
	 * reset the sending status.   The applet should call this after getting a packet.
	 */
	public void gotInitial()
	{ status =12;
	}
	
	// send packet to partner
	public void sendArray(String[] toSend)
	{	toSend[0] = partner;
		String str = convert( toSend);
		sendqueue.addToQueue(serverName , "sendplayer.php", str);
		qThread.interrupt();
	}
	/**
	 * tell the connection the applet used some packets, so the
	 * read position moves past them.
	 */
	
	public void received(String[] toResend, int size)
	{ for(int i=0;i<size;i++)
		readPos += toResend[i].length()+1;
	}
	
	/**
	 * get array from remote
	 */

	public String[] getArray(double timeSlice)
	{

		// Reads are throttled to one per timeDelay of accumulated timeSlice, and they wait while
		// sendqueue still has queued posts.
		reSendTime -= timeSlice;
		if(reSendTime > 0) return null;
		if(sendqueue.queueing())
			return null;
		
		// readPos is not advanced here; the caller must report consumed lines through received().
		String[] reply = talkTo(serverName, "readplayer.php", Id , readPos+"");
		reSendTime = timeDelay;
		return reply;
	}
	
	int readPos = 0;
	/*
	 * get a name.  Will only return one valid nonnull name or null
	 */
	public String getName(double timeSlice)
	{	
		reSendTime -= timeSlice;
		if(reSendTime > 0) return null;
		if(sendqueue.queueing())
			return null;
		reSendTime = timeDelay;

		String[] reply = talkTo(serverName, "readplayer.php", Id , readPos+"");
		if(reply == null)
			return null;
		if(reply.length < 1)
			return null;
		// Unlike getArray, only the first line is consumed; any later lines stay unread on the
		// server.
		readPos += reply[0].length()+1;
		return reply[0];
	}
	
	public void sendName(String str)
	{	String toSend =  convert(partner , str);

		sendqueue.addToQueue(serverName , "sendplayer.php", toSend);
	}
	
	/*
	 * waitng for opponent.
	 */
	
	double timeOut = 0;
	double deckTimer = 0;
	
	/**
	 * reset timer for decks
	 */
	
	void startDeckTimer()
	{
		deckTimer =0;
	}
	
	// pending posts; an entry is dropped once the server answers "OK".
	private final int maxQueue =8;
	String[][] queue = new String[maxQueue][3];
	
	// Synchronized because the queue thread and process() both drain it: a post must go out once.
	synchronized void processQueue(double timeSlice)
	{
		for(int i=0;i<maxQueue;i++)
		{	if(queue[i][0] == null)
				continue;
			// Failed or non-"OK" posts stay in their slot and are retried on every processQueue
			// call.
			String []reply =  talkToP
					(queue[i][0], queue [i][1], queue[i][2]);
			if(reply == null || reply.length < 1) continue;
			if(reply[0].equals("OK")) queue[i][0] = null;
		}
	}
	
	public void addToQueue(String url ,String cmd, String value)
	{
		
		for(int i=0;i<maxQueue;i++)
		{
			// When all 8 slots are occupied, the value is dropped without notice.
			if(queue[i][0] != null)
				continue;
			queue[i][1] = cmd;
			queue[i][2] = value;
			// The url slot doubles as the occupied flag, so it is filled last.
			queue[i][0] = url;
			return;
		}
	}
	
	
	/*
	 * active state.  The applet should call this everyone in a while
	 */
	public void process(double timeSlice) 
	{	deckTimer += timeSlice;
		timeOut += timeSlice;
		// Server work runs at most once per timeDelay (0.95) of accumulated time. reConnect can
		// set status 1, so getPartner then runs in the same tick.
		if(timeOut < timeDelay) return;
		processQueue(timeSlice);
		timeOut = 0;
		if(status == 0)
		{	reConnect(timeSlice); 
		}
		if(status == 1) 
		{	getPartner(timeSlice); 
		}
		if(status == 2)
		{
			sender.getInitial();

			// A client that gets no initial packet within 5 to 7 seconds of pairing drops back to
			// 0 and registers again.
			if(deckTimer > 5 + 2*Math.random())

				status = 0;   		// try connecting again
		}
	}
	
	//utility fibs
	String convert( String vect[])
	{String ret = "data="+encode(vect[0]);
	// {"p","a","b"} becomes "data=p&data1=a&data2=b", each value form-encoded.
	for(int i=1;i<vect.length;i++)
		ret +=  "&data"+i+"="+encode(vect[i]);
	return ret;
	}
	
	String convert( String data1, String data2)
	{String ret = "data="+encode(data1);
	ret += "&data1="+encode(data2);
	return ret;
	}
	
	// a value as the form body carries it, so that &, = + and % arrive as they were typed
	String encode(String value)
	{return URLEncoder.encode(""+value, StandardCharsets.ISO_8859_1);
	}
	
	String[] talkTo(String sourceUrl, String request, String vect[]) // make the page for us.
	{String ret = convert(vect);
	return talkToP(sourceUrl , request , ret);
	}
	
	String[] talkTo(String sourceUrl, String request, String command, String command2) // make the page for us.
	{String ret = convert(command,command2);
	return talkToP(sourceUrl , request , ret);
	}
	
	
	String[] talkTo(String sourceUrl, String request, String command) // make the page for us.
	{String ret = "data="+command;
	return talkToP(sourceUrl , request , ret);
	}
	
	/**
	 * Synchronized because both the queue thread and the caller's thread post through here.
	 */
	synchronized String[] talkToP(String sourceUrl , String request, String ret) // make the page for us.
	{ String[] reply = new String[10];
	try
	{URL m=new URL(sourceUrl+"cgi-bin/"+request);
	if(request.endsWith(".php"))
		m = new URL(sourceUrl+"php-bin/"+request);
	HttpURLConnection URLC;
	URLC = (HttpURLConnection) m.openConnection();
	
	URLC.setDoInput(true);
	URLC.setDoOutput(true);
	URLC.setUseCaches(false);
	URLC.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	
	URLC.setRequestMethod("POST");
	
	OutputStream os = URLC.getOutputStream();
	OutputStreamWriter osw = new OutputStreamWriter(os);
	System.out.println("send :"+ret);
	osw.write(ret);
	osw.flush(); // force it out
	osw.close();
	
	// read reply; the stream is closed on leaving, on an error too.
	try (DataInputStream URLR = new DataInputStream(URLC.getInputStream())) {
	String ret2=URLR.readLine();
	int i=0;
	while( ret2!=null)
	{if(i >= reply.length)
		reply = resize(reply, reply.length*2);
		
		reply[i] = ret2;
		i++;
		ret2=URLR.readLine();
	} 

	// An empty reply gives a zero-length array; null comes back only when an exception was caught.
	return resize(reply,i);
	}
	
	}
	catch(MalformedURLException me){me.printStackTrace();}
	catch(IOException ex){System.out.println(ex); }
	return null;
	}
	
	String[] resize(String vect[] , int nlen)
	{	String[]ret2 = new String[nlen];
	// Shrinking truncates the array; growing leaves the new slots null.
	int min = Math.min(vect.length , nlen);
	
	for(int i=0;i<min;i++)
		ret2[i] = vect[i];
	
	return ret2;
	}
	
	
	
		}
