/*
 * Drops the first and last characters, e.g. "[abc]" becomes "abc"; two or fewer characters give
 * "".
 */
package app.utils;

public class XulyText
{
	public static String catchuoiDaucuoi(String str)
	{
		String res = new String();
		char[] ar = str.toCharArray();
		
		for(int i =0; i < ar.length; i++)
		{
			if (i != 0 && i != ar.length -1)
			{
				res += ar[i];
			}
		}
		return res;
	}
}
