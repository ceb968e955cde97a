/*
 * Base activity that hosts screens and keeps a static pointer to the activity that most recently
 * passed onCreate, onNewIntent, onStart or onResume, so the static helpers act on that instance.
 * onCreate creates a main-looper handler, inflates the frame, places FragmentFramework in
 * content_frame and wires the drawer toggle. The fragment then builds the tabs and shows the start
 * screen, and screens swap their views into tabs_content through setContent. Back presses and the
 * refresh menu item are handed to Screen.getCurrentScreen(). The map callbacks store the GoogleMap
 * in Map.googleMap and enable the my-location layer once location permission is granted.
 */
package sk.zalmezo.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.Locale;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.GrantPermissionResult;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.framework.helpers.RuntimePermissionUtils;
import sk.zalmezo.framework.ui.Component;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Map;
import sk.zalmezo.framework.ui.components.Tabs;

/**
 * Zakladna aktivita frameworku.
 * Obsah screenov sa vykresluje do layoutu tabov cez setContent.
 */
public class ActivityFramework extends AppCompatActivity implements OnMapReadyCallback {
	protected DrawerLayout drawerLayout;
	protected ListView drawerList;

	protected ActionBarDrawerToggle drawerToggle;

	/**
	 * Assigned only in onCreateOptionsMenu when createRefresh is true. While it is null,
	 * startRefreshing, stopRefreshing and isRefreshing do nothing or return false.
	 */
	public MenuItem refreshMenuItem;
	public Menu menu;

	/**
	 * Null until initialiseTabs runs, and replaced by a new Tabs on each call.
	 */
	private Tabs tabs;

	/**
	 * Passed by FragmentFramework to Screen.showScreen. When it is null, no start screen is shown.
	 */
	private static Class<?> startScreenClass;
	
	/**
	 * Static and recreated by every onCreate, so messages reach the newest created activity.
	 * sendHandlerMessage drops messages while it is null.
	 */
	private static Handler handler;
	/**
	 * Bundle key under which sendHandlerMessage stores the HandlerMessage and handleMessage reads
	 * it back.
	 */
	public static final String HANDLER_MESSAGE = "HANDLERMESSAGE";
	public static final String HANDLER_MESSAGE_PARAMETER_ACTION = "ACTION";

	protected static ActivityFramework currentActivity;
	
	public static final int ACTION_GCM_REGISTERED = 0;
	
	/**
	 * Set true by the lifecycle callbacks. It is set false only when the destroyed activity is
	 * still the current one.
	 */
	public static boolean running;

	/**
	 * Read only when the options menu is created. When it is false, no menu is inflated and
	 * refreshMenuItem is left unassigned.
	 */
	public static boolean createRefresh = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.log("Creating activity "+getClass().getSimpleName());
		super.onCreate(savedInstanceState);

		getSupportActionBar().setSubtitle("Example Software s r.o."); // OWNER = FIRMA

		Logger.log("onCreate : Nastavujem aktivitu");
		// Set before the handler and fragment transaction, so that getActivity() from them,
		// including the call below, resolves to this instance.
		currentActivity = this;
		running = true;
		
		initializeHandler();

		setContentView(R.layout.framewok);

