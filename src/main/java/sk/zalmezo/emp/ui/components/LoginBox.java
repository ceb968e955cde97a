/*
 * A component that shows the login screen layout as one block.
 */
package sk.zalmezo.emp.ui.components;

import sk.zalmezo.emp.R;
import sk.zalmezo.emp.ui.Component;

public class LoginBox extends Component
{
	public LoginBox()
	{
		super(R.layout.screen_login);
	}
}
