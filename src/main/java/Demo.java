/**
 * Starts ShipClient with one null argument; constructing it clears the inherited fileNumber.
 */
public class Demo extends ShipClient {
	public static void main(String[] args) {
		ShipClient.main(new String[] { null });
	}

	public Demo() {
		super.fileNumber = null;
	}

	private static final long serialVersionUID = 1L;
}
