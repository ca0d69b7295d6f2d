/*
 * Converts provider cursors into Profile, Game and Wins objects, and filters and counts win
 * records already held in memory. The projection arrays fix the column order, because each cursor
 * reader reads by position, so a query must use the matching projection for the indices to line
 * up. Win filtering parses each record's text date with the "dd-MMM-yyyy" pattern and keeps
 * records after a cutoff counted back from the current time. getGameByTitle searches a fixed
 * catalogue built in code, not the games table.
 */
package n.brain.combat.database;

import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import n.brain.combat.model.Game;
import n.brain.combat.model.Profile;
import n.brain.combat.model.Wins;

public class DbUtility {

	/**
	 * The order must match the indices 0 to 7 that getProfile reads, so reordering this array
	 * shifts every field.
	 */
	public static String[] profile_projection = { MyContentProvider.PROFILE_COLUMN_ID, MyContentProvider.FIRST_NAME,
			MyContentProvider.LAST_NAME, MyContentProvider.USERNAME, MyContentProvider.PASSWORD, MyContentProvider.IMGURI,
			MyContentProvider.POINTS, MyContentProvider.TITLE };
	/**
	 * getAllGames(Cursor) reads positions 0 to 4 as id, name, image name, path and time.
	 */
	public static String[] games_projection = { MyContentProvider.GAME_ID, MyContentProvider.GAME_NAME, MyContentProvider.IMG_NAME,
			MyContentProvider.PATH, MyContentProvider.TIME };
	
	/**
	 * getAllWins reads these three columns by index 0 to 2; the mode column is not fetched.
	 */
	public static String[] win_projection = {MyContentProvider.WIN_ID, MyContentProvider.BT_GAME_OVER, MyContentProvider.BT_DATE};
	
	/**
	 * Every row overwrites the same Profile, so if the cursor has several rows, the last one wins.
	 * The cursor is closed here, so the caller must not use it afterwards.
	 */
	public Profile getProfile(Cursor cursor){
		Profile p = new Profile();
		
		cursor.moveToFirst();
		while(cursor.isAfterLast() == false){
			p.setId(cursor.getInt(0));
			p.setFirstName(cursor.getString(1));
			p.setLastName(cursor.getString(2));
			p.setUsername(cursor.getString(3));
			p.setPassword(cursor.getString(4));
			p.setImgUri(cursor.getString(5));
			p.setPoints(cursor.getInt(6));
			p.setTitle(cursor.getString(7));
			cursor.moveToNext();
		}
		cursor.close();
		
		// An empty cursor leaves username and password unset, so the caller gets null rather than
		// a blank profile.
		if(p.getUsername() == null || p.getPassword() == null ){
			p = null;
		}
		return p;
	}
	
	/**
	 * Builds one Game per row in cursor order, then closes the cursor; an empty cursor gives an
	 * empty list.
	 */
	public static ArrayList<Game> getAllGames(Cursor cursor){
		ArrayList<Game> games = new ArrayList<Game>();

		cursor.moveToFirst();
		while(cursor.isAfterLast() == false){
			Game game = new Game();
			int id = cursor.getInt(0);
			game.setId(id);
			
			String name = cursor.getString(1);
			game.setName(name);
			
			String imgName = cursor.getString(2);
			game.setImgName(imgName);
			
			String path = cursor.getString(3);
			game.setPath(path);

			
			int time = cursor.getInt(4);
			game.setTime(time);
			
			games.add(game);
			cursor.moveToNext();
		}
		cursor.close();
		
		return games;
	}
	
	/**
	 * The cutoff is now minus one day, and a parsed date is midnight of its day. If now is 15:00
	 * on day D, a win dated D (D 00:00) is after the cutoff and is kept, while a win dated D-1 is
	 * not. A date that doesn't fit the pattern throws ParseException and aborts the whole call.
	 */
	public ArrayList<Wins> getAllWinsToday(ArrayList<Wins> allWins) throws ParseException{
		ArrayList<Wins> today = new ArrayList<Wins>();
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(new Date());
		
		
		// On a Gregorian calendar, adding to DAY_OF_WEEK moves the date by whole days, the same as
		// DAY_OF_MONTH.
		cal.add(Calendar.DAY_OF_WEEK, -1);
		Date dayBeforeNow = cal.getTime();
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
		
		for (int i = 0; i < allWins.size(); i++) {
			String dateStr = allWins.get(i).getDate();			
			Date dateFromDb = df.parse(dateStr);
			
			if(dateFromDb.after(dayBeforeNow)){
				today.add(allWins.get(i));	
			}
		}		
		return today;	
	}
	
	/**
	 * With the seven-day cutoff, dates D-6 through D pass; D-7 parses to midnight, which is
	 * earlier than now minus seven days unless now is exactly midnight.
	 */
	public ArrayList<Wins> getAllWins7days(ArrayList<Wins> allWins) throws ParseException{
		ArrayList<Wins> sevenDays = new ArrayList<Wins>();
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(new Date());
		
		cal.add(Calendar.DAY_OF_YEAR, -7);
		Date sevenDaysBeforeNow = cal.getTime();
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
		
		for (int i = 0; i < allWins.size(); i++) {
			String dateStr = allWins.get(i).getDate();			
			Date dateFromDb = df.parse(dateStr);			
			if(dateFromDb.after(sevenDaysBeforeNow)){
				sevenDays.add(allWins.get(i));			
			}
		}		
		return sevenDays;	
	}
	
