/*
 * Draws a statistics panel with two overlapping tab bitmaps, three period titles and wins, losses
 * and draws text, and lets touches switch between bluetooth and net stats and between today,
 * seven-day and month periods. The host sets the six stat strings and three titles through
 * setters. fill then rebuilds the tab and title tiles, picks which tab sits on top, highlights the
 * chosen period and parses the matching stat string into the three counts. onMeasure loads and
 * scales the tab bitmaps, onDraw runs fill once when no tiles exist yet, and onTouchEvent calls
 * fill again and invalidates.
 */
package n.brain.combat.main.statistic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.StringTokenizer;

import n.brain.combat.R;

import util.Util1;

public class StatisticView extends View {
    Bitmap netTab, bluetoothTab;
    /**
     * Base id for the generated tiles; fill numbers the net tab, bluetooth tab and three title
     * tiles from id to id + 4.
     */
    int id = 0;
    ArrayList<StatisticTile> tiles = new ArrayList<StatisticTile>();
    ArrayList<StatisticTile> tabs = new ArrayList<StatisticTile>();
    ArrayList<String> dbTxt = new ArrayList<String>();
    /**
     * Tab key set by fill, either "bluetooth" or "net"; period taps pass it back so the current
     * tab is kept.
     */
    String selected = "";
    Paint selectedTextPaint;
    Paint titlePaint, textPaint;
    /**
     * Counts shown by onDraw, taken from the first three "|"-separated fields of the chosen stat
     * string and kept between fills.
     */
    String wins = "";
    String losses = "";
    String draws = "";
    /**
     * Each stat string must be non-null and hold at least three "|"-separated fields, e.g.
     * "5|3|1", or nextToken in fill throws; the titles must be non-null because fill measures
     * them.
     */
    private String todayNet, todayBt, sevenDaysNet, sevenDaysBt, monthNet, monthBt;
    private String todayTitle, sevenDaysTitle, monthTitle;

    public StatisticView(Context context) {
        super(context);
        init();
    }

