/*
 * Builds a one-day agenda for the date given to the constructor: a vertical layout with a fixed
 * header that writes that date in Slovak, above a scroll view whose 1000 dp body draws 24 hour
 * rows and the day's orders as boxes. Each body draw reads all orders from Orders and keeps those
 * that start on that date. It groups overlapping ones into TimeLinesHolder groups split into
 * TimeLine columns, then paints each Event in its column. A tap is hit-tested against the rects
 * saved by the last draw and starts a ConnectorOrder fetch for the order it hits. A horizontal
 * drag past 100 px moves ScreenCalendarDay.calendar by one day and reshows the current screen.
 */
package sk.zalmezo.emp.ui.components;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.ApplicationEmp;
import sk.zalmezo.emp.R;
import sk.zalmezo.emp.entities.Order;
import sk.zalmezo.emp.entities.Orders;
import sk.zalmezo.emp.requester.ConnectorOrder;
import sk.zalmezo.emp.ui.Component;
import sk.zalmezo.emp.ui.Screen;
import sk.zalmezo.emp.ui.actions.ActionDialogWaitingForServer;
import sk.zalmezo.emp.ui.screens.ScreenCalendarDay;
import sk.zalmezo.framework.helpers.Helper;

public class CalendarDayView extends Component {
    /**
     * Horizontal offset in pixels the body must be dragged past on release for the swipe to change
     * the day; 100 or less snaps it back.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    /**
     * Groups of overlapping events from the body's last draw; cleared and refilled on each onDraw,
     * and createEvent only ever compares a new event with the last group.
     */
    private ArrayList<TimeLinesHolder> timeLinesHolder = new ArrayList<>();
    private Calendar date;
    /**
     * X of the last ACTION_DOWN in the body's own coordinates; each ACTION_MOVE shifts the body by
     * the pointer's distance from it.
     */
    private float xOld;
    /**
     * Set by getView; its vertical scroll is copied into ScreenCalendarDay.scroller on every
     * change.
     */
    public ScrollView scrollView;

    public CalendarDayView(Calendar date){
        super(-1);
        this.date = date;
    }

