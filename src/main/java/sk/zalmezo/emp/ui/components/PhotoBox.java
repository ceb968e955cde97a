/*
 * Clickable list box for one photo. It shows the photo's bitmap, name and formatted date, and tags
 * the built view with the photo so View.getTag returns it.
 */
package sk.zalmezo.emp.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import sk.zalmezo.emp.R;
import sk.zalmezo.emp.entities.Photo;
import sk.zalmezo.emp.helpers.Helper;

public class PhotoBox extends Clickable
{
	private Photo photo;

	public PhotoBox(Photo photo)
	{
		setLayoutId(R.layout.component_photo_box);
		// The photo is read only in getView and must be set before the view is built.
		setPhoto(photo);
	}

	public Photo getPhoto()
	{
		return photo;
	}

	public void setPhoto(Photo photo)
	{
		this.photo = photo;
	}

	@Override
	public View getView(ViewGroup container)
	{
		View view = super.getView(container);
		
		((ImageView) view.findViewById(R.id.image)).setImageBitmap(photo.bitmap);
		((TextView) view.findViewById(R.id.name)).setText(photo.name);
		((TextView) view.findViewById(R.id.date)).setText(Helper.getDateAsText(photo.date, Helper.FORMAT_DATE_TEXT_NICE));

		view.setTag(photo);

		return view;
	}
}