    public StatisticView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StatisticView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only titlePaint is prepared here: centered, lightly blurred, custom font and blue; its text
     * size is set later in fill, once the width is known.
     */
    private void init() {
        titlePaint = new Paint();
        titlePaint.setTextAlign(Paint.Align.CENTER);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/f3.ttf");
        BlurMaskFilter blur = new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL);
        titlePaint.setMaskFilter(blur);
        titlePaint.setTypeface(font);
        titlePaint.setColor(Color.parseColor("#16b1fe"));


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Tab bitmaps are decoded and rescaled against the offered width on every measure pass, so
        // they exist before onDraw and fill use them.
        scaleAll(w, h);
        int wt = bluetoothTab.getWidth();
        int ht = bluetoothTab.getHeight();
        // The offered height is not used; the view takes the scaled bluetooth tab's width and
        // height as its own size.
        setMeasuredDimension(wt, ht);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // The first draw builds the default bluetooth/today layout; stat or title setter calls
        // made later show only after a touch runs fill again, since tiles is no longer empty.
        if (tiles.size() == 0) {
            fill("bluetooth", "today");

        }
        // Tabs are drawn in list order, so the tab that fill added last is painted over the other.
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).draw(canvas);
        }

        for (int i = 0; i < tiles.size(); i++) {
            tiles.get(i).draw(canvas);
        }

        canvas.drawText("WINS: " + wins, getWidth() / 2, getHeight() / 2, titlePaint);
        // Each following line drops by the height of the WINS line plus 20 px; with a 30 px text
        // height, LOSSES sits 50 px and DRAWS 100 px below the WINS baseline.
        canvas.drawText("LOSSES: " + losses, (getWidth() / 2), (getHeight() / 2) + Util1.getTextHeight("WINS: " + wins, titlePaint) + 20, titlePaint);
        canvas.drawText("DRAWS: " + draws, (getWidth() / 2), (getHeight() / 2) + (Util1.getTextHeight("WINS: " + wins, titlePaint) + 20) * 2, titlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                // Taps in the top fifth choose a tab by half: on an 800x500 view, an up at (300,
                // 80) picks bluetooth and one at (500, 80) picks net; x exactly at 400 matches
                // neither.
                if (event.getX() < getWidth() / 2 && event.getY() <= getHeight() / 5) {
                    fill("bluetooth", "today");
                    invalidate();
                } else if (event.getX() > getWidth() / 2 && event.getY() <= getHeight() / 5) {
                    fill("net", "today");
                    invalidate();
                }

                // Runs after any tab switch, so it tests the freshly built title tiles.
                for (int i = 0; i < tiles.size(); i++) {
                    if (tiles.get(i).containTile((int) event.getX(), (int) event.getY()) && tiles.get(i).getText() != null) {
                        // Each period tile is matched by its configured title.
                        if (tiles.get(i).getText().equals(todayTitle)) {

                            fill(selected, "today");
                            invalidate();
                        } else if (tiles.get(i).getText().equals(sevenDaysTitle)) {

                            fill(selected, "7days");
                            invalidate();
                        } else if (tiles.get(i).getText().equals(monthTitle)) {
                            fill(selected, "month");
                            invalidate();
                        }
                    }
                }

                break;

            default:
                break;
        }
        // Returning true for every action keeps the gesture, so the later ACTION_UP reaches this
        // view.
        return true;
    }

    private void fill(String clickedOn, String dbClickedOn) {


        // New lists replace the old ones rather than being cleared, so all five tiles are rebuilt
        // on every call.
        tiles = new ArrayList<StatisticTile>();
        tabs = new ArrayList<StatisticTile>();

        // Title text is sized from the today title against a fifth of the width, and
        // selectedTextPaint copies that size, differing only in its yellow color.
        Util1.setTextSizeForWidth(titlePaint, getWidth() / 5, todayTitle);
        selectedTextPaint = new Paint(titlePaint);
        selectedTextPaint.setColor(Color.YELLOW);
        StatisticTile netTile = new StatisticTile(getContext());
        netTile.setId(id);
        netTile.setL(0);
        netTile.setR(netTab.getWidth());
        netTile.setT(0);
        netTile.setB(netTab.getHeight());
        netTile.setBitmap(netTab);

        StatisticTile btTile = new StatisticTile(getContext());
        btTile.setId(id + 1);
        btTile.setL(0);
        btTile.setR(netTab.getWidth());
        btTile.setT(0);
        btTile.setB(netTab.getHeight());
        btTile.setBitmap(bluetoothTab);

        StatisticTile todayTitleTile = new StatisticTile(getContext());
        todayTitleTile.setId(id + 2);
        // Titles form a row 50 px tall starting a third of the way down: today at a quarter of the
        // width, seven days at half, month 10 px after the seven-day right edge; at width 800 with
        // a 120 px seven-day title, month starts at 530.
        todayTitleTile.setL(getWidth() / 4);
        todayTitleTile.setR(getWidth() / 4 + (int) titlePaint.measureText(todayTitle));

        todayTitleTile.setT(getHeight() / 3);
        todayTitleTile.setB(getHeight() / 3 + 50);
        todayTitleTile.setText(todayTitle);
        if (dbClickedOn.equals("today"))
            todayTitleTile.setTextPaint(selectedTextPaint);
        else
            todayTitleTile.setTextPaint(titlePaint);

        StatisticTile sevenDaysTitleTile = new StatisticTile(getContext());
        sevenDaysTitleTile.setId(id + 3);
        sevenDaysTitleTile.setL((getWidth() / 2));
        sevenDaysTitleTile.setR(getWidth() / 2 + (int) titlePaint.measureText(sevenDaysTitle));
        sevenDaysTitleTile.setT(getHeight() / 3);
        sevenDaysTitleTile.setB(getHeight() / 3 + 50);
        sevenDaysTitleTile.setText(sevenDaysTitle);
        if (dbClickedOn.equals("7days"))
            sevenDaysTitleTile.setTextPaint(selectedTextPaint);
        else
            sevenDaysTitleTile.setTextPaint(titlePaint);

        StatisticTile monthTitleTile = new StatisticTile(getContext());
        monthTitleTile.setId(id + 4);
        monthTitleTile.setL((sevenDaysTitleTile.getR() + 10));
        monthTitleTile.setR((sevenDaysTitleTile.getR() + 10) + (int) titlePaint.measureText(monthTitle));
        monthTitleTile.setT(getHeight() / 3);
        monthTitleTile.setB(getHeight() / 3 + 50);
        monthTitleTile.setText(monthTitle);
        if (dbClickedOn.equals("month"))
            monthTitleTile.setTextPaint(selectedTextPaint);
        else
            monthTitleTile.setTextPaint(titlePaint);

        // Any key other than "bluetooth" is treated as net here; the chosen tab is added second so
        // it is drawn on top.
        if (clickedOn.equals("bluetooth")) {
            selected = "bluetooth";
            tabs.add(netTile);
            tabs.add(btTile);
        } else {
            selected = "net";
            tabs.add(btTile);
            tabs.add(netTile);
        }

        tiles.add(todayTitleTile);
        tiles.add(sevenDaysTitleTile);
        tiles.add(monthTitleTile);

        StringTokenizer tokens;
        // Period keys other than "today" and "7days" fall through to the month strings; a tab key
        // other than "bluetooth" or "net" leaves the previous counts untouched.
        if (clickedOn.equals("bluetooth")) {

            if (dbClickedOn.equals("today")) {
                // For "4|2|1" this gives wins 4, losses 2 and draws 1; any fields after the third
                // are ignored.
                tokens = new StringTokenizer(todayBt, "|");
                wins = tokens.nextToken();
                losses = tokens.nextToken();
                draws = tokens.nextToken();
            } else if (dbClickedOn.equals("7days")) {
                tokens = new StringTokenizer(sevenDaysBt, "|");
                wins = tokens.nextToken();
                losses = tokens.nextToken();
                draws = tokens.nextToken();
            } else {
                tokens = new StringTokenizer(monthBt, "|");
                wins = tokens.nextToken();
                losses = tokens.nextToken();
                draws = tokens.nextToken();
            }
        } else if (clickedOn.equals("net")) {

            if (dbClickedOn.equals("today")) {
                tokens = new StringTokenizer(todayNet, "|");
                wins = tokens.nextToken();
                losses = tokens.nextToken();
                draws = tokens.nextToken();
            } else if (dbClickedOn.equals("7days")) {
                tokens = new StringTokenizer(sevenDaysNet, "|");
                wins = tokens.nextToken();
                losses = tokens.nextToken();
                draws = tokens.nextToken();
            } else {
                tokens = new StringTokenizer(monthNet, "|");
                wins = tokens.nextToken();
                losses = tokens.nextToken();
                draws = tokens.nextToken();
            }
        }

    }

    private void scaleAll(int w, int h) {
        netTab = Util1.scaleWidth(BitmapFactory.decodeResource(getResources(), R.mipmap.nettab), w, true);
        bluetoothTab = Util1.scaleWidth(BitmapFactory.decodeResource(getResources(), R.mipmap.bluetoothtab), w, true);

    }

    public String getTodayBt() {
        return todayBt;
    }

    public void setTodayBt(String todayBt) {
        this.todayBt = todayBt;
    }

    public String getSevenDaysBt() {
        return sevenDaysBt;
    }

    public void setSevenDaysBt(String sevenDaysBt) {
        this.sevenDaysBt = sevenDaysBt;
    }

    public String getMonthBt() {
        return monthBt;
    }

    public void setMonthBt(String monthBt) {
        this.monthBt = monthBt;
    }

    public String getTodayNet() {
        return todayNet;
    }

    public void setTodayNet(String todayNet) {
        this.todayNet = todayNet;
    }

    public String getSevenDaysNet() {
        return sevenDaysNet;
    }

    public void setSevenDaysNet(String sevenDaysNet) {
        this.sevenDaysNet = sevenDaysNet;
    }

    public String getMonthNet() {
        return monthNet;
    }

    public void setMonthNet(String monthNet) {
        this.monthNet = monthNet;
    }

    public String getTodayTitle() {
        return todayTitle;
    }

    public void setTodayTitle(String todayTitle) {
        this.todayTitle = todayTitle;
    }

    public String getSevenDaysTitle() {
        return sevenDaysTitle;
    }

    public void setSevenDaysTitle(String sevenDaysTitle) {
        this.sevenDaysTitle = sevenDaysTitle;
    }

    public String getMonthTitle() {
        return monthTitle;
    }

    public void setMonthTitle(String monthTitle) {
        this.monthTitle = monthTitle;
    }

}
