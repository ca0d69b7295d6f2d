/*
 * Draws a 5-by-5 grid of rank badges on a dark background, 580 px high. Empty badges fill all 25
 * slots, then earned badges are drawn over the first currentTitle slots in the same row-major
 * order. Both bitmap lists are loaded from assets on the first draw. The earned list is filled
 * once, using the currentTitle value at that moment, so setCurrentTitle has to be called before
 * the view is first drawn.
 */
package n.brain.combat.main.rank;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import util.Util1;

public class RankView extends View{

    /**
     * Outline badges loaded from emptyranks/1.png through emptyranks/25.png, scaled by
     * Util1.scaleDown with 100.
     */
    ArrayList<Bitmap> emptyRanks;
    ArrayList<Bitmap> ranks;
    /**
     * Number of earned badges to show, counted from the first slot.
     */
    private int currentTitle;

    public RankView(Context context) {
        super(context);
        init();

    }

     public RankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public RankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    private void init() {
        emptyRanks= new ArrayList<>();
        ranks= new ArrayList<>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height=580;
        setMeasuredDimension(width,height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.parseColor("#1e273a"));
        int top=20;
        int left=10;
        int space=10;

        if (emptyRanks.size()==0){
            fillEmptyRanks();
        }
        // With currentTitle 0 the list stays empty, so this load is tried again on every draw.
        if (ranks.size()==0){
            fillRanks();
        }

        for (int j=0;j<25;j++){

            canvas.drawBitmap(emptyRanks.get(j),left,top,null);
            left+=emptyRanks.get(j).getWidth()+space;
            // A row ends after each fifth slot, so slots 0 to 4 form row one, and x goes back to
            // the left margin of 10.
            if (j==4 || j==9 || j==14 || j==19 || j==24 || j==29){

                top+=emptyRanks.get(j).getHeight()+space;
                left=10;
            }

        }
        top=20;
        left=10;
        // Uses the same start point and line breaks as the loop above, so earned badge i covers
        // empty slot i.
        for (int i=0;i<currentTitle;i++){
            canvas.drawBitmap(ranks.get(i),left,top,null);
            left+=ranks.get(i).getWidth()+space;
            if (i==4 || i==9 || i==14 || i==19 || i==24 || i==29){
                top+=ranks.get(i).getHeight()+space;
                left=10;
            }
        }
    }

    private void fillEmptyRanks(){
        for (int i=0;i<25;i++){
           emptyRanks.add(Util1.scaleDown(Util1.getBitmapFromAsset(getContext(),"emptyranks/"+(i+1)+".png"),100,true));
        }
    }

    private void fillRanks(){
        for (int i=0;i<currentTitle;i++){
            ranks.add(Util1.scaleDown(Util1.getBitmapFromAsset(getContext(),"ranks/"+(i+1)+".png"),100,true));
        }
    }
    public int getCurrentTitle() {
        return currentTitle;
    }

    public void setCurrentTitle(int currentTitle) {
        this.currentTitle = currentTitle;
    }
}
