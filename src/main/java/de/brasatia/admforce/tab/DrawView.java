/*
 * Signature pad that draws touches in black onto an off-screen bitmap and writes it as a PNG to
 * the shared image directory. The bitmap is made in onSizeChanged, and for the "visit" pad with a
 * signature already recorded it is filled from the saved file. Every finished stroke rewrites the
 * PNG. saveBitmap and loadBitmap build the same name from identifier, current date and branch, so
 * a reload finds the file only for the same day and branch. isEdited tells callers whether the
 * user has drawn since the last clear.
 */
package de.brasatia.admforce.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import de.brasatia.admforce.data.MainModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DrawView extends View {

    // define paint and canvas
    private Paint paint = new Paint();
    /**
     * Both canvas and bitmap are null until the first onSizeChanged; drawPoint and clearBitmap do
     * nothing before that.
     */
    private Canvas canvas;
    private Bitmap bitmap;
    /**
     * End of the previous touch point, the start of the next line segment.
     */
    private float lastX, lastY;
    /**
     * False on touch down, so a single dot is drawn; true while moving, so a line joins the last
     * point to the new one.
     */
    private boolean drawing = false;
    boolean isEdited  = false;
    private MainModel mainModel;

    private String identifier;

    // Signature pad; the drawing is stored as a PNG named after the identifier
    public DrawView(Context context, MainModel m_mainModel, String m_identifier) {
        super(context);
        mainModel = m_mainModel;

        setFocusable(true);
        paint.setAntiAlias(true);
        identifier = m_identifier;

        ViewGroup.LayoutParams params;
        // Fixed 1000 by 400 pixel request; the bitmap takes whatever size onSizeChanged actually
        // reports.
        params = new ViewGroup.LayoutParams(1000, 400);
        setLayoutParams(params);

    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // creating a bitmap
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.LTGRAY);
        canvas = new Canvas(bitmap);
        // The recorded signature name is only checked for being non-empty. loadBitmap rebuilds the
        // name from today's date and the branch.
        if(!mainModel.getVisitprotocoll().getVisit_rl_signature().equals("") && identifier.equals("visit")){
            loadBitmap();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // draw the bitmap on the canvas
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, up and move events are handled
        boolean handled = false;
        // Down draws a dot, move extends the line, and up saves the whole bitmap, so the file is
        // rewritten after each stroke.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            drawPoint(event.getX(), event.getY(), event.getPressure());
            handled = true;
            isEdited = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            drawing = false;
            handled = true;
            saveBitmap();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            drawing = true;
            handled = true;
            isEdited = true;
            drawPoint(event.getX(), event.getY(), event.getPressure());
        }
        return handled;
    }

    private void drawPoint(float x, float y, float pressure) {
        // Nothing is drawn until onSizeChanged has created the bitmap
        if (bitmap != null) {
            // setColor runs last, so strokes are opaque black.
            paint.setARGB(255, 255, 255, 255);
            paint.setColor(Color.BLACK);
            // depending on the condition either use canvas.drawLine method or
            // canvas.drawPoint
            if (drawing)
                canvas.drawLine(lastX, lastY, x, y, paint);
            else {
                canvas.drawPoint(x, y, paint);
            }
            // Refresh the co-ordinates of lastX and lastY
            lastX = x;
            lastY = y;
            invalidate();
        }
    }

    /**
     * Resets the picture to light gray and clears isEdited. The saved file and the protocol field
     * are left as they are until the next save.
     */
    public void clearBitmap(){
        if(canvas != null){
            isEdited = false;
            paint.setARGB(255, 0, 0, 0);
            canvas.drawPaint(paint);
            bitmap.eraseColor(Color.LTGRAY);
            invalidate();
            isEdited = false;
        }
    }



    public void saveBitmap(){
        if(bitmap != null){

            try {
                String dir = MainModel.PATH + MainModel.IMAGE_DIRECTORY;
                File mediaStorageDir = new File(dir);
                if (!(mediaStorageDir.exists() && mediaStorageDir.isDirectory())) {
                    mediaStorageDir.mkdirs();
                }

                // Name pattern: identifier, current SQL date, then branch id, or the branch number
                // when the id is 0. Example: "visit" with id 42 gives "visit_<date>_42.png".
                String filename = identifier + "_" + mainModel.getCurrentSqlDate() + "_";

                if (mainModel.getVisitprotocoll().getBranche_id() == 0) {
                    filename = filename + mainModel.getVisitprotocoll().getBranche_number() + ".png";
                } else {
                    filename = filename + mainModel.getVisitprotocoll().getBranche_id() + ".png";
                }

                File dest = new File(mediaStorageDir.getAbsolutePath() + "/" + filename);
                FileOutputStream fos = new FileOutputStream(dest);

                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();

                // Only the "visit" pad records its file name on the protocol, once the file is
                // written.
                if(identifier.equals("visit")){
                    mainModel.getVisitprotocoll().setVisit_rl_signature(filename);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException io) {
                io.printStackTrace();
            }
        }
    }




    /**
     * Must build the same name as saveBitmap. If the file is missing, decodeFile returns null and
     * the gray canvas stays as it is. A found image is drawn unscaled at the top left.
     */
    public void loadBitmap(){

        String dir = MainModel.PATH + MainModel.IMAGE_DIRECTORY;



        String filename = identifier + "_" + mainModel.getCurrentSqlDate() + "_";

        if (mainModel.getVisitprotocoll().getBranche_id() == 0) {
            filename = filename + mainModel.getVisitprotocoll().getBranche_number() + ".png";
        } else {
            filename = filename + mainModel.getVisitprotocoll().getBranche_id() + ".png";
        }



        File sourceFile = new File(dir);
        Bitmap myBitmap = BitmapFactory.decodeFile(sourceFile.getAbsolutePath() + "/" + filename);

        if(myBitmap != null){

            if(canvas != null){
                canvas.drawBitmap(myBitmap, 0, 0, null);
            }
            invalidate();

        }

    }

    /**
     * Returns the live bitmap that touches keep drawing into.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isEdited() {
        return isEdited;
    }

    public void setEdited(boolean edited) {
        isEdited = edited;
    }

}
