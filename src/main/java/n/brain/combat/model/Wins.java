/*
 * Plain data holder for one recorded game: a numeric id, a date string, a game-over value and a
 * mode, each exposed through a getter and setter with no validation.
 */
package n.brain.combat.model;

public class Wins {
	private int wins_id;
	private String date;
	private String game_over;
	private String mode;

	public String getGame_over() {
		return game_over;
	}

	public void setGame_over(String game_over) {
		this.game_over = game_over;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getWins_id() {
		return wins_id;
	}

	public void setWins_id(int wins_id) {
		this.wins_id = wins_id;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

}
