/*
 * Static helpers that read screen metrics, resources and the package manager through
 * ApplicationFramework.getApplication(), so the application must exist before any of them is
 * called. They cover dp and sp to pixel conversion, checking whether a package is installed,
 * drawing text labels into bitmaps with a grey border and an optional triangle pointer, formatting
 * times, loading a reduced and EXIF-rotated bitmap from a file, scaling numbers to a fixed
 * precision and shortening text. No state is kept between calls; each method builds its own Paint,
 * Canvas and formatter.
 */
package sk.zalmezo.framework.helpers;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.ApplicationFramework;

public class Helper
{
	/**
	 * applyDimension multiplies dp by the display density, so on a density of 2.0 an input of 5
	 * gives 10 pixels.
	 */
	public static float convertDpToPixel(float dp)
	{
		DisplayMetrics metrics = ApplicationFramework.getApplication().getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}

	/**
	 * Uses the scaled density, which also includes the user's font size setting, so the result can
	 * differ from convertDpToPixel for the same number.
	 */
	public static float convertSpToPixel(float sp)
	{
		DisplayMetrics metrics = ApplicationFramework.getApplication().getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
	}

	/**
	 * The argument is a package name; getPackageInfo throwing NameNotFoundException is the only
	 * path that returns false.
	 */
	public static boolean appInstalled(String uri)
	{
		PackageManager pm = ApplicationFramework.getApplication().getPackageManager();
		try
		{
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * Draws a label with 10 pixels of padding on each side and a downward triangle under the box.
	 * With a text width of 80 the bitmap is 100 wide; at density 2.0 arrowHeight is 10, so the box
	 * ends 10 pixels above the bottom and the tip sits at (50, height).
	 */
	public static Bitmap getTextAsBitmap(String text, float textSize, int textColor, int backColor)
	{
		Paint paint = new Paint();
		paint.setTextSize(convertDpToPixel(textSize)); // text size in pixels
		paint.setColor(textColor);
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Align.LEFT);

		// Both the triangle's height and half its base width, in pixels; this strip is left free
		// of the box at the bottom.
		int arrowHeight = (int)convertDpToPixel(5);

		// set height according to your needs
		int width = (int)(paint.measureText(text) + 20); // round
		// Rounds the positive ascent to the nearest whole pixel, so an ascent of -27.6 gives a
		// baseline of 28.
		float baseline = (int)(-paint.ascent() + 0.5f); // ascent() is negative
		int height = (int)(baseline + paint.descent() + 20 + arrowHeight);
		Bitmap image = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(image);

		Paint paintBack = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		paintBack.setStyle(Paint.Style.FILL_AND_STROKE);
		paintBack.setColor(backColor);
		canvas.drawRect(new Rect(0, 0, width + 10, height - arrowHeight), paintBack);
		// Offsetting by 10 on both axes uses half of the 20 extra pixels added to width and
		// height, centring the text inside the box.
		canvas.drawText(text, 10, baseline + 10, paint);

		Paint paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBorder.setAntiAlias(true);
		paintBorder.setStyle(Paint.Style.FILL_AND_STROKE);
		paintBorder.setStrokeWidth(2);
		paintBorder.setColor(Color.parseColor("#AAAAAA"));

		// Lines sit 1 pixel inside the edges so the 2-pixel stroke is not cut off by the bitmap
		// bounds.
		canvas.drawLine(1, 1, width - 1, 1, paintBorder);
		canvas.drawLine(1, 1, 1, height - 1 - arrowHeight, paintBorder);
		canvas.drawLine(width - 1, 1, width - 1, height - 1 - arrowHeight, paintBorder);
		canvas.drawLine(1, height - 1 - arrowHeight, width - 1, height - 1 - arrowHeight, paintBorder);

		// The triangle's top edge lies just above the box's bottom border, so filling it with the
		// background colour afterwards hides that border under the arrow's base and the arrow
		// joins the box openly.
		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		path.moveTo(width / 2 - arrowHeight, height - 2 - arrowHeight);
		path.lineTo(width / 2 + arrowHeight, height - 2 - arrowHeight);
		path.lineTo(width / 2, height);
		path.lineTo(width / 2 - arrowHeight, height - 1 - arrowHeight);
		path.close();

		canvas.drawPath(path, paintBack);
		// Only the two slanted sides get a border; the base stays open into the box.
		canvas.drawLine(width / 2 - arrowHeight, height - 2 - arrowHeight, width / 2, height, paintBorder);
		canvas.drawLine(width / 2 + arrowHeight, height - 2 - arrowHeight, width / 2, height, paintBorder);

		return image;
	}

	/**
	 * Same layout as getTextAsBitmap but with 5 pixels of padding per side, 10 in total, for a
	 * smaller label.
	 */
	public static Bitmap getSmallTextWithTriangleAsBitmap(String text, float textSize, int textColor, int backColor)
	{
		Paint paint = new Paint();
		paint.setTextSize(convertDpToPixel(textSize)); // text size in pixels
		paint.setColor(textColor);
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Align.LEFT);

		int arrowHeight = (int)convertDpToPixel(5);

		// set height according to your needs
		int width = (int)(paint.measureText(text) + 10); // round
		float baseline = (int)(-paint.ascent() + 0.5f); // ascent() is negative
		int height = (int)(baseline + paint.descent() + 10 + arrowHeight);
		Bitmap image = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(image);

		Paint paintBack = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		paintBack.setStyle(Paint.Style.FILL_AND_STROKE);
		paintBack.setColor(backColor);
		canvas.drawRect(new Rect(0, 0, width + 5, height - arrowHeight), paintBack);
		canvas.drawText(text, 5, baseline + 5, paint);

		Paint paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBorder.setAntiAlias(true);
		paintBorder.setStyle(Paint.Style.FILL_AND_STROKE);
		paintBorder.setStrokeWidth(2);
		paintBorder.setColor(Color.parseColor("#AAAAAA"));

		canvas.drawLine(1, 1, width - 1, 1, paintBorder);
		canvas.drawLine(1, 1, 1, height - 1 - arrowHeight, paintBorder);
		canvas.drawLine(width - 1, 1, width - 1, height - 1 - arrowHeight, paintBorder);
		canvas.drawLine(1, height - 1 - arrowHeight, width - 1, height - 1 - arrowHeight, paintBorder);

		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		path.moveTo(width / 2 - arrowHeight, height - 2 - arrowHeight);
		path.lineTo(width / 2 + arrowHeight, height - 2 - arrowHeight);
		path.lineTo(width / 2, height);
		path.lineTo(width / 2 - arrowHeight, height - 1 - arrowHeight);
		path.close();

		canvas.drawPath(path, paintBack);
		canvas.drawLine(width / 2 - arrowHeight, height - 2 - arrowHeight, width / 2, height, paintBorder);
		canvas.drawLine(width / 2 + arrowHeight, height - 2 - arrowHeight, width / 2, height, paintBorder);

		return image;
	}
	/**
	 * The triangle points up: the box starts at y = arrowHeight, the text and borders are pushed
	 * down by that amount, and the tip is at (width / 2, 0).
	 */
	public static Bitmap getSmallTextWithTriangleUpAsBitmap(String text, float textSize, int textColor, int backColor)
	{
		Paint paint = new Paint();
		paint.setTextSize(convertDpToPixel(textSize)); // text size in pixels
		paint.setColor(textColor);
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Align.LEFT);

