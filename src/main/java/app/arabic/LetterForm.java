package app.arabic;

/**
 * One letter's entry in LetterTable: a name, a flag and six code points.
 */
public class LetterForm 
{
	
	private String name = "";
	private boolean joinsAfter = false;
	private char isolatedForm = 0;
	private char initialForm = 0;
	private char medialForm = 0;
	private char finalForm = 0;
	private char joinsBefore = 0;
	private char unused = 0;
	
	/**
	 * The int arguments are cast to char, keeping the low 16 bits. Every value in LetterTable fits
	 * in the Basic Multilingual Plane. Values are stored in argument order under the parameter
	 * names shown.
	 */
	public LetterForm(String name, boolean joinsAfter, int isolatedForm, int initialForm,
						 int medialForm, int finalForm, int joinsBefore, int unused)
	{
		setName(name);
		setJoinsAfter(joinsAfter);
		setIsolatedForm((char) isolatedForm);
		setInitialForm((char) initialForm);
		setMedialForm((char) medialForm);
		setFinalForm((char) finalForm);
		setJoinsBefore((char) joinsBefore);
		setUnused((char) unused);
	}
	
	/**
	 * @param name the name to set
	 */
	public final void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * @param joinsBefore the joinsBefore to set
	 */
	public final void setJoinsBefore(char joinsBefore)
	{
		this.joinsBefore = joinsBefore;
	}
	
	/**
	 * @param unused the unused to set
	 */
	public final void setUnused(char unused)
	{
		this.unused = unused;
	}
	
	/**
	 * @param medialForm the medialForm to set
	 */
	public final void setMedialForm(char medialForm)
	{
		this.medialForm = medialForm;
	}
	
	/**
	 * @param initialForm the initialForm to set
	 */
	public final void setInitialForm(char initialForm)
	{
		this.initialForm = initialForm;
	}
	
	/**
	 * @param finalForm the finalForm to set
	 */
	public final void setFinalForm(char finalForm)
	{
		this.finalForm = finalForm;
	}
	
	/**
	 * @param joinsAfter the joinsAfter to set
	 */
	public final void setJoinsAfter(boolean joinsAfter)
	{
		this.joinsAfter = joinsAfter;
	}
	
	/**
	 * @param isolatedForm the isolatedForm to set
	 */
	public final void setIsolatedForm(char isolatedForm)
	{
		this.isolatedForm = isolatedForm;
	}
	
}