		// Inicializacia dokumentu
		FragmentFramework fragmentFramework = new FragmentFramework();
		// commit schedules the transaction. The fragment's onActivityCreated, which builds tabs
		// and shows the start screen, therefore runs later.
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragmentFramework).commit();

		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		drawerList = (ListView)findViewById(R.id.left_drawer);
	    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_toggle_text, R.string.drawer_toggle_text);

    	// Lets the toggle icon follow drawer slides. syncState below then matches it to the
    	// current open or closed state.
    	drawerLayout.setDrawerListener(drawerToggle);

    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setHomeButtonEnabled(true);
		// synchronise drawer togle icon with drawer state
    	drawerToggle.syncState();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.log("onNewIntent : Nastavujem aktivitu");
		currentActivity = this;
		running = true;
	}

	private void initializeHandler(){
		handler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				// A message without a HandlerMessage under HANDLER_MESSAGE reaches
				// processHandlerMessage as null.
				processHandlerMessage((HandlerMessage) msg.getData().getSerializable(HANDLER_MESSAGE));
				super.handleMessage(msg);
			}
		};
	}
	/**
	 * Po starte aktivity
	 */
	protected void onStart() {
		Logger.log("onStart : Nastavujem aktivitu");
		currentActivity = this;
		running = true;

		super.onStart();
		Logger.log("Starting activity "+getClass().getSimpleName());
	}

	/**
	 * Runs on the main thread for each message posted through sendHandlerMessage. This base
	 * version only logs.
	 */
	public void processHandlerMessage(HandlerMessage message){
		Logger.log("Processing handler message");
	}

	public ActionBarDrawerToggle getDrawerToggle(){
		return drawerToggle;
	}

	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}

	public ListView getDrawerList() {
		return drawerList;
	}

	protected void onResume() {
		Logger.log("Resuming activity "+getClass().getSimpleName());
		Logger.log("onResume : Nastavujem aktivitu");
		currentActivity = this;
		running = true;
		super.onResume();
	}
	
	protected void onPause() {
		Logger.log("Pausing activity "+getClass().getSimpleName());
		super.onPause();
	}
	
	protected void onStop() {
		Logger.log("Stopping activity "+getClass().getSimpleName());
		super.onStop();
	}
	
    protected  void onDestroy() {
    	Logger.log("Destroying activity "+getClass().getSimpleName());
    	super.onDestroy();
		Logger.log("onDestroy : Rusim aktivitu");
    	// With no current screen, a later back press finishes the activity instead of going to a
    	// screen from this destroyed instance. An activity that already took over keeps its state.
    	if (currentActivity == this) {
    		Screen.setCurrentScreen(null);
    		running = false;
    	}
    }
    
    
    
    /**
     * @return the currentActivity
     */
    public static ActivityFramework getActivity() {
    	// Null before the first onCreate. onDestroy leaves it pointing at the destroyed instance.
    	return currentActivity;
    }

	public void hideKeyboard(){
		// The soft keyboard is hidden through the focused view's window token. With no focused
		// view nothing happens.
		View view = getCurrentFocus();
		if (view != null) {
		    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void showKeyboard(){
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles the soft input with SHOW_FORCED, and only while some view has focus.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	public static Class<?> getStartScreenClass() {
		return startScreenClass;
	}

	public static void setStartScreenClass(Class<?> startScreenClass) {
		ActivityFramework.startScreenClass = startScreenClass;
	}

	
	@Override
	public void onBackPressed() {
		// The current screen decides what back means. With no screen set, for example after
		// onDestroy cleared it, the activity finishes.
		if(Screen.getCurrentScreen()!=null) {
			Screen.getCurrentScreen().onBackPressed();
		}
		else {
			finish();
		}
	}
	
	
	//------------------------------------------------------------------------------------------
	// Praca s obsahom screenov
	//------------------------------------------------------------------------------------------

	/**
	 * @return Vracia layout na ktorom su vykreslovane prvky
	 */
	public static LinearLayout getApplicationView(){
		// Requires a current activity. The lookup searches the whole view tree of that activity.
		return (LinearLayout) ActivityFramework.getActivity().findViewById(R.id.application);
	}
	
	/**
	 * 
	 * @return Vracia layout pre obsah tabov
	 */
	public static LinearLayout getContentView(){
		return (LinearLayout)getActivity().findViewById(R.id.tabs_content);
	}

	/**
	 * Clears the tabs content and hands the layout to the component's getView as its parent. If
	 * tabs_content is not in the view tree, nothing changes.
	 */
	public static void setContent(Component component){
		LinearLayout application = getContentView();
		if (application!=null){
			application.removeAllViews();
			component.getView(application);
		}
	}
	public static void setContent(View view){
		LinearLayout application = getContentView();
		if (application!=null){
			application.removeAllViews();
			application.addView(view);
		}
	}

	
	/**
	 * Vracia view podla zadaneho ID
	 * @param viewID ID hladaneho view
	 * @return najdene view alebo null
	 */
	public static View getView(int viewID){
		return getActivity().findViewById(viewID);
	}
	
	/**
	 * Inflates with attachToRoot true, so the layout's root becomes a child of tabs_content.
	 */
	public static void setContent(int layoutId){
		LinearLayout application = getContentView();
		if (application!=null){
			application.removeAllViews();
			ActivityFramework activity = getActivity();
			if (activity!=null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				inflater.inflate(layoutId, application, true);
			}
			else {
				Logger.log("Cannot inflate, has no activity");
			}
		}
		else {
			Logger.log("Activity has no application layout");
		}
	}

	/**
	 * Posiela spravu do handlera na hlavnom vlakne
	 */
	public static void sendHandlerMessage(HandlerMessage message){
		// Usable from any thread. The message travels as a Serializable in a Bundle to
		// processHandlerMessage on the main thread, and any exception while posting is printed and
		// swallowed.
		try {
			if(handler!=null) {
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putSerializable(HANDLER_MESSAGE, message);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * updates the locale of the application's resources WITHOUT restarting the Application / Activity
	 * @param lang offical lower lang code
	 */
	public void setLanguage(String lang) {
		// Works on a copy of the current configuration with only the locale replaced. Only
		// resources looked up after the update use the new language.
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = new Configuration(res.getConfiguration());
		Locale locale = new Locale(lang);
		conf.locale = locale;
		res.updateConfiguration(conf, dm);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated only when createRefresh is set, and the refresh item is kept for
		// the static spinner helpers.
		if (createRefresh) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.menu, menu);
			refreshMenuItem = menu.findItem(R.id.action_bar_refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle handles the home icon first.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		if (item.getItemId()==R.id.action_bar_refresh){
			// Shows the spinner before onRefresh, only when a screen refreshes. The screen must
			// call stopRefreshing when it finishes, or the spinner stays.
			if (Screen.getCurrentScreen()!=null){
				item.setActionView(R.layout.actionbar_progress);
				Logger.log("Item selected");
				Screen.getCurrentScreen().onRefresh();
			}
		}

		// Even a handled refresh tap still goes to super, whose result is returned.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Should be called when data refresh is started
	 */
	public static void startRefreshing(){
		// Uses the same progress layout that the menu tap sets, so a refresh started in code looks
		// identical.
		ActivityFramework activityFramework = ActivityFramework.getActivity();
		if (activityFramework!=null && activityFramework.refreshMenuItem != null) {
			activityFramework.refreshMenuItem.setActionView(R.layout.actionbar_progress);
		}
	}

	public static boolean isRefreshing(){
		ActivityFramework activityFramework = ActivityFramework.getActivity();
		// True exactly while the refresh item has an action view, that is between a start (tap or
		// startRefreshing) and stopRefreshing.
		return activityFramework!=null && activityFramework.refreshMenuItem != null && activityFramework.refreshMenuItem.getActionView() != null;
	}

	/**
	 * Should be called when data refresh is finished
	 */
	public static void stopRefreshing(){
		ActivityFramework activityFramework = ActivityFramework.getActivity();
		if (activityFramework!=null && activityFramework.refreshMenuItem != null) {
			// A null action view restores the normal refresh icon.
			activityFramework.refreshMenuItem.setActionView(null);
		}
	}

	public Tabs getTabs() {
		return tabs;
	}

	public void initialiseTabs(){
		// Each call discards the previous Tabs. The application layout is cleared first so
		// repeated calls do not stack tab views.
		tabs = new Tabs();
		getApplicationView().removeAllViews();
		tabs.getView(getApplicationView());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	//---------------------
	// Mapy
	//---------------------

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Other components reach the map through this static field.
		Map.googleMap = googleMap;

		// My-location is enabled only if location permission is already granted. Otherwise
		// onRequestPermissionsResult enables it after a successful grant.
		if (RuntimePermissionUtils.checkLocationPermission(this)){
			Map.googleMap.setMyLocationEnabled(true);
		}
	}

	public void removeViews(LinearLayout layout){
		if (layout!=null){
			layout.removeAllViews();
		}
	}

	public static boolean hasDeviceLargeScreen(){
		// Keeps only the size bits of screenLayout. LARGE or XLARGE give true, while SMALL, NORMAL
		// or UNDEFINED give false.
		int screenSize = ActivityFramework.getActivity().getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
				|| screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	@SuppressLint("MissingPermission")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The support library passes a fragment's request on to that fragment.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A null result is ignored.
		final GrantPermissionResult grantResult = RuntimePermissionUtils.checkGrantedResult(requestCode, grantResults);
		if (grantResult!=null) {
			// spracovanie vysledku povolenia
			switch (grantResult.getCode()){
				case LOCATION:{
					// If the map is not ready yet, nothing is done here, and onMapReady checks the
					// permission itself later.
					if (Map.googleMap!=null && grantResult.isSuccess()) {
						try {
							// setMyLocationEnabled can throw a SecurityException without
							// permission. Any exception is printed and ignored.
							Map.googleMap.setMyLocationEnabled(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		}
	}
}
