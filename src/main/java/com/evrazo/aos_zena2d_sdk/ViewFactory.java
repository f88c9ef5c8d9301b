/*
 * Builds the SDK's views in code: padded single-line labels, image views from a file or a
 * resource, a rounded-corner copy of a bitmap, and an image sized against the screen's shorter
 * side. A single lazily created instance is reached through getInstance. Each created view that
 * gets an id takes it from the current thread's CPU time via Utils.
 */
package com.evrazo.aos_zena2d_sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class ViewFactory {

    private static ViewFactory instance = null;

    private ViewFactory() {

    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    static ViewFactory getInstance() {
        if(instance == null) {
            instance = new ViewFactory();
        }
        return instance;
    }

    /**
     * Built on createTextView, so the label fills the parent's width with 10 dp side padding and a
     * dp text size; it is then limited to one line in near-black.
     */
    public TextView createLabel(Context context, String text, int textSize) {
        TextView productPrice = createTextView(context, textSize);
        productPrice.setMaxLines(1);
        productPrice.setId(Utils.getThreadTimeMillisInt());
        productPrice.setText(text);
        productPrice.setTextColor(0xFF1A1919);
        return productPrice;
    }

    public TextView createTextView(Context context, int textSize) {
        TextView productDescription = new TextView(context);
        LinearLayout.LayoutParams descriptionParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        productDescription.setLayoutParams(descriptionParam);
        productDescription.setPadding(Utils.dpToPx(10), 0, Utils.dpToPx(10), 0);
        productDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        return productDescription;
    }

    /**
     * Draws an opaque rounded rectangle the size of the bitmap, then draws the image with SRC_IN.
     * Pixels survive only where the rectangle was painted, which leaves the corners transparent.
     * cornerRadius is in bitmap pixels, not dp.
     */
    public ImageView createRoundedImageView(Context context, File file, float cornerRadius) {
        Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());
        int w = image.getWidth();
        int h = image.getHeight();

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, image.getWidth(), image.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent so the cut-off corners stay empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, rect, rect, paint);
        ImageView productImage = new ImageView(context);
        productImage.setId(Utils.getThreadTimeMillisInt());
        productImage.setAdjustViewBounds(true);
        productImage.setScaleType(ImageView.ScaleType.FIT_XY);
        productImage.setImageBitmap(output);
        return productImage;
    }

    public ImageView createImageViewFromResource(Context context, int resourceId) {
        ImageView productImage = new ImageView(context);
        productImage.setId(Utils.getThreadTimeMillisInt());
        productImage.setAdjustViewBounds(true);
        productImage.setScaleType(ImageView.ScaleType.FIT_XY);
        productImage.setImageResource(resourceId);
        return productImage;
    }

    /**
     * Decodes only the bounds first, to learn the image's shape without loading pixels. Wide or
     * square images get a width of 80% of the shorter screen side, and tall ones a height of 90%:
     * a 1080 short side gives width 864 or height 972. adjustViewBounds lets the other side follow
     * the image's aspect ratio.
     */
    public ImageView createScaledImageView(Activity activity, File targetFile, boolean toPopup){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(targetFile.getAbsolutePath() ,options);

        ImageView productImage = new ImageView(activity);
        LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp.
        imageParam.setMargins(20,0,20,0);
        imageParam.gravity=Gravity.CENTER;
        int screenW = Utils.getMinScreenDimension();

        boolean isWidthSize = options.outWidth >= options.outHeight;

        if(isWidthSize) {
            int width = (int) (screenW * 0.8f);
            imageParam.width = width;
        } else {
            int height = (int) (screenW * 0.9f);
            imageParam.height = height;
        }

        productImage.setId(Utils.getThreadTimeMillisInt());
        productImage.setLayoutParams(imageParam);
        productImage.setAdjustViewBounds(true);
        productImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // This second, full decode produces the bitmap that is actually shown.
        Bitmap productImageBitmap = BitmapFactory.decodeFile(targetFile.getPath());
        productImage.setImageBitmap(productImageBitmap);
        return productImage;
    }
}
