import java.io.Serializable;

/*
 * all the data that ships needs to keep track of.  It does not need the cards
 * or the decks though.   
 */

public class PassData implements Serializable
{
	private static final long serialVersionUID = 1L;
	public PassData(){}
	public int boatTypes[] = new int[]{2,2,3,3,4};		// how to make boats out of ships
	public String accentsl = "áàâäçéèêëïîíñóôöœúùûüÿß";
	public String answer1[] = {"hablo","hablas","habla","hablamos","habláis","hablan"};
	public String answer2[] = {"bailo","bailas","baila","bailamos","bailáis","bailan"};
	public String answer3[] = {"canto","cantas","canta","cantamos","cantáis","cantan"};
	public String answer4[] = {"navego","navegas","navega","navegamos","navegáis","navegan"};
	public String answer5[] = {"cocino","cocinas","cocina","cocinamos","cocináis","cocinan"};
	public String answer6[] = {"escucho","escuchas","escucha","escuchamos","escucháis","escuchan"};
	public String pronouns[] ={"yo","tú","él","nosotros","vosotros","ellas"};
	public String verbs[] = {"hablar","bailar","cantar","navegar","cocinar","escuchar"};
	/**
	 * answers[v][p] is the form of verbs[v] for pronouns[p], so answers[0][2] is "habla" for "él".
	 * Row and column order must stay aligned with both arrays.
	 */
	public String answers[][] = {answer1,answer2,answer3, answer4, answer5, answer6};
	public String rulesFileName = "";
	public String rulesFile;											// non null if a file was loaded
	public String wonText, lostText;
}
