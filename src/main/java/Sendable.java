/**
 * What Connect calls back on its owner: send the initial packet to a new partner, and look for
 * that packet while waiting to be paired.
 */
public interface Sendable {
	void sendInitial();
	void getInitial();
}
