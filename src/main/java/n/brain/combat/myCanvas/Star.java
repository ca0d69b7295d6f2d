/*
 * Draws a shape centered in the view, with optional black text on top. MyShape builds it from the
 * center, radii and point count: a star when an inner radius ratio is set, otherwise a regular
 * polygon. Radii scale with the view's shorter side, so the ratios must be set before drawing for
 * a shape to show.
 */
package n.brain.combat.myCanvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class Star extends View {
    MyShape myShape;
    float ratioRadius, ratioInnerRadius;
	/**
	 * Defaults to three points, so an unconfigured polygon is a triangle.
	 */
	int numberOfPoint = 3;
	String txt = "";
	String value = "";
	public Star(Context context) {
		super(context);
		initMyView();
	}

	public Star(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMyView();
	}

	public Star(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMyView();
	}
	
	public MyShape getMyShape() {
		return myShape;
	}


	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void initMyView() {
        myShape = new MyShape();
	}

    @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint textPaint;

		int w = getWidth();
		int h = getHeight();
        float innerRadius = 0;
        float radius = 0;
        // A zero-sized view draws nothing. For w=200 and h=100, a 0.4 radius ratio and a 0.2 inner
        // ratio give radius 40 and inner radius 20, so a star is built.
        if (w != 0 && h != 0) {
            float x = (float) w / 2;
            float y = (float) h / 2;
            if (w > h) {
                radius = h * ratioRadius;
                if (ratioInnerRadius != 0)
                    innerRadius = h * ratioInnerRadius;
            } else {
                radius = w * ratioRadius;
                if (ratioInnerRadius != 0)
                    innerRadius = w * ratioInnerRadius;
            }
            if(innerRadius!=0)
                myShape.setStar(x, y, radius, innerRadius, numberOfPoint);
            else
                myShape.setPolygon(x, y, radius, numberOfPoint);
            // The path is drawn only on API 14 and up, while the text below is drawn at any level.
            if (Build.VERSION.SDK_INT >= 14) {
                canvas.drawPath(myShape.getPath(), myShape.getPaint());
            }
            // Text is black at 20 px, centered horizontally with its baseline at half the height.
            if (!txt.equals("")) {

                textPaint = new Paint();

                textPaint.setColor(Color.BLACK);
                textPaint.setTextSize(20);
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(txt, (w / 2), h / 2, textPaint);
            }


        }
	}

	public void setShapeRadiusRatio(float ratio) {
        ratioRadius = ratio;
    }
    public void setShapeInnerRadiusRatio(float ratio) {
        ratioInnerRadius = ratio;
    }
	public void setNumberOfPoint(int pt) {
		numberOfPoint = pt;
	}
}
