/**
 * Shows folders and rules files in the rules choosers.
 */
public class BSRFileFilter extends BSFileFilter {
	public BSRFileFilter() {
		extension=Main.ruleExtension;
		description="Rules files";
	}
}
