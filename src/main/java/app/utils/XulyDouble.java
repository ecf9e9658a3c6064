package app.utils;

import java.math.BigDecimal;

public class XulyDouble
{
	/**
	 * Rounds half up. new BigDecimal(x) keeps the exact binary value, so
	 * 2.675 at 2 decimals gives 2.67.
	 */
	static public double roundDouble(double x, int numberofDecimals)
	{
		BigDecimal myBigDecimal = new BigDecimal(x);
		myBigDecimal = myBigDecimal.setScale(numberofDecimals, BigDecimal.ROUND_HALF_UP);
		return myBigDecimal.doubleValue();
	}
}
