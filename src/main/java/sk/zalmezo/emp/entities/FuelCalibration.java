/*
 * Serializable calibration point pairing n with l for one tank; fuelTank starts at 1 and the other
 * fields start at zero.
 */
package sk.zalmezo.emp.entities;

import java.io.Serializable;

public class FuelCalibration implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public int id = 0;
	public int fuelTank = 1;
	public int n = 0;
	public double l = 0.0;
}