		int arrowHeight = (int)convertDpToPixel(5);

		// set height according to your needs
		int width = (int)(paint.measureText(text) + 10); // round
		float baseline = (int)(-paint.ascent() + 0.5f); // ascent() is negative
		int height = (int)(baseline + paint.descent() + 10 + arrowHeight);
		Bitmap image = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(image);

		Paint paintBack = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		paintBack.setStyle(Paint.Style.FILL_AND_STROKE);
		paintBack.setColor(backColor);
		canvas.drawRect(new Rect(0, arrowHeight, width + 5, height), paintBack);
		canvas.drawText(text, 5, baseline + 5 + arrowHeight, paint);

		Paint paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBorder.setAntiAlias(true);
		paintBorder.setStyle(Paint.Style.FILL_AND_STROKE);
		paintBorder.setStrokeWidth(2);
		paintBorder.setColor(Color.parseColor("#AAAAAA"));

		canvas.drawLine(1, 1 + arrowHeight, width - 1, 1 + arrowHeight, paintBorder);
		canvas.drawLine(1, 1 + arrowHeight, 1, height - 1, paintBorder);
		canvas.drawLine(width - 1, 1 + arrowHeight, width - 1, height - 1, paintBorder);
		canvas.drawLine(1, height - 1, width - 1, height - 1, paintBorder);

		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		path.moveTo(width / 2 - arrowHeight, 2 + arrowHeight);
		path.lineTo(width / 2 + arrowHeight, 2 + arrowHeight);
		path.lineTo(width / 2, 0);
		path.lineTo(width / 2 - arrowHeight, 1 + arrowHeight);
		path.close();

