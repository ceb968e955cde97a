package sk.zalmezo.emp.entities;

import android.graphics.Bitmap;

/**
 * Plain holder with no defaults; bitmap and name start null.
 */
public class Photo
{
	public int id;
	public Bitmap bitmap;
	public String name;
	public long date;
}
