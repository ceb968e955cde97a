/*
 * Serializable photo record with id, name and date; the bitmap is transient, so it is null after
 * deserialization.
 */
package sk.zalmezo.emp.entities;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Photo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int id;
	public transient Bitmap bitmap;
	public String name;
	public long date;
}