		canvas.drawPath(path, paintBack);
		canvas.drawLine(width / 2 - arrowHeight, 2 + arrowHeight, width / 2, 0, paintBorder);
		canvas.drawLine(width / 2 + arrowHeight, 2 + arrowHeight, width / 2, 0, paintBorder);

		return image;
	}
	/**
	 * A plain bordered box with 5 pixels of padding, no triangle and a 1-pixel border.
	 */
	public static Bitmap getSmallTextAsBitmap(String text, float textSize, int textColor, int backColor)
	{
		Paint paint = new Paint();
		paint.setTextSize(convertDpToPixel(textSize)); // text size in pixels
		paint.setColor(textColor);
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Align.LEFT);

		// set height according to your needs
		int width = (int)(paint.measureText(text) + 10); // round
		float baseline = (int)(-paint.ascent() + 0.5f); // ascent() is negative
		int height = (int)(baseline + paint.descent() + 10);
		Bitmap image = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(image);

		Paint paintBack = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		paintBack.setStyle(Paint.Style.FILL_AND_STROKE);
		paintBack.setColor(backColor);
		canvas.drawRect(new Rect(0, 0, width + 5, height), paintBack);
		canvas.drawText(text, 5, baseline + 5, paint);

		Paint paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBorder.setAntiAlias(true);
		paintBorder.setStyle(Paint.Style.FILL_AND_STROKE);
		paintBorder.setStrokeWidth(1);
		paintBorder.setColor(Color.parseColor("#AAAAAA"));

		canvas.drawLine(1, 1, width - 1, 1, paintBorder);
		canvas.drawLine(1, 1, 1, height - 1, paintBorder);
		canvas.drawLine(width - 1, 1, width - 1, height - 1, paintBorder);
		canvas.drawLine(1, height - 1, width - 1, height - 1, paintBorder);

		return image;
	}

	public static Bitmap getArrowAsBitmap()
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);

		int width = 20; // round
		int height = 20;
		Bitmap image = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(image);

		Paint paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBorder.setAntiAlias(true);
		paintBorder.setStyle(Paint.Style.FILL_AND_STROKE);
		paintBorder.setStrokeWidth(4);
		paintBorder.setColor(ContextCompat.getColor(ApplicationFramework.getApplication(), R.color.red));

		canvas.drawLine(0, 20, 10, 10, paintBorder);
		canvas.drawLine(10, 10, 20, 20, paintBorder);

		// The 20 by 20 drawing above is not what is returned; the result is the redarrow
		// drawable's bitmap, and the cast throws ClassCastException if that resource is not a
		// BitmapDrawable.
		return ((BitmapDrawable)ContextCompat.getDrawable(ApplicationFramework.getApplication(), R.drawable.redarrow)).getBitmap();
	}

	/**
	 * Formats in the device's default time zone and locale, day first with dots and a 24-hour
	 * clock.
	 */
	public static String getDateAsText(long datetime)
	{
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTimeInMillis(datetime);
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
		return sdf.format(cal.getTime());
	}

	public static String getDateAsText2(long datetime)
	{
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTimeInMillis(datetime);
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM HH:mm", Locale.getDefault());
		return sdf.format(cal.getTime());
	}

	public static String getDateAsShortText(long datetime)
	{
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTimeInMillis(datetime);
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		return sdf.format(cal.getTime());
	}

	public static String getDateAsShortestText(long datetime)
	{
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTimeInMillis(datetime);
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM", Locale.getDefault());
		return sdf.format(cal.getTime());
	}

	/**
	 * A null timezone leaves the formatter on the device's default zone.
	 */
	public static String getTimeAsText(long datetime, TimeZone timezone)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(datetime);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		if (timezone != null) {
			sdf.setTimeZone(timezone);
		}

		return sdf.format(cal.getTime());
	}

	/**
	 * Turns a second count into hours and minutes, dropping leftover seconds and treating -1 as no
	 * value. 3725 gives hours 1 and minutes 125 / 60 = 2, so "01:02"; hours are not capped, so
	 * 360000 gives "100:00".
	 */
	public static String getSecondsAsText(int seconds)
	{
		if (seconds == -1) {
			return "";
		}

		String value = "";
		long hours = seconds / 3600;
		if (hours < 10) {
			value += "0";
		}
		value += hours + ":";

		long minutes = (seconds % 3600) / 60;
		if (minutes < 10) {
			value += "0";
		}
		value += minutes;

		return value;
	}

	/**
	 * Decodes in two passes: first only the dimensions, then the pixels at a reduced size, then
	 * turns the result upright from the EXIF orientation.
	 */
	public static Bitmap getBitmap(String imgPath)
	{

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);

		int scale = 1;
		// Doubles the sample size while halving again would keep both sides at 200 or more. A
		// 1600x1200 image stops at scale 4, because 1200 / 4 / 2 = 150, and decodes to 400x300. A
		// file whose bounds cannot be read leaves the sizes negative, so scale stays 1.
		while ((options.outWidth / scale / 2 >= 200) && options.outHeight / scale / 2 >= 200) {
			scale *= 2;
		}

		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		// RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;

		// ************** ROTACIA

		int degrees = 0;
		// Any EXIF failure leaves degrees at 0, so the image is returned unrotated.
		try
		{
			File imgFile = new File(imgPath);

			ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
			int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			// Map the EXIF orientation to degrees of rotation
			if (rotation == ExifInterface.ORIENTATION_ROTATE_180)
			{
				degrees = 180;
			}
			else if (rotation == ExifInterface.ORIENTATION_ROTATE_90)
			{
				degrees = 90;
			}
			else if (rotation == ExifInterface.ORIENTATION_ROTATE_270)
			{
				degrees = 270;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Only this second decode loads pixels, using the sample size chosen above.
		Bitmap mBitmap = BitmapFactory.decodeFile(imgPath, options);
		// A missing, unreadable or non-image file gives no bitmap.
		if (mBitmap == null)
		{
			return null;
		}

		Matrix mat = new Matrix();
		mat.postRotate(degrees);

		// Applies the rotation while copying the full bitmap; filtering is on so rotated edges are
		// smoothed.
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mat, true);

		return mBitmap;
	}

	/**
	 * decimalCount is a multiplier rather than a digit count: 100 keeps two decimals, so 3.14159
	 * becomes 314.159, rounds to 314 and returns 3.14.
	 */
	public static double getRoundedValue(double value, double decimalCount)
	{
		return (((double)Math.round(value * decimalCount)) / decimalCount);
	}

	public static double getDoubleValue(double value, double decimalCount)
	{
		// The cast to long cuts toward zero instead of rounding, so with 100 both 1.239 and 1.231
		// give 1.23, and -1.239 gives -1.23.
		return (double)((long)(value * decimalCount)) / decimalCount;
	}

	/**
	 * The text as it fits in count characters: a longer text keeps its first count less three and
	 * ends in "...".
	 */
	public static String getTextCut(String text, int count)
	{
		// "Hello world" with count 8 gives "Hello...", exactly 8 characters. A count below 3 still
		// gives "...", longer than count, and a null text throws NullPointerException.
		return text.length() > count ? text.substring(0, Math.max(count - 3, 0)) + "..." : text;
	}

	/**
	 * The listener sits on the window's observer only while the view is attached, so views that
	 * are gone are not kept and called.
	 */
	public static void addOnScrollChangedListener(View view, final ViewTreeObserver.OnScrollChangedListener listener)
	{
		// If the view is already attached when this is called, the listener is only added on its
		// next attach.
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View v) {
				v.getViewTreeObserver().addOnScrollChangedListener(listener);
			}
			public void onViewDetachedFromWindow(View v) {
				v.getViewTreeObserver().removeOnScrollChangedListener(listener);
			}
		});
	}
}
