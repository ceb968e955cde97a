/*
 * Builds a week calendar component: a fixed header row with the month, year and the seven dates of
 * the week, above a scrollable body 1000 dp tall that draws a 24-hour grid and places each order
 * as a colored block. Both inner views copy the date given to the constructor, move the copy to
 * Monday, and split their width into eight equal columns: column 0 holds labels and columns 1 to 7
 * hold Monday to Sunday. The body records every block it draws, so a tap can be hit-tested against
 * those blocks to start loading that order. A sideways drag of more than 100 px slides the body
 * off screen, moves ScreenCalendar.calendar by a week and shows the current screen again. The
 * scroll offset is shared with ScreenCalendar through its static scroller field.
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
import sk.zalmezo.emp.ui.screens.ScreenCalendar;
import sk.zalmezo.framework.helpers.Helper;

public class CalendarView extends Component {

    /**
     * Horizontal offset in pixels, in either direction, that the body must be dragged past on
     * release to change week; a shorter drag snaps back to 0.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    /**
     * Any day of the week to show. Both inner views copy its time before moving to Monday, so
     * drawing never changes this instance.
     */
    private Calendar date;

    public CalendarView(final Calendar date) {
        // Passes -1 as the layout id; getView builds the whole view tree in code and does not call
        // the superclass version.
        super(-1);
        this.date = date;
    }

    /**
     * Pointer x at ACTION_DOWN in the body's own coordinates; each ACTION_MOVE shifts the view by
     * the pointer's distance from it.
     */
    private float xOld;

    /**
     * Created anew by each getView call; its vertical offset is copied into
     * ScreenCalendar.scroller on every scroll change.
     */
    public ScrollView scrollView;

    /**
     * Adds a vertical root to viewGroup, then the fixed header and a ScrollView wrapping the body,
     * and stores the root in view. The header sits outside the ScrollView, so only the hour grid
     * scrolls.
     */
    @Override
    public View getView(final ViewGroup viewGroup) {
        LinearLayout root = new LinearLayout(ActivityEmp.getActivity());
        LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(layout_params);
        root.setBackgroundColor(ContextCompat.getColor(ApplicationEmp.getApplication(), R.color.white));

        viewGroup.addView(root);

        scrollView = new ScrollView(ActivityEmp.getActivity());
        LinearLayout.LayoutParams scrollView_Layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollView_Layout);
        // Mirrors the scroll offset into ScreenCalendar.scroller. The body's onDraw seeds that
        // value with the 06:00 line only while it is still 0.
        Helper.addOnScrollChangedListener(scrollView, new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                ScreenCalendar.scroller = scrollView.getScrollY();
            }
        });

        CalendarHeaderView header = new CalendarHeaderView(ActivityEmp.getActivity());
        CalendarBodyView body = new CalendarBodyView(ActivityEmp.getActivity());

        root.addView(header);
        root.addView(scrollView);
        scrollView.addView(body);

        // A component marked not visible still builds all its views; only the root is set to GONE.
        if (!isVisible()) {
            root.setVisibility(View.GONE);
        }

        this.view = root;

        return root;
    }

    /**
     * Draws one 50 dp row: month and year in column 0, then a day name and a day number for each
     * column from Monday to Sunday. Column width is getWidth()/8 in integer division, so any
     * leftover pixels fall past column 7.
     */
    private class CalendarHeaderView extends View {

        private Paint paintRed = new Paint();
        private Paint paintBlack = new Paint();
        private Paint paintDarkGray = new Paint();
        private Paint paintLightGreen = new Paint();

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

            paintLightGreen.setColor(ContextCompat.getColor(ApplicationEmp.getApplication(), R.color.lightgreen));
            paintLightGreen.setAntiAlias(true);
            paintLightGreen.setStrokeWidth(1);

            // The 50 dp height matches the bottom of today's highlight rectangle in onDraw.
            LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Helper.convertDpToPixel(50));
            this.setLayoutParams(layout_params);
        }

        @Override
        @SuppressLint("DrawAllocation")
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Compared field by field with each shown day to find today's column.
            Calendar current_date = Calendar.getInstance();
            Calendar shown_date = Calendar.getInstance();
            // Copies the millis so that moving to Monday leaves the component's own date
            // untouched.
            shown_date.setTimeInMillis(CalendarView.this.date.getTimeInMillis());
            // Moves to the Monday of the same week, whichever day the locale starts its weeks on.
            shown_date.setFirstDayOfWeek(Calendar.MONDAY);
            shown_date.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

            // The month and year come from the Monday, so a week spanning two months carries the
            // label of the month its Monday falls in.
            int month = shown_date.get(Calendar.MONTH);
            String strMonth = "";
            switch (month) {
                case Calendar.JANUARY:
                    strMonth = "Január";
                    break;
                case Calendar.FEBRUARY:
                    strMonth = "Február";
                    break;
                case Calendar.MARCH:
                    strMonth = "Marec";
                    break;
                case Calendar.APRIL:
                    strMonth = "Apríl";
                    break;
                case Calendar.MAY:
                    strMonth = "Máj";
                    break;
                case Calendar.JUNE:
                    strMonth = "Jún";
                    break;
                case Calendar.JULY:
                    strMonth = "Júl";
                    break;
                case Calendar.AUGUST:
                    strMonth = "August";
                    break;
                case Calendar.SEPTEMBER:
                    strMonth = "September";
                    break;
                case Calendar.OCTOBER:
                    strMonth = "Október";
                    break;
                case Calendar.NOVEMBER:
                    strMonth = "November";
                    break;
                case Calendar.DECEMBER:
                    strMonth = "December";
                    break;
            }
            String year = shown_date.get(Calendar.YEAR) + "";
            String day = "";

            // paintBlack is shared with the day loop, which sets the text size again on whichever
            // paint each column uses.
            Paint paint = paintBlack;
            paint.setTextSize(Helper.convertDpToPixel(12));
            float width_text = 0;

            // mesiac rok
            width_text = paint.measureText(strMonth);
            // Centres the text in column 0 as (w/8 - textWidth)/2; for example w = 800 and a 60 px
            // label give x = (100 - 60)/2 = 20. The y values 40 and 80 are raw pixels, not dp.
            canvas.drawText(strMonth, (this.getWidth() / 8 * 0) + ((this.getWidth() / 8) - width_text) / 2, 40, paint);

            width_text = paint.measureText(year);
            canvas.drawText(year, (this.getWidth() / 8 * 0) + ((this.getWidth() / 8) - width_text) / 2, 80, paint);

            // column 0 holds month and year, columns 1..7 are Monday..Sunday
            for (int i = 0; i <= 7; i++) {
                switch (i) {
                    case 1:
                        day = "Po";
                        break;
                    case 2:
                        day = "Ut";
                        break;
                    case 3:
                        day = "St";
                        break;
                    case 4:
                        day = "Št";
                        break;
                    case 5:
                        day = "Pi";
                        break;
                    case 6:
                        day = "So";
                        break;
                    case 7:
                        day = "Ne";
                        break;
                    default:
                        day = "";
                        break;
                }
                // The switch also runs for i == 0, but column 0 is already drawn above, so the
                // loop skips it without advancing shown_date.
                if (i == 0) {
                    continue;
                }
                // Saturday and Sunday names are drawn in red, and the day number below them uses
                // the same paint.
                paint = (day.equals("So") || day.equals("Ne")) ? paintRed : paintBlack;

                // Today's column gets a light green fill before its text is drawn, so the text
                // stays on top.
                if ((shown_date.get(Calendar.DAY_OF_MONTH) == current_date.get(Calendar.DAY_OF_MONTH))
                        && (shown_date.get(Calendar.MONTH) == current_date.get(Calendar.MONTH))
                        && (shown_date.get(Calendar.YEAR) == current_date.get(Calendar.YEAR))) {

                    Rect rect = new Rect(this.getWidth() / 8 * i, 0, (i + 1) * (this.getWidth() / 8), (int) Helper.convertDpToPixel(50));
                    canvas.drawRect(rect, paintLightGreen);
                }

                paint.setTextSize(Helper.convertDpToPixel(12));

                width_text = paint.measureText(day);
                canvas.drawText(day, (this.getWidth() / 8 * i) + ((this.getWidth() / 8) - width_text) / 2, 40, paint);

                // Width is measured with paintBlack while the text may be drawn in red; both
                // paints carry the same 12 dp size set above, so centring matches.
                width_text = paintBlack.measureText(shown_date.get(Calendar.DAY_OF_MONTH) + "");
                canvas.drawText(shown_date.get(Calendar.DAY_OF_MONTH) + "", (this.getWidth() / 8 * i) + ((this.getWidth() / 8) - width_text) / 2, 80, paint);

                // Moves forward one day per column, so column i shows Monday plus i - 1 days;
                // DAY_OF_MONTH arithmetic rolls over month and year ends.
                shown_date.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    /**
     * Draws the hour grid and the week's orders and handles touch itself. A drag moves the view
     * sideways; on release, the view's offset decides between changing week, snapping back, and
     * treating the gesture as a tap on an order block.
     */
    @SuppressLint("ClickableViewAccessibility")
    private class CalendarBodyView extends View implements View.OnTouchListener {

        private Paint paintRed = new Paint();
        private Paint paintBlack = new Paint();
        private Paint paintDarkGray = new Paint();
        private Paint paintLightGreen = new Paint();

        /**
         * Blocks drawn by the last onDraw, which clears and refills this list. onTouch hit-tests
         * against it, so a tap before the first draw finds nothing.
         */
        private ArrayList<Event> events = new ArrayList<>();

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

            LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Helper.convertDpToPixel(1000));
            this.setLayoutParams(layout_params);

            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
            this.setOnTouchListener(this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height is forced to 1000 dp whatever the parent's spec, so each hour row is
            // getHeight()/24 tall.
            setMeasuredDimension(widthMeasureSpec, (int) Helper.convertDpToPixel(1000));
        }

        /**
         * Maps a time range to a rectangle in the column of sc's weekday. Calendar weekdays run
         * SUNDAY=1..SATURDAY=7. Minus 1 gives Monday=1..Saturday=6, and Sunday's 0 becomes 7.
         * Weekday, hours and minutes are read in the calendars' own time zone.
         */
        private Rect getRect(Calendar sc, Calendar ec) {

            int dayOfWeek = sc.get(Calendar.DAY_OF_WEEK) - 1;
            if (dayOfWeek == 0) {
                dayOfWeek = 7;
            }

            // Hours and minutes are read by formatting in the calendar's own zone and parsing back
            // to int; HH gives 0 to 23.
            SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.getDefault());
            sdf.setTimeZone(sc.getTimeZone());
            int hourStart = Integer.valueOf(sdf.format(sc.getTime()));
            sdf = new SimpleDateFormat("mm", Locale.getDefault());
            sdf.setTimeZone(sc.getTimeZone());
            int minuteStart = Integer.valueOf(sdf.format(sc.getTime()));

            sdf = new SimpleDateFormat("HH", Locale.getDefault());
            sdf.setTimeZone(ec.getTimeZone());
            int hourEnd = Integer.valueOf(sdf.format(ec.getTime()));
            sdf = new SimpleDateFormat("mm", Locale.getDefault());
            sdf.setTimeZone(ec.getTimeZone());
            int minuteEnd = Integer.valueOf(sdf.format(ec.getTime()));

            // Seconds since midnight divided by 86400, times the view height. For example, 09:30
            // is 34200 s, and with a 2400 px body top = 34200 / 86400 * 2400 = 950.
            float top = ((hourStart * 60 * 60) + (minuteStart * 60)) / 86400f * this.getHeight();
            // ec must be on the same day as sc for bottom to lie below top; onDraw splits orders
            // that cross midnight before calling here.
            float bottom = ((hourEnd * 60 * 60) + (minuteEnd * 60)) / 86400f * this.getHeight();

            // The column runs from w/8 * dayOfWeek to (dayOfWeek + 1) * (w/8); for example,
            // Wednesday gives 3 and, with w = 800, x runs from 300 to 400.
            return new Rect(this.getWidth() / 8 * dayOfWeek, (int) top, (++dayOfWeek) * (this.getWidth() / 8), (int) bottom);
        }

        @Override
        public boolean onTouch(final View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    xOld = motionEvent.getX();
                    break;
                case MotionEvent.ACTION_UP: {
                    // view.getX() is the body's horizontal offset within its parent, not the
                    // pointer position, and it is 0 at rest.
                    float x = view.getX();
                    if (x < 0) {
                        // A drag of more than 100 px to the left slides the body fully off to the
                        // left over 250 ms, then shows the next week.
                        if (x * (-1) > SWIPE_MIN_DISTANCE) {
                            ObjectAnimator oa = ObjectAnimator.ofFloat(view, "x", -view.getWidth());
                            oa.setDuration(250);
                            oa.start();
                            oa.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    // Moves the shared calendar seven days forward and has the
                                    // current screen show itself again.
                                    ScreenCalendar.calendar.add(Calendar.DAY_OF_MONTH, 7);
                                    Screen.getCurrentScreen().show();
                                    // Lets the parent intercept touches again after the drag asked
                                    // it not to.
                                    view.getParent().requestDisallowInterceptTouchEvent(false);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {
                                }
                            });
                        } else {
                            // A shorter drag to the left snaps back to rest without changing week.
                            view.setX(0);
                        }
                    } else {
                        // A drag of more than 100 px to the right slides the body off to the
                        // right, then goes back one week.
                        if (x > SWIPE_MIN_DISTANCE) {
                            ObjectAnimator oa = ObjectAnimator.ofFloat(view, "x", view.getWidth());
                            oa.setDuration(250);
                            oa.start();
                            oa.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    ScreenCalendar.calendar.add(Calendar.DAY_OF_MONTH, -7);
                                    Screen.getCurrentScreen().show();
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {
                                }
                            });
                        } else {
                            view.setX(0);
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    // Counts as a tap only when the body was let go within 15 px of its rest position.
                    // The hit test uses the rectangles recorded in the last onDraw. The first
                    // match wins and starts loading that order.
                    if (x < 15 && x > -15) {
                        for (Event e : events) {
                            // Edges are inclusive on all sides; both the pointer and the recorded
                            // rectangles are in the body's own coordinates.
                            if (e.rect.left <= motionEvent.getX() && e.rect.right >= motionEvent.getX() && e.rect.top <= motionEvent.getY() && e.rect.bottom >= motionEvent.getY()) {
                                // The order is stored as selected before the connector reads it
                                // back through getSelectedOrder.
                                Orders.setSelectedOrder(e.calendarEvent);
                                new ActionDialogWaitingForServer().run();
                                ApplicationEmp.setDownloading(true);
                                new ConnectorOrder(Orders.getSelectedOrder()).start();
                                break;
                            }
                        }
                        // Runs for every tap, whether or not a block was hit.
                        view.performClick();
                    }
                }
                break;
                case MotionEvent.ACTION_MOVE:
                    // Event x is local to the moving view, so adding its distance from xOld each
                    // time keeps the view's offset equal to how far the finger has travelled since
                    // ACTION_DOWN.
                    view.setX(view.getX() + (motionEvent.getX() - xOld));
                    // Beyond 15 px either way, the ScrollView is asked not to intercept, so
                    // vertical scrolling cannot take over a sideways drag.
                    if (view.getX() > 15 || view.getX() < -15) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture snaps back without changing week or selecting an order.
                    view.setX(0);
                    break;
            }
            return true;
        }

        /**
         * Records the block for hit testing, then fills it, outlines it in black and writes the
         * client name, order type and place on three lines.
         */
        private void createEvent(Canvas canvas, Order calendarEvent, Calendar start, Calendar end) {
            Event e = new Event();
            e.calendarEvent = calendarEvent;
            e.rect = getRect(start, end);
            events.add(e);

            String color = "#AAAAFF";

            Paint paint = new Paint();
            try {
                if (color.startsWith("rgba")) {
                    String delims = "\\(";
                    String[] tokens = color.split(delims);

                    delims = "\\)";
                    tokens = tokens[1].split(delims);

                    delims = ",";
                    tokens = tokens[0].split(delims);
                    color = String.format("#%02x%02x%02x", Integer.valueOf(tokens[0]), Integer.valueOf(tokens[1]), Integer.valueOf(tokens[2]));
                }
                paint.setColor(Color.parseColor(color));
            } catch (Exception ex) {
                ex.printStackTrace();
                paint.setColor(Color.parseColor("#AAAAAA"));
            }
            paint.setAntiAlias(true);
            paint.setStrokeWidth(1);
            canvas.drawRect(e.rect, paint);

            // Switching to STROKE draws the same rectangle again as a black outline over the fill.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor("#000000"));
            canvas.drawRect(e.rect, paint);

            int breakText = 0;

            paint.setTextSize(Helper.convertDpToPixel(8));
            // Draws only as many characters as fit the block width minus 5 px padding on each
            // side; a cut text gives its last three to "...". The three lines sit 25, 50 and 75 px
            // below the block's top.
            breakText = paint.breakText(calendarEvent.clientName, true, e.rect.right - e.rect.left - 10, null);
            // White text on the block, at the 8 dp size set above.
            paint.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawText(Helper.getTextCut(calendarEvent.clientName, breakText), e.rect.left + 5, e.rect.top + 25, paint);

            String orderString = calendarEvent.getOrderTypeString();
            breakText = paint.breakText(orderString, true, e.rect.right - e.rect.left - 10, null);
            canvas.drawText(Helper.getTextCut(orderString, breakText), e.rect.left + 5, e.rect.top + 50, paint);

            breakText = paint.breakText(calendarEvent.place, true, e.rect.right - e.rect.left - 10, null);
            canvas.drawText(Helper.getTextCut(calendarEvent.place, breakText), e.rect.left + 5, e.rect.top + 75, paint);
        }

        /**
         * Draws the grid and hour labels first, then every order whose adjusted start falls in the
         * shown week, rebuilding events on each pass.
         */
        @Override
        @SuppressLint("DrawAllocation")
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The window runs from Monday 00:00:00 to the Sunday 6 days later at 23:59:59. Orders
            // are filtered on their start time only.
            Calendar startWeek = Calendar.getInstance();
            startWeek.setTimeInMillis(CalendarView.this.date.getTimeInMillis());
            startWeek.setFirstDayOfWeek(Calendar.MONDAY);
            startWeek.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            startWeek.set(Calendar.HOUR_OF_DAY, 0);
            startWeek.set(Calendar.MINUTE, 0);
            startWeek.set(Calendar.SECOND, 0);
            startWeek.set(Calendar.MILLISECOND, 0);
            Calendar endWeek = Calendar.getInstance();
            // endWeek starts from Monday midnight, so adding six days lands on Sunday before the
            // time is set to 23:59:59.
            endWeek.setTimeInMillis(startWeek.getTimeInMillis());
            endWeek.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            endWeek.add(Calendar.DAY_OF_MONTH, 6);
            endWeek.set(Calendar.HOUR_OF_DAY, 23);
            endWeek.set(Calendar.MINUTE, 59);
            endWeek.set(Calendar.SECOND, 59);

            // i runs up to 8 so that both outer vertical edges are drawn. The inner loop draws 25
            // horizontal lines across column i, one for each hour boundary including the bottom
            // edge.
            for (int i = 0; i <= 8; i++) {
                canvas.drawLine(i * (this.getWidth() / 8f), 0, i * (this.getWidth() / 8f), this.getHeight(), paintDarkGray);

                for (int n = 0; n <= 24; n++) {
                    // While scroller is still 0, the draw seeds it with the y of the 06:00 line,
                    // for example 6 * 2400 / 24 = 600 for a 2400 px body.
                    if ((n == 6) && (ScreenCalendar.scroller == 0)) {
                        ScreenCalendar.scroller = (int) (n * (this.getHeight() / 24f));
                    }

                    canvas.drawLine(i * (this.getWidth() / 8f), n * (this.getHeight() / 24f), (i + 1) * (this.getWidth() / 8f), n * (this.getHeight() / 24f), paintDarkGray);

                    if (i == 0 && n != 24) {
                        paintBlack.setTextSize(Helper.convertDpToPixel(12));
                        paintBlack.setStrokeWidth(1);
                        float width_text = paintBlack.measureText(n + "");
                        // Hour labels appear only in column 0, 40 px below their line; n == 24 is
                        // skipped because it is the bottom edge.
                        canvas.drawText(n + "", (this.getWidth() / 8f - width_text) / 2, n * (this.getHeight() / 24f) + 40, paintBlack);
                    }
                }
            }

            events.clear();
            for (Map.Entry<String, Order> entry : Orders.getOrders().entrySet()) {
                Order calendarEvent = entry.getValue();
                // arrangedDate holds the wall time as if it were GMT, as the order's details show
                // it; the same wall time in the device's zone is what is placed.
                long sd = calendarEvent.arrangedDate - TimeZone.getDefault().getOffset(calendarEvent.arrangedDate);
                // Every order is drawn as lasting two hours from its start.
                long ed = sd + 2 * 60 * 60 * 1000; // + 2hours
                // Only the start has to fall inside the week, so an order starting on Sunday at
                // 23:00 still passes and its next-day part is dropped further down.
                if ((sd >= startWeek.getTimeInMillis()) && (sd <= endWeek.getTimeInMillis()) && ed > sd) {
                    Calendar ec = Calendar.getInstance();
                    ec.setTimeInMillis(ed);
                    Calendar sc = Calendar.getInstance();
                    sc.setTimeInMillis(sd);

                    // Compares calendar dates rather than elapsed time, so 22:30 to 00:30 counts
                    // as crossing midnight and is split.
                    if ((sc.get(Calendar.DAY_OF_MONTH) != ec.get(Calendar.DAY_OF_MONTH))
                            || (sc.get(Calendar.MONTH) != ec.get(Calendar.MONTH))
                            || (sc.get(Calendar.YEAR) != ec.get(Calendar.YEAR))) {

                        // the event spans midnight: draw one block per day
                        Calendar endOfDay = Calendar.getInstance();
                        endOfDay.setTimeInMillis(sd);
                        endOfDay.set(Calendar.HOUR_OF_DAY, 23);
                        endOfDay.set(Calendar.MINUTE, 59);
                        endOfDay.set(Calendar.SECOND, 59);
                        // The first part runs from the start to 23:59:59 on the start day.
                        createEvent(canvas, calendarEvent, sc, endOfDay);

                        // Each pass moves sc to 00:00 on the next day and ends that part at ec on
                        // ec's own day, otherwise at 23:59:59. With a two-hour block the loop runs
                        // once; for example, a 23:00 start gives a second part from 00:00 to
                        // 01:00.
                        while ((sc.get(Calendar.DAY_OF_MONTH) != ec.get(Calendar.DAY_OF_MONTH))
                                || (sc.get(Calendar.MONTH) != ec.get(Calendar.MONTH))
                                || (sc.get(Calendar.YEAR) != ec.get(Calendar.YEAR))) {

                            sc.add(Calendar.DAY_OF_MONTH, 1);
                            sc.set(Calendar.HOUR_OF_DAY, 0);
                            sc.set(Calendar.MINUTE, 0);
                            sc.set(Calendar.SECOND, 0);

                            Calendar tc;

                            if ((sc.get(Calendar.DAY_OF_MONTH) == ec.get(Calendar.DAY_OF_MONTH))
                                    && (sc.get(Calendar.MONTH) == ec.get(Calendar.MONTH))
                                    && (sc.get(Calendar.YEAR) == ec.get(Calendar.YEAR))) {
                                tc = Calendar.getInstance();
                                tc.setTimeInMillis(ec.getTimeInMillis());
                            } else {
                                tc = Calendar.getInstance();
                                tc.setTimeInMillis(sc.getTimeInMillis());
                                tc.set(Calendar.HOUR_OF_DAY, 23);
                                tc.set(Calendar.MINUTE, 59);
                                tc.set(Calendar.SECOND, 59);
                            }

                            // A day past the shown Sunday has no column of its own.
                            if (sc.getTimeInMillis() <= endWeek.getTimeInMillis()) createEvent(canvas, calendarEvent, sc, tc);
                        }
                    } else {
                        createEvent(canvas, calendarEvent, sc, ec);
                    }
                }
            }
        }
    }

    /**
     * Pairs a drawn rectangle, in body coordinates, with the order it shows; a single order gets
     * two entries when it is split at midnight.
     */
    private class Event {
        public Rect rect;
        public Order calendarEvent;
    }
}
