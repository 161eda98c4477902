import java.io.IOException;

/**
 * A view of a game's log: NewLogReader reads the log through it and reports each new player.
 */
public interface HasLog {
	String getLog(String name) throws IOException;
	void nameAdded(int selector, String name);
}
