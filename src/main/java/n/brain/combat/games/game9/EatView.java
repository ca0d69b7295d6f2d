/*
 * Runs a sort-the-items game: a stack of six items, each in a left or right column, sits above a
 * plate that a tap moves to the tapped half. init loads five item images into allBitmaps. onDraw
 * builds the on-screen list on its first pass and scales the images to the view height. Each tap
 * judges the bottom item, reports the result to the Handler from setHandler, then drops that item
 * and pushes a new random one on top, so the stack shifts down. setHandler must be called, and one
 * draw must have filled the list, before the first tap.
 */
package n.brain.combat.games.game9;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import n.brain.combat.R;

public class EatView extends View {


    private Handler handler;

    public EatView(Context context) {
        super(context);
        init();
    }

    public EatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    Bitmap hamburger = new Bitmap();
    android.graphics.Bitmap hamburgerBitmap;

    Bitmap pizza = new Bitmap();
    android.graphics.Bitmap pizzaBitmap;

    Bitmap fries = new Bitmap();
    android.graphics.Bitmap friesBitmap;

    Bitmap boot = new Bitmap();
    android.graphics.Bitmap bootBitmap;

    Bitmap cheese = new Bitmap();
    android.graphics.Bitmap cheeseBitmap;

    /**
     * allBitmaps holds the five prototypes picked from at random; bitmapsForGame holds the items
     * on screen, index 0 drawn at the top and the last index at the bottom, next to the plate.
     */
    ArrayList<Bitmap> allBitmaps = new ArrayList<>();
    ArrayList<Bitmap> bitmapsForGame = new ArrayList<>();

    /**
     * The first three prototypes are eatable and the last two are not, and the plate starts on the
     * left; images are decoded full size here and scaled in onDraw, once the view height is known.
     */
    private void init() {
        //load bitmaps
        hamburgerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.sijalicabig);
        hamburger.setBitmap(hamburgerBitmap);
        hamburger.setIsEatable(true);
        hamburger.setBitmapName("hamburger");

        pizzaBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.globusbig);
        pizza.setBitmap(pizzaBitmap);
        pizza.setBitmapName("pizza");
        pizza.setIsEatable(true);

        friesBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.cvetbig);
        fries.setIsEatable(true);
        fries.setBitmap(friesBitmap);
        fries.setBitmapName("fries");

        bootBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.vetrenjacabig);
        boot.setBitmap(bootBitmap);
        boot.setBitmapName("boot");
        boot.setIsEatable(false);

        cheeseBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.kosturbig);
        cheese.setBitmap(cheeseBitmap);
        cheese.setIsEatable(false);
        cheese.setBitmapName("cheese");

        allBitmaps.add(hamburger);
        allBitmaps.add(pizza);
        allBitmaps.add(fries);
        allBitmaps.add(boot);
        allBitmaps.add(cheese);

        setPlateSide(1);
    }

    private int plateSide; //side of the plate, set by touch input (1 left, 2 right)

    android.graphics.Bitmap plate;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmapsForGame.size() == 0) {
            fillBitmapList();
        }

        // The plate is fitted into a square of this size: a 1000 px view gives (1000 - 80) / 6 =
        // 153 px.
        int bitmapHeight = (getHeight() - 80) / 6;

        // The item box is (height - 100) / 7, for example 128 px at 1000 px, and rescaling runs
        // whenever the first prototype's width or height differs from it.
        if(allBitmaps.get(0).getBitmap().getHeight() !=(getHeight()-100)/7|| allBitmaps.get(0).getBitmap().getWidth() !=(getHeight()-100)/7)
            scaleAll();

        if (plate == null) {
            plate = scaleDown(BitmapFactory.decodeResource(getResources(), R.mipmap.brainbig), bitmapHeight, true);
        }

        int foodStep = 0;
        int x = 0;
        // The plate sits 10 px above the bottom edge; side 1 centres it on the left quarter line,
        // side 2 on the right quarter line, and any other value leaves it at x = 0.
        int y = getHeight()  - 10  - plate.getHeight();
        if (getPlateSide() == 1)
            x = getWidth() / 4 - plate.getWidth() / 2;
        else if (getPlateSide() == 2)
            x = getWidth() - getWidth() / 4 - plate.getWidth() / 2;

        canvas.drawBitmap(plate, x, y, null);

        // Items stack from the top with 10 px gaps: with 128 px items the tops are at 10, 148, 286
        // and so on, and six items end at 828, above a 153 px plate at y = 837. Item x uses the
        // plate width, so each item lines up with the plate's left edge.
        for (int i = 0; i < bitmapsForGame.size(); i++) {
            int posX = 0;

            if (bitmapsForGame.get(i).getPosition().equals("left")) {
                posX = getWidth() / 4 - plate.getWidth() / 2;
            } else if (bitmapsForGame.get(i).getPosition().equals("right")) {
                posX = getWidth() - getWidth() / 4 - plate.getWidth() / 2;
            }
            canvas.drawBitmap(bitmapsForGame.get(i).getBitmap(), posX, foodStep + 10, null);
            foodStep = bitmapsForGame.get(i).getBitmap().getHeight() + foodStep + 10;
        }
    }

    private void scaleAll(){
        int bitmapHeight = (getHeight() - 100) / 7;

        for (int i = 0; i < allBitmaps.size(); i++) {
            allBitmaps.get(i).setBitmap(scaleDown(allBitmaps.get(i).getBitmap(), bitmapHeight, true));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // this method is called when we have Touch event

        int action = event.getAction();

        // A tap exactly on the middle x matches neither branch and is ignored, and only ACTION_UP
        // acts, so one tap gives one judgement.
        if (event.getX() < getWidth() / 2) {
            //left side

            if (action == MotionEvent.ACTION_UP) {

                // Message 1 goes out when an eatable bottom item is on the tapped side or an
                // inedible one is on the other side, and message 2 in the other two cases; a null
                // handler throws here.
                if (bitmapsForGame.get(bitmapsForGame.size() - 1).getPosition().equals("left")) {
                    if (bitmapsForGame.get(bitmapsForGame.size() - 1).isEatable()) {
                            handler.obtainMessage(1).sendToTarget();

                    } else
                            handler.obtainMessage(2).sendToTarget();
                }

                if (bitmapsForGame.get(bitmapsForGame.size() - 1).getPosition().equals("right")) {
                    if (bitmapsForGame.get(bitmapsForGame.size() - 1).isEatable()) {
                            handler.obtainMessage(2).sendToTarget();

                    } else
                            handler.obtainMessage(1).sendToTarget();
                }

                setPlateSide(1);
                updateBitmapList();

                invalidate();
            }
        } else if (event.getX() > getWidth() / 2) {
            //right side
            if (action == MotionEvent.ACTION_UP) {

                if (bitmapsForGame.get(bitmapsForGame.size() - 1).getPosition().equals("right")) {
                    if (bitmapsForGame.get(bitmapsForGame.size() - 1).isEatable()) {
                            handler.obtainMessage(1).sendToTarget();
                    } else
                            handler.obtainMessage(2).sendToTarget();
                }

                if (bitmapsForGame.get(bitmapsForGame.size() - 1).getPosition().equals("left")) {
                    if (bitmapsForGame.get(bitmapsForGame.size() - 1).isEatable()) {
                            handler.obtainMessage(2).sendToTarget();
                } else {
                        handler.obtainMessage(1).sendToTarget();
                    }
                }
                setPlateSide(2);
                updateBitmapList();

                invalidate();
            }
        }

        // Returning true for ACTION_DOWN is what keeps the rest of the gesture, including
        // ACTION_UP, coming to this view.
        return true;
    }


    /**
     * Keeps the list at six items: the bottom one is removed and a new object copying a random
     * prototype's image and eatable flag, with its own random side, goes in at index 0.
     */
    private void updateBitmapList(){

        bitmapsForGame.remove(bitmapsForGame.size() - 1);

        Random random = new Random();
        Bitmap b = allBitmaps.get(random.nextInt(allBitmaps.size()));

        Bitmap b1 = new Bitmap();
        b1.setBitmap(b.getBitmap());
        b1.setBitmapName("name");
        b1.setPosition(getFoodPosition());
        b1.setIsEatable(b.isEatable());
        bitmapsForGame.add(0, b1);

    }
    /**
     * Shuffling the two-element list gives "left" or "right" with equal chance.
     */
    private String getFoodPosition(){
        ArrayList<String> positions = new ArrayList<>();
        positions.add("left");
        positions.add("right");
        Collections.shuffle(positions);
        return positions.get(0);
    }

    /**
     * Picks six prototypes at random, repeats allowed, adding the prototype objects themselves and
     * giving each a random side.
     */
    private void fillBitmapList(){
// fill arrayList which has 6 items
        ArrayList<String> positions = new ArrayList<>();
        positions.add("left");
        positions.add("right");
        Log.d("###########", "fillBitmapList");
        for (int i = 0; i < 6; i++) {
            Random r = new Random();
            int index = r.nextInt(allBitmaps.size());
            Bitmap b = allBitmaps.get(index);
            b.setBitmap(allBitmaps.get(index).getBitmap());
            int pos = r.nextInt(positions.size());
            b.setPosition(positions.get(pos));
            bitmapsForGame.add(b);
        }
    }


    /**
     * Fits realImage inside a maxImageSize square while keeping its aspect ratio: 400 x 200 with a
     * 128 box gives ratio min(0.32, 0.64) = 0.32, so 128 x 64. Smaller images are scaled up.
     */
    public static android.graphics.Bitmap scaleDown(android.graphics.Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return android.graphics.Bitmap.createScaledBitmap(realImage, width,
                height, filter);
    }


    /**
     * Overrides View.getHandler, so callers get the Handler from setHandler, or null before it is
     * set.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public int getPlateSide() {
        return plateSide;
    }

    public void setPlateSide(int plateSide) {
        this.plateSide = plateSide;
    }
}
