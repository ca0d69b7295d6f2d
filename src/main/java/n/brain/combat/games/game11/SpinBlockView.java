/*
 * Draws a 3 by 3 grid of tiles for a memory round: three random tiles show blue for three seconds,
 * then turn white, and the player taps them from memory. onDraw rebuilds every tile from the
 * fields show, trueTiles and selectedTrueTiles on each frame, then paints the grid, turned by
 * angle when rotate is set. Runnables posted on the view drive the phases: setShowToFalse hides
 * the tiles, changeAngle steps the rotation, and setShowToTrue starts the next round. Touches only
 * count in the hidden phase. When the last blue tile is found, TRUE is sent to the handler, the
 * rotation is reset and a new round starts one second later.
 */
package n.brain.combat.games.game11;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import n.brain.combat.R;

public class SpinBlockView extends View {

    int rows = 3, cols = 3;
    Bitmap tile;
    Bitmap blueTile;
    ArrayList<SpinTile> tileList = new ArrayList<>();
    ArrayList<Integer> trueTiles = new ArrayList<>();
    ArrayList<Integer> selectedTrueTiles = new ArrayList<>();
    /**
     * show is true during the three-second reveal; rotate is true while the grid is drawn turned.
     */
    boolean show = true, rotate= false;
    /**
     * Rotation in degrees, stepped by 15 up to 90.
     */
    float angle = 0f;
    Camera camera;
    Matrix matrix;
    private Handler handler;

    public SpinBlockView(Context context) {
        super(context);
        init();
    }

    public SpinBlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpinBlockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Both bitmaps are loaded once here and shared by every tile built in fillTileList.
        tile = drawableToBitmap(getResources().getDrawable(R.drawable.game11_whitetile));
        blueTile = drawableToBitmap(getResources().getDrawable(R.drawable.game11_bluetile));
        camera = new Camera();
        matrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fill tile list
        if (show) {
            fillTileList();
            // Picks the blue tiles and starts the three-second reveal once per round; a redraw
            // during the reveal lights the same tiles again.
            if (trueTiles.size() == 0) {
                shuffle();
                // After 3000 ms the reveal ends and the tiles are hidden.
                postDelayed(setShowToFalse, 3000);
            } else {
                for (int i = 0; i < trueTiles.size(); i++)
                    getTileById(trueTiles.get(i)).setIsTrue(true);
            }
        } else {
            // In the hidden phase only tiles already found stay blue.
            fillTileList();
            setSelectedTrueTiles();
        }

