/*
 * Lists the selected order's photos, each opening a ScreenPhoto, under a headline whose action
 * opens ScreenPhotoTake. A right button launches the system content picker filtered to images.
 * Adding is enabled only while the order's status is not STATE_HANDLED. The picked image is
 * returned to the activity's onActivityResult with PICK_PHOTO as its request code.
 */
package sk.zalmezo.emp.ui.screens;

import android.content.Intent;

import java.util.Map;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.entities.Photo;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.components.Button;
import sk.zalmezo.emp.ui.components.Headline;
import sk.zalmezo.emp.ui.components.PhotoBox;
import sk.zalmezo.emp.ui.components.Text;

public class ScreenPhotoDocumentation extends Screen {
	public final static int PICK_PHOTO = 1;
	
	@Override
	public void defineContent() {
        super.defineContent();
        
        Headline headline = new Headline();
        // The add control is shown only for orders that are not handled, though the headline
        // action below is set either way.
        headline.setAddable(Orders.getSelectedOrder().status != Order.STATE_HANDLED);
        headline.setText("Fotodokumentácia zákazky");
        headline.setAction(new Action() {
			@Override
			protected int execute() {
				ScreenPhotoTake screen = new ScreenPhotoTake();
				screen.show();
				
				return 2;
			}
		});
        addComponent(headline);

        int numberOfPhotos = 0;
        for(Map.Entry<String,Photo> entry : Orders.getSelectedOrder().photos.entrySet()) {
        	Photo photo = entry.getValue();
        	numberOfPhotos++;
        	
        	// The box is declared final so the anonymous action can capture it, and the click
        	// opens the photo this box holds.
        	final PhotoBox photoBox = new PhotoBox(photo);
        	photoBox.addAction(new Action() {
        		@Override
    			protected int execute() {
        			ScreenPhoto screen = new ScreenPhoto(photoBox.getPhoto());
        			screen.show();
    				
    				return 2;
    			}
    		});
        	addComponent(photoBox);
        }
        if(numberOfPhotos == 0) {
        	addComponent(new Text("Žiadne položky fotodokumentácie"));
        }
        
        Button button = new Button();
        button.setTitle("Pridať fotku");
		Action actionAddPhoto = new Action() {
			@Override
			protected int execute() {
				Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
				photoPickerIntent.setType("image/*");
				ActivityEmp.getActivity().startActivityForResult(photoPickerIntent, PICK_PHOTO);
				
				return 2;
			}
		};
        // The button is set as the right button in both cases, but for a handled order it carries
        // no action.
        if(Orders.getSelectedOrder().status != Order.STATE_HANDLED) {
        	button.addAction(actionAddPhoto);
        }
		setButtonRight(button);
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		ActivityEmp.stopRefreshing();
	}
}
