package n.brain.combat.myCanvas;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * Path and fill paint of a star or a regular polygon, as Star draws it. Each set call replaces
 * the path; the paint (and its colour) stays.
 */
public class MyShape {

    private Paint paint;
    private Path path;

    public MyShape() {
        // One paint serves every shape. The caller sets its colour, and the set calls keep it.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        path = new Path();
    }

    /**
     * Star with numOfPt points round (x, y): the tips lie on radius, the notches between them on
     * innerRadius, the first tip straight up.
     */
    public void setStar(float x, float y, float radius, float innerRadius, int numOfPt) {
        // Each point spans 2π / numOfPt. For example, 5 points give 72° per point, with each notch
        // 36° past its tip.
        double section = 2.0 * Math.PI / numOfPt;
        path.reset();
        for (int i = 0; i < numOfPt; i++) {
            // Starting at -π/2 puts the first tip straight up, because canvas y grows downward.
            double tip = -Math.PI / 2 + i * section;
            double notch = tip + section / 2;
            float tipX = (float) (x + radius * Math.cos(tip));
            float tipY = (float) (y + radius * Math.sin(tip));
            if (i == 0)
                path.moveTo(tipX, tipY);
            else
                path.lineTo(tipX, tipY);
            path.lineTo((float) (x + innerRadius * Math.cos(notch)),
                    (float) (y + innerRadius * Math.sin(notch)));
        }
        path.close();
    }

    /**
     * Regular polygon with numOfPt corners on radius round (x, y), its bottom side level: 3 gives
     * a triangle pointing up, 4 a square, 6 a hexagon.
     */
    public void setPolygon(float x, float y, float radius, int numOfPt) {
        double section = 2.0 * Math.PI / numOfPt;
        // π/2 points straight down. Starting half a section past it puts two corners level at the
        // bottom. For example, 4 corners start at 135°, then 225°, and so on.
        double start = Math.PI / 2 + section / 2;
        path.reset();
        for (int i = 0; i < numOfPt; i++) {
            double angle = start + i * section;
            float cornerX = (float) (x + radius * Math.cos(angle));
            float cornerY = (float) (y + radius * Math.sin(angle));
            if (i == 0)
                path.moveTo(cornerX, cornerY);
            else
                path.lineTo(cornerX, cornerY);
        }
        path.close();
    }

    public Paint getPaint() {
        return paint;
    }

    public Path getPath() {
        return path;
    }
}
