import java.io.IOException;

public final class JavaProcess {
    private JavaProcess() {
    }

    /**
     * Runs the ship client in this process with the given argument.
     * @param klass  The class to execute (not used)
     * @param args   Argument to pass to the client.
     * @return       Always 1.
     * @throws IOException
     * @throws InterruptedException
     */
    @SuppressWarnings("unchecked")
    public static int exec(Class klass, String args)
                throws IOException,InterruptedException {
    	  // Runs in the calling thread and returns only after ShipClient.main returns; no child
    	  // process is started.
    	  ShipClient.main(new String[] {args});
    	  return 1;
          
        
    }
}
