/*
 * Custom view that draws a picture cut to a centred square and clipped round. setImageUri decodes
 * the picture from a content URI and drops the cached round bitmap, and onDraw rebuilds that cache
 * when it is missing or the view's size changed. When decoding failed, the default mipmap is
 * drawn.
 */
package n.brain.combat.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

import n.brain.combat.R;
import util.Util1;

/**
 * Shows the profile picture clipped round, or the default picture when none could be read.
 */
public class ProfileImage extends View {

    Bitmap picture;
    Bitmap roundPicture;

    public ProfileImage(Context context) {
        super(context);
    }

    public ProfileImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUri(Uri imgUri) {
        // Cleared first, so a failed read leaves null and the default picture is drawn instead of
        // the previous one.
        picture = null;
        try {
            InputStream imageStream = getContext().getContentResolver().openInputStream(imgUri);
            picture = Util1.decodeFile(imageStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        roundPicture = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight());
        if (size <= 0)
            return;
        // The smaller side of the view sets the square, so a resize forces a rebuild.
        if (roundPicture == null || roundPicture.getWidth() != size) {
            if (picture == null)
                picture = BitmapFactory.decodeResource(getResources(), R.mipmap.brainbig);
            roundPicture = Util1.getclip(ThumbnailUtils.extractThumbnail(picture, size, size));
        }
        // Centres the square: in a 300x200 view size is 200 and the bitmap goes at (50, 0).
        canvas.drawBitmap(roundPicture, (getWidth() - size) / 2, (getHeight() - size) / 2, null);
    }
}
