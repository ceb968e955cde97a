/*
 * Shows one day of the calendar in the same way as the month screen. defineContent sets the title,
 * a Dnes button that resets the date to now and a Mesiac button that switches to the month screen.
 * draw replaces the usual scroll area with a CalendarDayView. The date and scroll offset are
 * static fields of this class, separate from the month screen's, so a date set in one view is not
 * carried into the other. onRefresh starts an order download behind a waiting dialog.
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
import sk.zalmezo.emp.ui.components.CalendarDayView;
import sk.zalmezo.emp.ui.components.Link;

/**
 * Denný kalendár.
 */
public class ScreenCalendarDay extends Screen {

    public static Calendar calendar;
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
                // Assigning a new static date and calling show again redraws this same screen on
                // today's day.
                calendar = Calendar.getInstance();
                ScreenCalendarDay.this.show();
                return 2;
            }
        });
        setButtonRight(link);

        link = new Link();
        link.setTitle("Mesiac");
        link.addAction(new Action() {
            @Override
            protected int execute() {
                Screen.goBack();
                new ScreenCalendar().show();
                return 2;
            }
        });
        setButtonLeft(link);

        ActivityEmp.getActivity().getDrawerList().setItemChecked(2, true);
    }

    @Override
    public void draw() {
        super.draw();
        // When no date has been set yet, as on the first visit, the view falls back to the current
        // time.
        if (calendar == null) calendar = Calendar.getInstance();
        ActivityEmp.getActivity().findViewById(R.id.scrollview).setVisibility(View.GONE);
        LinearLayout layout = (LinearLayout) ActivityEmp.getActivity().findViewById(R.id.content2);
        layout.setVisibility(View.VISIBLE);

        final CalendarDayView calendarDayView = new CalendarDayView(calendar);
        calendarDayView.getView(layout);
        // The scroll is posted so it runs after the new view has been laid out; with scroller
        // still at 0 the view opens at the top.
        calendarDayView.getView().post(new Runnable() {
            @Override
            public void run() {
                calendarDayView.scrollView.scrollTo(0, scroller);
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