    @Override
    public View getView(ViewGroup viewGroup){
        // Root column: header first, then the scroll view holding the tall body, both stretched to
        // the parent's width.
        LinearLayout l = new LinearLayout(ActivityEmp.getActivity());
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setLayoutParams(p);
        l.setBackgroundColor(ContextCompat.getColor(ApplicationEmp.getApplication(), R.color.white));

        viewGroup.addView(l);

        scrollView = new ScrollView(ActivityEmp.getActivity());
        LinearLayout.LayoutParams sl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(sl);
        // The scroll offset is kept in a static field on ScreenCalendarDay rather than in this
        // view, so its value stays after this view is replaced.
        Helper.addOnScrollChangedListener(scrollView, new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                ScreenCalendarDay.scroller = scrollView.getScrollY();
            }
        });
        CalendarHeaderView calendarHeaderView = new CalendarHeaderView(ActivityEmp.getActivity());
        CalendarBodyView calendarBodyView = new CalendarBodyView(ActivityEmp.getActivity());
        l.addView(calendarHeaderView);
        l.addView(scrollView);
        scrollView.addView(calendarBodyView);

        // An invisible component still builds its whole tree, only hidden with GONE so it takes no
        // space.
        if(!isVisible()){
            l.setVisibility(View.GONE);
        }
        // Stores the root in the view field inherited from Component before handing it back.
        view = l;
        return l;
    }

    /**
     * Fixed 50 dp strip that prints the weekday, day of month, month name and year of date on one
     * line.
     */
    private class CalendarHeaderView extends View {
        private Paint paintRed = new Paint();
        private Paint paintBlack = new Paint();
        private Paint paintDarkGray = new Paint();

        public CalendarHeaderView(Context context) {
            super(context);
            paintRed.setColor(ContextCompat.getColor(ApplicationEmp.getApplication(), R.color.red));
            paintRed.setAntiAlias(true);
            paintRed.setStrokeWidth(1);

            paintBlack.setColor(ContextCompat.getColor(ApplicationEmp.getApplication(), R.color.black));
            paintBlack.setAntiAlias(true);
            paintBlack.setStrokeWidth(1);

            paintDarkGray.setColor(ContextCompat.getColor(ApplicationEmp.getApplication(), R.color.darkgray));
            paintDarkGray.setAntiAlias(true);
            paintDarkGray.setStrokeWidth(1);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Helper.convertDpToPixel(50));
            this.setLayoutParams(params);
        }

        @SuppressLint("DrawAllocation")
        @Override
        protected void onDraw(Canvas canvas){
            super.onDraw(canvas);

            // Copies the instant into a Calendar in the device's default zone, so the fields below
            // are read in that zone rather than in date's own.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(date.getTimeInMillis());

            // Both switches map Calendar's constants to Slovak names by value, not by locale, so
            // the title is Slovak on any device.
            String month = "";
            int m = c.get(Calendar.MONTH);
            switch(m){
                case Calendar.JANUARY: month = "Január"; break;
                case Calendar.FEBRUARY: month = "Február"; break;
                case Calendar.MARCH: month = "Marec"; break;
                case Calendar.APRIL: month = "Apríl"; break;
                case Calendar.MAY: month = "Máj"; break;
                case Calendar.JUNE: month = "Jún"; break;
                case Calendar.JULY: month = "Júl"; break;
                case Calendar.AUGUST: month = "August"; break;
                case Calendar.SEPTEMBER: month = "September"; break;
                case Calendar.OCTOBER: month = "Október"; break;
                case Calendar.NOVEMBER: month = "November"; break;
                case Calendar.DECEMBER: month = "December"; break;
            }

            String day = "";
            int dm = c.get(Calendar.DAY_OF_WEEK);
            switch(dm){
                case Calendar.SUNDAY: day = "Nedeľa"; break;
                case Calendar.MONDAY: day = "Pondelok"; break;
                case Calendar.TUESDAY: day = "Utorok"; break;
                case Calendar.WEDNESDAY: day = "Streda"; break;
                case Calendar.THURSDAY: day = "Štvrtok"; break;
                case Calendar.FRIDAY: day = "Piatok"; break;
                case Calendar.SATURDAY: day = "Sobota"; break;
            }

            // Example: a Monday on the 3rd of March yields "Pondelok 3 Marec" followed by the
            // year; the day has no leading zero.
            String title = day + " " + c.get(Calendar.DAY_OF_MONTH) +" " + month + " " + c.get(Calendar.YEAR);

            Paint p = paintBlack;
            // The header's black paint gets its text size set in place; the body's paints are
            // separate objects and are not affected. The title is drawn at x 20, baseline y 70 px.
            p.setTextSize(Helper.convertDpToPixel(20));
            canvas.drawText(title, 20, 70, p);
        }
    }

    /**
     * Tall body inside the scroll view: draws the hour grid and the orders, and through its own
     * touch listener handles both dragging between days and tapping an order.
     */
    @SuppressLint("ClickableViewAccessibility")
    private class CalendarBodyView extends View implements View.OnTouchListener{
        /**
         * Events placed in the last draw, in placement order; onTouch hit-tests their rects.
         */
        private ArrayList<Event> events = new ArrayList<>();
        private Paint paintRed = new Paint();
        private Paint paintBlack = new Paint();
        private Paint paintDarkGray = new Paint();
        private Paint paintLightGreen = new Paint();

        @SuppressLint("ClickableViewAccessibility")
        public CalendarBodyView(Context context) {
            super(context);
            paintRed.setColor(ContextCompat.getColor(ApplicationEmp.getApplication(), R.color.red));
            paintRed.setAntiAlias(true);
            paintRed.setStrokeWidth(1);

            paintBlack.setColor(ContextCompat.getColor(ApplicationEmp.getApplication(), R.color.black));
            paintBlack.setAntiAlias(true);
            paintBlack.setStrokeWidth(1);

            paintDarkGray.setColor(ContextCompat.getColor(ApplicationEmp.getApplication(), R.color.darkgray));
            paintDarkGray.setAntiAlias(true);
            paintDarkGray.setStrokeWidth(1);

            paintLightGreen.setColor(ContextCompat.getColor(ApplicationEmp.getApplication(), R.color.lightgreen));
            paintLightGreen.setAntiAlias(true);
            paintLightGreen.setStrokeWidth(1);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Helper.convertDpToPixel(1000));
            this.setLayoutParams(params);
            setFocusable(true);
            setFocusableInTouchMode(true);
            setOnTouchListener(this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
            // Height is forced to 1000 dp whatever the scroll view offers; that fixes the grid's
            // scale, each hour getting one twenty-fourth of it.
            this.setMeasuredDimension(widthMeasureSpec, (int) Helper.convertDpToPixel(1000));
        }

        // Column `order` of `numberOfEvents` right of the hour labels; top and bottom follow their time of day.
        private Rect getRect(Calendar cfrom, Calendar cto, int order, int numberOfEvents){
            // Hour and minute are read as text in each Calendar's own zone; seconds are dropped,
            // so an end at 23:59:59 is placed at 23:59.
            SimpleDateFormat dfh = new SimpleDateFormat("HH", Locale.getDefault());
            dfh.setTimeZone(cfrom.getTimeZone());
            int h = Integer.valueOf(dfh.format(cfrom.getTime()));
            SimpleDateFormat dfm = new SimpleDateFormat("mm", Locale.getDefault());
            dfm.setTimeZone(cfrom.getTimeZone());
            int m = Integer.valueOf(dfm.format(cfrom.getTime()));
            SimpleDateFormat dfhTo = new SimpleDateFormat("HH", Locale.getDefault());
            dfhTo.setTimeZone(cto.getTimeZone());
            int hTo = Integer.valueOf(dfhTo.format(cto.getTime()));
            SimpleDateFormat dfmTo = new SimpleDateFormat("mm", Locale.getDefault());
            dfmTo.setTimeZone(cto.getTimeZone());
            int mTo = Integer.valueOf(dfmTo.format(cto.getTime()));
            // The area right of the left eighth is split evenly, in int division before the float,
            // so leftover pixels stay empty on the right. Example: width 800 gives a 100 px label
            // band and, for two columns, 350 each, so column 1 spans 100 to 450 and column 2 spans
            // 450 to 800.
            float width = (getWidth() - getWidth() / 8) / numberOfEvents;
            // Top and bottom are the time's share of the 24-hour day times the view height; 9:30
            // on a 2400 px body is 34200/86400 of it, which is 950 px.
            float top = ((h*60*60 + m*60)/(24.0f*60.0f*60.0f))*getHeight();
            float bottom = ((hTo*60*60 + mTo*60)/(24.0f*60.0f*60.0f))*getHeight();
            return new Rect(getWidth() / 8 + (order - 1) * (int) width,
                    (int) (top),
                    getWidth() / 8 + order * (int) width,
                    (int) (bottom));
        }

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            // Always returns true, so this listener takes every touch on the body and the view's
            // own click handling only runs through performClick.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    xOld = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    // The body's x is the drag offset from its rest position 0 that ACTION_MOVE
                    // left behind; negative means dragged left.
                    float x = v.getX();
                    if(x < 0) {
                        // Dragged left more than 100 px: slide fully off to the left over 250 ms,
                        // then advance ScreenCalendarDay.calendar by one day and rebuild the
                        // current screen, which then shows the next day.
                        if(x*-1 > SWIPE_MIN_DISTANCE){
                            ObjectAnimator translationX = ObjectAnimator.ofFloat(v, "x", -v.getWidth());
                            translationX.setDuration(250);
                            translationX.start();
                            translationX.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    ScreenCalendarDay.calendar.add(Calendar.DAY_OF_MONTH, 1);
                                    Screen.getCurrentScreen().show();
                                    // Lets the scroll view intercept again, since ACTION_MOVE
                                    // blocked it once the drag passed 15 px.
                                    v.getParent().requestDisallowInterceptTouchEvent(false);
                                }
                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }
                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                        } else {
                            // Short left drag: snap back with no animation.
                            v.setX(0);
                        }
                    } else {
                        // Dragged right more than 100 px: the mirror case, sliding off to the
                        // right and stepping back one day.
                        if(x > SWIPE_MIN_DISTANCE){
                            ObjectAnimator translationX = ObjectAnimator.ofFloat(v, "x", v.getWidth());
                            translationX.setDuration(250);
                            translationX.start();
                            translationX.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    ScreenCalendarDay.calendar.add(Calendar.DAY_OF_MONTH, -1);
                                    Screen.getCurrentScreen().show();
                                }
                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }
                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                        } else {
                            v.setX(0);
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }

                    // Let go within ±15 px of its rest position, the gesture counts as a tap. The hit
                    // test uses the rects from the last draw, and only the first matching event is opened.
                    if(x < 15 && x > -15) {
                        for(Event e : events){
                            if(e.rect.left <= event.getX() && e.rect.right >= event.getX() && e.rect.top <= event.getY() && e.rect.bottom >= event.getY()){
                                // Marks the tapped order selected, shows the waiting dialog and
                                // flags a download in progress before the connector starts
                                // fetching that order.
                                Orders.setSelectedOrder(e.order);
                                new ActionDialogWaitingForServer().run();
                                ApplicationEmp.setDownloading(true);
                                new ConnectorOrder(Orders.getSelectedOrder()).start();
                                break;
                            }
                        }
                        // performClick runs on every tap, whether an event was hit or not, so
                        // click listeners and accessibility still see it.
                        v.performClick();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves the body by the pointer's distance from the down position, both read
                    // in the body's coordinates.
                    v.setX(v.getX() + event.getX() - xOld);
                    // Past 15 px either way the scroll view is told not to steal the gesture, so a
                    // sideways drag is not turned into a vertical scroll; back inside that band it
                    // may intercept again.
                    if(v.getX() > 15 || v.getX() < -15) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture snaps back without changing the day or opening an order.
                    v.setX(0);
                    break;
            }
            return true;
        }

        // Puts the event into a free column of the last group of overlapping events, adds a new column, or starts a new group.
        private void createEvent(Canvas canvas, Order order, Calendar from, Calendar to){
            Event event = new Event();
            event.from = from;
            event.to = to;
            event.order = order;
            // Example: 8:00 to 10:00 starts a group. 9:00 to 11:00 clashes with it, so the count 1
            // reaches the 1 column and a second column opens, group end 11:00. 10:00 to 12:00
            // clashes with nothing in column 1, whose event ends at 10:00, and 11:00 is after
            // 10:00, so it joins column 1. 13:00 to 15:00 clashes with nothing and the group ends
            // at 12:00, so a new group starts.
            if(timeLinesHolder.size() != 0) {
                TimeLinesHolder lastHolder = timeLinesHolder.get(timeLinesHolder.size()-1);
                int timeLineCapability = 0;
                boolean overLapped = false;
                // Columns of the last group are checked in order. timeLineCapability counts
                // events, across all columns, that end after the new one starts; a column holding
                // none of those takes the event, but only while the group's dateTo is still after
                // the new start.
                for (TimeLine timeLine : lastHolder.timeLines) {
                    boolean timeOverLapped = false;
                    for (Event e : timeLine.events) {
                        if(e.to.getTimeInMillis() > event.from.getTimeInMillis()) {
                            timeOverLapped = true;
                            timeLineCapability++;
                        }
                    }
                    if(!timeOverLapped && lastHolder.dateTo > event.from.getTimeInMillis()){
                        overLapped = true;
                        // The group's end becomes this event's end.
                        lastHolder.dateTo = event.to.getTimeInMillis();
                        timeLine.addEvent(event);
                        break;
                    }
                }

                // Not placed, and at least as many clashing events as columns: open one more
                // column in the same group and stretch the group's end.
                if(timeLineCapability >= lastHolder.timeLines.size() && !overLapped) {
                    lastHolder.dateTo = event.to.getTimeInMillis();
                    TimeLine newTimeLine = new TimeLine();
                    lastHolder.addTimeLine(newTimeLine);
                    newTimeLine.addEvent(event);
                } else if(timeLineCapability == 0 && !overLapped) {
                    TimeLinesHolder newTimeLinesHolder = new TimeLinesHolder();
                    newTimeLinesHolder.dateFrom = event.from.getTimeInMillis();
                    newTimeLinesHolder.dateTo = event.to.getTimeInMillis();
                    timeLinesHolder.add(newTimeLinesHolder);
                    TimeLine newTimeLine = new TimeLine();
                    newTimeLinesHolder.addTimeLine(newTimeLine);
                    newTimeLine.addEvent(event);
                }
            } else {
                // The first event of a draw opens the first group.
                TimeLinesHolder newTimeLinesHolder = new TimeLinesHolder();
                newTimeLinesHolder.dateFrom = event.from.getTimeInMillis();
                newTimeLinesHolder.dateTo = event.to.getTimeInMillis();
                timeLinesHolder.add(newTimeLinesHolder);
                TimeLine newTimeLine = new TimeLine();
                newTimeLinesHolder.addTimeLine(newTimeLine);
                newTimeLine.addEvent(event);
            }
            // Added to events whichever branch ran, so onTouch hit-tests it.
            events.add(event);
        }

        /**
         * Computes the event's rect for its column and stores it on the event for the tap hit
         * test, then paints a light blue box with a black outline and three white text lines.
         */
        public void showEvent(Canvas canvas, Event event, int order, int numberOfEvents){
            event.rect = getRect(event.from, event.to, order, numberOfEvents);
            Order order_ = event.order;
            Paint p = new Paint();
            p.setColor(Color.parseColor("#AAAAFF"));
            p.setAntiAlias(true);
            p.setStrokeWidth(1);
            canvas.drawRect(event.rect, p);
            p.setStyle(Paint.Style.STROKE);
            p.setColor(Color.parseColor("#000000"));
            canvas.drawRect(event.rect, p);
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            p.setTextSize(Helper.convertDpToPixel(12));
            // Each text line is cut to the characters that fit the rect width less 5 px padding on
            // each side, the last three of a cut line giving way to "...". The lines sit 25, 50
            // and 75 px below the top.
            int cnt = p.breakText(order_.clientName, true, event.rect.right - event.rect.left - 10, null);
            p.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawText(Helper.getTextCut(order_.clientName, cnt), event.rect.left + 5, event.rect.top + 25, p);
            String type = order_.getOrderTypeString();
            cnt = p.breakText(type, true, event.rect.right - event.rect.left - 10, null);
            canvas.drawText(Helper.getTextCut(type, cnt), event.rect.left + 5, event.rect.top + 50, p);
            cnt = p.breakText(order_.place, true, event.rect.right - event.rect.left - 10, null);
            canvas.drawText(Helper.getTextCut(order_.place, cnt), event.rect.left + 5, event.rect.top + 75, p);
        }

        @SuppressLint("DrawAllocation")
        @Override
        protected void onDraw(Canvas canvas){
            super.onDraw(canvas);

            // The day window runs from local midnight of date to 23:59:59 of the same day; orders
            // starting outside it are skipped.
            Calendar mindate = Calendar.getInstance();
            mindate.setTimeInMillis(date.getTimeInMillis());
            mindate.set(Calendar.HOUR_OF_DAY, 0);
            mindate.set(Calendar.MINUTE, 0);
            mindate.set(Calendar.SECOND, 0);
            mindate.set(Calendar.MILLISECOND, 0);
            Calendar maxdate = Calendar.getInstance();
            maxdate.setTimeInMillis(mindate.getTimeInMillis());
            maxdate.set(Calendar.HOUR_OF_DAY, 23);
            maxdate.set(Calendar.MINUTE, 59);
            maxdate.set(Calendar.SECOND, 59);

            // 25 lines bound the 24 hour rows, line i at i twenty-fourths of the height; labels 0
            // to 23 are centred in the left eighth, 40 px below their line.
            for(int i = 0; i <= 24; i++) {
                // When no scroll position is stored yet, the y of the 6 o'clock line is recorded
                // in ScreenCalendarDay.scroller; a stored non-zero value is left as is.
                if(i == 6 && ScreenCalendarDay.scroller == 0){
                    ScreenCalendarDay.scroller = (int) (i*(getHeight()/24f));
                }

                canvas.drawLine(0, i*(getHeight()/24f), getWidth(), i*(getHeight()/24f), paintDarkGray);
                if(i != 24) {
                    Paint p = paintBlack;
                    p.setTextSize(Helper.convertDpToPixel(12));
                    p.setStrokeWidth(1);
                    float textWidth = p.measureText("" + i);
                    canvas.drawText("" + i, (getWidth() / 8f - textWidth)/2, i*(getHeight()/24f) + 40, p);
                }
            }

            // The layout is rebuilt from scratch on every draw, so changes in Orders show at the
            // next redraw and the rects are those of the latest draw.
            events.clear();
            timeLinesHolder.clear();
            // Events are placed in the order the map yields them, and createEvent's grouping
            // depends on that order.
            for(Map.Entry<String, Order> e : Orders.getOrders().entrySet()) {
                Order order = e.getValue();

                // arrangedDate holds the wall time as if it were GMT, as the order's details show
                // it; the same wall time in the device's zone is what is placed.
                long datefrom = order.arrangedDate - TimeZone.getDefault().getOffset(order.arrangedDate);
                // Every order is drawn as two hours long.
                long dateto = datefrom + 2*60*60*1000;
                // Only the start is checked against the day window.
                if(datefrom >= mindate.getTimeInMillis() && datefrom <= maxdate.getTimeInMillis() && dateto > datefrom){
                    Calendar ct = Calendar.getInstance();
                    ct.setTimeInMillis(dateto);
                    Calendar cf = Calendar.getInstance();
                    cf.setTimeInMillis(datefrom);
                    // Same calendar day: the two-hour span is used as is.
                    if(cf.get(Calendar.DAY_OF_MONTH) == ct.get(Calendar.DAY_OF_MONTH) && cf.get(Calendar.MONTH) == ct.get(Calendar.MONTH) && cf.get(Calendar.YEAR) == ct.get(Calendar.YEAR)) {
                        createEvent(canvas, order, cf, ct);
                    } else {
                        // Crossing midnight: the end is clipped to 23:59:59 of the start day, so
                        // an order at 23:00 shows from 23:00 to 23:59.
                        Calendar ce = Calendar.getInstance();
                        ce.setTimeInMillis(datefrom);
                        ce.set(Calendar.HOUR_OF_DAY, 23);
                        ce.set(Calendar.MINUTE, 59);
                        ce.set(Calendar.SECOND, 59);
                        createEvent(canvas, order, cf, ce);
                    }
                }
            }
            // Columns are numbered from 1 in each group, and each event's width is its group's
            // share, so an event in a one-column group spans the whole area right of the labels.
            for(TimeLinesHolder holder : timeLinesHolder) {
                int order = 0;
                for(TimeLine timeLine : holder.timeLines) {
                    order++;
                    for (Event e : timeLine.events) {
                        showEvent(canvas, e, order, holder.timeLines.size());
                    }
                }
            }
        }
    }

    /**
     * Group of overlapping events: dateFrom is its first event's start, dateTo the end of the
     * event last added to it, and timeLines its side-by-side columns.
     */
    public class TimeLinesHolder{
        public long dateFrom;
        public long dateTo;
        public ArrayList<TimeLine> timeLines = new ArrayList<>();
        /**
         * Also sets the column's back-reference to this group, so columns are added only through
         * here.
         */
        public void addTimeLine(TimeLine timeLine){
            timeLine.holder = this;
            timeLines.add(timeLine);
        }
    }

    /**
     * One column within a group; addEvent sets the event's back-reference to it.
     */
    public class TimeLine{
        public ArrayList<Event> events = new ArrayList<>();
        public TimeLinesHolder holder;
        public void addEvent(Event event){
            event.timeLine = this;
            events.add(event);
        }
    }

    /**
     * A placed order with its shown span; rect stays null until showEvent has drawn it.
     */
    public class Event{
        public Calendar from;
        public Calendar to;
        public Rect rect;
        public Order order;
        public TimeLine timeLine;
    }
}
