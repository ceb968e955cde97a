/*
 * Hosts every screen of the application in one activity and routes the results of background
 * requests back into the user interface. Before the framework starts, onCreate applies the stored
 * language and sets the login screen as the start screen. A navigation drawer offers a general
 * menu or an order menu, depending on which builder was called last. processHandlerMessage
 * receives an action code with each handler message, switches screens or shows a toast or dialog,
 * and then clears the refresh spinner. onActivityResult decodes a photo picked from the gallery,
 * rotates it to match the display, names it after the selected order and shows it for review.
 */
package sk.zalmezo.emp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.OrderConfiguration;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.entities.Photo;
import sk.zalmezo.emp.helpers.Helper;
import sk.zalmezo.emp.requester.ConnectorLogout;
import sk.zalmezo.emp.requester.ConnectorOrder;
import sk.zalmezo.emp.ui.Component;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.actions.ActionPreviousScreen;
import sk.zalmezo.emp.ui.actions.ActionShowOrders;
import sk.zalmezo.emp.ui.components.PhotoBox;
import sk.zalmezo.emp.ui.screens.DialogAboutApplication;
import sk.zalmezo.emp.ui.screens.DialogMessage;
import sk.zalmezo.emp.ui.screens.ScreenCalendar;
import sk.zalmezo.emp.ui.screens.ScreenCalendarDay;
import sk.zalmezo.emp.ui.screens.ScreenFuelCalibrations;
import sk.zalmezo.emp.ui.screens.ScreenImage;
import sk.zalmezo.emp.ui.screens.ScreenInvoiceItems;
import sk.zalmezo.emp.ui.screens.ScreenLoggingIn;
import sk.zalmezo.emp.ui.screens.ScreenLogin;
import sk.zalmezo.emp.ui.screens.ScreenOrderDetails;
import sk.zalmezo.emp.ui.screens.ScreenOrderDocumentation;
import sk.zalmezo.emp.ui.screens.ScreenPhotoDocumentation;
import sk.zalmezo.emp.ui.screens.ScreenPhotoTake;
import sk.zalmezo.emp.ui.screens.ScreenScheme;
import sk.zalmezo.emp.ui.screens.ScreenSignOrder;
import sk.zalmezo.emp.ui.screens.ScreenTemperatureSensors;
import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.basics.properties.PropertyInt;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.helpers.Logger;

/**
 * The activity of the EMP - it contains all screens that are shown in this application.   
 *
 */

public class ActivityEmp extends ActivityFramework {
	
	/** String used for identification of the login user. */
	public static String user = "";
	/** Unique user identification. */
	public static int userId;
	
	/** Order configuration downloaded from the EMP server. */
	public OrderConfiguration orderConfiguration;
	
