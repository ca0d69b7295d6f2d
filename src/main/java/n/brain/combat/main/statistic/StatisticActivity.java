/*
 * Builds the statistics screen in code. It reads the win records for the "bluetooth" and "net"
 * modes from the content provider and narrows each list to today, the last seven days and the
 * month. It then turns each of the six lists into a wins|losses|draws string for the
 * StatisticView. Every title and value is set on the view before setContentView shows it.
 */
package n.brain.combat.main.statistic;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;

import java.text.ParseException;
import java.util.ArrayList;

import n.brain.combat.database.DbUtility;
import n.brain.combat.database.MyContentProvider;
import n.brain.combat.model.Wins;

public class StatisticActivity extends Activity {

    StatisticView statisticView;
    /**
     * Full result lists for each mode; the period lists below are filtered from these.
     */
    ArrayList<Wins> btAllWins =new ArrayList<>(),netAllWins=new ArrayList<>();
    ArrayList<Wins> btSevenDays;
    ArrayList<Wins> btToday;
    ArrayList<Wins> btMonth;
    ArrayList<Wins> netSevenDays;
    ArrayList<Wins> netToday;
    ArrayList<Wins> netMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statisticView= new StatisticView(this);
        // Column captions drawn by StatisticView; they are set before the data and before the view
        // is shown.
        statisticView.setTodayTitle("today");
        statisticView.setSevenDaysTitle("7 days");
        statisticView.setMonthTitle("month");

        // Both queries use the same URI and projection and differ only in the value bound to the
        // mode selection, so each cursor holds one mode's rows.
        Cursor btCursor =getContentResolver().query(MyContentProvider.CONTENT_URI3, DbUtility.win_projection,"mode=?",new String[]{"bluetooth"},null);
        Cursor netCursor =getContentResolver().query(MyContentProvider.CONTENT_URI3, DbUtility.win_projection,"mode=?",new String[]{"net"},null);
        DbUtility dbUtility = new DbUtility();
        btAllWins = dbUtility.getAllWins(btCursor);
        netAllWins = dbUtility.getAllWins(netCursor);
        try {
            // The period filters can throw ParseException while reading stored values; if that
            // happens, the message is printed and the lists not yet assigned stay null.
            btSevenDays =dbUtility.getAllWins7days(btAllWins);
            btToday = dbUtility.getAllWinsToday(btAllWins);
            btMonth = dbUtility.getAllWinsMonth(btAllWins);
            netSevenDays =dbUtility.getAllWins7days(netAllWins);
            netToday = dbUtility.getAllWinsToday(netAllWins);
            netMonth = dbUtility.getAllWinsMonth(netAllWins);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // DbUtility returns an array whose entries 0, 1 and 2 are joined with "|" into a single
        // display string.
        Integer[] ints = dbUtility.getWinsLossesDraws(netToday);  //100|5|2 wins,losses,draws
        String todayNet = ints[0]+"|"+ints[1]+"|"+ints[2];
         ints = dbUtility.getWinsLossesDraws(netSevenDays);  //100|5|2 wins,losses,draws
        String sevenDaysNet = ints[0]+"|"+ints[1]+"|"+ints[2];
         ints = dbUtility.getWinsLossesDraws(netMonth);  //100|5|2 wins,losses,draws
        String monthNet = ints[0]+"|"+ints[1]+"|"+ints[2];
         ints = dbUtility.getWinsLossesDraws(btToday);  //100|5|2 wins,losses,draws
        String  todayBt = ints[0]+"|"+ints[1]+"|"+ints[2];
         ints = dbUtility.getWinsLossesDraws(btSevenDays);  //100|5|2 wins,losses,draws
        String sevenDaysBt = ints[0]+"|"+ints[1]+"|"+ints[2];
         ints = dbUtility.getWinsLossesDraws(btMonth);  //100|5|2 wins,losses,draws
        String monthBt = ints[0]+"|"+ints[1]+"|"+ints[2];

        statisticView.setTodayNet(todayNet);
        statisticView.setSevenDaysNet(sevenDaysNet);
        statisticView.setMonthNet(monthNet);
        statisticView.setTodayBt(todayBt);
        statisticView.setSevenDaysBt(sevenDaysBt);
        statisticView.setMonthBt(monthBt);
        // The view becomes the whole content only after all six strings are set, so its first draw
        // already has the data.
        setContentView(statisticView);
    }
}