        // Draw matrix tiles
        if (rotate) {
            // The rotation is undone by restore so it does not carry over to later drawing on this
            // canvas.
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.rotate(-angle, getWidth() / 2, getHeight() / 2);
            for (int i = 0; i < tileList.size(); i++) {
                tileList.get(i).draw(canvas);
            }
            canvas.restore();
            // Steps run 0, 15, ..., 90, each 100 ms apart. At 90 changeAngle stops adding but
            // still invalidates, so while rotate stays true a new frame is scheduled every 100 ms.
            if (angle <= 90)
                postDelayed(changeAngle, 100);
        } else {
            for (int i = 0; i < tileList.size(); i++) {
                tileList.get(i).draw(canvas);
            }
        }
    }

    Runnable setShowToFalse = new Runnable() {
        @Override
        public void run() {
            show = false;
            // Right after a reveal no tile can have been found yet, because touches are ignored
            // while show is true, so the grid starts turning.
            if (selectedTrueTiles.size() == 0)
                rotate = true;
            invalidate();
        }
    };

    Runnable setShowToTrue = new Runnable() {
        @Override
        public void run() {
            show = true;
            invalidate();
        }
    };

    Runnable changeAngle = new Runnable() {
        @Override
        public void run() {
            if (angle < 90)
                angle += 15f;
            invalidate();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!show){
            int action = event.getAction();
            // The tiles are drawn turned by -angle about the centre, so the touch is turned back
            // by angle before it is tested against the unrotated tile bounds.
            float[] point = {event.getX(), event.getY()};
            if (rotate) {
                matrix.setRotate(angle, getWidth() / 2, getHeight() / 2);
                matrix.mapPoints(point);
            }

            for (int i = 0; i < tileList.size(); i++) {
                SpinTile spinTile = tileList.get(i);

                if (spinTile.containTile((int) point[0], (int) point[1])) {
                    // Only the finger lifting counts as a tap; taps on white tiles do nothing.
                    if (action == MotionEvent.ACTION_UP) {
                        Log.d("*********************", "" + spinTile.getId());


                        for (int j = 0; j < trueTiles.size(); j++) {
                            if (spinTile.getId() == trueTiles.get(j)) {
                                // A found id moves from trueTiles to selectedTrueTiles, so tapping
                                // the same tile again cannot score twice.
                                selectedTrueTiles.add(spinTile.getId());
                                trueTiles.remove(j);

                                // The round is scored only when all three blue tiles are found;
                                // setShowToTrue then reveals a new set, because the empty
                                // trueTiles makes onDraw call shuffle.
                                if (trueTiles.size() == 0) {
                                    handler.obtainMessage(SpinBlockActivity.TRUE).sendToTarget();
                                    rotate = false;
                                    angle = 0f;
                                    postDelayed(setShowToTrue, 1000);
                                }

                                invalidate();
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    private void fillTileList() {
        int id = 0;
        // A new list is built on every call, with ids 0 to 8 in row order (row 1, column 2 is id
        // 5), and every tile starts white; callers then mark the blue ones.
        tileList = new ArrayList<>();

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                SpinTile spinTile = new SpinTile(getContext());
                spinTile.setId(id);
                spinTile.setIsTrue(false);
                spinTile.setBitmap(tile);
                spinTile.setBlueBitmap(blueTile);
                spinTile.setLleft(getX(c));
                spinTile.setTtop(getY(r));
                tileList.add(spinTile);
                id++;
            }
        }
    }

    /**
     * Needs tileList to be filled first. The ids are shuffled and the first three are taken, so
     * the three blue tiles are always different.
     */
    private void shuffle() {
        int numOfBlueTiles = 3;

        trueTiles = new ArrayList<>();
        selectedTrueTiles = new ArrayList<>();

        ArrayList<Integer> intList = new ArrayList<>();
        for (int i = 0; i < tileList.size(); i ++)
            intList.add(i);

        Collections.shuffle(intList);
        for (int i = 0; i < numOfBlueTiles; i++) {
            trueTiles.add(intList.get(i));
            getTileById(intList.get(i)).setIsTrue(true);
        }
    }

    /**
     * Scans the whole list and returns null when no tile has that id.
     */
    private SpinTile getTileById(int id) {
        SpinTile spinTile = null;
        for (int i = 0; i < tileList.size(); i ++)
            if (tileList.get(i).getId() == id)
                spinTile = tileList.get(i);
        return spinTile;
    }

    private void setSelectedTrueTiles() {
        for (int i = 0; i < tileList.size(); i ++) {
            for (int j = 0; j < selectedTrueTiles.size(); j++)
                if (tileList.get(i).getId() == selectedTrueTiles.get(j))
                    tileList.get(i).setIsTrue(true);
        }
    }

    /**
     * Overrides View.getHandler and returns the handler given through setHandler.
     */
    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private int getX(int col) {
        // Centres three tile widths on the view's middle; with 10 px gaps the grid sits 10 px
        // right of centre. For a width of 600 and tiles 100 wide, start is 300 - 100 - 50 = 150,
        // and column 2 is 20 + 150 + 200 = 370.
        int start = ((getWidth() / 2) - tile.getWidth() - tile.getWidth() / 2);
        return col * 10 + start + tile.getWidth() * col;
    }

    private int getY(int row) {
        int start = ((getHeight() / 2) - tile.getHeight() - tile.getHeight() / 2);
        return row * 10 + start + tile.getHeight() * row;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        // A BitmapDrawable's own bitmap is returned as is; any other drawable is painted into a
        // new ARGB_8888 bitmap at its intrinsic size.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null)
                return bitmapDrawable.getBitmap();
        }

        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        else
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
