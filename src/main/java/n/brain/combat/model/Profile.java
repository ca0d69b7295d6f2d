/*
 * Holds one user's profile as get and set pairs with no checks, so each setter keeps exactly the
 * value it is given, nulls included.
 */
package n.brain.combat.model;

/**
 * Plain data holder for the profile row. The title is the rank number as text.
 */
public class Profile {
	/**
	 * Only setId sets this; the class declares no constructor, so a fresh Profile has id 0, points
	 * 0 and null strings.
	 */
	private int id;
	private String firstName;
	private String lastName;
	private String username;
	private String password;
	private String imgUri;
	/**
	 * A plain int, so any value is accepted, negatives included.
	 */
	private int points;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getImgUri() {
		return imgUri;
	}

	public void setImgUri(String imgUri) {
		this.imgUri = imgUri;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
