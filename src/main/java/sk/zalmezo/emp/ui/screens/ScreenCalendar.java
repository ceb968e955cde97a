/*
 * Shows the month calendar and its navigation. defineContent sets the bar title and two buttons:
 * Dnes resets the shared calendar to now, and Deň switches to the day screen. draw hides the usual
 * scroll area, fills content2 with a CalendarView built from the static calendar and restores the
 * saved scroll offset. The date and offset are static, so they outlive each instance. onRefresh
 * shows a waiting dialog, sets downloading to true and starts the order connector, and every
 * defineContent sets downloading back to false.
 */
package sk.zalmezo.emp.ui.screens;

import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.R;
import sk.zalmezo.emp.requester.ConnectorOrders;
import sk.zalmezo.emp.ui.Action;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.actions.ActionDialogWaitingForServer;
import sk.zalmezo.emp.ui.components.CalendarView;
import sk.zalmezo.emp.ui.components.Link;

/**
 * Mesačný kalendár.
 */
public class ScreenCalendar extends Screen {

    /**
     * Shared by every instance of this screen; it stays null until draw first fills it with the
     * current time.
     */
    public static Calendar calendar;
    /**
     * Vertical offset that draw reapplies; nothing in this class writes it, so as a static int it
     * starts at 0.
     */
    public static int scroller;

    /**
     * Vrátiť obsah obrazovky.
     */
    @Override
    public void defineContent() {
        ApplicationEmp.setDownloading(false);
        ActivityEmp.getActivity().getSupportActionBar().setTitle("Kalendár");
        super.defineContent();

        Link link = new Link();
        link.setTitle("Dnes");
        link.addAction(new Action() {
            @Override
            protected int execute() {
                calendar = Calendar.getInstance();
                ScreenCalendar.this.show();
                return 2;
            }
        });
        setButtonRight(link);

        link = new Link();
        link.setTitle("Deň");
        link.addAction(new Action() {
            @Override
            protected int execute() {
                Screen.goBack();
                new ScreenCalendarDay().show();
                return 2;
            }
        });
        setButtonLeft(link);

        ActivityEmp.getActivity().getDrawerList().setItemChecked(2, true);
    }

    @Override
    public void draw() {
        super.draw();
        if (calendar == null) calendar = Calendar.getInstance();
        ActivityEmp.getActivity().findViewById(R.id.scrollview).setVisibility(View.GONE);
        LinearLayout layout = (LinearLayout) ActivityEmp.getActivity().findViewById(R.id.content2);
        layout.setVisibility(View.VISIBLE);

        final CalendarView calendarView = new CalendarView(calendar);
        calendarView.getView(layout);
        // post queues the scroll behind the view's pending layout, so scrollTo acts on a measured
        // scroll view and not an empty one.
        calendarView.getView().post(new Runnable() {
            @Override
            public void run() {
                calendarView.scrollView.scrollTo(0, scroller);
            }
        });
    }

    /**
     * Pri obnove.
     */
    @Override
    public void onRefresh() {
        new ActionDialogWaitingForServer().run();
        ApplicationEmp.setDownloading(true);
        new ConnectorOrders().start();
    }
}
