package n.brain.combat.model;

/**
 * Plain data holder for one row of the games table. The path names the game's activity as
 * "package$Class"; the time is the game's length in seconds.
 */
public class Game {
	private int id;
	private String name;
	private String imgName;
	private String path;
	/**
	 * Read by GameActivity as the round length, where 60 means a 60-second countdown.
	 */
	private int time;

	public Game() {
	}

	/**
	 * The id stays 0 here until setId, as in the no-argument constructor.
	 */
	public Game(String name, String imgName, String path, int time) {
		this.name = name;
		this.imgName = imgName;
		this.path = path;
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

}
