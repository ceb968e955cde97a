/*
 * Runs a camera screen that previews, captures, rotates, saves and uploads a photo for the
 * selected order. show() builds the layout, opens the camera and registers this screen as the
 * surface callback. The surface callbacks then set the picture size, set the orientation and start
 * the preview, and finally release the camera. The right button starts autofocus, the focus
 * callback takes a JPEG, and the JPEG callback turns it into currentPhoto, writes it to the
 * attachments folder and starts the upload connector. The callbacks share the camera and
 * previewing fields, and surfaceDestroyed clears both.
 */
package sk.zalmezo.emp.ui.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.R;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.entities.Photo;
import sk.zalmezo.emp.helpers.Helper;
import sk.zalmezo.emp.requester.ConnectorSetPhoto;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.actions.ActionDialogWaitingForServer;
import sk.zalmezo.emp.ui.actions.ActionHideKeyboard;
import sk.zalmezo.emp.ui.components.Link;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.helpers.Logger;

public class ScreenPhotoTake extends Screen implements SurfaceHolder.Callback
{
	private Camera camera;
	/**
	 * True only between a successful startPreview and the next stop, so surfaceChanged knows
	 * whether the preview must be stopped before it reconfigures the camera.
	 */
	private boolean previewing=false;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	
	@Override
	public void onRefresh() 
	{
		super.onRefresh();
		
		ActivityEmp.stopRefreshing();
	}

	@Override
	public void defineContent() 
	{
		super.defineContent();
		
		Link link = new Link();
		link.setTitle("Odfotiť");
		link.addAction(new ActionHideKeyboard());
		link.addAction(actionTakePhoto);
		setButtonRight(link);
	}

	@Override
	public void show(boolean back) 
	{
		// super.show is not called, so this method does its own layout, button rendering, history
		// and current-screen bookkeeping. Content comes first so the button fields are set before
		// they are rendered below.
		defineContent();
		
		LayoutInflater inflater = (LayoutInflater)ApplicationEmp.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ActivityFramework.getContentView().removeAllViews();
		
		inflater.inflate(R.layout.screen_camera, ActivityFramework.getContentView());
		
		// The camera must be open before the surface callbacks fire, because surfaceCreated reads
		// its parameters straight away.
		camera = Camera.open();
		
		ActivityEmp.getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
		surfaceView = (SurfaceView)ActivityEmp.getActivity().findViewById(R.id.camera_preview);
		
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// The push-buffer surface type is what camera preview needs on older Android versions;
		// newer ones ignore it.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		// With no buttons the action bar is hidden; otherwise each button builds its view into its
		// own slot.
		if(getButtonLeft() == null && getButtonRight() == null)
			ActivityEmp.getActivity().findViewById(R.id.action_bar).setVisibility(View.GONE);
		else
		{
			if(getButtonLeft() != null)
				getButtonLeft().getView((ViewGroup)ActivityEmp.getActivity().findViewById(R.id.action_left));
			
			if(getButtonRight() != null)
				getButtonRight().getView((ViewGroup)ActivityEmp.getActivity().findViewById(R.id.action_right));
		}
		
		// Showing this class forward while an instance of it is current replaces the last history
		// entry instead of stacking. For example, history [A, photo] becomes [A] and then [A, new
		// photo].
		if(currentScreen != null && screenHistory.size() > 0 && !back && currentScreen.getClass() == getClass())
			screenHistory.remove(screenHistory.size()-1);
		
		// A back navigation leaves the history as it is, because the screen is already in it.
		if(!back)
			screenHistory.add(this);
		
		currentScreen = this;
		
		onShowing();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		// surfaceChanged can run more than once, so a running preview is stopped and then
		// restarted on an idle camera.
		if(previewing)
	    {
	        camera.stopPreview();
	        previewing = false;
	    }
	     
	    // surfaceDestroyed sets camera to null and previewing to false together, so this check
	    // skips work after release.
	    if (camera != null)
	    {
	        try 
	        {
	        	// setting screen orientation
	        	
	        	WindowManager windowManager = (WindowManager)ActivityEmp.getActivity().getSystemService(Context.WINDOW_SERVICE); 
	        	Display display = windowManager.getDefaultDisplay();
	        	
	        	// Display rotation maps to preview orientation as 0→90, 90→0, 180→270 and 270→180.
	        	// Exactly one branch matches, so the orientation is set once.
	        	if(display.getRotation() == Surface.ROTATION_0)
	        	{
	        		Logger.log("Rotation 0");
	        		camera.setDisplayOrientation(90); // 90
	        	}
	        	
	        	if(display.getRotation() == Surface.ROTATION_90)
	        	{
	        		Logger.log("Rotation 90");
	        		camera.setDisplayOrientation(0); // 0
	        	}
	        	
	        	if(display.getRotation() == Surface.ROTATION_180)
	        	{
	        		Logger.log("Rotation 180");
	        		camera.setDisplayOrientation(270); // 270
	        	}
	        	
	        	if(display.getRotation() == Surface.ROTATION_270)
	        	{
	        		Logger.log("Rotation 270");
	        		camera.setDisplayOrientation(180); // 180
	        	}
	        	
	            // If setPreviewDisplay throws, previewing stays false, so the next surfaceChanged
	            // does not call stopPreview.
	            camera.setPreviewDisplay(surfaceHolder);
	            camera.startPreview();
	            previewing = true;
	        } 
	        catch (IOException e) 
	        {
	            e.printStackTrace();
	        }
	    }
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		// setting picture resolution
		
		Camera.Parameters p = camera.getParameters();
		List<Camera.Size> localSizes = p.getSupportedPictureSizes();
		Camera.Size selectedResolution = null;
		for(Camera.Size localSize:localSizes)
		{
		    Log.i("CAM", "Available resolution: "+localSize.width+" "+localSize.height);
		    // Later matches overwrite earlier ones, so the last 640-wide size wins. For example,
		    // from 1280x720, 640x480 and 640x360 the code picks 640x360.
		    if(localSize.width==640)
		    	selectedResolution = localSize;
		}
		
		// no 640 px wide size, fall back to the last supported one
		if(selectedResolution == null)
		    selectedResolution = localSizes.get(localSizes.size()-1);
		
		p.setPictureSize(selectedResolution.width, selectedResolution.height);
		p.setJpegQuality(85);
		// Parameters are applied once here; the surface contract calls surfaceChanged after
		// surfaceCreated, so they take effect before the preview starts.
		camera.setParameters(p);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		// Releasing the camera here means each later show opens it again.
		camera.stopPreview();
	    camera.release();
	    camera = null;
	    previewing = false;
	}
	
