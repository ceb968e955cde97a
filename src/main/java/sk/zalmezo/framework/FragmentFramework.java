/*
 * Supplies the application layout for the activity's content_frame. Once the activity is created,
 * it builds tabs on the current activity and shows the configured start screen, if any. It relies
 * on ActivityFramework having set its current activity before committing this fragment.
 */
package sk.zalmezo.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.framework.ui.Screen;

public class FragmentFramework extends Fragment {

    public FragmentFramework() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(
                R.layout.application, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ActivityFramework.getActivity().initialiseTabs();

        // With no start screen class set, only the empty tabs are shown.
        if(ActivityFramework.getStartScreenClass()!=null){
            Logger.log("FragmentFramework : Showing screen : "+ActivityFramework.getStartScreenClass());
            Screen.showScreen(ActivityFramework.getStartScreenClass());
        }
    }
}
