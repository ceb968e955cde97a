package sk.zalmezo.emp;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * Settings used in the application. For example login data and this data is
 * used for automatic login into the system.
 * 
 */

public class Settings {

	/**
	 * Login name that user entered during login or that is saved to application
	 * configuration file for automatic login
	 */
	private String login;

	/**
	 * Password that user entered during login or that is saved to application
	 * configuration file for automatic login
	 */
	private String password;

	/**
	 * User decision about login data
	 **/
	private boolean rememberPassword = true;

	/**
	 * User decision about automatic refresh of orders and data stored on the
	 * server
	 **/
	private boolean autoRefresh = false;

	/** Language used in the application */
	private String language = "sk";
	
	/** Position of video on the login screen */
	private int loginVideoPosition = -1;
	
	public void loadLoginSettings() {
		SharedPreferences settings = ApplicationEmp.getApplication()
				.getSharedPreferences("stored_data",
						Application.MODE_PRIVATE);
		login = settings.getString("login", "");
		password = settings.getString("password", "");
		rememberPassword = settings.getBoolean("remember", true);
	}

	public void saveLoginSettings() {
		SharedPreferences settings = ApplicationEmp.getApplication()
				.getSharedPreferences("stored_data",
						Application.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = settings.edit();
		sharedPreferencesEditor.putString("login", login);
		// The password is kept on the device only when the user chose to have it remembered.
		sharedPreferencesEditor.putString("password", rememberPassword ? password : "");
		sharedPreferencesEditor.putBoolean("remember", rememberPassword);
		sharedPreferencesEditor.commit();
	}

	public void loadApplicationSettings() {
		SharedPreferences settings = ApplicationEmp.getApplication()
				.getSharedPreferences("stored_data",
						Application.MODE_PRIVATE);
		language = settings.getString("language", language);
		autoRefresh = settings.getBoolean("autoRefresh", autoRefresh);
		loginVideoPosition = settings.getInt("loginVideoPosition", loginVideoPosition);
	}

	public void saveApplicationSettings() {
		SharedPreferences settings = ApplicationEmp.getApplication()
				.getSharedPreferences("stored_data",
						Application.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = settings.edit();
		sharedPreferencesEditor.putString("language", language);
		sharedPreferencesEditor.putBoolean("autoRefresh", autoRefresh);
		sharedPreferencesEditor.putInt("loginVideoPosition", loginVideoPosition);		
		sharedPreferencesEditor.commit();
	}
	
	/**
	 * Returns last position of video on the login screen
	 * @return last position of video
	 */
	public int getLoginVideoPosition() {
		return loginVideoPosition;
	}
	
	/**
	 * Sets position of the video on the login screen
	 * @param loginVideoPosition new value for position
	 */
	public void setLoginVideoPosition(int loginVideoPosition) {
		this.loginVideoPosition = loginVideoPosition;
	}

	/**
	 * @return Login name that user entered during login or that is saved to
	 *         application configuration file for automatic login
	 */
	public String getLogin() {
		return login;
	}

	/**
	 * 
	 * set login name.
	 * 
	 * @param login
	 *            login name
	 */
	public void setLogin(String login) {
		this.login = login;
	}

	/**
	 * @return Password that user entered during login or that is saved to
	 *         application configuration file for automatic login
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * 
	 * set password.
	 * 
	 * @param password
	 *            password
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * Should orders be refreshed automatically.
	 * @return user decision about automatic refresh of orders and data stored on the server
	 */
	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	/**
	 * Sets user decision about automatic refresh of orders and data stored on the server
	 * @param autoRefresh new value for user decision about automatic refresh
	 */
	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public boolean getRememberPassword() {
		return rememberPassword;
	}

	/**
	 * Should password be saved for auomatic login.
	 * @param rememberPassword user decision about whether password should be saved for auomatic login
	 */
	public void setRememberPassword(boolean rememberPassword) {
		this.rememberPassword = rememberPassword;
	}

	/**
	 * Returns language used in the application.
	 * @return language used in the application
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * Sets language used in the application.
	 * @param language new value for language used in the application
	 */
	public void setLanguage(String language) {
		this.language = language;
	}
}