	/**
	 * Capture is asynchronous: this only shows the waiting dialog and starts autofocus, and the
	 * photo arrives in the JPEG callback.
	 */
	private Action actionTakePhoto = new Action()
	{
		@Override
		protected int execute() 
		{
			new ActionDialogWaitingForServer().run();
			ApplicationEmp.setDownloading(true);
			ScreenPhotoTake.this.camera.autoFocus(myAutoFocusCallback);
			return 2;
		}
	};
	
	/**
	 * Static, so it holds the last captured photo across instances; it is the object handed to the
	 * upload connector.
	 */
	public static Photo currentPhoto;
	
	/**
	 * The success flag is not checked, so a picture is taken whether or not focus succeeded. Only
	 * the JPEG callback is passed to takePicture.
	 */
	Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback()
	{
		@Override
		public void onAutoFocus(boolean success, Camera focusedCamera) 
		{
			camera.takePicture(null, null, myPictureCallback_JPG);
		}
	};
	
	Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback()
	{
		@Override
		public void onShutter() 
		{
			
		}
	};
	
	Camera.PictureCallback myPictureCallback_RAW = new Camera.PictureCallback()
	{
		@Override
		public void onPictureTaken(byte[] data, Camera pictureCamera) 
		{
			
		}
	};
	
	Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback()
	{
		@Override
		public void onPictureTaken(byte[] data, Camera pictureCamera) 
		{
			try
			{
				currentPhoto = new Photo();
				// The JPEG bytes from the camera are decoded to a bitmap so they can be rotated
				// before saving.
				currentPhoto.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				
				int width = currentPhoto.bitmap.getWidth();
				int height = currentPhoto.bitmap.getHeight();
				
				Matrix matrix = new Matrix();
			    // This default is overwritten by one of the four branches below, which use the
			    // same rotation mapping as the preview orientation in surfaceChanged.
			    matrix.setRotate(90);
				
				WindowManager windowManager = (WindowManager)ActivityEmp.getActivity().getSystemService(Context.WINDOW_SERVICE); 
	        	Display display = windowManager.getDefaultDisplay();
	        	
	        	if(display.getRotation() == Surface.ROTATION_0)
	        	{
	        		Logger.log("Rotation 0");
	        		matrix.setRotate(90);
	        	}
	        	
	        	if(display.getRotation() == Surface.ROTATION_90)
	        	{
	        		Logger.log("Rotation 90");
	        		matrix.setRotate(0);
	        	}
	        	
	        	if(display.getRotation() == Surface.ROTATION_180)
	        	{
	        		Logger.log("Rotation 180");
	        		matrix.setRotate(270);
	        	}
	        	
	        	if(display.getRotation() == Surface.ROTATION_270)
	        	{
	        		Logger.log("Rotation 270");
	        		matrix.setRotate(180);
	        	}
			    
				// Rotating by 90 or 270 swaps the bitmap's dimensions, so 640x480 becomes 480x640.
				// Filtering is on for a smoother result.
				currentPhoto.bitmap = Bitmap.createBitmap(currentPhoto.bitmap, 0, 0, width, height, matrix, true);
				
				// The file name is the selected order's id, an underscore, the current time as
				// text, and ".jpg".
				currentPhoto.name = Orders.getSelectedOrder().id+"_"+Helper.getDateAsText(System.currentTimeMillis(), Helper.FORMAT_DATE_TEXT_SAFE)+".jpg";
				
				FileOutputStream fileOutput = null;
				
				try 
				{
					// The rotated bitmap is re-encoded as JPEG at quality 90 into the attachments
					// folder. A failed write is only logged, and the steps after the finally block
					// still run.
					fileOutput = new FileOutputStream(ActivityEmp.ATTACHMENTS+"/"+currentPhoto.name);
					currentPhoto.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutput);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				} 
				finally
				{
					try
					{
						if (fileOutput != null) 
							fileOutput.close();
					} 
					catch (IOException exception) 
					{
						exception.printStackTrace();
					}
				}
				
				// The dialog and the downloading flag are set again just before the upload
				// connector starts with currentPhoto.
				new ActionDialogWaitingForServer().run();
				ApplicationEmp.setDownloading(true);
				new ConnectorSetPhoto(currentPhoto).start();
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
				// No upload starts, so the flag is cleared here and the message replaces the
				// waiting dialog.
				ApplicationEmp.setDownloading(false);
				new DialogMessage(ActivityEmp.getActivity().getString(R.string.cannot_process_image)).show();
			}
			
			// The preview is restarted whether or not processing succeeded, because taking a
			// picture stops the preview.
			camera.startPreview();
		}
	};
}