	/** Directory for documentation files. */
	public final static File ATTACHMENTS = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS+"/emp");

	/** Application action that user log in process failed. */
	public final static int ACTION_BAD_LOGIN = 1;
	/** Application action that user is not technician. */
	public final static int ACTION_NOT_TECHNICIAN = 2;
	/** Application action that some error occurred. */
	public final static int ACTION_ERROR = 3;
	/** Application action that user successfully logged in. */
	public final static int ACTION_LOGGED_IN = 4;
	/** Application action that orders were loaded. */
	public final static int ACTION_ORDERS_LOADED = 5;
	/** Application action that invoice items were loaded. */
	public final static int ACTION_INVOICE_ITEMS_LOADED = 6;
	/** Application action that order was updated on server. */
	public final static int ACTION_ORDER_SET = 7;
	/** Application action that invoice item was stored on server. */
	public final static int ACTION_INVOICE_ITEM_SET = 8;
	/** Application action that invoice item was removed from server. */
	public final static int ACTION_INVOICE_ITEM_REMOVED = 9;
	/** Application action that order was saved with status FINISHED*/
	public final static int ACTION_ORDER_FINISHED = 10;
	/** Application action that signature was saved on server. */
	public final static int ACTION_SIGNATURE_SET = 11;
	/** Application action that a photo was stored on server. */
	public final static int ACTION_PHOTO_SET = 12;
	/** Application action that order was loaded from server. */
	public final static int ACTION_ORDER_LOADED = 13;
	/** Application action that documentation was loaded. */
	public final static int ACTION_DOCUMENTATION_LOADED = 14;
	/** Application action that temperature sensor was stored on server */
	public final static int ACTION_TEMPERATURE_SENSOR_SET = 15;
	/** Application action that temperature sensor was removed from server */
	public final static int ACTION_TEMPERATURE_SENSOR_REMOVED = 16;
	/** Application action that temperature sensors were loaded from server */
	public final static int ACTION_TEMPERATURE_SENSORS_LOADED = 17;
	/** Application action that documentation for order was saved on server */
	public final static int ACTION_DOCUMENTATION_SET = 18;
	/** Application action that order was removed from the application after refreshing of new orders from server */
	public final static int ACTION_ORDER_REMOVED = 19;
	/** Application action that fuel calibrations were loaded from the server */
	public final static int ACTION_FUEL_CALIBRATION_LOADED = 20;
	/** Application action that fuel calibration item was saved on server */
	public final static int ACTION_FUEL_CALIBRATION_ITEM_SET = 21;
	/** Application action that fuel calibration item was removed from server */
	public final static int ACTION_FUEL_CALIBRATION_ITEM_REMOVED = 22;
	/** Application action that all fuel calibration items were removed from server */
	public final static int ACTION_ALL_FUEL_CALIBRATION_ITEMS_REMOVED = 23;
	/** Application action that photos were loaded from the server */
	public final static int ACTION_PHOTOS_LOADED = 24;
	/** Application action that photo was loaded from the server */
	public final static int ACTION_PHOTO_LOADED = 25;
	/** Application action that photo was removed from the server */
	public final static int ACTION_PHOTO_REMOVED = 26;
	/** Application action that there is no photo documentation on the server yet */
	public final static int ACTION_NO_PHOTO_DOCUMENTATION = 27;
	/** Application action that invoice items for the order were loaded and the activity for order signature should be shown next */
	public final static int ACTION_INVOICE_ITEMS_FOR_SIGNATURE_LOADED = 28;
	/** Application action that scheme for incubator device was loaded from the server */
	public final static int ACTION_SCHEME_LOADED = 29;
	/** Application action that entered IMEI of the mobile terminal is not correct */
	public final static int ACTION_WRONG_TERMINAL_IMEI = 30;
	/** Application action that entered MID for IMEI is not correct */
	public final static int ACTION_WRONG_MID_IMEI = 31;
	/** Application action that order was handled by the technician */
	public final static int ACTION_ORDER_HANDLED = 32;
	
	/** Key of extra in the intent that specifies application action that is to be done. */
	public static final String INTENT_PARAMETER_ACTION = "action";
		
	/**
	 * The drawer toggle gets the first chance at every item, and true is returned when it consumes
	 * the press so that nothing else reacts. The refresh item only acts when a screen is current.
	 * Every other item, and the refresh item after its spinner is set, still goes on to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button press that opens and closes the drawer.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		
        // As in the framework, the spinner shows only when a screen refreshes.
        if (item.getItemId() == R.id.action_bar_refresh && Screen.getCurrentScreen() != null) {
        	// The icon is swapped for a progress layout. processHandlerMessage later clears the
        	// action view of refreshMenuItem when a reply arrives.
        	item.setActionView(R.layout.actionbar_progress);
        	refresh(null);
        }
	    
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key opens the drawer, but the event is still passed on, so this method
		// does not consume it.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			drawerLayout.openDrawer(drawerList);
		}
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The superclass runs first so that the toggle syncs against the drawer state that has
        // already been restored.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }
 
    /**
     * Builds the general drawer menu. Position 0 is a header showing the user icon and the static
     * user name, and positions 1 to 6 take entries 0 to 5 of menu_array. That array must hold at
     * least six strings, or building the array throws ArrayIndexOutOfBoundsException.
     */
    public void createNavigator() {
    	String[] menu = getResources().getStringArray(R.array.menu_array);
    	DrawerItem[] drawerItem = new DrawerItem[]{new DrawerItem(R.drawable.ic_user, user), new DrawerItem(-1, menu[0]), 
    			new DrawerItem(-1, menu[1]), new DrawerItem(-1, menu[2]), new DrawerItem(-1, menu[3]), new DrawerItem(-1, menu[4]), 
    			new DrawerItem(-1, menu[5])};
 
        DrawerItemAdapter adapter = new DrawerItemAdapter(drawerItem);
        drawerList.setAdapter(adapter);
 
        // Marks the first real entry, the orders item, as checked. The header at position 0 is
        // disabled by the adapter and cannot be chosen.
        drawerList.setItemChecked(1, true);
        
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> adapter, View view,
        			int position, long id) {
        		// Positions map to the array built above. Position 0 has no case because the
        		// adapter disables it.
        		switch(position) {
        		case 1:
        			new ActionShowOrders().run();
        			break;
        		case 2:
        			// A new calendar is shown only when neither the calendar nor its day view is
        			// current, so repeated taps do not show the calendar again on top of itself.
        			if (!Screen.isCurrentScreen(ScreenCalendar.class) && !Screen.isCurrentScreen(ScreenCalendarDay.class)) {
        				(new ScreenCalendar()).show();
        			} 
        			break;
        		case 3:
        			showDispecer(null);
        			break;
        		case 4:
        			about(null);
        			break;
        		case 5:
        			logout(null);
        			break;
        		case 6:
        			exit(null);
        			break;
        		}
        		
        		// The drawer closes after every handled click, even for a position that matches no
        		// case.
        		drawerLayout.closeDrawer(drawerList);
        	}
        });
    }
 
    /**
     * A single drawer row. icon is a drawable resource id, or -1 when the row has no icon.
     */
    public class DrawerItem {
        public int icon;
        public String name;
 
        public DrawerItem(int icon, String name) {
            this.icon = icon;
            this.name = name;
        }
    }
    
    /**
     * Renders DrawerItem rows and makes the header row at position 0 non-selectable.
     */
    public class DrawerItemAdapter extends ArrayAdapter<DrawerItem> {
        DrawerItem[] drawerItem;

        public DrawerItemAdapter(DrawerItem[] drawerItem) {
            super(ActivityEmp.this, R.layout.drawer_list_item, drawerItem);
            this.drawerItem = drawerItem;
        }
    
		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the list ask isEnabled for each position instead of treating
			// all rows as clickable.
			return false;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Only the header at position 0 is disabled, so for seven rows, positions 1 to 6
			// respond to clicks.
			return !(position==0);
		}

		@SuppressLint("ViewHolder")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for each call and convertView is not reused, which is the
            // lint warning that the annotation above suppresses.
            View row = getLayoutInflater().inflate(R.layout.drawer_list_item, parent, false);
            ImageView imageViewIcon = (ImageView) row.findViewById(R.id.imageViewIcon);
            TextView textViewName = (TextView) row.findViewById(R.id.textViewName);

            DrawerItem item = drawerItem[position];

            // With -1 the image view keeps whatever its layout defines.
            if (item.icon != -1) {
                imageViewIcon.setImageResource(item.icon);
            }

            textViewName.setText(item.name);

            return row;
        }
    }
 
	/**
	 * Builds the drawer used while working on an order. It keeps the same positions as
	 * createNavigator, but position 2 carries a fixed label for taking a photo instead of menu[1].
	 * Clicks at positions 1 and 2 lead to showOrders and to photo taking.
	 */
	public void createOrderNavigator() {
		String[] menu = getResources().getStringArray(R.array.menu_array);
		DrawerItem[] drawerItem = new DrawerItem[]{new DrawerItem(R.drawable.ic_user, user), new DrawerItem(-1, menu[0]), 
				new DrawerItem(-1, "Vytvorenie fotografie"), new DrawerItem(-1, menu[2]), new DrawerItem(-1, menu[3]), 
				new DrawerItem(-1, menu[4]), new DrawerItem(-1, menu[5])};
 
        DrawerItemAdapter adapter = new DrawerItemAdapter(drawerItem);
        drawerList.setAdapter(adapter);
 
        drawerList.setItemChecked(1, true);
        
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> adapter, View view,
        			int position, long id) {
        		switch(position) {
        		case 1:
        			// showOrders is used here, so an open calendar or calendar day is shown again
        			// instead of being replaced by the order list.
        			showOrders();
        			break;
        		case 2:
        			// Does nothing if the photo screen is already current. Otherwise a new photo
        			// may be taken only while the selected order's status is not STATE_HANDLED,
        			// and a toast is shown instead when it is. An order must already be selected.
        			if (Screen.getCurrentScreen().getClass()!=ScreenPhotoTake.class) {
        				if (Orders.getSelectedOrder().status != Order.STATE_HANDLED) {
        					(new ScreenPhotoTake()).show();
        				} else {
        					showToast("Zákazka už bola uzatvorená...");
        				}
        			} 
        			break;
        		case 3:
        			showDispecer(null);
        			break;
        		case 4:
        			about(null);
        			break;
        		case 5:
        			logout(null);
        			break;
        		case 6:
        			exit(null);
        			break;
        		}
        		
        		drawerLayout.closeDrawer(drawerList);
        	}
        });
	}

	
	/**
	 * The locale and the start screen are both set before super.onCreate, so both are already in
	 * effect while the framework creates the activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// nastavi jazyk podla aktualnych nastaveni
		Resources res = getResources();    
        DisplayMetrics dm = res.getDisplayMetrics();
        // The live configuration is copied and the copy is changed, then applied through
        // updateConfiguration.
        Configuration conf = new Configuration(res.getConfiguration());
        // The language code comes from Settings and is "sk" unless another value has been stored.
        conf.locale = new Locale(ApplicationEmp.getSettings().getLanguage());
        res.updateConfiguration(conf, dm);
		
		setStartScreenClass(ScreenLogin.class);
		// Creates the attachments directory under public Downloads if it is missing. The boolean
		// result is ignored, and the call changes nothing when the directory already exists.
		ATTACHMENTS.mkdirs();
		
		super.onCreate(savedInstanceState);
		
	    // Crash reporting is started once the framework's onCreate has finished.
	    Fabric.with(this, new Crashlytics());
	}
	
	/**
	 * Called with each message that reports the outcome of a request. The message's action
	 * property picks the reaction: a screen change, a step back with a toast, or a dialog.
	 */
	@Override
	public void processHandlerMessage(HandlerMessage message) {
		// Refreshing is stopped before the switch, so every outcome, including an error, ends the
		// refresh state.
		stopRefreshing();
		
		// The action property must be a PropertyInt. Codes with no case, such as ACTION_LOGGED_IN,
		// only reach the spinner reset at the end.
		switch (((PropertyInt) message.getProperty(HANDLER_MESSAGE_PARAMETER_ACTION)).getValue()) {
		// For login failures, the login screen comes back only if the logging-in progress screen
		// is still showing, and the error dialog is then shown on top of it.
		case ACTION_BAD_LOGIN:
			if (Screen.isCurrentScreen(ScreenLoggingIn.class)) 
				(new ScreenLogin()).show();
			(new DialogMessage(ApplicationEmp.getApplication().getString(R.string.wrong_login_data))).show();
			break;
		case ACTION_NOT_TECHNICIAN:
			if (Screen.isCurrentScreen(ScreenLoggingIn.class)) 
				(new ScreenLogin()).show();
			(new DialogMessage(ApplicationEmp.getApplication().getString(R.string.not_technician))).show();
			break;
		case ACTION_ERROR:
			if (Screen.isCurrentScreen(ScreenLoggingIn.class)) 
				(new ScreenLogin()).show();
			(new DialogMessage(ApplicationEmp.getApplication().getString(R.string.cannot_load_data))).show();
			break;
		case ACTION_ORDERS_LOADED: {
											showOrders();
											break;
								   }				
		case ACTION_INVOICE_ITEMS_LOADED: {
											(new ScreenInvoiceItems()).show();
											break;
										  }
		// Each successful save or delete returns to the screen that opened the editor, then
		// confirms the action with a toast.
		case ACTION_ORDER_SET: {
									new ActionPreviousScreen().run();
									showToast(this.getResources().getString(R.string.order_saved));
									break;
   			  				    }		
		case ACTION_INVOICE_ITEM_SET: {
											new ActionPreviousScreen().run();
											showToast(getString(R.string.order_item_saved));
											break;
										  }
		case ACTION_INVOICE_ITEM_REMOVED: {
											new ActionPreviousScreen().run();
											showToast(getString(R.string.order_item_removed));
											break;
										  }
		case ACTION_TEMPERATURE_SENSOR_SET: {
											new ActionPreviousScreen().run();
											showToast(getString(R.string.temperature_sensor_saved));
											break;
		  				    				}		
		case ACTION_TEMPERATURE_SENSOR_REMOVED: {
											new ActionPreviousScreen().run();
											showToast(getString(R.string.temperature_sensor_removed));
											break;
	  				  				    	}		
		// Loaded lists open their screens directly.
		case ACTION_TEMPERATURE_SENSORS_LOADED: showTemperatureSensors();
												break;
		case ACTION_FUEL_CALIBRATION_LOADED: showFuelCalibration();
												break;
		case ACTION_FUEL_CALIBRATION_ITEM_SET: {
											new ActionPreviousScreen().run();
											showToast(getString(R.string.fuel_calibration_item_saved));
											break;
		  				    			   }		
		case ACTION_FUEL_CALIBRATION_ITEM_REMOVED: {
											new ActionPreviousScreen().run();
											showToast(getString(R.string.fuel_calibration_item_removed));
											break;
	  				    			   		   }		
		case ACTION_ALL_FUEL_CALIBRATION_ITEMS_REMOVED: {
											new ActionPreviousScreen().run();
											showToast(getString(R.string.all_fuel_calibration_items_removed));
											break;
	  				    			   		   }		
		// Once an order is closed, the list or calendar is shown again instead of going back one
		// screen.
		case ACTION_ORDER_FINISHED: {
												showOrders();
												showToast(this.getResources().getString(R.string.order_successfully_closed));
												break;
					   						}	
		case ACTION_SIGNATURE_SET: {
												new ActionPreviousScreen().run();
												showToast(this.getResources().getString(R.string.signature_saved));
												break;
		   						   }				   				   	
		case ACTION_PHOTO_SET: {
														new ActionPreviousScreen().run();
														showToast(this.getResources().getString(R.string.photo_saved));
														break;
		   				   }	
		case ACTION_DOCUMENTATION_LOADED: {
												showOrderDocumentation();
												break;
		   						   }	
		case ACTION_DOCUMENTATION_SET: {
												new ActionPreviousScreen().run();
												showToast(this.getResources().getString(R.string.documentation_saved));
												break;
		   						   }				   				   	
		case ACTION_ORDER_REMOVED: {
												showOrders();
												showToast(getString(R.string.order_removed));
												break;
		   						   }			
		// The order is looked up by the orderId property. If getOrderById returns null, for
		// example when the order is no longer in the list, nothing is shown.
		case ACTION_ORDER_LOADED: {
		    							Order o = Orders.getOrderById(((PropertyInt) message.getProperty("orderId")).getValue());
		    							if (o!=null) showOrder(o);
		    							break;
		   						   }		
		case ACTION_PHOTOS_LOADED: {
				(new ScreenPhotoDocumentation()).show();
				break;
   						   }			
		// This load is part of the signing path, so it opens the signature screen rather than the
		// invoice item list.
		case ACTION_INVOICE_ITEMS_FOR_SIGNATURE_LOADED: {
				(new ScreenSignOrder()).show();
				break;
   						   }			
		case ACTION_SCHEME_LOADED: {
				(new ScreenScheme()).show();
				break;
   						   }			
		case ACTION_NO_PHOTO_DOCUMENTATION: {
									(new DialogMessage(ApplicationEmp.getApplication().getString(R.string.no_photo_documentation))).show();
									break;
		   						   }		
		case ACTION_PHOTO_REMOVED: {
									new ActionPreviousScreen().run();
									showToast(getString(R.string.photo_removed));
									break;
		   						   }	
		case ACTION_WRONG_TERMINAL_IMEI: {
									(new DialogMessage("IMEI mobilného terminálu neexistuje")).show();
									break;
		   						   }				   					
		case ACTION_WRONG_MID_IMEI: {
									(new DialogMessage("IMEI MID neexistuje")).show();
									break;
		   						   }				   						
		// Starts a ConnectorOrder for the currently selected order. The toast is shown right away,
		// without waiting for that request to finish.
		case ACTION_ORDER_HANDLED: {
												new ConnectorOrder(Orders.getSelectedOrder()).start();
												showToast(this.getResources().getString(R.string.order_successfully_handled));
												break;
		   						   }
		// The "file" property names the photo that was loaded. It is applied only while the photo
		// documentation screen is current; otherwise the message is dropped.
		case ACTION_PHOTO_LOADED: {
    							String file = ((PropertyText) message.getProperty("file")).getValue();
    							
    							if (Screen.isCurrentScreen(ScreenPhotoDocumentation.class)) {
    						        for (Component c : ((ScreenPhotoDocumentation) Screen.getCurrentScreen()).getComponents()) {
    						        	// Only PhotoBox components are checked. Each one's view
    						        	// tag must be a Photo, and every box whose photo name
    						        	// equals the file gets that photo's bitmap.
    						        	if (c.getClass()==PhotoBox.class) {		
    						        		// Boxes whose view has not been created yet are
    						        		// skipped.
    						        		if (c.getView()!=null) {
    						        			Photo p = (Photo) c.getView().getTag();
    						        			if (p.name.equals(file)) {
    						        				
    						        				((ImageView) c.getView().findViewById(R.id.image)).setImageBitmap(p.bitmap);
    						        			}	
    						        		}    						        		
    						        	}						        			
    						        }    						
    							}

    							break;
		   						   }
		}
		
		// Clears the refresh spinner after every message, whichever case ran.
		if (refreshMenuItem!=null) refreshMenuItem.setActionView(null);	
	}
	
	/**
	 * Replaces everything in the content area with a single text message. The inflated root of
	 * application_message must be a LinearLayout.
	 */
	public void showMessage(String message) {
		LinearLayout l = (LinearLayout) findViewById(R.id.content);
		
		removeViews(l);
		
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(R.layout.application_message, l);
		// inflate with a root attaches the new view to l, so the newly added view is the last
		// child.
		LinearLayout vi = (LinearLayout) l.getChildAt(l.getChildCount()-1);
		
		TextView text = (TextView) vi.findViewById(R.id.messageText);
		text.setText(message);
		
		l.invalidate();
	}
	
	/**
	 * Ignored while a download is in progress. Otherwise it only puts the progress spinner on
	 * refreshMenuItem when that item exists.
	 */
	public void refresh(View v) {
		if (ApplicationEmp.isDownloading()) {
			return;
		}

		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(R.layout.actionbar_progress);
	}
	
	/**
	 * Back steps to the previous screen inside this activity instead of finishing the activity.
	 */
	@Override
	public void onBackPressed() {
		(new ActionPreviousScreen()).run();
	}
	
	/**
	 * Clears the cached orders, starts the logout request and shows the login screen without
	 * waiting for the request to finish.
	 */
	public void logout(View v) {
		Orders.clearOrders();
		
		(new ConnectorLogout()).start();
		(new ScreenLogin()).show();
	}
	
	/**
	 * The activity is finished before the logout request starts, so the request runs without any
	 * screen waiting for it.
	 */
	public void exit(View v) {
		Orders.clearOrders();
		
		finish();
		(new ConnectorLogout()).start();
	}
	
	/**
	 * Opens the dispatcher web page in an external app through an ACTION_VIEW intent.
	 */
	public void showDispecer(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.fleet-service.example")));	
	}
	
	public void about(View v) {
		(new DialogAboutApplication()).show();
	}
	
	/**
	 * A configuration change such as rotation brings back the device locale, so the stored
	 * language is applied again after the superclass has handled the change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	    Resources res = getResources();
	    // Change locale settings in the app
	    DisplayMetrics dm = res.getDisplayMetrics();
	    Configuration conf = new Configuration(res.getConfiguration());
	    conf.locale = new Locale(ApplicationEmp.getSettings().getLanguage());
	    res.updateConfiguration(conf, dm);	    
	}
	
	/**
	 * On the calendar or a calendar day, the current screen is shown again to refresh it. From
	 * anywhere else, the order list is shown.
	 */
	public void showOrders() {
		if (!Screen.isCurrentScreen(ScreenCalendar.class) && !Screen.isCurrentScreen(ScreenCalendarDay.class)) {
			(new ActionShowOrders()).run();
		} else {
			(Screen.getCurrentScreen()).show();
		}
	}
	
	public void showTemperatureSensors() {
		(new ScreenTemperatureSensors()).show();
	}

	public void showFuelCalibration() {
		(new ScreenFuelCalibrations()).show();
	}

	/**
	 * The order becomes the selected order before its details screen is shown.
	 */
	public void showOrder(Order order) {
		Orders.setSelectedOrder(order);
		(new ScreenOrderDetails()).show();
	}
	
	public void showOrderDocumentation() {
		(new ScreenOrderDocumentation()).show();
	}
	
	/**
	 * Masks screenLayout down to the size bits. The result is true only for LARGE or XLARGE, and
	 * false for small, normal or undefined sizes.
	 */
	public static boolean hasDeviceLargeScreen() {
	    return ((getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) ||
	        ((getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);	
	}
	
    /**
     * Static so it can be called from anywhere, through the activity returned by getActivity. It
     * always uses the long duration.
     */
    public static void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Reacts only to PICK_PHOTO with RESULT_OK. A missing data intent ends quietly, and any
     * failure after that shows the cannot_process_image dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
        if (requestCode == ScreenPhotoDocumentation.PICK_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
            	if (data==null) {
            		return;
            	}
            	        	
            	try {
            		// decodeStream returns null when the content is not an image. The getWidth
            		// call below then throws, and the catch block turns that into the error
            		// dialog.
            		InputStream inputStream = getContentResolver().openInputStream(data.getData());
            		Photo photo = new Photo();
            		photo.bitmap = BitmapFactory.decodeStream(inputStream); 
            		inputStream.close();
            		
            		int srcWidth = photo.bitmap.getWidth();
            		int srcHeight = photo.bitmap.getHeight();
            		
                	// Display rotation maps to bitmap rotation like this: ROTATION_0 gives 90,
                	// ROTATION_90 gives 0, ROTATION_180 gives 270 and ROTATION_270 gives 180.
                	Matrix matrix = new Matrix();
                	matrix.setRotate(90);
                    	
                	// rotate the picture according to the current display rotation
                	Display display = ((WindowManager) ActivityEmp.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                	if(display.getRotation() == Surface.ROTATION_0) {
                		Logger.log("Rotation 0");
                		matrix.setRotate(90);
                	}
                  	
                  	if(display.getRotation() == Surface.ROTATION_90) {
                  		Logger.log("Rotation 90");
                  		matrix.setRotate(0);
                  	}
                  	
                  	if(display.getRotation() == Surface.ROTATION_180) {
                  		Logger.log("Rotation 180");
                  		matrix.setRotate(270);
                  	}
                  	
                  	if(display.getRotation() == Surface.ROTATION_270) {
                  		Logger.log("Rotation 270");
                  		matrix.setRotate(180);
                  	}
            		
            		// The rotated copy uses filtering. With 90 or 270 degrees the sides swap, so a
            		// 4000x3000 image picked at ROTATION_0 becomes 3000x4000.
            		photo.bitmap = Bitmap.createBitmap(photo.bitmap, 0, 0, srcWidth, srcHeight, matrix, true); 
            		// The name joins the selected order id, an underscore, the current time
            		// formatted with FORMAT_DATE_TEXT_SAFE, and ".jpg"; for order 42 that is "42_"
            		// followed by that text. If no order is selected, this line throws and the
            		// error dialog is shown.
            		photo.name = Orders.getSelectedOrder().id+"_"+Helper.getDateAsText(System.currentTimeMillis(), Helper.FORMAT_DATE_TEXT_SAFE)+".jpg";
            		(new ScreenImage(photo)).show();
            	} catch (Exception e) {
            		(new DialogMessage(getString(R.string.cannot_process_image))).show();
            	}
            }
        }
    }
}
