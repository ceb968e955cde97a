package sk.zalmezo.emp.helpers;

import android.support.v4.content.ContextCompat;

import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.R;

public class Resourcer
{
	public static String getString(int resourceId)
	{
		return ApplicationEmp.getApplication().getString(resourceId);
	}
//******************************************************************************
	public static int getColor(int resourceId)
	{
		return ContextCompat.getColor(ApplicationEmp.getApplication(), resourceId);
	}

//******************************************************************************
// VSTUP: pole string resource id z labels 
//	VYSTUP: spojena veta dana vstupom. Medzi slovami sa doplnia medzery. Ak treba vyznacit
// koniec vety (.) patricny parameter EOS, ak treba uvect ciarkou, parameter sa zada COMMA
// VSTUP: getSentence( R.string.SENTENCE_GOOD_BYE, R.string.EOS);

public static String getSentence(int...items)
{
 ApplicationEmp application = ApplicationEmp.getApplication();
	String result = "";
	for (int i = 0; i < items.length; i++)
	{
		// No space is added before the first item, EOS or COMMA. If the first item's text is
		// empty, the result stays empty, so the next item gets no space either. No items gives "".
		if (result.equals("") || items[i] == R.string.EOS || items[i] == R.string.COMMA)
			result += application.getText(items[i]);
		else
			result += " "+application.getText(items[i]);
	}
	return result;
}
}