	public ArrayList<Wins> getAllWinsMonth(ArrayList<Wins> allWins) throws ParseException{
		ArrayList<Wins> month = new ArrayList<Wins>();
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(new Date());
		
		// This moves back thirty days, so by the same midnight rule the dates kept are D-29
		// through D.
		cal.add(Calendar.DAY_OF_WEEK, -30);
		Date monthBeforeNow = cal.getTime();
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
		
		for (int i = 0; i < allWins.size(); i++) {
			String dateStr = allWins.get(i).getDate();	

			Date dateFromDb = df.parse(dateStr);
			
			if(dateFromDb.after(monthBeforeNow)){
				month.add(allWins.get(i));		
			}
		}		
		return month;	
	}
	
	/**
	 * Fields are read by position in win_projection order, and the cursor is closed before
	 * returning.
	 */
	public ArrayList<Wins> getAllWins(Cursor cursor){
		ArrayList<Wins> wins = new ArrayList<>();
		
		cursor.moveToFirst();
		while(cursor.isAfterLast() == false){
			Wins win = new Wins();
			
			int id = cursor.getInt(0);
			win.setWins_id(id);
			
			String game_over = cursor.getString(1);
			win.setGame_over(game_over);
			
			String date = cursor.getString(2);
			win.setDate(date);
	
			wins.add(win);
			cursor.moveToNext();
		}
		cursor.close();
		
		return wins;
	}
	
	/**
	 * Slot 0 holds wins, 1 losses and 2 draws. Any outcome other than exactly "win" or "lose"
	 * counts as a draw, so the outcomes win, lose, tie give [1, 1, 1].
	 */
	public Integer[] getWinsLossesDraws(ArrayList<Wins> allWins){
		Integer[] wld = new Integer[3];
		int wins = 0;
		int losses = 0;
		int draws = 0;
		
		for (int i = 0; i < allWins.size(); i++) {
			if(allWins.get(i).getGame_over().equals("win")){
				wins++;
			} else if(allWins.get(i).getGame_over().equals("lose")){
				losses++;
			} else {
				draws++;
			}
		}
		
		wld[0] = wins;
		wld[1] = losses;
		wld[2] = draws;
		return wld;
	}
	
	/**
	 * Integer division truncates: 2 wins out of 3 gives 200 / 3 = 66. The list size is the
	 * divisor, so the list must be non-empty.
	 */
	public int getWiningPercent(ArrayList<Wins> allWins){
		int wins = 0;
		for (int i = 0; i < allWins.size(); i++) {
			if(allWins.get(i).getGame_over().equals("win")){
				wins++;
			} 
		}		
		return (wins * 100) / allWins.size();
	}
	
	/**
	 * Names come back in the same order as the input list.
	 */
	public ArrayList<String> getAllGamesTitles(ArrayList<Game> games){
		ArrayList<String> titles = new ArrayList<String>();
		
		for (int i = 0; i < games.size(); i++) {
			titles.add(games.get(i).getName());
		}
		return titles;
	}
	
	/**
	 * Matching is by exact name. The loop doesn't stop at the first hit, so the last equal name is
	 * returned, or null when none matches.
	 */
	public static Game getGameByTitle(String title){
		ArrayList<Game> games = getAllGames();
		
		Game game = null;
		for (int i = 0; i < games.size(); i++) {
			if(games.get(i).getName().equals(title)){
				game = games.get(i);
			}
		}
		return game;
	}
	
	/**
	 * Each call builds new objects for the 13 entries, so changes to a returned Game don't carry
	 * over to later calls. In the third argument, '$' separates a nested class from its outer
	 * class in Java binary class names.
	 */
	public static ArrayList<Game> getAllGames(){
		ArrayList<Game> games = new ArrayList<>();
		Game game1 = new Game("Moving upward", "movingupward", "n.brain.combat.games.game2$LowerNumber", 60 ); 
		Game game2 = new Game("Memorize", "memorize", "n.brain.combat.games.game3$MemoryGame", 40 );
		Game game3 = new Game("Brain connection", "brainconnection", "n.brain.combat.games.game4$FindPath", 40 ); 
		Game game4 = new Game("How far can you go?", "howfarcanyougo", "n.brain.combat.games.game5$MemoryNumber", 40 ); 
		Game game5 = new Game("Pick smaller", "picksmaller", "n.brain.combat.games.game6$HigherOrLower", 40 ); 
		Game game6 = new Game("First in, first out", "fifo", "n.brain.combat.games.game7$FollowActivity", 40 ); 
		Game game7 = new Game("Last in, first out", "lifo", "n.brain.combat.games.game8$UnfollowActivity", 40 ); 
		Game game8 = new Game("Take only good ones", "takeonlygoodones", "n.brain.combat.games.game9$EatAllActivity", 40 ); 
		Game game9 = new Game("Quick sum", "quicksum", "n.brain.combat.games.game10$SumActivity", 40 ); 
		Game game10 = new Game("Closer is better", "closerisbetter","n.brain.combat.games.game12$CalculateActivity", 40 );
		Game game11 = new Game("Guess combination", "guesscombination", "n.brain.combat.games.game13$SignCombination", 60 ); 
		Game game12 = new Game("Correct sign", "correctsign", "n.brain.combat.games.game14$CorrectSign", 60);
		Game game13 = new Game("Harmony", "harmony", "n.brain.combat.games.game1$MatchGame2", 60);
		
		games.add(game1);
		games.add(game2);
		games.add(game3);
		games.add(game4);
		games.add(game5);
		games.add(game6);
		games.add(game7);
		games.add(game8);
		games.add(game9);
		games.add(game10);
		games.add(game11);
		games.add(game12);
		games.add(game13);
		
		return games;
		
		
	}
 }
