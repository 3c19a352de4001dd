package app.arabic;

/**
 * One letter's entry in LetterTable: a name, a flag and six code points.
 */
public class LetterForm 
{
	
	private String name = "";
	private boolean noInitialForm = false;
	private char letter = 0;
	private char baseForm = 0;
	private char finalForm = 0;
	private char initialForm = 0;
	private char medialForm = 0;
	private char isolatedForm = 0;
	
	/**
	 * The int arguments are cast to char, keeping the low 16 bits. Every value in LetterTable fits
	 * in the Basic Multilingual Plane. Values are stored in argument order under the parameter
	 * names shown.
	 */
	public LetterForm(String name, boolean noInitialForm, int letter, int baseForm,
						 int finalForm, int initialForm, int medialForm, int isolatedForm)
	{
		setName(name);
		setNoInitialForm(noInitialForm);
		setLetter((char) letter);
		setBaseForm((char) baseForm);
		setFinalForm((char) finalForm);
		setInitialForm((char) initialForm);
		setMedialForm((char) medialForm);
		setIsolatedForm((char) isolatedForm);
	}
	
	/**
	 * @param name the name to set
	 */
	public final void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * @param medialForm the medialForm to set
	 */
	public final void setMedialForm(char medialForm)
	{
		this.medialForm = medialForm;
	}
	
	/**
	 * @param isolatedForm the isolatedForm to set
	 */
	public final void setIsolatedForm(char isolatedForm)
	{
		this.isolatedForm = isolatedForm;
	}
	
	/**
	 * @param finalForm the finalForm to set
	 */
	public final void setFinalForm(char finalForm)
	{
		this.finalForm = finalForm;
	}
	
	/**
	 * @param baseForm the baseForm to set
	 */
	public final void setBaseForm(char baseForm)
	{
		this.baseForm = baseForm;
	}
	
	/**
	 * @param initialForm the initialForm to set
	 */
	public final void setInitialForm(char initialForm)
	{
		this.initialForm = initialForm;
	}
	
	/**
	 * @param noInitialForm the noInitialForm to set
	 */
	public final void setNoInitialForm(boolean noInitialForm)
	{
		this.noInitialForm = noInitialForm;
	}
	
	/**
	 * @param letter the letter to set
	 */
	public final void setLetter(char letter)
	{
		this.letter = letter;
	}
	
}
