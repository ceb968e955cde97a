/*
 * Shows a fixed bitmap. getView inflates component_image through Component and sets the bitmap on
 * it, which needs that layout's root to be an ImageView.
 */
package sk.zalmezo.emp.ui.components;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import sk.zalmezo.emp.R;
import sk.zalmezo.emp.ui.Component;

/**
 * Shows a bitmap; a null bitmap leaves the image empty.
 */
public class Image extends Component {
    private final Bitmap bitmap;

    public Image(Bitmap bitmap) {
        super(R.layout.component_image);
        this.bitmap = bitmap;
    }

    @Override
    public View getView(ViewGroup parent) {
        View view = super.getView(parent);
        ((ImageView) view).setImageBitmap(bitmap);
        return view;
    }
}
