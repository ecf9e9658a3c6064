package app.utils;

import java.math.BigDecimal;

public class XulyDouble
{
	/**
	 * Rounds half up rather than truncating. new BigDecimal(x) keeps the exact binary value, so
	 * 2.675 at 2 decimals gives 2.67.
	 */
	static public double truncateDouble(double x, int numberofDecimals)
	{
		
		double result = x;
		
		BigDecimal myBigDecimal = null;
		myBigDecimal = new BigDecimal(x);
		myBigDecimal = myBigDecimal.setScale(numberofDecimals, BigDecimal.ROUND_HALF_UP);
		result = myBigDecimal.doubleValue();
		
		return result;
	}
}
