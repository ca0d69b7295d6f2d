package n.brain.combat.games.game9;

/**
 * One item of EatView: its picture, its name, whether it may be eaten and the side ("left" or
 * "right") it falls on.
 */
public class Bitmap {
    /**
     * Fully qualified because this class's own name hides android.graphics.Bitmap here. Each
     * instance carries no checks: the fields stay null or false until set.
     */
    private android.graphics.Bitmap bitmap;
    private String bitmapName;
    private boolean isEatable;
    private String position;

    public android.graphics.Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(android.graphics.Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBitmapName(String bitmapName) {
        this.bitmapName = bitmapName;
    }

    public boolean isEatable() {
        return isEatable;
    }

    public void setIsEatable(boolean isEatable) {
        this.isEatable = isEatable;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
