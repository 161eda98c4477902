/**
 * Connect's sending thread. The queue itself is Connect's: this posts what waits there, sleeps
 * between passes, and is woken early by an interrupt when something is added.
 */
public class MyQueue implements Runnable {
	Connect parent;
	long pause=500; // milliseconds between passes
	public MyQueue(Connect nparent) {
		parent=nparent;
	}
	public void addToQueue(String url, String cmd, String value) {
		parent.addToQueue(url,cmd,value);
	}
	/**
	 * True while a post waits to go out.
	 */
	public boolean queueing() {
		for (int i=0;i<parent.queue.length;i++) {
			if (parent.queue[i][0]!=null) return true;
		}
		return false;
	}
	public void run() {
		while (true) {
			parent.processQueue(pause/1000.0);
			try {
				Thread.sleep(pause);
			} catch (InterruptedException e) {
				// something was added: post it now
			}
		}
	}
}
