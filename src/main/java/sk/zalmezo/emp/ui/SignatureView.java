/*
 * Collects touch points into one Path and redraws it on every event. save renders a given view
 * into an ARGB bitmap and writes it as a PNG named after the selected order's id, and clear resets
 * the path.
 */
package sk.zalmezo.emp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.io.FileOutputStream;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.framework.helpers.Logger;

/**
 * A pad that draws the finger's strokes and saves them as the selected order's signature PNG.
 */
public class SignatureView extends View {
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A finger-down starts a new stroke at the touch point. Every other action, moves and lift
        // alike, extends it with a straight line, so separate strokes stay unjoined.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            path.moveTo(event.getX(), event.getY());
        else
            path.lineTo(event.getX(), event.getY());
        invalidate();
        // Returning true claims the gesture, so the moves and the lift keep coming to this view.
        return true;
    }


    public void clear() {
        path.reset();
        invalidate();
    }

    /** Writes the view's picture to ATTACHMENTS/<order id>_signature.png. */
    public void save(View view) {
        // The bitmap takes the view's current size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw outside the try.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try {
            FileOutputStream out = new FileOutputStream(ActivityEmp.ATTACHMENTS + "/" + Orders.getSelectedOrder().id + "_signature.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            Logger.log("Cannot save the signature");
            e.printStackTrace();
        }
    }
}
